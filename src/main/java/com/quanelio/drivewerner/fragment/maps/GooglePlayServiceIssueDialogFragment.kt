/*
 * Wraps the Google Play services error dialog for an availability result code in a DialogFragment.
 * The code comes in through newInstance and is saved under "resultCode" in onSaveInstanceState. It
 * is read back in onCreateDialog before GoogleApiAvailability builds the dialog, so a recreated
 * fragment shows the same error.
 */
package com.quanelio.drivewerner.fragment.maps

import android.app.Dialog
import android.os.Bundle

import androidx.fragment.app.DialogFragment

import com.google.android.gms.common.GoogleApiAvailability
import com.quanelio.drivewerner.helper.WLog

class GooglePlayServiceIssueDialogFragment : DialogFragment() {
  /**
   * Stays 0 until setResultCode runs or a saved state restores it.
   */
  private var resultCode: Int = 0

  override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
    val dialog: Dialog
    val api = GoogleApiAvailability.getInstance()

    // A fragment recreated by the framework loses the value set by setResultCode, so it is read
    // back from the saved bundle.
    if (savedInstanceState != null) {
      resultCode = savedInstanceState.getInt("resultCode")
    }
    dialog = api.getErrorDialog(activity, resultCode, 12345)

    return dialog
  }

  override fun onDestroyView() {
    super.onDestroyView()
  }

  override fun onSaveInstanceState(outState: Bundle) {
    super.onSaveInstanceState(outState)
    outState.putInt("resultCode", resultCode)
  }

  fun setResultCode(resultCode: Int) {
    this.resultCode = resultCode
  }

  companion object {
    private val TAG = WLog.makeLogTag(
        GooglePlayServiceIssueDialogFragment::class.java)

    @JvmStatic
    fun newInstance(resultCode: Int): GooglePlayServiceIssueDialogFragment {
      val fragment = GooglePlayServiceIssueDialogFragment()
      fragment.setResultCode(resultCode)
      return fragment
    }
  }
}

/*
 * Shows a success alert after feedback has been sent, built through AlertDialogUtils with a single
 * click listener. Its button dismisses the dialog and pops the host activity's fragment back
 * stack, so the user leaves the feedback screen.
 */
package com.quanelio.drivewerner.fragment.feedback

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

import com.quanelio.drivewerner.R
import com.quanelio.drivewerner.activity.BaseActivity
import com.quanelio.drivewerner.helper.AlertDialogUtils
import com.quanelio.drivewerner.helper.WLog

class FeedbackSuccessDialogFragment : DialogFragment() {

    lateinit var mActivity: BaseActivity

    init {
        // Back presses and outside taps cannot dismiss the dialog, so the button's back-stack pop
        // is the only way out.
        isCancelable = false
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The host must be a BaseActivity, otherwise this cast throws ClassCastException. The
        // click handler reuses the stored reference.
        mActivity = activity as BaseActivity
        val title = getString(R.string.success)
        val message =  "Your feedback message has been sent"

        val dialog: AlertDialog = AlertDialogUtils.showAlertMessage(title, message, mActivity, object: DialogInterface.OnClickListener{
                override fun onClick(di: DialogInterface, i: Int) {
                    di.dismiss()
                    mActivity.supportFragmentManager.popBackStack()
            }
        })
        return dialog
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {

        private val TAG = WLog.makeLogTag(FeedbackSuccessDialogFragment::class.java)

        fun newInstance(): FeedbackSuccessDialogFragment {
            val fragment = FeedbackSuccessDialogFragment()
            return fragment
        }
    }
}

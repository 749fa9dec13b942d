/*
 * Takes an email from the reset-password form and adds a fixed default domain when no '@' was
 * typed. It then validates the address and asks the server for that account's challenge question.
 * On success the question and username are stored on the hosting LoginActivity and on the
 * application, and ChallengeQuestionFragment is pushed for verification. The in-flight request is
 * kept in mApiRequest so that onPause and onStop can cancel it. The submit listener is attached in
 * onResume, and every error path dismisses the progress dialog shown before sending.
 */
package com.quanelio.drivewerner.fragment.login

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import com.android.volley.VolleyError
import com.quanelio.drivewerner.DriveWernerApplication
import com.quanelio.drivewerner.R
import com.quanelio.drivewerner.activity.LoginActivity
import com.quanelio.drivewerner.fragment.BaseFragment
import com.quanelio.drivewerner.fragment.profile.ChallengeQuestionFragment
import com.quanelio.drivewerner.fragment.profile.PinViewFragment
import com.quanelio.drivewerner.helper.AlertDialogUtils
import com.quanelio.drivewerner.helper.AndroidUtils
import com.quanelio.drivewerner.helper.FragmentUtils
import com.quanelio.drivewerner.helper.InputErrorHandler
import com.quanelio.drivewerner.helper.WLog
import com.quanelio.drivewerner.model.ChallengeQuestion
import com.quanelio.drivewerner.network.APIRequest
import com.quanelio.drivewerner.network.api.account.ChallengeQuestionRequest

import org.json.JSONException

class ResetPasswordFragment : BaseFragment() {
  /**
   * Set by submitForm before validation. It is then read by isFormValid, by the request, and by
   * setChallengeQuestionInformation, so it always holds the trimmed, domain-completed value of the
   * last submit.
   */
  private var mEmailAddress: String? = null

  /**
   * Holds the latest request so lifecycle callbacks can cancel it; it stays null until the first
   * valid submit.
   */
  private var mApiRequest: APIRequest<*>? = null

  /**
   * Called from both onPause and onStop. The isCanceled check turns the second call into a no-op
   * for a request the first call already cancelled.
   */
  private fun cancelChallengeQuestionRequest() {
    if (mApiRequest != null && !mApiRequest!!.isCanceled()) {
      mApiRequest!!.cancel()
    }
  }

  /**
   * Shows the progress dialog first, and both listener callbacks dismiss it. If a JSONException
   * escapes while the request is being built, submitForm catches it and dismisses the dialog
   * itself.
   */
  @Throws(JSONException::class)
  private fun doChallengeQuestionApi() {
    showProgressDialog()

    val application = activity?.application as DriveWernerApplication

    val response = object : APIRequest.APIResponseListener<ChallengeQuestion> {
      override fun onError(application: DriveWernerApplication,
                           error: VolleyError) {
        dismissProgressDialog()
        val title = "An error occurred"

        // Stays null when the VolleyError carries no message, and is passed to the alert as is.
        var errorMsg: String? = null
        if (error.message != null) {
          errorMsg = error.message
        }

        AlertDialogUtils.showAlertMessage(title, errorMsg, activity)
      }

      override fun onSuccess(application: DriveWernerApplication,
                             result: ChallengeQuestion) {
        dismissProgressDialog()
        // The question and username are stored before navigating, so they are already set when the
        // next fragment is pushed.
        setChallengeQuestionInformation(result)
        pushNextFragment()
      }
    }

    mApiRequest = ChallengeQuestionRequest(application, mEmailAddress, response)
    mApiRequest!!.send()
  }

  private fun initViews() {
    // Runs on every resume and replaces the button's click listener instead of stacking another
    // one.
    if (view != null) {
      view!!.findViewById<Button>(R.id.button1).setOnClickListener { submitForm() }
    }
  }

  private fun isFormValid(): Boolean {
    var retVal = true

    // Collects every field error so they can be shown together by show().
    val inputErrorHandler = InputErrorHandler(activity)

    // Only the email field is checked, and a null address passes with no error.
    if (mEmailAddress != null) {
      // An empty input reaches this point still empty, because submitForm adds the domain only to
      // non-empty text, so it is reported as required.
      if (mEmailAddress!!.isBlank()) {
        inputErrorHandler.add(view!!.findViewById<View>(R.id.tvEmailAddressErrorMessage) as TextView,
            getString(R.string.email_address_is_required))
      } else if (!inputErrorHandler.isValidEmailAddress(mEmailAddress!!)) {
        inputErrorHandler.add(view!!.findViewById<View>(R.id.tvEmailAddressErrorMessage) as TextView,
            getString(R.string.email_address_is_invalid))
      }
    }

    if (inputErrorHandler.hasErrors()) {
      inputErrorHandler.show()
      retVal = false
    }

    return retVal
  }

  private fun pushNextFragment() {
    val fragmentUtils = FragmentUtils.getInstance()
    // Pushes into R.id.container with this fragment as the current one.
    fragmentUtils.pushFragment(activity?.supportFragmentManager,
        R.id.container, this, ChallengeQuestionFragment.newInstance(PinViewFragment.GotoPay.TRUE, ChallengeQuestionFragment.ActionType.VERIFY_FROM_RESET_PASSWORD))
  }

  private fun setChallengeQuestionInformation(challengeQuestion: ChallengeQuestion) {
    // The nullable cast yields null once the fragment is detached; then only the application-level
    // copy of the question is set.
    val loginActivity = activity as LoginActivity?
    loginActivity?.username = mEmailAddress

    loginActivity?.setChallengeQuestion(challengeQuestion)
    mApplication.setChallengeQuestion(challengeQuestion)
  }

  private fun submitForm() {
    // Connectivity is checked before the field is read; when offline, only the network alert is
    // shown.
    if (AndroidUtils.isNetworkAvailable(activity)) {
      val emailAddressEditText = view!!.findViewById<View>(R.id.etEmailAddress) as EditText
      mEmailAddress = emailAddressEditText.text.toString().trim()
      //append default email domain if the user only typed the segment before the '@'
      if (mEmailAddress!!.isNotEmpty() && !mEmailAddress!!.contains("@")) {
        mEmailAddress = String.format("%s@company.example", mEmailAddress)
      }

      if (isFormValid()) {
        try {
          doChallengeQuestionApi()
        } catch (e: JSONException) {
          // Needed because doChallengeQuestionApi shows the dialog before the failing step.
          dismissProgressDialog()
          WLog.e(TAG, "Error parsing JSON", e)
        }

      }
    } else {
      AlertDialogUtils.showAlertMessage(getString(R.string.network_error_title),
          getString(R.string.network_error_no_connection), activity)
    }
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    val view = inflater.inflate(R.layout.fragment_password_reset, container, false)
    setupToolbar(view, getString(R.string.reset_password))
    return view
  }

  override fun onDestroyView() {
    super.onDestroyView()

  }

  override fun onPause() {
    super.onPause()

    // Cancelling on pause means leaving the screen mid-request drops the response, so no dialog or
    // navigation happens afterwards.
    cancelChallengeQuestionRequest()
  }

  override fun onResume() {
    super.onResume()

    initViews()
  }

  override fun onStop() {
    super.onStop()

    cancelChallengeQuestionRequest()
  }

  companion object {
    private val TAG = WLog.makeLogTag(ResetPasswordFragment::class.java)
  }
}

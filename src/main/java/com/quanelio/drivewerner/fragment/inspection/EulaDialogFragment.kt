package com.quanelio.drivewerner.fragment.inspection

import android.app.Dialog
import android.os.Bundle
import android.preference.PreferenceManager
import android.widget.Button

import androidx.fragment.app.DialogFragment

import com.android.volley.VolleyError
import com.quanelio.drivewerner.DriveWernerApplication
import com.quanelio.drivewerner.R
import com.quanelio.drivewerner.activity.LoginActivity
import com.quanelio.drivewerner.fragment.login.SetChallengeQuestionsFragment
import com.quanelio.drivewerner.fragment.profile.ChallengeQuestionFragment
import com.quanelio.drivewerner.fragment.profile.PinViewFragment
import com.quanelio.drivewerner.helper.AlertDialogHelper
import com.quanelio.drivewerner.helper.AlertDialogUtils
import com.quanelio.drivewerner.helper.FragmentUtils
import com.quanelio.drivewerner.helper.WLog
import com.quanelio.drivewerner.model.UserProfile
import com.quanelio.drivewerner.model.UserType
import com.quanelio.drivewerner.network.APIRequest
import com.quanelio.drivewerner.network.api.profile.ProfileRequest

/**
 * Fragment to show the end user license agreement (EULA) as a modal dialog. Accepting it will
 * store a mark in the preferences.
 */
class EulaDialogFragment : DialogFragment() {
    /**
     * Translate the username into a preference name to "mark" that they have confirmed
     */
    private val prefEulaLabel: String
        /**
         * Per-user key, so each username accepts separately; username "jdoe" gives "eula_jdoe".
         */
        private get() = "eula_" + mActivity.username

    private var profileRequest: APIRequest<*>? = null
    lateinit var mActivity: LoginActivity
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        mActivity = activity as LoginActivity
        val eulaView = mActivity.layoutInflater.inflate(R.layout.dialog_eula, null)
        val alertDialog = AlertDialogHelper.createDialog(eulaView, mActivity, getString(R.string.user_agreement))
        eulaView.findViewById<Button>(R.id.positive_button).setOnClickListener { // Mark off that we showed the EULA
            // The acceptance mark is written before any follow-up request, so the EULA counts as
            // accepted even if the profile request below fails.
            mActivity.setPrefMarkAsGmtTime(prefEulaLabel)
            finishShowingEULA()
        }
        eulaView.findViewById<Button>(R.id.negative_button)
                .setOnClickListener { dismiss() } // Cancel just closes the dialog
        return alertDialog
    }

    /**
     * Get the user profile for identity key request.
     */
    private val userProfileForIdentityKey: Unit
        /**
         * Reading this property has a side effect: every read builds and sends a new profile
         * request, replacing the one kept in profileRequest.
         */
        private get() {
            // Must run while attached; a null activity makes this cast throw.
            val application = activity?.getApplication() as DriveWernerApplication

            val listener = object : APIRequest.APIResponseListener<UserProfile> {
                override fun onError(application: DriveWernerApplication, error: VolleyError) {
                    WLog.e(TAG, "Error creating UserProfile request", error)
                    // Callbacks can arrive after the fragment is detached; getString and mActivity
                    // would not be usable then.
                    if (!isAdded) {
                        return
                    }
                    mActivity.dismissDialog()
                    dismiss()
                    AlertDialogUtils.showAlertMessage(getString(R.string.generic_error_title),
                            error.message, mActivity)
                }

                override fun onSuccess(application: DriveWernerApplication, userProfile: UserProfile) {
                    if (!isAdded) {
                        return
                    }
                    mActivity.dismissDialog()
                    dismiss()
                    mActivity.saveUserProfile(userProfile)
                    pushSetChallengeQuestionFragment()
                }
            }

            // Kept in a field so onPause and onStop can cancel the request in flight, and onResume
            // can send it again.
            profileRequest = ProfileRequest(application, listener)
            // The progress dialog is shown before sending, and each callback closes it with
            // dismissDialog.
            mActivity.showDialog()
            val userProfileRequest = profileRequest
            if (userProfileRequest != null) {
                userProfileRequest.send(mActivity.token)
            }
        }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onPause() {
        super.onPause()
        cancelNetworkRequests()
    }

    override fun onResume() {
        super.onResume()
        // A profile request that a pause cancelled is sent again, so the sign-in goes on.
        if (profileRequest?.isCanceled == true) userProfileForIdentityKey
    }

    override fun onStop() {
        super.onStop()
        cancelNetworkRequests()
    }

    // Private methods

    private fun cancelNetworkRequests() {
        // Copied to a local so the null check smart-casts on the mutable field.
        val request = profileRequest
        if (request != null && !request.isCanceled) {
            request.cancel()
        }
    }

    /**
     * Mark that we showed the EULA and perform the next workflow, such as loading the user profile or
     * show the challenge questions.
     */
    private fun finishShowingEULA() {
        // With bypassLogin set, the challenge-question steps are skipped.
        if (!mActivity.bypassLogin) {
            val loginResponse = mActivity.loginResponse
            // Employees go straight to the profile load.
            if (loginResponse.getUserType() != UserType.EMPLOYEE) {
                // Set challenge questions
                val prefChallengeQuestionLabel: String = mActivity.prefChallengeQuestionLabel
                // An empty string means no mark is stored, because getPrefMark defaults to "".
                if ("" == getPrefMark(prefChallengeQuestionLabel)) {
                    if (mActivity.userHasChallengeQuestion) {
                        // Already answered the challenge questions, so just continue
                        dismiss()
                        pushChallengeQuestionFragment()
                    } else {
                        // Haven't answered the questions, get user profile for identity
                        userProfileForIdentityKey
                    }
                    // Both branches above close this dialog themselves, so the fallback below must
                    // not run.
                    return
                }
            }
        }
        // Otherwise, just close this, and load the user profile
        dismiss()
        mActivity.getUserProfileFromApi()
    }

    private fun getPrefMark(EULA_DIALOG_LABEL: String): String? {
        val settings = PreferenceManager.getDefaultSharedPreferences(mActivity)
        return settings.getString(EULA_DIALOG_LABEL, "")
    }

    private fun pushChallengeQuestionFragment() {
        FragmentUtils.getInstance().pushFragment(
                fragmentManager,
                R.id.main_fragment_container,
                this,
                ChallengeQuestionFragment.newInstance(PinViewFragment.GotoPay.TRUE,
                        ChallengeQuestionFragment.ActionType.VERIFY_CAME_FROM_LOGIN)
        )
    }

    private fun pushSetChallengeQuestionFragment() {
        FragmentUtils.getInstance().pushFragment(fragmentManager, R.id.main_fragment_container, this,
                SetChallengeQuestionsFragment())
    }

    companion object {
        private val TAG = WLog.makeLogTag(EulaDialogFragment::class.java)

        /**
         * @return Create a new instance of the EulaDialogFragment
         */
        fun newInstance(): EulaDialogFragment {
            val arguments = Bundle()
            val eulaDialog = EulaDialogFragment()
            eulaDialog.setArguments(arguments)
            return eulaDialog
        }
    }
}

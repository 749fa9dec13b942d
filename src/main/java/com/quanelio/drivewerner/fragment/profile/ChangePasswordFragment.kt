/*
 * Collects a new password and its confirmation from two text fields, checks them locally, and
 * sends them as a change-password request for the current user's profile. A save tap shows
 * progress, detaches the save listener, and copies both fields into the fragment's own fields. It
 * then either re-attaches the listener and shows the rule errors, or encrypts both values with the
 * user name and sends the request. The response callbacks dismiss progress: success pops two
 * back-stack entries, and an error re-attaches the listener. Pausing cancels an in-flight request.
 */
package com.quanelio.drivewerner.fragment.profile

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import com.android.volley.VolleyError
import com.google.android.material.textfield.TextInputEditText
import com.quanelio.drivewerner.DriveWernerApplication
import com.quanelio.drivewerner.R
import com.quanelio.drivewerner.activity.MainActivity
import com.quanelio.drivewerner.fragment.BaseFragment
import com.quanelio.drivewerner.helper.AlertDialogUtils
import com.quanelio.drivewerner.helper.FragmentUtils
import com.quanelio.drivewerner.helper.KeyboardHelper
import com.quanelio.drivewerner.helper.PasswordUtils
import com.quanelio.drivewerner.helper.ViewUtils
import com.quanelio.drivewerner.helper.WLog
import com.quanelio.drivewerner.model.UserProfile
import com.quanelio.drivewerner.network.APIRequest
import com.quanelio.drivewerner.network.api.account.ChangePasswordRequest
import com.quanelio.drivewerner.security.SecurityUtils

import org.json.JSONException
import org.json.JSONObject

class ChangePasswordFragment : BaseFragment() {

    /**
     * Holds the most recently sent request so onPause can cancel it; it stays null until the first
     * valid save.
     */
    private var changePasswordRequest: APIRequest<*>? = null
    /**
     * Both password fields are refreshed from the text inputs only on a save tap, then encrypted
     * and sent, and written back into the inputs on every resume.
     */
    private var newPassword: String = ""
    private var confirmPassword: String = ""

    lateinit var userProfile: UserProfile

    /**************************************************
     *
     * Section: Overrides
     *
     */

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this, onCreateOptionsMenu is not called and the password-info action never
        // appears.
        setHasOptionsMenu(true)

        // The cast requires the host to be MainActivity; any other host throws ClassCastException
        // here.
        userProfile = (mActivity as MainActivity).currentUserProfile
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.fragment_change_password, container, false)
        setupToolbar(rootView, getString(R.string.fragment_title_profile_change_password))

        return rootView
    }

    override fun onResume() {
        super.onResume()

        // The inputs are reset to the values captured at the last save tap, or to empty strings if
        // save has not been tapped yet.
        requireView().also {
            it.findViewById<TextInputEditText>(R.id.tietNewPassword).setText(newPassword)
            it.findViewById<TextInputEditText>(R.id.tietConfirmPassword).setText(confirmPassword)
        }

        // Shows the keyboard for whichever view holds focus; nothing happens when no view is
        // focused.
        mActivity?.currentFocus?.let { KeyboardHelper.show(mActivity, it) }
    }

    override fun onPause() {
        super.onPause()

        changePasswordRequest?.let {
            // A request that is already cancelled is left alone, so the listener is only restored
            // once.
            if (!it.isCanceled) {
                it.cancel()
                // A cancelled request delivers no callback, so the save button is restored here.
                view?.findViewById<Button>(R.id.bSave)?.setOnClickListener(onClickListener)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().also {
            it.findViewById<Button>(R.id.bSave).run {
                setOnClickListener(onClickListener)
            }

            // Focus is set here, before onResume runs, so the keyboard shown in onResume attaches
            // to the new-password input.
            it.findViewById<TextInputEditText>(R.id.tietNewPassword).run {
                requestFocus()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater?) {
        inflater?.inflate(R.menu.menu_change_password, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            R.id.action_password_info -> {
                openPasswordInfoFragment()
                return false
            }
        }

        return super.onOptionsItemSelected(item)
    }

    /**************************************************
     *
     * Section: Callbacks
     *
     */

    private val onClickListener = View.OnClickListener { _ ->
        showProgressDialog()
        // The progress dialog opens before validation, so every exit path of changePasswordOnClick
        // and callChangePassword has to dismiss it.
        changePasswordOnClick()
    }

    /**************************************************
     *
     * Section: Network Request Methods
     *
     */

    private fun callChangePassword() {
        // The user name is the second input for both encryptions; only the encrypted values go
        // into the request.
        val newPasswordEnc = SecurityUtils.encryptPassword(this.newPassword, userProfile.userName)
        val confirmPasswordEnc =
            SecurityUtils.encryptPassword(this.confirmPassword, userProfile.userName)

        try {
            changePasswordRequest = ChangePasswordRequest(
                this.mApplication,
                userProfile.userName,
                newPasswordEnc,
                confirmPasswordEnc,
                object : APIRequest.APIResponseListener<JSONObject> {
                    override fun onSuccess(
                        application: DriveWernerApplication,
                        jsonObject: JSONObject
                    ) {
                        // The callback can arrive after the fragment is detached; returning early
                        // avoids getString and requireView throwing IllegalStateException.
                        if (!isAdded) return

                        dismissProgressDialog()
                        AlertDialogUtils.showAlertMessage(
                            getString(R.string.success),
                            getString(R.string.password_changed_successfully),
                            mActivity,
                            { _, _ ->
                                mActivity.supportFragmentManager.popBackStack()
                                // The second pop removes the back-stack entry below this screen as
                                // well, not just this fragment.
                                mActivity.supportFragmentManager.popBackStack()
                            }
                        )
                    }

                    override fun onError(
                        application: DriveWernerApplication,
                        error: VolleyError
                    ) {
                        if (!isAdded) return

                        dismissProgressDialog()
                        AlertDialogUtils.showAlertMessage(
                            getString(R.string.generic_error_title),
                            error.message,
                            activity
                        )
                        // Re-attaching the listener lets the user retry after a failed request.
                        requireView().findViewById<Button>(R.id.bSave)
                            .setOnClickListener(onClickListener)
                    }
                }
            ).apply {
                // send only starts the request; the listener above reports the result later.
                send()
            }
        } catch (e: JSONException) {
            // A JSONException thrown while building the request ends here; the progress dialog is
            // closed and the error is logged.
            dismissProgressDialog()
            WLog.e(TAG, "Error parsing JSON", e)
        }
    }

    /**************************************************
     *
     * Section: Misc Methods
     *
     */

    private fun changePasswordOnClick() {
        requireView().apply {
            // Clearing the listener blocks repeated taps while a request is pending; the invalid
            // branch, onError and onPause each put it back.
            findViewById<Button>(R.id.bSave).setOnClickListener(null)
            findViewById<TextInputEditText>(R.id.tietNewPassword).run {
                // orEmpty turns a null Editable into an empty string, so validation never receives
                // null.
                newPassword = this.text?.toString().orEmpty()
            }
            findViewById<TextInputEditText>(R.id.tietConfirmPassword).run {
                confirmPassword = this.text?.toString().orEmpty()
            }
        }

        // The rules live in PasswordUtils, which checks both the new value and its confirmation;
        // the dialog in the else branch shows the messages that PasswordUtils supplies.
        if (isPasswordValid()) {
            ViewUtils.hideSoftKeyboard(mActivity)
            callChangePassword()
        } else {
            dismissProgressDialog()
            requireView().findViewById<Button>(R.id.bSave).run {
                setOnClickListener(onClickListener)
            }
            AlertDialogUtils.showAlertMessage(
                "Password does not meet criteria.",
                PasswordUtils.getErrorMessages(),
                activity
            )
        }
    }

    private fun isPasswordValid(): Boolean {
        return PasswordUtils.isValidPassword(newPassword, confirmPassword)
    }

    private fun openPasswordInfoFragment() {
        // Pushes the info screen into fragment_container with four slide animation resources, and
        // passes this fragment as the current one.
        FragmentUtils.getInstance().pushFragmentWithAnimation(
            mActivity.supportFragmentManager,
            R.id.fragment_container,
            this,
            PasswordInfoFragment(),
            intArrayOf(
                R.anim.slide_fragment_up_in,
                R.anim.slide_fragment_up_out,
                R.anim.slide_fragment_down_in,
                R.anim.slide_fragment_down_out
            )
        )
    }

    companion object {
        /**
         * Log tag built from this class and used by the JSONException log above.
         */
        private val TAG = WLog.makeLogTag(ChangePasswordFragment::class.java)
    }
}

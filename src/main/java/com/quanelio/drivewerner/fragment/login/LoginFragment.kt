/*
 * Runs the sign-in screen. It reads the username and password from the form, validates them and
 * sends a login request. When the server accepts the login, it sends a challenge question request
 * and then shows the EULA dialog. The username and password fields are shared state:
 * getValuesFromFields fills them on sign-in, initViews may seed test credentials outside
 * production, onViewCreated restores them, and onResume writes them back into the text fields. The
 * two pending requests are kept so onPause and onStop can cancel them, and each network callback
 * returns early once the fragment is no longer added.
 */
package com.quanelio.drivewerner.fragment.login

import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView

import com.android.volley.VolleyError
import com.quanelio.drivewerner.DriveWernerApplication
import com.quanelio.drivewerner.R
import com.quanelio.drivewerner.activity.LoginActivity
import com.quanelio.drivewerner.fragment.BaseFragment
import com.quanelio.drivewerner.fragment.help.HelpFragment
import com.quanelio.drivewerner.fragment.inspection.EulaDialogFragment
import com.quanelio.drivewerner.fragment.recovery.RecoveryFirstFragment
import com.quanelio.drivewerner.helper.AlertDialogUtils
import com.quanelio.drivewerner.helper.AndroidUtils
import com.quanelio.drivewerner.helper.FragmentUtils
import com.quanelio.drivewerner.helper.InputErrorHandler
import com.quanelio.drivewerner.helper.StringUtils
import com.quanelio.drivewerner.helper.ViewUtils
import com.quanelio.drivewerner.helper.WLog
import com.quanelio.drivewerner.helper.mock.TestUsers
import com.quanelio.drivewerner.helper.trackers.ForgotPasswordTracker
import com.quanelio.drivewerner.model.ChallengeQuestion
import com.quanelio.drivewerner.network.APIRequest
import com.quanelio.drivewerner.network.api.account.ChallengeQuestionRequest
import com.quanelio.drivewerner.network.api.account.LoginRequest
import com.quanelio.drivewerner.network.api.account.LoginResponse
import com.quanelio.drivewerner.security.Credential
import kotlinx.android.synthetic.main.fragment_login.*

class LoginFragment : BaseFragment() {

    // Set through setAlertMessage before the view exists; initViews shows it once, and
    // showAlertMessage then resets it to "" so it is not shown again.
    private var alertMessage: String? = null
    // Last values taken from the form or restored state; onResume copies both back into the text
    // fields, so they must be current before the view resumes.
    private var username = ""
    private var password = ""
    // Kept so cancelNetworkRequests can reach them; both stay null until the first sign-in
    // attempt.
    private var challengeQuestionRequest: APIRequest<*>? = null
    private var loginRequest: APIRequest<*>? = null

    private val onAutoFillListener = View.OnClickListener { v: View ->
        handleAutoFill(v)
    }

    // Called from onPause and onStop so no response lands while the screen is hidden; each request
    // is cancelled only if it exists and is not already cancelled.
    private fun cancelNetworkRequests() {
        if (loginRequest != null && !loginRequest!!.isCanceled) {
            loginRequest!!.cancel()
        }
        if (challengeQuestionRequest != null && !challengeQuestionRequest!!.isCanceled) {
            challengeQuestionRequest!!.cancel()
        }
    }

    // Second step of sign-in, run only after a successful login. Both outcomes dismiss the
    // progress dialog left open by sendLoginRequest and show the EULA dialog; they differ only in
    // whether the activity records that the user has a challenge question.
    private fun getUserChallengeQuestion() {
        challengeQuestionRequest = ChallengeQuestionRequest(mApplication, username, object : APIRequest.APIResponseListener<ChallengeQuestion> {
            override fun onError(application: DriveWernerApplication, error: VolleyError) {
                // Skips all UI work once the fragment is detached, since showing the dialog needs
                // the fragment's manager.
                if (!isAdded) return
                dismissProgressDialog()
                (mActivity as LoginActivity).userHasChallengeQuestion = false
                EulaDialogFragment.Companion.newInstance().show(fragmentManager!!, "")
            }

            override fun onSuccess(application: DriveWernerApplication, challengeQuestionResponse: ChallengeQuestion) {
                if (!isAdded) return
                dismissProgressDialog()
                (mActivity as LoginActivity).userHasChallengeQuestion = true
                (mActivity as LoginActivity).setChallengeQuestion(challengeQuestionResponse)
                // The question is stored on both the activity and the application object.
                application.setChallengeQuestion(challengeQuestionResponse)
                EulaDialogFragment.Companion.newInstance().show(fragmentManager!!, "")
            }
        })
        challengeQuestionRequest?.send()
    }

    // Both values are trimmed, so a password of only spaces becomes empty and fails isFormValid.
    private fun getValuesFromFields() {
        username = etUsername.text.toString().trim()
        password = etPassword.text.toString().trim()
        val domain = "company.example"

        /* test to see if entered username contains the domain symbol and assume that it already contains the domain if it does */
        if (username.isNotEmpty() && !username.contains("@")) {
            username = String.format("%s@%s", username, domain)
        }
        (mActivity as LoginActivity).setUsername(username)
    }

    // The counter lives in the companion object, so taps add up across instances of this fragment,
    // and nothing is filled until the fifth tap.
    private fun handleAutoFill(v: View) {
        if (v.id == R.id.tvAutoFill) {
            autoFillCount++
            val creds: MutableMap<String,String> = LinkedHashMap()
            for (list: TestUsers.TestList in TestUsers.testLists) {
                for (user: TestUsers.User in list.users) {
                    creds[user.username!!] = user.password!!
                }
            }
            if (autoFillCount >= 5) {
                // Wraps the cycle: with three credentials, taps five, six and seven fill entries
                // 0, 1 and 2, and tap eight starts again at 0.
                if (credCycle == creds.size) {
                    credCycle = 0
                }
                etUsername!!.setText(ArrayList(creds.keys)[credCycle])
                etPassword!!.setText(ArrayList(creds.values)[credCycle])
                credCycle++
            }
        }
    }

    private fun initViews() {
        if (view == null) return
        etPassword!!.typeface = Typeface.DEFAULT

        /* Autofill in dev only */if (!AndroidUtils.appInProduction() && username == "") {
            // Outside production, an empty username is seeded with the first user of the first
            // test list; these values reach the text fields later, in onResume.
            val testUser: TestUsers.User = TestUsers.testLists.get(0).users.get(0)
            username = testUser.username!!
            password = testUser.password!!
        }


        /* Setup Remember Me checkbox */
        llRememberMe!!.setOnClickListener({ cbRememberMe!!.isChecked = !cbRememberMe!!.isChecked })

        /* Setup Sign In Button */
        btSignIn!!.setOnClickListener({ onLoginPress() })

        /* Setup Help Button */
        btLoginHelp!!.setOnClickListener({ pushLoginHelp() })

        btAccountRecovery!!.setOnClickListener({ pushRecovery() })
        /* Show app version */
        val versionString: String = mApplication.applicationVersionForDisplay
        val versionView: TextView = requireView().findViewById(R.id.tvApplicationVersion)
        versionView.text = versionString
        // Shows a message passed in through setAlertMessage before the view was built.
        if (!StringUtils.isNullOrEmpty(alertMessage)) {
            showAlertMessage()
        }
    }

    // Collects every missing-field message before showing them, so a form with both fields empty
    // reports both at once.
    private val isFormValid: Boolean
        private get() {
            val errorHandler: InputErrorHandler = InputErrorHandler(activity)
            if (username.isEmpty()) {
                errorHandler.add("Username is required")
            }
            if (password.isEmpty()) {
                errorHandler.add("Password is required")
            }
            if (errorHandler.hasErrors()) {
                errorHandler.show()
                return false
            }
            return true
        }

    // Handler for the sign-in button. It checks the network first, then reads and validates the
    // form, and saves the remember-me choice before the request goes out.
    private fun onLoginPress() {
        ViewUtils.hideSoftKeyboard(this.mActivity)
        if (!AndroidUtils.isNetworkAvailable(activity)) {
            AlertDialogUtils.showAlertMessage(getString(R.string.network_error_title),
                    getString(R.string.network_error_no_connection), activity)
            return
        }
        getValuesFromFields()
        if (isFormValid) {
            AndroidUtils.setPreference("PREF_LOGIN_REMEMBER_ME", cbRememberMe!!.isChecked, this.mActivity)
            sendLoginRequest(username, password)
        }
    }

    private fun pushLoginHelp() {
        ViewUtils.hideSoftKeyboard(this.mActivity)
        ForgotPasswordTracker.trackForgotPasswordEvent()
        FragmentUtils.getInstance().pushFragment(activity?.supportFragmentManager, R.id.flMainContainer, this, HelpFragment(true))
    }

    private fun pushRecovery() {
        val animations = intArrayOf(R.anim.slide_fragment_up_in, R.anim.slide_fragment_up_out, R.anim.slide_fragment_down_in, R.anim.slide_fragment_down_out)
        FragmentUtils.getInstance().pushFragmentWithAnimation(activity?.supportFragmentManager, R.id.flMainContainer, this, RecoveryFirstFragment(), animations)
    }

    // Hands the credentials to the activity, then sends the login. On success, the progress dialog
    // stays open through the challenge question step.
    private fun sendLoginRequest(username: String, password: String) {
        (mActivity as LoginActivity).setUsername(username)
        (mActivity as LoginActivity).setPassword(password)
        val credential = Credential(username, password)
        loginRequest = LoginRequest(mApplication, credential, object : APIRequest.APIResponseListener<LoginResponse> {
            override fun onError(application: DriveWernerApplication, error: VolleyError) {
                if (!isAdded) return
                dismissProgressDialog()
                // An error with a null message falls back to the generic network error text.
                showLoginHelpDialog(error.message ?: getString(R.string.network_error_no_connection))
            }

            override fun onSuccess(application: DriveWernerApplication, response: LoginResponse) {
                WLog.i(TAG, "LoginRequest successful!")
                if (!isAdded) return
                (mActivity as LoginActivity).loginResponse = response
                // A response can arrive without a transport error and still report failure; that
                // case shows the server's message with a route to login help.
                if (response.isSuccess) {
                    (mActivity as LoginActivity).setToken(response.token)
                    getUserChallengeQuestion()
                } else {
                    dismissProgressDialog()
                    showLoginHelpDialog(response.message)
                }
            }
        })
        // Shown before sending, so the dialog is already up if the callback comes back quickly.
        showProgressDialog()
        if (loginRequest != null) loginRequest!!.send()
    }

    fun setAlertMessage(alertMessage: String) {
        this.alertMessage = alertMessage
    }

    private fun showAlertMessage() {
        AlertDialogUtils.showAlertMessage(alertMessage, mActivity)
        alertMessage = ""
    }

    // Error dialog with an OK button and a second button that opens the help screen.
    private fun showLoginHelpDialog(message: String) {
        AlertDialogUtils.showAlertMessage(getString(R.string.generic_error_title), message, mActivity, true, getString(android.R.string.ok), null,
                getString(R.string.login_help),
                { _, _ -> pushLoginHelp() },
                false)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_login, container, false)
        setupToolbar(view, getString(R.string.fragment_title_login))
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onPause() {
        super.onPause()
        cancelNetworkRequests()
    }

    // A username handed back by the recovery flow replaces the stored one and clears the password.
    // The activity's copy is then reset to "" so this happens only once.
    override fun onResume() {
        super.onResume()
        (mActivity as LoginActivity).setRegisterChallengeQuestion(null)
        val recoveryLoginUsername = (mActivity as LoginActivity).recoveryLoginUsername
        if (recoveryLoginUsername != null && recoveryLoginUsername.isNotEmpty()) {
            this.username = recoveryLoginUsername
            requireView().findViewById<EditText>(R.id.etUsername).setText(recoveryLoginUsername)
            requireView().findViewById<EditText>(R.id.etPassword).setText("")
            (mActivity as LoginActivity).recoveryLoginUsername = ""
        }

        // Runs on every resume and writes the stored values back into the fields, so any text
        // typed but not yet read by getValuesFromFields is replaced.
        requireView().findViewById<EditText>(R.id.etUsername).setText(username)
        requireView().findViewById<EditText>(R.id.etPassword).setText(password)

    }

    // Saves empty strings under both keys, so onViewCreated restores an empty username and
    // password after the fragment is recreated.
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        val empty = ""
        outState.putString("username", empty)
        outState.putString("password", empty)
    }

    override fun onStop() {
        super.onStop()
        cancelNetworkRequests()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Restores the saved values before initViews runs, because initViews seeds test
        // credentials only when the username is still empty.
        if (savedInstanceState != null) {
            username = savedInstanceState.getString("username") ?: ""
            password = savedInstanceState.getString("password") ?: ""
        }
        initViews()
    }

    companion object {
        /* for auto cycle multiple persona logins */
        private var autoFillCount = 0
        /**
         * Index of the next test credential to fill; like autoFillCount, it is shared by all
         * instances.
         */
        private var credCycle = 0
        private val TAG = WLog.makeLogTag(LoginFragment::class.java)
    }
}

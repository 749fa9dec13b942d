/*
 * Shows the challenge question held by the application, takes the user's answer, encrypts it with
 * a username, and sends it to the server either to change the stored answer or to check it. The
 * action type, set through newInstance and kept across recreation, decides the button label, help
 * text and click action. It also decides which host activity is assumed: LoginActivity for the
 * login and reset-password flows, MainActivity otherwise. A successful check returns a token,
 * which showNextFragment stores in the session before it loads the profile or pushes a
 * new-password or PIN screen.
 */
package com.quanelio.drivewerner.fragment.profile

import android.content.DialogInterface
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.android.volley.VolleyError
import com.google.android.material.textfield.TextInputLayout
import com.quanelio.drivewerner.DriveWernerApplication
import com.quanelio.drivewerner.R
import com.quanelio.drivewerner.activity.LoginActivity
import com.quanelio.drivewerner.activity.MainActivity
import com.quanelio.drivewerner.fragment.BaseFragment
import com.quanelio.drivewerner.fragment.login.NewPasswordFragment
import com.quanelio.drivewerner.helper.AlertDialogUtils
import com.quanelio.drivewerner.helper.FragmentUtils
import com.quanelio.drivewerner.helper.IntentHelper
import com.quanelio.drivewerner.helper.WLog
import com.quanelio.drivewerner.helper.lowercase
import com.quanelio.drivewerner.model.ChallengeQuestion
import com.quanelio.drivewerner.model.UserProfile
import com.quanelio.drivewerner.network.APIRequest
import com.quanelio.drivewerner.network.api.account.ChangeChallengeQuestionAnswerRequest
import com.quanelio.drivewerner.network.api.account.ValidateChallengeQuestionAnswerRequest
import com.quanelio.drivewerner.security.Credential
import com.quanelio.drivewerner.security.SecurityUtils
import java.sql.SQLException
import org.json.JSONException
import org.json.JSONObject

/**
 * The host must be a LoginActivity when actionType is VERIFY_CAME_FROM_LOGIN or
 * VERIFY_FROM_RESET_PASSWORD, and a MainActivity for every other type, because both are reached
 * through unchecked casts.
 */
class ChallengeQuestionFragment : BaseFragment() {
    /**
     * UPDATE wires the button to updateAnswer, and every other value wires it to validateAnswer.
     * The two login-side values take the username from LoginActivity rather than from a user
     * profile.
     */
    enum class ActionType {
        VERIFY,
        UPDATE,
        FORGOT_PIN,
        VERIFY_CAME_FROM_LOGIN,
        VERIFY_FROM_RESET_PASSWORD,
    }

    /**
     * Only the validate request is held in a field, so onPause can cancel it; the change-answer
     * request lives only inside updateAnswer.
     */
    private var validateChallengeQuestionAnswerRequest: APIRequest<*>? = null
    /**
     * Filled in onViewCreated only outside the login and reset-password flows, so it stays null
     * there.
     */
    private var mUserProfile: UserProfile? = null
    /**
     * Chosen per action type in onViewCreated and shown in tvScreenTitle.
     */
    private var textMessage: String? = null
    /**
     * Replaced by newInstance or by the saved state restored in onCreate.
     */
    private var actionType = ActionType.VERIFY
    /**
     * Used only when showNextFragment pushes PinViewFragment.
     */
    private var goToPay = PinViewFragment.GotoPay.TRUE
    /**
     * Read from the application in onViewCreated; when it is null the screen shows an error and
     * pops itself.
     */
    private var challengeQuestion: ChallengeQuestion? = null

    /**
     * Logs the session in with a Credential built from the username and token. When loginCompleted
     * is true it also hands the token to LoginActivity and records the time there, so only the
     * login-side flows may pass true.
     */
    private fun setNewToken(username: String?, token: String?, loginCompleted: Boolean) {
        try {
            mApplication.sessionManager.login(
                Credential(username, "", token)
            )
        } catch (e: SQLException) {
            // A failed session save is reported and logged, but execution continues to the
            // loginCompleted step.
            AlertDialogUtils.showAlertMessage(getString(R.string.generic_error_title),
                getString(R.string.error_saving_session),
                mActivity).also {
                WLog.e(
                    TAG,
                    "SQLException",
                    e
                )
            }
        }

        if (loginCompleted) {
            val activity = mActivity as LoginActivity
            activity.setToken(token)
            //Login was successful.  Record this time
            activity.setPrefMarkAsGmtTime(activity.getPrefChallengeQuestionLabel())
        }
    }

    /**
     * Called only after validation returns a token; the branch taken depends on the flow this
     * screen was opened from.
     */
    private fun showNextFragment(username: String?, token: String) {
        when (actionType) {
            ActionType.VERIFY_CAME_FROM_LOGIN -> {
                setNewToken(username, token, true) //Was called from login flow so set new token
                (mActivity as LoginActivity).getUserProfileFromApi() //Move to next step
            }

            ActionType.VERIFY_FROM_RESET_PASSWORD -> {
                setNewToken(username, token, true) //Was called from forgot pw flow so set new token
                FragmentUtils.getInstance().pushFragment(
                    mActivity.supportFragmentManager,
                    R.id.fragment_container,
                    this,
                    NewPasswordFragment()
                ) //Move to next step
            }

            else -> {
                // Reached by VERIFY and FORGOT_PIN, since UPDATE never validates. It takes the
                // username from the profile and passes loginCompleted false, so no LoginActivity
                // cast is made, then opens a new-PIN screen carrying goToPay.
                setNewToken(mUserProfile?.userName, token, false)
                FragmentUtils.getInstance().pushFragment(
                    mActivity.supportFragmentManager,
                    R.id.fragment_container,
                    this,
                    PinViewFragment.newInstance(
                        goToPay,
                        PinViewFragment.ActionType.NEW
                    )
                ) //Was called from profile screen so move to next step
            }
        }
    }

    /**
     * Sends the encrypted new answer with the profile's username, identity id and question id. On
     * success the user confirms a dialog, which pops this screen off the back stack.
     */
    private fun updateAnswer() {
        showProgressDialog()
        val username = mUserProfile?.userName
        val etAnswer = requireView().findViewById<TextInputLayout>(
            R.id.etAnswer
        ).editText

        // Post parameters
        val answer = SecurityUtils.encryptAnswer(
            etAnswer?.text.toString(),
            username
        )
        try {
            // The 0L fallback only applies when challengeQuestion is null, and in that case
            // onViewCreated never wires the button.
            val request = ChangeChallengeQuestionAnswerRequest(
                mApplication,
                mUserProfile?.userName,
                mUserProfile?.identityId,
                (if (challengeQuestion == null) 0L else challengeQuestion!!.questionId),
                answer,
                object : APIRequest.APIResponseListener<JSONObject> {
                    override fun onError(application: DriveWernerApplication, exception: VolleyError?) {
                        // The response can arrive after the fragment is detached, and getString
                        // would then throw, so the callback returns early.
                        if (!isAdded) {
                            return
                        }
                        dismissProgressDialog()

                        AlertDialogUtils.showAlertMessage(
                            getString(R.string.generic_error_title),
                            exception?.message,
                            mActivity
                        )
                    }

                    override fun onSuccess(
                        application: DriveWernerApplication,
                        response: JSONObject
                    ) {
                        if (!isAdded) {
                            return
                        }
                        dismissProgressDialog()

                        AlertDialogUtils.showAlertMessage(
                            getString(R.string.success),
                            getString(R.string.challenge_question_answer_changed_success),
                            mActivity
                        ) { _: DialogInterface?, _: Int -> mActivity.supportFragmentManager.popBackStack() }
                    }
                })
            request.send()
        } catch (e: JSONException) {
            dismissProgressDialog()

            AlertDialogUtils.showAlertMessage(
                getString(R.string.an_error_occurred),
                e.message, activity
            )
        }
    }

    private fun validateAnswer() {
        showProgressDialog()
        // The login-side flows have no profile, so they use the name typed at login, passed
        // through the lowercase helper. Other flows use the profile name, or an empty name when
        // the profile or its userName is null.
        val username = if (actionType == ActionType.VERIFY_FROM_RESET_PASSWORD || actionType ==
            ActionType.VERIFY_CAME_FROM_LOGIN
        ) {
            (mActivity as LoginActivity).getUsername().lowercase()
        } else {
            mUserProfile?.userName ?: ""
        }
        val etAnswer = requireView().findViewById<TextInputLayout>(
            R.id.etAnswer
        ).editText

        // Post parameters
        val answer = SecurityUtils.encryptAnswer(
            etAnswer?.text.toString(),
            username
        )


        try {
            // Stored in the field so onPause can cancel it; the question's identityKey is sent
            // along when a question exists.
            validateChallengeQuestionAnswerRequest =
                ValidateChallengeQuestionAnswerRequest(
                    mApplication,
                    username,
                    (if (challengeQuestion == null) 0L else challengeQuestion!!.questionId),
                    answer,
                    if (challengeQuestion == null) null else challengeQuestion!!.identityKey,
                    object : APIRequest.APIResponseListener<JSONObject> {
                        override fun onError(
                            application: DriveWernerApplication,
                            exception: VolleyError?
                        ) {
                            dismissProgressDialog()

                            AlertDialogUtils.showAlertMessage(
                                getString(R.string.generic_error_title),
                                exception!!
                                    .message,
                                mActivity
                            )
                        }

                        override fun onSuccess(
                            application: DriveWernerApplication,
                            response: JSONObject?
                        ) {
                            dismissProgressDialog()

                            try {
                                // Only a response containing "token" moves the flow forward. Any
                                // other response leaves the user on this screen with an error.
                                if (response!!.has("token")) {
                                    val token = response.getString("token")
                                    // The username passed here is the one used for encryption.
                                    // Outside the login-side flows, showNextFragment ignores it
                                    // and uses the profile name.
                                    showNextFragment(username, token)
                                } else {
                                    AlertDialogUtils.showAlertMessage(
                                        getString(R.string.generic_error_title),
                                        getString(R.string.error_retrieving_token),
                                        mActivity
                                    )
                                }
                            } catch (e: JSONException) {
                                WLog.e(TAG, "Error parsing JSON", e)

                                AlertDialogUtils.showAlertMessage(
                                    getString(R.string.generic_error_title),
                                    e.message,
                                    mActivity
                                )
                            }
                        }
                    })
            validateChallengeQuestionAnswerRequest?.send()
        } catch (e: JSONException) {
            dismissProgressDialog()

            AlertDialogUtils.showAlertMessage(
                getString(R.string.an_error_occurred),
                e.message, activity
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // actionType and goToPay are written to the saved state. Without this restore, a recreated
        // fragment would fall back to VERIFY and wire the wrong button action, and to payroll as
        // the PIN flow's end.
        if (savedInstanceState != null) {
            // onSaveInstanceState writes both keys on every save, so a non-null bundle here holds
            // the values of both enums.
            actionType = savedInstanceState.get(ACTION_TYPE) as ActionType
            goToPay = savedInstanceState.get(GO_TO_PAY) as PinViewFragment.GotoPay
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager attaches the view to the container
        // itself.
        return inflater.inflate(R.layout.fragment_challenge_question, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onPause() {
        super.onPause()

        // Leaving the screen cancels a validate request that is still pending. A change-answer
        // request started by updateAnswer is not touched.
        if (validateChallengeQuestionAnswerRequest != null && !validateChallengeQuestionAnswerRequest!!.isCanceled) {
            validateChallengeQuestionAnswerRequest!!.cancel()
        }
    }


    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Both values are stored as Serializable and read back in onCreate.
        outState.putSerializable(ACTION_TYPE, actionType)
        outState.putSerializable(GO_TO_PAY, goToPay)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The question must be read before the branches below, because both the error path and the
        // whole view setup depend on it.
        challengeQuestion = mApplication.challengeQuestion

        // The login-side flows run under LoginActivity, so the MainActivity cast is skipped there.
        if (actionType != ActionType.VERIFY_CAME_FROM_LOGIN && actionType != ActionType.VERIFY_FROM_RESET_PASSWORD) {
            mUserProfile = (mActivity as MainActivity).currentUserProfile
        }

        // With no question the user only sees the error; the setup block below is skipped.
        if (challengeQuestion == null) {
            AlertDialogUtils.showAlertMessage(
                getString(R.string.generic_error_title),
                getString(R.string.error_no_challenge_question),
                mActivity
            ) { _: DialogInterface?, _: Int -> mActivity.supportFragmentManager.popBackStack() }
        }

        if (challengeQuestion != null) {
            // The action button is shown but starts disabled; the text watcher below enables it
            // once an answer is typed.
            requireView().findViewById<Button>(R.id.button_right).visibility =
                View.VISIBLE

            requireView().findViewById<Button>(R.id.button_right).isEnabled =
                false

            // Every type keeps this title except FORGOT_PIN, which replaces it.
            var screenTitle = getString(R.string.challenge_question)

            when (actionType) {
                ActionType.UPDATE -> {
                    requireView().findViewById<Button>(R.id.button_right).text =
                        getString(R.string.save)

                    textMessage = getString(R.string.update_challenge_help_text)

                    requireView().findViewById<Button>(R.id.button_right).setOnClickListener {
                        updateAnswer()
                    }
                }

                ActionType.FORGOT_PIN -> {
                    screenTitle = getString(R.string.fragment_forgot_pin)

                    requireView().findViewById<Button>(R.id.button_right).text =
                        getString(R.string.next)

                    textMessage = getString(R.string.forgot_pin_challenge_help_text)

                    requireView().findViewById<Button>(R.id.button_right).setOnClickListener {
                        validateAnswer()
                    }
                }

                else -> {
                    // Covers VERIFY, VERIFY_CAME_FROM_LOGIN and VERIFY_FROM_RESET_PASSWORD: all
                    // three show the same label and help text and call validateAnswer.
                    requireView().findViewById<Button>(R.id.button_right).text =
                        getString(R.string.continue_text)

                    textMessage = getString(R.string.continue_help_text)

                    requireView().findViewById<Button>(R.id.button_right).setOnClickListener {
                        validateAnswer()
                    }
                }
            }

            setupToolbar(view, screenTitle)

            requireView().findViewById<TextView>(
                R.id.tvScreenTitle
            ).text = textMessage

            requireView().findViewById<TextView>(
                R.id.tvQuestionText
            ).text = challengeQuestion?.question

            // The support text and call button appear only when the PIN was forgotten; every other
            // type hides both.
            requireView().findViewById<TextView>(
                R.id.tvCallTechSupport
            ).visibility = if (actionType == ActionType.FORGOT_PIN) View.VISIBLE else View.GONE

            requireView().findViewById<Button>(
                R.id.btnCallAppTech
            ).visibility = if (actionType == ActionType.FORGOT_PIN) View.VISIBLE else View.GONE

            requireView().findViewById<TextInputLayout>(
                R.id.etAnswer
            ).editText
                ?.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

                // Re-evaluated after each edit. Typing one character enables the button, and
                // deleting back to empty disables it again. The comparison with true yields false
                // when editText or its text is null.
                override fun afterTextChanged(s: Editable?) {
                    requireView().findViewById<Button>(
                        R.id.button_right
                    ).isEnabled =
                        requireView().findViewById<TextInputLayout>(
                            R.id.etAnswer
                        ).editText
                            ?.text?.isNotEmpty() == true
                }
            })

            requireView().findViewById<Button>(
                R.id.btnCallAppTech
            ).setOnClickListener {
                // Starts the support phone call through IntentHelper with the host activity.
                IntentHelper.makePhoneCallSupport(mActivity)
            }
        }
    }

    companion object {
        private const val ACTION_TYPE = "action_type"
        private const val GO_TO_PAY = "go_to_pay"

        /**
         * Tag passed to WLog when this screen logs session-save or JSON-parsing errors.
         */
        val TAG: String = WLog.makeLogTag(ChallengeQuestionFragment::class.java)

        /**
         * The values are assigned straight to fields rather than passed as arguments. Both survive
         * recreation through onSaveInstanceState.
         */
        fun newInstance(
            gotoPay: PinViewFragment.GotoPay,
            actionType: ActionType
        ): ChallengeQuestionFragment {
            // Uses the no-argument constructor, so the values live only in fields until
            // onSaveInstanceState writes them out.
            val fragment = ChallengeQuestionFragment()
            fragment.goToPay = gotoPay
            fragment.actionType = actionType
            return fragment
        }
    }
}

/*
 * Collects a four-digit PIN and acts on it according to its mode: it checks an existing PIN with
 * the server, or it takes a new PIN, asks for it a second time, and then creates or changes it. In
 * NEW mode it pushes a VERIFY_NEW copy of itself that carries the first entry. VERIFY_NEW compares
 * the two entries and sends CreatePinRequest or ChangePinRequest, depending on
 * MainActivity.hasPin(). VERIFY sends ValidateSecurityPinRequest and then moves on to payroll or
 * to a NEW instance. goToPay is passed to every fragment pushed from here and picks the final
 * destination, and mode, destination and pending PIN all survive recreation through the
 * saved-state bundle.
 */
package com.quanelio.drivewerner.fragment.profile

import android.content.DialogInterface
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.alimuzaffar.lib.pin.PinEntryEditText
import com.android.volley.VolleyError
import com.quanelio.drivewerner.DriveWernerApplication
import com.quanelio.drivewerner.R
import com.quanelio.drivewerner.activity.MainActivity
import com.quanelio.drivewerner.fragment.BaseFragment
import com.quanelio.drivewerner.fragment.payroll.PayRollFragment
import com.quanelio.drivewerner.fragment.settings.ManageAccountFragment
import com.quanelio.drivewerner.helper.AlertDialogUtils
import com.quanelio.drivewerner.helper.FragmentUtils
import com.quanelio.drivewerner.helper.KeyboardHelper
import com.quanelio.drivewerner.helper.UserUtils
import com.quanelio.drivewerner.helper.dialog_alerts.SimpleMessageDialogFragment
import com.quanelio.drivewerner.model.UserProfile
import com.quanelio.drivewerner.network.APIRequest
import com.quanelio.drivewerner.network.api.profile.ChangePinRequest
import com.quanelio.drivewerner.network.api.profile.CreatePinRequest
import com.quanelio.drivewerner.network.api.profile.SecurityPinResponse
import com.quanelio.drivewerner.network.api.profile.ValidateSecurityPinRequest

import kotlinx.android.synthetic.main.fragment_pin_view.view.*

import org.json.JSONException

class PinViewFragment : BaseFragment() {

    /**
     * VERIFY checks the current PIN with the server, NEW takes the first entry of a replacement
     * PIN, and VERIFY_NEW takes the repeat entry and compares it with pinToBeVerified.
     */
    enum class ActionType {
        VERIFY, NEW, VERIFY_NEW
    }
    /**
     * Read by gotoNextFragment and pushNextFragment, and passed unchanged to each fragment this
     * one pushes, including the challenge-question screen.
     */
    enum class GotoPay {TRUE, FALSE} // If true, go to payroll fragment else go to settings/manage account fragment

    /**
     * Help text picked by mode in onViewCreated and shown in tvMessage.
     */
    private var textMessage: String? = null

    /**
     * Taken from MainActivity in onViewCreated. Its userName and identityId go into every PIN
     * request, and both are passed as null while it is null.
     */
    private var currentUser: UserProfile? = null

    private var actionType: ActionType = ActionType.VERIFY
    private var goToPay = GotoPay.TRUE

    /**
     * The first entry, carried from a NEW instance to the VERIFY_NEW instance it pushes, and empty
     * in other modes. An empty value never equals a four-character entry, so VERIFY_NEW without it
     * always reports a mismatch.
     */
    private var pinToBeVerified: String = ""

    companion object {
        /**
         * Shorthand for payroll as the destination with no pending PIN.
         */
        fun newInstance(actionType: ActionType) = newInstance(GotoPay.TRUE, actionType, "")

        /**
         * Sets the fields directly instead of using an arguments bundle, so onSaveInstanceState
         * and onCreate are what keep them across recreation.
         */
        fun newInstance(gotoPay: GotoPay = GotoPay.TRUE, actionType: ActionType, pinToBeVerified: String = "") =
            PinViewFragment().apply {
                this.goToPay = gotoPay
                this.actionType = actionType
                this.pinToBeVerified = pinToBeVerified
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        savedInstanceState?.let {
            // The keys must match those written in onSaveInstanceState. valueOf throws if a stored
            // name is not a constant, and a missing key falls back to the value set by
            // newInstance.
            goToPay = GotoPay.valueOf(it.getString("goToPay", goToPay.name))
            actionType = ActionType.valueOf(it.getString("actionType", actionType.name))
            pinToBeVerified = it.getString("pinToBeVerified", pinToBeVerified)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("goToPay", goToPay.name)
        outState.putString("actionType", actionType.name)
        outState.putString("pinToBeVerified", pinToBeVerified)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_pin_view, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * etPin is reached through requireView, which holds here because the view exists between
     * onViewCreated and onDestroyView.
     */
    override fun onPause() {
        super.onPause()

        // hide keyboard
        KeyboardHelper.hide(requireView().etPin)
    }

    /**
     * Paired with onPause, so the keyboard is shown every time the screen comes back to the front.
     */
    override fun onResume() {
        super.onResume()

        // show keyboard
        KeyboardHelper.show(mActivity, requireView().etPin)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Assumes the host is MainActivity and throws ClassCastException otherwise.
        currentUser = (mActivity as MainActivity).currentUserProfile

        var title: String? = null
        // Each mode sets both the help message and the toolbar title.
        when (actionType) {
            ActionType.VERIFY -> {
                textMessage = getString(R.string.pin_verify_help)
                title = getString(R.string.verify_pin)
            }
            ActionType.NEW -> {
                textMessage = getString(R.string.pin_new_help)
                title = getString(R.string.reset_pin)
            }
            ActionType.VERIFY_NEW -> {
                textMessage = getString(R.string.pin_verify_new_help)
                title = getString(R.string.confirm_pin)
            }
        }

        setupToolbar(view, title)


        requireView().tvMessage.text = textMessage

        (activity as? MainActivity)?.let {
            // The demo banner appears only when UserUtils.isDemo accepts the current user name.
            requireView().ll_demo_mode.visibility = if (UserUtils.isDemo(it.currentUserProfile.userName)) View.VISIBLE else View.GONE
        }


        // There is no submit button: the PIN is sent once the text is exactly four characters
        // long. Deleting one digit and typing it again reaches four again and calls validatePin
        // again.
        requireView().etPin.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                requireView().etPin?.text?.toString()?.let {pin ->
                    if (pin.length == 4) {
                        validatePin(pin)
                    }
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                // ignored
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // ignored
            }
        })

        // Only VERIFY mode offers the forgot-PIN path, because the other modes are already
        // choosing a new PIN.
        requireView().forgotPinBtn.visibility = if (actionType == ActionType.VERIFY) View.VISIBLE else {View.GONE}

        requireView().forgotPinBtn.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // Pushes the challenge-question screen in FORGOT_PIN mode with the same
                // destination flag.
                FragmentUtils.getInstance().pushFragment(mActivity.supportFragmentManager, R.id.root_container,
                    this@PinViewFragment, ChallengeQuestionFragment.newInstance(goToPay, ChallengeQuestionFragment.ActionType.FORGOT_PIN))
            }

        })

    }

    /**
     * Called after a create or change succeeds and the success dialog is closed. With TRUE it
     * pushes PayRollFragment. With FALSE, popBackStack with flags 0 removes every entry above the
     * one named after ManageAccountFragment and keeps that entry, so all PIN screens pushed on top
     * of it are dropped.
     */
    internal fun gotoNextFragment() {
        if (goToPay == GotoPay.TRUE) {
            FragmentUtils.getInstance().pushFragment(
                mActivity.supportFragmentManager,
                R.id.root_container,
                this,
                PayRollFragment()
            )
        } else {
            mActivity.supportFragmentManager.popBackStack(ManageAccountFragment::class.java.name, 0)
        }
    }

    /**
     * Called after a successful VERIFY. When the destination is not payroll, the verified user
     * goes on to a NEW instance to choose a replacement PIN.
     */
    private fun pushNextFragment() {
        if (goToPay == GotoPay.TRUE) {
            FragmentUtils.getInstance().pushFragment(
                mActivity.supportFragmentManager,
                R.id.root_container,
                this,
                PayRollFragment()
            )
        } else {
            FragmentUtils.getInstance().pushFragment(
                mActivity.supportFragmentManager,
                R.id.root_container,
                this,
                newInstance(goToPay, ActionType.NEW)
            )
        }
    }


    /**
     * Runs on each four-character entry. Only VERIFY and VERIFY_NEW contact the server, while NEW
     * just moves to the confirmation screen.
     */
    private fun validatePin(pin: String){
        when (actionType) {
            ActionType.NEW -> {
                // Only four ASCII digits pass. Any other four-character input is ignored without a
                // message.
                if ("[0-9]{4}".toRegex().matches(input = pin)) {
                    FragmentUtils.getInstance().pushFragment(mActivity.supportFragmentManager, R.id.root_container,
                        this, newInstance(goToPay, ActionType.VERIFY_NEW, pin))
                }

            }
            ActionType.VERIFY -> {
                // The progress dialog is dismissed on every exit path: onError, onSuccess and the
                // JSONException catch.
                showProgressDialog()
                try {
                    ValidateSecurityPinRequest(mApplication, pin, currentUser?.userName, currentUser?.identityId, object : APIRequest.APIResponseListener<SecurityPinResponse> {
                        override fun onError(application: DriveWernerApplication, error: VolleyError) {
                            dismissProgressDialog()
                            val frag = SimpleMessageDialogFragment.newInstance(
                                error.message,
                                resources.getString(R.string.generic_error_title),
                                true
                            )
                            frag.show(mActivity.supportFragmentManager, "")
                        }

                        override fun onSuccess(
                            application: DriveWernerApplication,
                            response: SecurityPinResponse?
                        ) {
                            // clear pin editing.
                            requireView().findViewById<PinEntryEditText>(R.id.etPin)?.text?.clear()

                            // A null response is treated the same as isSuccess false and shows the
                            // incorrect-PIN dialog.
                            response?.let {
                                if (it.isSuccess) {
                                    pushNextFragment()
                                } else {
                                    val frag = SimpleMessageDialogFragment.newInstance(
                                        getString(R.string.the_pin_you_entered_was_incorrect),
                                        getString(R.string.incorrect_pin),
                                        true
                                    )
                                    frag.show(mActivity.supportFragmentManager, "")
                                }
                            } ?: run {
                                val frag = SimpleMessageDialogFragment.newInstance(
                                    getString(R.string.the_pin_you_entered_was_incorrect),
                                    getString(R.string.incorrect_pin),
                                    true
                                )
                                frag.show(mActivity.supportFragmentManager, "")
                            }

                            dismissProgressDialog()
                        }
                    }).send()
                } catch (ex: JSONException) {
                    dismissProgressDialog()
                    val frag = SimpleMessageDialogFragment.newInstance(
                        ex.message,
                        resources.getString(R.string.an_error_occurred),
                        true
                    )
                    frag.show(mActivity.supportFragmentManager, "")
                }
            }
            ActionType.VERIFY_NEW -> {
                // The two entries must match exactly. For example, "1234" followed by "1243" goes
                // to the mismatch branch and no request is sent.
                if (pinToBeVerified == pin) {
                    showProgressDialog()
                    // Decides whether the server gets a change request or a create request.
                    val hasPin = (mActivity as MainActivity).hasPin()
                    try {
                        if (hasPin) {
                            ChangePinRequest(mApplication, pin, currentUser?.userName, currentUser?.identityId, object : APIRequest.APIResponseListener<SecurityPinResponse> {
                                override fun onError(application: DriveWernerApplication, error: VolleyError?) {
                                    dismissProgressDialog()
                                    val frag = SimpleMessageDialogFragment.newInstance(
                                        error?.message,
                                        resources.getString(R.string.generic_error_title),
                                        true
                                    )
                                    frag.show(mActivity.supportFragmentManager, "")
                                }

                                override fun onSuccess(
                                    application: DriveWernerApplication,
                                    response: SecurityPinResponse?
                                ) {
                                    dismissProgressDialog()
                                    // `!= true` covers both a null response and isSuccess false,
                                    // so either case shows a generic error and stays on this
                                    // screen.
                                    if (response?.isSuccess != true) {
                                        SimpleMessageDialogFragment.newInstance(
                                            getString(R.string.an_error_occurred),
                                            getString(R.string.generic_error_title),
                                            true
                                        ).show(mActivity.supportFragmentManager, "")
                                        return
                                    }
                                    // Navigation waits until the user taps the alert button,
                                    // because gotoNextFragment runs only inside that click
                                    // listener.
                                    AlertDialogUtils.showAlertMessage(getString(R.string.success), getString(R.string.your_pin_has_been_updated), mActivity,
                                        object : DialogInterface.OnClickListener {
                                            override fun onClick(dialog: DialogInterface?, which: Int) {
                                                gotoNextFragment()
                                            }

                                        })

                                }
                            }).send()
                        } else {
                            CreatePinRequest(mApplication, pin, currentUser?.userName, currentUser?.identityId, object : APIRequest.APIResponseListener<SecurityPinResponse> {
                                override fun onError(application: DriveWernerApplication, error: VolleyError?) {
                                    dismissProgressDialog()
                                    val frag = SimpleMessageDialogFragment.newInstance(
                                        error?.message,
                                        resources.getString(R.string.generic_error_title),
                                        true
                                    )
                                    frag.show(mActivity.supportFragmentManager, "")
                                }

                                override fun onSuccess(
                                    application: DriveWernerApplication,
                                    response: SecurityPinResponse?
                                ) {
                                    dismissProgressDialog()
                                    // Only a successful response sets hasPin to true on the
                                    // activity, so later confirmations send ChangePinRequest
                                    // instead of creating the PIN again.
                                    if (response?.isSuccess != true) {
                                        SimpleMessageDialogFragment.newInstance(
                                            getString(R.string.an_error_occurred),
                                            getString(R.string.generic_error_title),
                                            true
                                        ).show(mActivity.supportFragmentManager, "")
                                        return
                                    }
                                    (mActivity as MainActivity).setHasPin(true)
                                    // As with a change, the next fragment opens only after the
                                    // user closes the success alert.
                                    AlertDialogUtils.showAlertMessage(getString(R.string.success), getString(R.string.your_pin_has_been_created), mActivity,
                                        object : DialogInterface.OnClickListener {
                                            override fun onClick(dialog: DialogInterface?, which: Int) {
                                                gotoNextFragment()

                                            }

                                        })
                                }
                            }).send()

                        }
                    } catch (ex: JSONException) {
                        dismissProgressDialog()
                        val frag = SimpleMessageDialogFragment.newInstance(
                            ex.message,
                            resources.getString(R.string.an_error_occurred),
                            true
                        )
                        frag.show(mActivity.supportFragmentManager, "")
                    }

                } else {
                    // The mismatch dialog has no title. Clearing the field afterwards sets the
                    // length to zero, so afterTextChanged does not resubmit, and the user retypes
                    // the confirmation on this same screen.
                    val frag = SimpleMessageDialogFragment.newInstance(
                        getString(R.string.pin_did_not_match),
                        null,
                        true
                    )
                    frag.show(mActivity.supportFragmentManager, "")

                    // Clear fields
                    requireView().etPin.setText("")
                }


            }
        }
    }


}

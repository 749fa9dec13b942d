/*
 * Collects a referral (full name, phone, optional email, message) from a form, posts it to the
 * server and shows a success or error dialog. The toolbar send button is enabled only while the
 * name and phone fields both have text, and one shared text watcher rechecks this on every edit.
 * On tap, the phone and email are validated. A valid form builds a DriverReferralPostRequest and
 * keeps it in a field, so that pausing or stopping the fragment can cancel it. After success,
 * confirming the dialog asks the view model to pop the back stack, and the observer set up in
 * onActivityCreated performs the pop.
 */
package com.quanelio.drivewerner.fragment.driver_referral

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.android.volley.VolleyError
import com.quanelio.drivewerner.DriveWernerApplication
import com.quanelio.drivewerner.R
import com.quanelio.drivewerner.fragment.BaseFragment
import com.quanelio.drivewerner.helper.StringUtils
import com.quanelio.drivewerner.helper.Validator
import com.quanelio.drivewerner.helper.WLog
import com.quanelio.drivewerner.helper.dialog_alerts.SimpleMessageDialogFragment
import com.quanelio.drivewerner.network.APIRequest
import com.quanelio.drivewerner.network.GenericSuccessResponse
import com.quanelio.drivewerner.network.api.driver_referral.DriverReferralPostRequest
import com.quanelio.drivewerner.viewmodel.driverReferral.DriverReferralViewModel

import org.json.JSONException

class DriverReferralFragment: BaseFragment() {

    /**
     * Holds the latest request so cancelRequests can cancel it; each send replaces it, so only the
     * most recent request is ever cancelled.
     */
    private var driverReferralPostRequest: DriverReferralPostRequest? = null
    private var inputMethodManager: InputMethodManager? = null
    /**
     * Fields whose emptiness gates the send button; initViews fills it with only the name and
     * phone fields, so email and message never disable sending.
     */
    private val editTexts = ArrayList<EditText>()

    lateinit var driverReferralVM: DriverReferralViewModel

    companion object {
        private val TAG = WLog.makeLogTag(DriverReferralFragment::class.java)
    }

    private val fieldValidatorTextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            // Do nothing
        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            // Do nothing
        }

        override fun afterTextChanged(s: Editable) {
            // Text can change after the fragment is detached; validation is skipped then because
            // it reaches into the view.
            if (!isAdded) { return }
            validateCanSend()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_driver_referral, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The view model is scoped to this fragment, and the observer is tied to
        // viewLifecycleOwner, so a pop request is acted on only while the view exists.
        driverReferralVM = ViewModelProviders.of(this).get(DriverReferralViewModel::class.java)
        driverReferralVM.popBackStackLiveData.observe(viewLifecycleOwner, Observer { shouldPopBackStack: Boolean? ->
            if(shouldPopBackStack == true) {
                // A null or false value leaves the screen in place; only an explicit true pops it.
                activity?.supportFragmentManager?.popBackStack()
            }
        })

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onPause() {
        super.onPause()
        // Pause and stop both hide the keyboard and cancel; cancelRequests checks isCanceled, so
        // the second call does nothing.
        inputMethodManager?.hideSoftInputFromWindow(view?.windowToken, 0)
        cancelRequests()
    }

    override fun onStop() {
        super.onStop()
        inputMethodManager?.hideSoftInputFromWindow(view?.windowToken, 0)
        cancelRequests()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupToolbar(view, getString(R.string.fragment_title_driver_referral))
        // Must run before validateCanSend, which reads editTexts and the send button configured
        // here; with an empty list the loop finds nothing empty and the button would stay enabled.
        initViews()

        validateCanSend()

        // The keyboard is forced open on entry, and this same manager hides it again in onPause
        // and onStop.
        inputMethodManager = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager?.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)
    }

    private fun cancelRequests() {
        if (driverReferralPostRequest != null && !driverReferralPostRequest!!.isCanceled) {
            driverReferralPostRequest!!.cancel()
        }
    }

    private fun initViews() {
        view!!.findViewById<Button>(R.id.button_right).text = getString(R.string.send)
        view!!.findViewById<Button>(R.id.button_right).visibility = View.VISIBLE
        view!!.findViewById<Button>(R.id.button_right).contentDescription = "SEND"

        view!!.findViewById<Button>(R.id.button_right).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                var errorMessage = ""
                val phoneNum = view!!.findViewById<EditText>(R.id.et_referree_phone).text.toString()
                val emailAddress = view!!.findViewById<EditText>(R.id.et_email).text.toString()

                // Phone is always required, while email is checked only when something was typed,
                // so an empty email passes. Errors accumulate one per line, so a bad phone and a
                // bad email give a single dialog with two lines.
                if(!Validator.isPhoneNumber(phoneNum, mActivity)) {
                    errorMessage += "Please enter a valid phone number\n"
                }

                if(emailAddress.isNotEmpty() && !Validator.isEmail(emailAddress, mActivity)) {
                    errorMessage += "Please enter a valid email address\n"
                }

                if(errorMessage.isEmpty()) {
                    postDriverReferral()
                } else {
                    SimpleMessageDialogFragment.newInstance(
                        errorMessage,
                        null,
                        true,
                        null,
                        null,
                        null,
                        null,
                        false).show(activity?.supportFragmentManager, "")
                }
            }
        })

        // Clearing keeps the list from holding fields of an earlier view if initViews runs again;
        // each new field gets the watcher attached once.
        editTexts.clear()
        editTexts.add(view?.findViewById<EditText>(R.id.et_full_name)!!)
        editTexts.add(view?.findViewById<EditText>(R.id.et_referree_phone)!!)

        for (text in editTexts) {
            text.addTextChangedListener(fieldValidatorTextWatcher)
        }
    }

    private fun postDriverReferral() {
        try {
            // Formatting is stripped from the phone number before sending, whereas the click
            // handler validated the formatted text.
            val phoneNum = StringUtils.removePhoneNumberFormat(view!!.findViewById<EditText>(R.id.et_referree_phone).text.toString())
            val fullName = view!!.findViewById<EditText>(R.id.et_full_name).text.toString()

            // An empty email field is sent as null rather than as an empty string.
            var email: String? = null
            if(view!!.findViewById<EditText>(R.id.et_email).text.isNotEmpty()) {
                email = view!!.findViewById<EditText>(R.id.et_email).text.toString()
            }

            val message = view!!.findViewById<EditText>(R.id.et_message).text.toString()

            val responseListener = object: APIRequest.APIResponseListener<GenericSuccessResponse> {
                override fun onSuccess(application: DriveWernerApplication, response: GenericSuccessResponse) {
                    // The response can arrive after the fragment is detached; returning early
                    // avoids touching the activity or showing dialogs then.
                    if(!isAdded) { return }
                    dismissProgressDialog()

                    SimpleMessageDialogFragment.newInstance(
                        "You have successfully referred a driver!",
                        getString(R.string.success),
                        false,
                        null,
                        object: SimpleMessageDialogFragment.SerializableClickListenerInterface {
                            override fun onClick(dialog: DialogInterface, which: Int) {
                                // Goes through the view model rather than popping directly; the
                                // observer registered in onActivityCreated does the actual pop.
                                driverReferralVM.popBackStack()
                            }
                        },
                        null,
                        null,
                        false
                    ).show(activity?.supportFragmentManager, "")
                }

                override fun onError(application: DriveWernerApplication, error: VolleyError) {
                    if(!isAdded) { return }
                    dismissProgressDialog()

                    SimpleMessageDialogFragment.newInstance(
                        "Something went wrong, please try again later",
                        getString(R.string.generic_error_title),
                        true).show(activity?.supportFragmentManager, "")
                }
            }

            // Building the request can throw JSONException, which is caught below; in that case no
            // progress dialog is shown and nothing is sent.
            driverReferralPostRequest = DriverReferralPostRequest(mApplication, fullName, phoneNum, email, message, responseListener)

            // The progress dialog shown here is dismissed by whichever response callback runs.
            showProgressDialog()
            driverReferralPostRequest!!.send()

        } catch (e: JSONException) {
            WLog.e(TAG, e.message)
        }

    }

    /**
     * The button is enabled only if every tracked field has text. For example, name "A" with an
     * empty phone gives canSend false, so the button is disabled and dimmed to half opacity.
     */
    private fun validateCanSend() {
        var canSend = true
        for (text in editTexts) {
            if (text.text.toString().isEmpty()) {
                canSend = false
            }
        }
        view!!.findViewById<Button>(R.id.button_right).isEnabled = canSend
        view!!.findViewById<Button>(R.id.button_right).alpha = if (canSend) 1f else .5f
    }


}

/*
 * Collects a feedback subject and message, plus optional name, email and phone for signed-out
 * users, and posts them through SendFeedbackRequest. The chosen subject index and the typed
 * message live in FeedbackViewModel, and initViews copies them back into the views. Each change to
 * the message or the subject runs validateForm, which sets isFormValid and swaps the send icon.
 * The toolbar's send item calls sendFeedback, which sends at once, asks about sending anonymously,
 * or shows format errors. onPause cancels a request that is still running.
 */
package com.quanelio.drivewerner.fragment.feedback

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModelProviders

import com.android.volley.VolleyError
import com.quanelio.drivewerner.DriveWernerApplication
import com.quanelio.drivewerner.R
import com.quanelio.drivewerner.activity.MainActivity
import com.quanelio.drivewerner.fragment.BaseFragment
import com.quanelio.drivewerner.helper.AlertDialogUtils
import com.quanelio.drivewerner.helper.KeyboardHelper
import com.quanelio.drivewerner.helper.Validator
import com.quanelio.drivewerner.helper.WLog
import com.quanelio.drivewerner.helper.WernerUtils
import com.quanelio.drivewerner.helper.uppercase
import com.quanelio.drivewerner.model.UserProfile
import com.quanelio.drivewerner.network.APIRequest
import com.quanelio.drivewerner.network.GenericSuccessResponse
import com.quanelio.drivewerner.network.api.feedback.SendFeedbackRequest
import com.quanelio.drivewerner.viewmodel.feedback.FeedbackViewModel

import kotlinx.android.synthetic.main.fragment_feedback.*

import org.json.JSONException

class FeedbackFragment : BaseFragment() {

    /**
     * Send action found in onCreateOptionsMenu. It stays null until the menu is built, so
     * validateForm checks it before changing the icon.
     */
    private var menuItem1: MenuItem? = null

    /**
     * Holds the last validateForm result. sendFeedback does nothing while it is false.
     */
    private var isFormValid: Boolean = false
    /**
     * Read once in onCreate and used only to show the contact group. sendFeedback reads
     * mApplication.isUserAuthenticated directly instead.
     */
    private var isUserAuthenticated: Boolean = false
    private var userProfile: UserProfile? = null
    /**
     * Kept after sending so onPause can cancel it.
     */
    private var sendFeedbackRequest: APIRequest<*>? = null
    lateinit var simpleDropDownAdapter: SimpleDropDownAdapter
    lateinit var feedbackViewModel: FeedbackViewModel

    /**
     * selectedSubjectIndex indexes this array, and the same array backs the dropdown adapter, so
     * the row position picked in the dialog maps straight to its label here.
     */
    val subjects = arrayOf("Found an issue", "Feature suggestion", "Other")

    /**
     * Starts from the view model's message text and adds any contact details. It wraps the text
     * and the subject label into a feedback object and sends it. The progress dialog shown first
     * is dismissed on error, on success or on a JSONException.
     */
    private fun callFeedbackApi() {
        showProgressDialog()
        try {
            val message = StringBuilder(feedbackViewModel.message)

            // Contact details entered by the user are appended to the message body
            if (optionalsFilled()) {
                // The separator and labels use HTML tags, and empty fields still get their label.
                // For example, only a name of "J" yields "...<br />Name: J<br />Email: <br
                // />Phone: ".
                message.append("<p />-------- User Provided Contact Info --------")
                message.append("<br />Name: ")
                message.append(et_name.text.toString())
                message.append("<br />Email: ")
                message.append(et_email.text.toString())
                message.append("<br />Phone: ")
                message.append(et_phone.text.toString())
            }


            // Indexing subjects assumes selectedSubjectIndex is at least 0. Callers reach this
            // only through sendFeedback after validateForm has checked that.
            val feedbackObject = WernerUtils.buildFeedbackObject(mActivity, userProfile, message.toString(),
                subjects[feedbackViewModel.selectedSubjectIndex])

            sendFeedbackRequest = SendFeedbackRequest(mApplication, feedbackObject, object : APIRequest.APIResponseListener<GenericSuccessResponse> {
                override fun onError(application: DriveWernerApplication, error: VolleyError) {
                    dismissProgressDialog()
                    AlertDialogUtils.showAlertMessage(getString(R.string.generic_error_title), error.message, mActivity)
                }

                override fun onSuccess(application: DriveWernerApplication, genericSuccessResponse: GenericSuccessResponse) {
                    dismissProgressDialog()
                    // The success dialog is shown with an empty tag.
                    FeedbackSuccessDialogFragment.newInstance().show(fragmentManager, "")
                }
            })
            // The request is stored before send() so onPause can cancel it while it runs.
            sendFeedbackRequest?.send()
        } catch (e: JSONException) {
            dismissProgressDialog()
            WLog.e(TAG, "Error parsing JSON", e)
        }

    }

    /**
     * OK pops the back stack and leaves the screen, dropping the draft. Cancel only dismisses the
     * dialog.
     */
    private fun confirmCancel() {
        val builder = AlertDialogUtils.createDialogBuilder(mActivity)

        builder.setTitle(getString(R.string.confirm_cancel_dialog_title))
        builder.setMessage(getString(R.string.confirm_cancel_dialog_message))
        builder.setPositiveButton(android.R.string.ok) { dialog, which -> mActivity.supportFragmentManager.popBackStack() }
        builder.setNegativeButton(android.R.string.cancel) { dialog, which -> dialog.dismiss() }

        val alertDialog = builder.create()
        // Button colours are set in the show listener because the dialog's buttons are set up when
        // it is shown.
        alertDialog.setOnShowListener { dialog ->
            alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(mActivity.resources.getColor(R.color.blue_a500))
            alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(mActivity.resources.getColor(R.color.blue_a500))
        }
        alertDialog.show()
    }


    /**
     * Returns an empty string when every filled field passes. Blank fields are skipped, not
     * reported. Two failures are joined by a newline, giving "Please enter a valid email
     * address.\nPlease enter a valid phone number."
     */
    private fun getOptionalsFormatErrors(): String {
        val formatErrors = StringBuilder("")

        val emailText = et_email.text.toString()
        if (emailText.length > 0) {
            if (!Validator.isEmail(emailText, mActivity)) {
                formatErrors.append("Please enter a valid email address.")
            }
        }

        val phoneText = et_phone.text.toString()
        if (phoneText.length > 0) {
            if (!Validator.isPhoneNumber(phoneText, mActivity)) {
                formatErrors.append(if (formatErrors.length > 0) "\n" else "").append("Please enter a valid phone number.")
            }
        }
        return formatErrors.toString()
    }

    private fun initViews() {
        // -1 means no subject has been chosen yet, so the label keeps its layout text.
        if (feedbackViewModel.selectedSubjectIndex != -1) {
            tvSubject.text = subjects[feedbackViewModel.selectedSubjectIndex]
        }

        if(feedbackViewModel.message.isNotEmpty()){
            etMessage.setText(feedbackViewModel.message)
        }

        // The contact group is shown only to users who were not signed in when onCreate ran.
        if (!isUserAuthenticated) {
            cgNonAuthenticated.visibility = View.VISIBLE
        }

        simpleDropDownAdapter = SimpleDropDownAdapter(mActivity, R.layout.row_spinner_item, subjects)

        // Picking a row stores its position as the subject index, updates the label and
        // revalidates, so the send icon changes at once.
        tvSubject.setOnClickListener {
            val builder = AlertDialogUtils.createDialogBuilder(mActivity)

            builder.setTitle(getString(R.string.type_of_feedback))
            builder.setAdapter(simpleDropDownAdapter) { dialog, which ->
                feedbackViewModel.selectedSubjectIndex = which
                tvSubject.text = subjects[which]
                validateForm()
            }
            builder.show()
        }
    }

    /**
     * True if any of the three contact fields has text. Whitespace alone counts as filled.
     */
    private fun optionalsFilled(): Boolean {
        return et_name.text.toString().isNotEmpty() ||
                et_email.text.toString().isNotEmpty() ||
                et_phone.text.toString().isNotEmpty()
    }

    /**
     * Checks run in order. An invalid form does nothing. Signed-in users send without contact
     * checks. Signed-out users with no contact details get a confirmation dialog. Badly formatted
     * email or phone blocks sending. Only then is the request sent.
     */
    private fun sendFeedback() {
        if (isFormValid) {
            if (mApplication.isUserAuthenticated) {

                callFeedbackApi()
                return
            }

            if (!optionalsFilled()) {
                showAnonymousAlert()
                return
            }

            val formatErrors = getOptionalsFormatErrors()
            if (formatErrors.isNotEmpty()) {
                AlertDialogUtils.showAlertMessage(formatErrors, mActivity)
                return
            }

            callFeedbackApi()
        }
    }

    /**
     * The positive button sends the message anyway, with no contact details appended.
     */
    private fun showAnonymousAlert() {
        AlertDialogUtils.showAlertMessage(getString(R.string.anonymous_dialog_title),
            "You haven’t entered any contact information " +
                    "so we won’t be able to reply to your message.\n\n Would you still like to send " +
                    "this message, anyway?", mActivity, true,
            getString(R.string.anonymous_dialog_positive_title),
            DialogInterface.OnClickListener { dialog, which -> callFeedbackApi() }, "", null, true)
    }

    /**
     * The form is valid when a subject is chosen and the message is not empty. For example, index
     * 1 with an empty message gives false and the inactive icon. Index -1 always fails.
     */
    internal fun validateForm() {
        val isValid = feedbackViewModel.selectedSubjectIndex >= 0 && feedbackViewModel.message.isNotEmpty()

        if (isValid) {
            if (menuItem1 != null) {
                menuItem1!!.setIcon(R.drawable.ic_paper_airplane_active_ffffff)
            }
        } else {
            if (menuItem1 != null) {
                menuItem1!!.setIcon(R.drawable.ic_paper_airplane_inactive_ffffff)
            }
        }

        isFormValid = isValid
    }

    /**
     * onTextChanged copies each edit into the view model before afterTextChanged revalidates. That
     * order lets validateForm see the new text.
     */
    private val fieldValidatorTextWatcher = object : TextWatcher {
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            feedbackViewModel.message = s.toString()
        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

        override fun afterTextChanged(s: Editable) {
            // Validation is skipped while the fragment is not attached.
            if (isAdded) {
                validateForm()
            }
        }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this call onCreateOptionsMenu would not run, so the send item, the text watcher
        // and the first validation would never be set up.
        setHasOptionsMenu(true)

        // userProfile stays null unless the host is MainActivity, and buildFeedbackObject then
        // receives null.
        if (mActivity is MainActivity) {
            userProfile = (mActivity as MainActivity).currentUserProfile
        }

        isUserAuthenticated = mApplication.isUserAuthenticated
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        inflater?.inflate(R.menu.menu_feedback, menu)
        menuItem1 = menu?.findItem(R.id.menu_item_1)
        // The message watcher is attached here, after the menu item exists, so the icon can be
        // updated from the first edit.
        etMessage.addTextChangedListener(fieldValidatorTextWatcher)
        // Runs once so the icon matches a message or subject restored from the view model.
        validateForm()

        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {

        return inflater.inflate(R.layout.fragment_feedback, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            android.R.id.home -> confirmCancel()
            R.id.menu_item_1 -> sendFeedback()
        }
        // Returns false even for the items it handles.
        return false
    }

    public override fun onPause() {
        super.onPause()
        // An unfinished send is cancelled whenever the fragment pauses.
        if (sendFeedbackRequest != null && !sendFeedbackRequest!!.isCanceled) {
            sendFeedbackRequest!!.cancel()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupToolbar(view, getString(R.string.fragment_title_feedback), R.drawable.ic_cross_ffffff)
        // The view model must be fetched before initViews, which reads it.
        feedbackViewModel = ViewModelProviders.of(this).get(FeedbackViewModel::class.java)
        initViews()
        val focus = mActivity.currentFocus
        // The keyboard opens on the view that already has focus, or on the message field if none
        // does.
        if (focus != null) {
            KeyboardHelper.show(mActivity, focus)
        } else {
            KeyboardHelper.show(mActivity, etMessage)
        }
    }

    /**
     * getView and getDropDownView inflate row_spinner_item the same way and cache its TextView in
     * a ViewHolder stored as the row's tag. A recycled convertView is reused without inflating
     * again. Each row's content description is its label in upper case.
     */
    inner class SimpleDropDownAdapter(context: Context, resource: Int, private val values: Array<String>) :
        ArrayAdapter<String>(context, resource, values) {

        inner class ViewHolder {
            var text1: TextView? = null
        }


        override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
            val viewHolder: ViewHolder
            val rowView: View

            if (convertView == null) {
                viewHolder = ViewHolder()
                val inflater = LayoutInflater.from(context)
                rowView = inflater.inflate(R.layout.row_spinner_item, null, false)
                viewHolder.text1 = rowView?.findViewById<View>(com.vellaria.transflodocscan.R.id.text) as TextView
                rowView.tag = viewHolder
            } else {
                viewHolder = convertView.tag as ViewHolder
                rowView = convertView
            }

            val item = values[position]
            viewHolder.text1?.text = item
            viewHolder.text1?.setContentDescription(item.uppercase())
            return rowView
        }


        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val viewHolder: ViewHolder
            val rowView: View

            if (convertView == null) {
                viewHolder = ViewHolder()
                val inflater = LayoutInflater.from(context)
                rowView = inflater.inflate(R.layout.row_spinner_item, null, false)!!
                viewHolder.text1 = rowView.findViewById<View>(com.vellaria.transflodocscan.R.id.text) as TextView
                rowView.tag = viewHolder
            } else {
                viewHolder = convertView.tag as ViewHolder
                rowView = convertView
            }

            val item = values[position]
            viewHolder.text1?.text = item
            viewHolder.text1?.setContentDescription(item.uppercase())
            return rowView
        }

    }

    companion object {
        /**
         * Log tag used when building the feedback JSON fails.
         */
        private val TAG = WLog.makeLogTag(FeedbackFragment::class.java)
    }

}

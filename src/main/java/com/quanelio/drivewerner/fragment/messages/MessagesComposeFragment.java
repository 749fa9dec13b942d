/*
 * Drives the screen for writing and sending a message: the user picks a category (point of
 * contact) from a dialog list loaded from the local database, picks an email and phone through a
 * contact-picker fragment, and types a subject and body. Each resume rebuilds the views, shows
 * contact values from the cached profile, then refreshes the profile from the network and fills
 * them again. Each text edit and category choice reruns validateForm, which switches the send icon
 * and the isFormValid flag, and the send action only works while that flag is true. Picker results
 * arrive in onActivityResult by request code, and the chosen category index, email and phone are
 * kept in saved instance state. Sending appends the contact details to the body and pops the back
 * stack on success.
 */
package com.quanelio.drivewerner.fragment.messages;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.VolleyError;
import com.quanelio.drivewerner.DriveWernerApplication;
import com.quanelio.drivewerner.R;
import com.quanelio.drivewerner.activity.MainActivity;
import com.quanelio.drivewerner.adapter.SpinnerPocsAdapter;
import com.quanelio.drivewerner.fragment.BaseFragment;
import com.quanelio.drivewerner.helper.AlertDialogUtils;
import com.quanelio.drivewerner.helper.FragmentUtils;
import com.quanelio.drivewerner.helper.StringUtils;
import com.quanelio.drivewerner.helper.WLog;
import com.quanelio.drivewerner.helper.analytics.AnalyticsUtils;
import com.quanelio.drivewerner.model.UserProfile;
import com.quanelio.drivewerner.model.analytics.Event;
import com.quanelio.drivewerner.model.messages.MessagePoc;
import com.quanelio.drivewerner.model.messages.MessageThread;
import com.quanelio.drivewerner.model.profile.ProfileEmail;
import com.quanelio.drivewerner.model.profile.ProfilePhone;
import com.quanelio.drivewerner.network.APIRequest;
import com.quanelio.drivewerner.network.api.message.SendMessageRequest;
import com.quanelio.drivewerner.network.api.profile.ProfileRequest;

import java.sql.SQLException;
import java.util.List;

import org.json.JSONException;

/**
 * Message compose fragment
 */

public class MessagesComposeFragment extends BaseFragment {
    /**
     * Log tag used by the error logging in this class.
     */
    public static final String TAG = WLog.makeLogTag(MessagesComposeFragment.class);

    // UI
    private TextView    tvChooseCategory;
    private TextView    tvChooseEmail;
    private TextView    tvChoosePhone;
    private EditText    etSubject;
    private EditText    etBody;
    private TextView    tvLength;
    /**
     * Send action item, found in onCreateOptionsMenu; validateForm swaps its icon between active
     * and inactive.
     */
    private MenuItem    menuItem1;

    // Variables
    private SpinnerPocsAdapter      adapter;
    /**
     * Index into pocsArray of the chosen category; -1 means none, and it survives recreation
     * through saved instance state.
     */
    private int                     selectedPOC   = -1;
    /**
     * Copied from the chosen POC; 0, set in onCreate, means no category, so validateForm needs it
     * above 0 and sendMessage rejects 0.
     */
    private int                     routingType;
    private String                  subject;
    private String                  body;
    /**
     * Read from the activity's profile at send time; a null value stops the send with an alert.
     */
    private String                  identityKey;
    /**
     * Written only by validateForm and checked in onOptionsItemSelected before sendMessage is
     * called.
     */
    private boolean                 isFormValid   = false;
    /**
     * Filled by getPointsOfContact; it stays as it was, null at first, if the database query
     * throws.
     */
    private MessagePoc[]            pocsArray;

    // User profile
    private ProfileRequest          profileRequest;
    private UserProfile             currentUser;
    /**
     * Chosen email: set from the picker result, restored state or the profile's primary entry;
     * null means nothing chosen yet.
     */
    private String                  email;
    /**
     * Chosen phone, filled the same way as email; formatted again for display and in the sent
     * message.
     */
    private String                  phone;

    // SETUP UI
    /**
     * Initialize UI elements and listeners
     */
    private void initViews() {
        // Runs on every onResume, so the POC list and the adapter are rebuilt each time the screen
        // returns.
        View rootView = getView();
        if (rootView != null) {
            tvChooseCategory    = (TextView) rootView.findViewById(R.id.tv_choose_category);
            tvChooseEmail       = (TextView) rootView.findViewById(R.id.tv_choose_email);
            tvChoosePhone       = (TextView) rootView.findViewById(R.id.tv_choose_phone);
            etSubject           = (EditText) rootView.findViewById(R.id.et_subject);
            etBody              = (EditText) rootView.findViewById(R.id.et_body);
            tvLength            = (TextView) rootView.findViewById(R.id.tv_length);

            // Get POCS
            getPointsOfContact();

            // Adapter
            if (pocsArray != null) {
                adapter = new SpinnerPocsAdapter(mActivity, R.id.row_spinner_tv_title_label, pocsArray);
            }

            // Custom title to use in dialog spinner
            final View titleView = mActivity.getLayoutInflater().inflate(R.layout.row_spinner_title, null, false);
            ((TextView) titleView.findViewById(R.id.row_spinner_tv_title_label)).setText("Send message to");

            // choose category click
            View containerCategory = rootView.findViewById(R.id.container_category);
            // One title view is reused for every dialog opened from this container.
            containerCategory.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A view can have only one parent, so the title is detached from the last
                    // dialog before being set again; adding it while still attached throws
                    // IllegalStateException.
                    if (titleView.getParent() != null) {
                        ((ViewGroup)titleView.getParent()).removeView(titleView);
                    }
                    AlertDialog.Builder dialogBuilder = AlertDialogUtils.createDialogBuilder(mActivity);
                    dialogBuilder.setCustomTitle(titleView);
                    dialogBuilder
                            .setAdapter(MessagesComposeFragment.this.adapter, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // which is the tapped row, matching the pocsArray index
                                    // because the adapter wraps that array; tapping the third row
                                    // stores 2 and reads pocsArray[2].
                                    selectedPOC = which;
                                    String selectedItem =
                                            pocsArray[selectedPOC].getDescription();
                                    tvChooseCategory.setText(selectedItem);
                                    tvChooseCategory.setContentDescription(selectedItem.toUpperCase());
                                    routingType = pocsArray[selectedPOC].getRoutingType();
                                    dialog.dismiss();
                                    // Revalidate because routingType has just changed.
                                    validateForm();
                                }
                            });
                    AlertDialog dialog = dialogBuilder.create();
                    dialog.show();
                }
            });

            // choose email click
            rootView.findViewById(R.id.container_email).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The picker returns its choice to onActivityResult under request code 123.
                    goToContacts(MessagesComposeContactFragment.Type.EMAILS);
                }
            });
            // choose phone
            rootView.findViewById(R.id.container_phone).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The picker returns its choice to onActivityResult under request code 234.
                    goToContacts(MessagesComposeContactFragment.Type.PHONES);
                }
            });

            // watchers
            etSubject.addTextChangedListener(fieldValidatorTextWatcher);
            etBody.addTextChangedListener(fieldValidatorTextWatcher);
        }
    }

    /** Form validators */
    private TextWatcher fieldValidatorTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Fires after each edit to subject or body, so the send icon and the length counter
            // follow every keystroke.
            validateForm();
            updateCharactersCount();
        }
    };

    // SET/GET DATA =================================
    /**
     * Fetches the user profile from the network and fills
     * the contact fields once it arrives.
     */
    private void getProfileApi() {

        // The progress dialog stays up until one of the request callbacks dismisses it.
        showProgressDialog();

        try {
            profileRequest = new ProfileRequest(this.mApplication,
                    new APIRequest.APIResponseListener<UserProfile> () {
                @Override
                public void onSuccess(DriveWernerApplication application, UserProfile response) {
                    // User profile
                    dismissProgressDialog();
                    // Stores the fresh profile for the session, then refills the fields; values
                    // the user already chose are kept because the profile is read only while email
                    // or phone is null.
                    currentUser = response;
                    mApplication.getSessionManager().setCurrentUserProfile(currentUser, true);
                    checkAndFillIfValuesExist();
                }

                @Override
                public void onError(DriveWernerApplication application, VolleyError error) {
                    // FAIL
                    dismissProgressDialog();
                    // On failure the fields keep what was filled from the cached profile in
                    // onResume.
                    WLog.e(TAG, "Error creating UserProfile request", error);
                }
            });
            // The request is kept in a field so onPause and onStop can cancel it.
            profileRequest.send();
        } catch (JSONException je) {
            // Thrown while building the request; it is only logged.
            WLog.e(TAG, "Error parsing JSON", je);
        }
    }

    /**
     * Checks to see if values already exist
     */
    private void checkAndFillIfValuesExist() {
        // POC selected
        if (selectedPOC != -1) {
            // Category
            tvChooseCategory.setText(pocsArray[selectedPOC].getDescription());
            // Restores the category text and routing type when selectedPOC came from saved state
            // or an earlier pick.
            routingType = pocsArray[selectedPOC].getRoutingType();
        }

        // Empty defaults clear the fields when there is neither a chosen value nor a primary
        // profile entry.
        String emailText    = "";
        String phoneText    = "";

        // Email
        if (email != null) {
            // A value the user chose wins over the profile's primary email.
            emailText = email;
        } else if (currentUser != null && currentUser.getEmailAddresses() != null) {
            for (ProfileEmail pEmail : currentUser.getEmailAddresses()) {
                if (pEmail.isPrimary()) {
                    // The first primary email is cached in the field, so later calls, saved state
                    // and the sent message all use it.
                    email = emailText = pEmail.getEmailAddress();
                    break;
                }
            }
        }
        tvChooseEmail.setText(emailText);

        // Phone
        if (phone != null) {
            phoneText = phone;
        } else if (currentUser != null && currentUser.getPhones() != null) {
            for (ProfilePhone pPhone : currentUser.getPhones()) {
                if (pPhone.isPrimary()) {
                    // The first primary phone is cached like the email; the display line below
                    // formats it.
                    phone = phoneText = pPhone.getFormattedNumber();
                    break;
                }
            }
        }
        // The displayed text is what validateForm checks, so an empty phone here keeps the form
        // invalid.
        tvChoosePhone.setText(StringUtils.formatPhoneNumber(phoneText));
    }

    /**
     * Through a local datasource
     * Get POCS arrays
     */
    private void getPointsOfContact() {
        try {

            // DAO connection
            List<MessagePoc> pocsList = mApplication.getDAOConnection()
                    .getDAO(MessagePoc.class).queryForAll();

            // A correctly sized array is passed so toArray fills and returns that same array, one
            // entry per stored POC.
            pocsArray = new MessagePoc[pocsList.size()];
            pocsArray = pocsList.toArray(pocsArray);

        } catch (SQLException se) {
            // On failure pocsArray keeps its previous value and initViews skips building the
            // adapter if it is null.
            WLog.e(TAG, "SQLException", se);
        }
    }

    /**
     * Get identity key
     * @return identityKey or null if not found
     */
    private String getIdentityKey() {
        // The cast needs the host activity to be a MainActivity, or it throws ClassCastException.
        MainActivity activity = (MainActivity)mActivity;
        UserProfile profile = activity.getCurrentUserProfile();
        // Null when the activity has no profile loaded, which makes sendMessage stop with an
        // alert.
        return (profile != null) ? profile.getIdentityId() : null;
    }

    /**
     * Shows the current body length against the maximum length
     */
    private void updateCharactersCount() {
        // A body of 42 characters shows "42 / " followed by the configured maximum.
        tvLength.setText(etBody.length() + " / " +
                getResources().getInteger(R.integer.feedback_max_length));
    }

    /**
     * Validates form. Require all elements including category not to be "0"
     */
    private void validateForm() {
        // Email and phone are read from the displayed text views, not the fields, so a value
        // counts only once it is shown.
        String subject  = etSubject.getText().toString();
        String email    = tvChooseEmail.getText().toString();
        String phone    = tvChoosePhone.getText().toString();
        String body     = etBody.getText().toString();
        // All four texts must be non-empty and a category chosen; a missing phone alone keeps the
        // form invalid.
        if (subject.length() > 0 &&
                body.length() > 0 &&
                email.length() > 0 &&
                phone.length() > 0 &&
                routingType > 0) {
            // Change menu item icon color
            menuItem1.setIcon(R.drawable.ic_paper_airplane_active_ffffff);
            // Lets the send action in onOptionsItemSelected go ahead.
            isFormValid = true;
        } else {
            // Change menu item icon color
            menuItem1.setIcon(R.drawable.ic_paper_airplane_inactive_ffffff);
            isFormValid = false;
        }
    }

    /**
     * Send message
     * Steps:
     *      1. Grab all info in local variables
     *      2. Validate final info before sending
     *          *display alert with info if something is missing
     *      3. Send
     *          *display alert with the error if sending fails
     *      4. If success pop back to messages list
     */
    private void sendMessage() {
        // Update UI
        showProgressDialog();

        // 1. Grab all info in local variables
        subject     = etSubject.getText().toString();
        // The fields are captured now, so later edits do not change what is sent.
        body        = etBody.getText().toString();
        // Check for null before using
        identityKey = getIdentityKey();
        // Checked before field validation, so a missing profile is reported even when the form is
        // incomplete.
        if (identityKey == null) {
            dismissProgressDialog();
            String errorTitle   = getString(R.string.generic_error_title);
            String errorMessage = "Failed to fetch user information";
            AlertDialogUtils.showAlertMessage(errorTitle, errorMessage, mActivity);
            return;
        }

        // 2. Validate final info before sending
        StringBuilder errorMessage = new StringBuilder();
        // Errors pile up one per line so every missing field shows in a single alert; an empty
        // subject and body give "Subject is required." and "Body is required." on separate lines.
        if (routingType == 0) {
            errorMessage.append("Category is required.\n");
        }
        if (subject.length() == 0) {
            errorMessage.append("Subject is required.\n");
        }
        if (body.length() == 0) {
            errorMessage.append("Body is required.");
        }

        if (errorMessage.length() > 0) {
            // Dismiss progress bar
            dismissProgressDialog();
            // Show the missing fields
            AlertDialogUtils.showAlertMessage(getString(R.string.generic_error_title),
                    errorMessage.toString(), mActivity);

        } else {

            // Email and phone are not rechecked here; the isFormValid gate in
            // onOptionsItemSelected covers them.
            try {
                // 3. Send
                StringBuilder messageSb = new StringBuilder(body)
                        .append("\r\n\r\n-------- User Provided Contact Info --------")
                        .append("\r\nEmail: ")
                        .append(email)
                        .append("\r\nPhone: ")
                        .append(StringUtils.formatPhoneNumber(phone));
                // Send
                SendMessageRequest sendRequest = new SendMessageRequest(this.mApplication,
                        routingType, subject, messageSb.toString(), identityKey,
                        new APIRequest.APIResponseListener<MessageThread>() {
                    // The progress dialog is dismissed before popping, returning the user to the
                    // previous screen.
                    @Override
                    public void onSuccess(DriveWernerApplication application,
                                          MessageThread response) {
                        // SUCCESS go back
                        dismissProgressDialog();
                        // POP!
                        mActivity.getSupportFragmentManager().popBackStack();
                    }

                    @Override
                    public void onError(DriveWernerApplication application,
                                        VolleyError error) {
                        // FAIL
                        dismissProgressDialog();
                        // The failure is shown to the user and the draft stays on screen for
                        // another try.
                        AlertDialogUtils.showAlertMessage(getString(R.string.generic_error_title),
                                error.getMessage(), mActivity);
                    }
                });
                // The result arrives asynchronously through the listener above.
                sendRequest.send();
            } catch (JSONException je) {
                WLog.e(TAG, "Error parsing JSON", je);
            }
        }
    }

    /**
     * Cancel dialog
     */
    private void confirmCancel() {
        // Asks before throwing away the draft; subject and body are not saved anywhere by this
        // class.
        AlertDialog.Builder builder = AlertDialogUtils.createDialogBuilder(mActivity);
        builder.setTitle("Are you sure?");
        builder.setMessage("This will cancel your draft and you will lose any changes you have made.");

        builder.setPositiveButton(android.R.string.ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Analytics
                        Event event = new Event();
                        event.setCategory("UX");
                        event.setAction("/messages/compose/cancel");
                        event.setName("/messages/compose/cancel");
                        event.setEventId("/messages/compose/cancel");
                        AnalyticsUtils.getInstance().trackEvent(event);

                        // Records the cancel event first, then leaves the screen.
                        mActivity.getSupportFragmentManager().popBackStack();
                    }
                });

        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Closing the dialog leaves the draft as it is.
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Go to contacts and select
     */
    private void goToContacts(MessagesComposeContactFragment.Type type) {
        MessagesComposeContactFragment f  = new MessagesComposeContactFragment();
        f.type = type;
        // Making this fragment the target lets the picker deliver its result to onActivityResult;
        // 123 marks an email pick and 234 a phone pick.
        f.setTargetFragment(this, (type == MessagesComposeContactFragment.Type.EMAILS) ? 123 : 234);

        FragmentUtils fu = FragmentUtils.getInstance();
        // The picker goes into the same container as this fragment, found by getId.
        fu.pushFragment(this.mActivity.getSupportFragmentManager(),
                getId(),
                this,
                f, true);
    }

    // ACTIVITY LIFE CYCLE =====================

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Notify FragmentManager that this fragment is
        // to receive callbacks regarding the options menu.
        setHasOptionsMenu(true);

        // A routingType of 0 means no category until the user picks one.
        this.routingType = 0;
        this.subject     = "";
        this.body        = "";
        // Replaced with the real key at send time.
        this.identityKey = "";
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Restores state after recreation; the keys match those written in onSaveInstanceState.
        if (savedInstanceState != null) {
            selectedPOC = savedInstanceState.getInt("selectedPOC");
            // Values already held in memory are not overwritten by older saved ones.
            if (email == null || email.isEmpty()) {
                // Restore only if not already set
                email = savedInstanceState.getString("email");
            }
            if (phone == null || phone.isEmpty()) {
                // Restore only if not already set
                phone = savedInstanceState.getString("phone");
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful picker results are handled.
        if (resultCode == Activity.RESULT_OK) {
            if (data.hasExtra("contact_info")) {
                String contactInfo = data.getStringExtra("contact_info");
                // The request code set in goToContacts tells which field the picked value belongs
                // to.
                if (requestCode == 123) { // email
                    email = contactInfo;
                } else if (requestCode == 234) { // phone
                    phone = contactInfo;
                }
            }
            // The picker can also return an error text, shown as a short toast.
            if (data.hasExtra("error_message")) {
                String errorMessage = data.getStringExtra("error_message");
                Toast.makeText(mActivity, errorMessage, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The toolbar's cross icon is the home action that onOptionsItemSelected routes to
        // confirmCancel.
        View v = inflater.inflate(R.layout.fragment_messages_compose, container, false);
        // Toolbar
        setupToolbar(v, getString(R.string.fragment_title_messages_compose),
                R.drawable.ic_cross_ffffff);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The cached profile lets the fields fill at once, before the network refresh.
        currentUser = ((MainActivity)mActivity).getCurrentUserProfile();
        // Views must exist before anything fills them.
        initViews();
        // Asynchronous, so the next line first fills from the cached profile and the success
        // callback fills again with the fresh one.
        getProfileApi();
        checkAndFillIfValuesExist();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancel requests if there
        if (profileRequest != null && !profileRequest.isCanceled()) {
            profileRequest.cancel();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // Same cancel as in onPause, checked again in case a request is still live.
        if (profileRequest != null && !profileRequest.isCanceled()) {
            profileRequest.cancel();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Read back in onActivityCreated after recreation.
        outState.putInt("selectedPOC", selectedPOC);
        outState.putString("email", email);
        outState.putString("phone", phone);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.menu_message_compose, menu);
        // validateForm uses menuItem1, so it runs only after the item is found, which also sets
        // the first icon.
        menuItem1   = menu.findItem(R.id.menu_message_compose_action_send);
        validateForm();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.menu_message_compose_action_send:
                // Send message if form is valid
                if (isFormValid) {
                    sendMessage();
                }
                return false;
            case android.R.id.home:
                // The home (cross) button asks for confirmation before leaving.
                confirmCancel();
                return false;
            default:
                // Action not handled here
                return false;
        }
    }
}

/*
 * Lets the user pick one of their profile emails or phone numbers, or type a new one, and hands
 * the choice back to the target fragment before popping itself. The caller sets the public type
 * field, which is restored after recreation. Each resume re-reads the user profile and rebuilds
 * the list, whose last row is an input row that updates customContact and enables OK only for a
 * valid value. OK returns a value already in the list directly; a new value first prompts to save
 * it to the profile with a patch request, and on success the returned profile is stored in the
 * session.
 */
package com.quanelio.drivewerner.fragment.messages;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.android.volley.VolleyError;
import com.quanelio.drivewerner.DriveWernerApplication;
import com.quanelio.drivewerner.R;
import com.quanelio.drivewerner.activity.MainActivity;
import com.quanelio.drivewerner.adapter.MessagesContactRecyclerViewAdapter;
import com.quanelio.drivewerner.fragment.BaseFragment;
import com.quanelio.drivewerner.helper.StringUtils;
import com.quanelio.drivewerner.helper.Validator;
import com.quanelio.drivewerner.helper.WLog;
import com.quanelio.drivewerner.model.UserProfile;
import com.quanelio.drivewerner.model.messages.MessageContactItem;
import com.quanelio.drivewerner.model.profile.ProfileEmail;
import com.quanelio.drivewerner.model.profile.ProfilePhone;
import com.quanelio.drivewerner.network.APIRequest;
import com.quanelio.drivewerner.network.api.profile.PatchProfileRequest;
import com.quanelio.drivewerner.view.EmptyRecyclerView;

import java.util.ArrayList;

import org.json.JSONException;

public class MessagesComposeContactFragment extends BaseFragment {
    private static final String TAG = WLog.makeLogTag(MessagesComposeContactFragment.class);
    MessagesContactRecyclerViewAdapter mAdapter;
    /**
     * Rows shown by the adapter; the list is handed to the adapter directly, so it is cleared and
     * refilled in place.
     */
    public ArrayList<MessageContactItem> items;
    /**
     * Must be set before the view is created, since the toolbar title, the row layout and
     * onSaveInstanceState (through ordinal) all read it.
     */
    public Type type;
    private UserProfile currentUser;
    private InputMethodManager inputMethodManager;
    Button saveButton;
    /**
     * Latest text from the input row; starts empty and is checked against the validator on each
     * change.
     */
    private String customContact = "";
    private PatchProfileRequest patchProfileRequest;

    public enum Type { EMAILS, PHONES }

    /**
     * Runs on every resume and does nothing until the fragment has a view; each run rebuilds the
     * rows and creates a new adapter.
     */
    private void initViews() {
        View parent = getView();
        if (parent != null) {
            TextView emptyView = parent.findViewById(R.id.empty_view);
            emptyView.setText(getString(R.string.empty_message_no_results));

            EmptyRecyclerView recyclerView = parent.findViewById(R.id.recycler_view);
            recyclerView.setEmptyView(emptyView);
            recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));

            // Filled before the adapter is built so the adapter starts with the full list.
            populateItems();

            mAdapter = new MessagesContactRecyclerViewAdapter(items, type);
            recyclerView.setAdapter(mAdapter);
            mAdapter.notifyDataSetChanged();

            mAdapter.setRowOnItemClickListener(new MessagesContactRecyclerViewAdapter.OnRowClickListener() {
                @Override
                public void onItemClick(int position) {
                    MessageContactItem messageContactItem = items.get(position);
                    // A picked row returns its title, such as the stored email address, with no
                    // save prompt.
                    popBackWithSuccess(messageContactItem.getTitle());
                }
            });

            mAdapter.setOnTextChangeListener(new MessagesContactRecyclerViewAdapter.OnTextChangeListener() {
                @Override
                public void onTextChange(String text) {
                    customContact = text;
                    validateCustomContact();
                }
            });
        }
    }

    /**
     * Exactly one of the phone and email objects is non-null, chosen by type; the other is passed
     * to the request as null.
     */
    private void patchProfile() {
        // Add the entered contact to the Driver's Profile
        ProfilePhone contactPhone = null;
        ProfileEmail contactEmail = null;

        if (type == Type.PHONES) {
            contactPhone = new ProfilePhone(customContact);
        }

        if (type == Type.EMAILS) {
            contactEmail = new ProfileEmail(customContact);
        }

        showProgressDialog();

        try {
            patchProfileRequest = new PatchProfileRequest(mApplication, contactPhone, contactEmail, new APIRequest.APIResponseListener<UserProfile>() {
                @Override
                public void onSuccess(DriveWernerApplication application, UserProfile response) {
                    dismissProgressDialog();
                    // Stores the returned profile in the session so later profile reads include
                    // the new contact.
                    mApplication.getSessionManager().setCurrentUserProfile(response, true);
                    popBackWithSuccess(customContact);
                }

                @Override
                public void onError(DriveWernerApplication application, VolleyError error) {
                    dismissProgressDialog();
                    // A failed save still returns the typed contact, together with an
                    // "error_message" extra, so the caller can use the value anyway.
                    popBackWithError(customContact, "Couldn't save contact information; please try again later");
                    WLog.e(TAG, error.getMessage());
                }
            });
            patchProfileRequest.sendLikePatchMethod();
        } catch (JSONException e) {
            popBackWithError(customContact, "Couldn't save contact information; please try again later");
            WLog.e(TAG, e.getMessage());
        }
    }

    private void popBackWithError(String contact, String error) {
        popBackWithInfo("contact_info",
                contact,
                "error_message",
                error);
    }

    private void popBackWithInfo(String ... params) {
        // params must be in key/value pairs
        if (params.length % 2 != 0)
            return;

        Intent intent = new Intent();

        for (int i = 0; i < params.length; i += 2) {
            intent.putExtra(params[i], params[i + 1]);
        }

        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
        mActivity.getSupportFragmentManager().popBackStack();
    }

    private void popBackWithSuccess(String contact) {
        popBackWithInfo("contact_info", contact);
    }

    /**
     * Emails use the address as title and the type description as subtitle, and phones use the
     * formatted number. A null email or phone list leaves only the input row, which is always
     * added last.
     */
    private void populateItems() {
        items.clear();

        if (type == Type.EMAILS && null != currentUser.getEmailAddresses()) {
            for (ProfileEmail email: currentUser.getEmailAddresses()) {
                items.add(new MessageContactItem(
                        email.getEmailAddress(),
                        email.getEmailTypeDescription(),
                        MessageContactItem.TYPE_EMAIL));
            }
        } else if (type == Type.PHONES && null != currentUser.getPhones()) {
            for (ProfilePhone phone: currentUser.getPhones()) {
                items.add(new MessageContactItem(
                        phone.getFormattedNumber(),
                        phone.getPhoneTypeDescription(),
                        MessageContactItem.TYPE_PHONE));
            }
        }

        String label = (type == Type.EMAILS) ? "Add an email address" : "Add a phone number";
        String body = (type == Type.EMAILS) ? "Enter email address" : "Enter phone number";
        int rowType = (type == Type.EMAILS) ? MessageContactItem.TYPE_ADD_EMAIL : MessageContactItem.TYPE_ADD_PHONE;
        items.add(new MessageContactItem(label, body, rowType));
    }

    /**
     * Save sends the patch; Cancel still returns the typed contact, only without storing it in the
     * profile.
     */
    private void promptToSave() {
        View dialogLayout = mActivity.getLayoutInflater().inflate(R.layout.dialog_messaging_save_contact, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setView(dialogLayout);
        final AlertDialog dialog = builder.create();

        TextView title = dialogLayout.findViewById(R.id.title);
        TextView subtitle = dialogLayout.findViewById(R.id.subtitle);

        title.setText(String.format("Save %s", type == Type.EMAILS ? "email" : "phone"));
        // Phone numbers are shown formatted, emails as typed.
        subtitle.setText(type == Type.EMAILS ? customContact : StringUtils.formatPhoneNumber(customContact));

        dialogLayout.findViewById(R.id.save_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                patchProfile();
            }
        });

        dialogLayout.findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                popBackWithSuccess(customContact);
            }
        });

        dialog.show();
    }

    /**
     * An invalid value disables OK and dims it to 0.38 alpha; a valid one restores full opacity
     * and enables it.
     */
    private void validateCustomContact() {
        boolean isEnabled = false;

        if (type == Type.EMAILS) {
            isEnabled = Validator.isEmail(customContact, getActivity());
        } else if (type == Type.PHONES) {
            isEnabled = Validator.isPhoneNumber(customContact, getActivity());
        }

        if (isEnabled) {
            saveButton.setAlpha(1);
            saveButton.setEnabled(true);
        } else {
            saveButton.setEnabled(false);
            saveButton.setAlpha(0.38f);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        items = new ArrayList<>();

        if (null != savedInstanceState) {
            // Replaces the empty list with the saved rows; the type is restored only for an
            // ordinal in range, so 1 gives PHONES and 5 leaves type unchanged.
            items = savedInstanceState.getParcelableArrayList("items");
            int typeOrdinal = savedInstanceState.getInt("type");

            if (typeOrdinal >= 0 && typeOrdinal < Type.values().length) {
                type = Type.values()[typeOrdinal];
            }

            customContact = savedInstanceState.getString("custom_contact");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recycler_view, null, false);
        view.setBackgroundColor(getResources().getColor(R.color.white));

        saveButton = view.findViewById(R.id.button);
        saveButton.setVisibility(View.VISIBLE);
        // OK starts disabled until validateCustomContact accepts typed text.
        saveButton.setEnabled(false);
        saveButton.setAlpha(0.38f);
        saveButton.setText(getString(R.string.ok));

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // need to prompt to save
                // if the text isn't found in recycler views
                boolean isContactUnique = true;

                for (MessageContactItem messageContactItem: items) {
                    String comparisonContact = messageContactItem.getTitle();

                    if (type == Type.PHONES) {
                        comparisonContact = StringUtils.formatPhoneNumber(comparisonContact);
                    }

                    String realComparisonContact = type == Type.EMAILS ? customContact : StringUtils.formatPhoneNumber(customContact);

                    if (comparisonContact.toLowerCase().equals(realComparisonContact.toLowerCase())) {
                        isContactUnique = false;
                        break;
                    }
                }

                if (isContactUnique) {
                    promptToSave();
                } else {
                    popBackWithSuccess(customContact);
                }
            }
        });

        // Reads type here, so a null type fails when the view is created.
        setupToolbar(view, String.format("Choose %s", type == Type.EMAILS ? "Email" : "Phone"));
        inputMethodManager = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the keyboard and stops any pending profile save while the screen is not in front;
        // onStop repeats both steps.
        inputMethodManager.hideSoftInputFromWindow(getView().getWindowToken(), 0);

        if (null != patchProfileRequest && !patchProfileRequest.isCanceled()) {
            patchProfileRequest.cancel();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-read on every resume so the rebuilt list reflects the current session profile.
        currentUser = ((MainActivity)mActivity).getCurrentUserProfile();
        initViews();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelableArrayList("items", items);
        outState.putInt("type", type.ordinal());
        outState.putString("custom_contact", customContact);
    }

    @Override
    public void onStop() {
        super.onStop();
        inputMethodManager.hideSoftInputFromWindow(getView().getWindowToken(), 0);

        if (null != patchProfileRequest && !patchProfileRequest.isCanceled()) {
            patchProfileRequest.cancel();
        }
    }
}

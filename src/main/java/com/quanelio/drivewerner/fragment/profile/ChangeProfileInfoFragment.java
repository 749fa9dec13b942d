/*
 * Shows the current user's profile as an editable list and sends changed phone numbers and email
 * addresses to the server. The adapter rows come in a fixed order: title, name, one row per phone,
 * one row per email, username, then a hint. The text-change callbacks turn an adapter position
 * back into an index into the phones or emails list by subtracting the rows that come before.
 * Valid edits are written straight into the ProfilePhone and ProfileEmail objects in those lists.
 * Save sends both lists in one request; on success the stored profile is replaced and a new
 * ProfileFragment is pushed.
 */
package com.quanelio.drivewerner.fragment.profile;

import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.android.volley.VolleyError;
import com.quanelio.drivewerner.DriveWernerApplication;
import com.quanelio.drivewerner.R;
import com.quanelio.drivewerner.activity.MainActivity;
import com.quanelio.drivewerner.adapter.ProfileInfoChangeRecyclerViewAdapter;
import com.quanelio.drivewerner.fragment.BaseFragment;
import com.quanelio.drivewerner.helper.AlertDialogUtils;
import com.quanelio.drivewerner.helper.FragmentUtils;
import com.quanelio.drivewerner.helper.StringUtils;
import com.quanelio.drivewerner.helper.Validator;
import com.quanelio.drivewerner.helper.ViewUtils;
import com.quanelio.drivewerner.helper.WLog;
import com.quanelio.drivewerner.model.ProfileItem;
import com.quanelio.drivewerner.model.UserProfile;
import com.quanelio.drivewerner.model.profile.ProfileEmail;
import com.quanelio.drivewerner.model.profile.ProfilePhone;
import com.quanelio.drivewerner.network.APIRequest;
import com.quanelio.drivewerner.network.api.profile.ChangePhoneNumberRequest;
import com.quanelio.drivewerner.view.EmptyRecyclerView;

import java.util.List;

import org.json.JSONException;

public class ChangeProfileInfoFragment extends BaseFragment {

    public static final String TAG = WLog.makeLogTag(ChangeProfileInfoFragment.class);

    private ProfileInfoChangeRecyclerViewAdapter mAdapter;
    private UserProfile mUserProfile;

    /**
     * Filled by populateProfileInfoAdapterItems, edited in place by the text-change callbacks, and
     * sent as they are by patchProfile.
     */
    private List<ProfilePhone> phones;
    private List<ProfileEmail> emails;

    /**
     * The last request sent, kept so onPause can cancel it if it is still running.
     */
    APIRequest apiRequest;

    /**
     * Replaces the address at the given index, which the caller works out from the adapter
     * position.
     */
    private void addToEmailsList(int index, String value) {
        emails.get(index).setEmailAddress(value);
    }

    /**
     * A three-character value is taken as the area code; any other value is taken as the local
     * number. The formatted number is then rebuilt from the international code, the area code and
     * the local number split 3 + 4. For example, code "1", area "402" and number "5551234" give
     * "1-402-555-1234". The stored number needs at least seven characters for these substrings.
     */
    private void addToPhoneList(int position, String charSequence) {
        if(charSequence.length() == 3) {
            phones.get(position).setAreaCode(charSequence);
        } else {
            phones.get(position).setNumber(charSequence);
        }
        String countryCode = phones.get(position).getInternationalCode();
        String areaCode = phones.get(position).getAreaCode();
        String phoneStart = phones.get(position).getNumber().substring(0, 3);
        String phoneEnd = phones.get(position).getNumber().substring(3, 7);
        String formatted = countryCode + "-" + areaCode + "-" + phoneStart + "-" + phoneEnd;
        phones.get(position).setFormattedNumber(formatted);
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // The cast means this fragment only works when hosted by MainActivity.
        mUserProfile = ((MainActivity) mActivity).getCurrentUserProfile();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_change_profile_information, container, false);

        // The toolbar's right-hand button is reused as the save button for this screen.
        Button saveButton = view.findViewById(R.id.toolbar_button_right);
        saveButton.setVisibility(View.VISIBLE);
        saveButton.setText(getString(R.string.save));
        saveButton.setContentDescription(getString(R.string.content_desc_save_password));
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View onClickEvent) {
                patchProfile();
            }
        });

        setupToolbar(view, getString(R.string.fragment_title_profile));
        setupRecyclerView(view);
        return view;
    }

    /**
     * Shows progress, builds one request from the current phones and emails, and sends it with
     * sendLikePatchMethod. If building the request throws a JSONException, the dialog is closed
     * and the trace is printed, but the user sees no message.
     */
    private void patchProfile() {
        showProgressDialog();
        try {
            (apiRequest = new ChangePhoneNumberRequest(mApplication, phones, emails, new APIRequest.APIResponseListener<UserProfile>() {
                @Override
                public void onSuccess(DriveWernerApplication app, UserProfile responseJSON) {
                    dismissProgressDialog();
                    // Stores the returned profile as the session's current profile before leaving
                    // this screen.
                    mApplication.getSessionManager().setCurrentUserProfile(responseJSON, true);

                    ViewUtils.hideSoftKeyboard(mActivity);
                    // Pops two back-stack entries, then pushes a new ProfileFragment into the
                    // activity's content container.
                    mActivity.getSupportFragmentManager().popBackStack();
                    mActivity.getSupportFragmentManager().popBackStack();
                    FragmentUtils.getInstance().pushFragment(mActivity.getSupportFragmentManager(), R.id.activity_content,
                            mActivity.getCurrentFragment(), new ProfileFragment());

                }

                @Override
                public void onError(DriveWernerApplication app, VolleyError error) {
                    dismissProgressDialog();
                    // On failure the edits stay in place and the server's error message is shown.
                    AlertDialogUtils.showAlertMessage(getString(R.string.generic_error_title), error.getMessage(), mActivity);
                }
            })).sendLikePatchMethod();
        } catch (JSONException e) {
            dismissProgressDialog();
            e.printStackTrace();
        }
    }

    private void setupRecyclerView(View view) {
        mAdapter = new ProfileInfoChangeRecyclerViewAdapter();
        EmptyRecyclerView recyclerView = (EmptyRecyclerView) view.findViewById(R.id.recyclerview);
        recyclerView.setEmptyView(view.findViewById(R.id.recyclerview_empty));
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        recyclerView.setAdapter(mAdapter);
        populateProfileInfoAdapterItems();
        mAdapter.setTextChangeListener(new ProfileInfoChangeRecyclerViewAdapter.OnTextChangeListener() {
            @Override
            public void onCountryCodeChange(int countryPosition, int itemPosition) {
                // Phone rows start after the title and name rows
                if (itemPosition >= 2)
                    if (phones != null && itemPosition < phones.size() + 2){
                        // countryPosition indexes the CountryCode enum values. Item position 2
                        // maps to phones[0], position 3 to phones[1], and so on.
                        phones.get(itemPosition - 2).setInternationalCode(ProfilePhone.CountryCode.values()[countryPosition].getCountryCode());
                    }
            }

            @Override
            public void onTextChange(View editTextView, Editable editTextText, int adapterPosition) {
                // Emails start right after the title, name and phone rows. For example, with two
                // phones the emails begin at position 4, and position 5 maps to emails[1].
                int emailBeginIndex = (phones == null ? 0 : phones.size()) + 2;
                if (adapterPosition < emailBeginIndex) return;
                if (adapterPosition >= emailBeginIndex) {
                    if (adapterPosition < emails.size() + emailBeginIndex) {
                        int index = adapterPosition - emailBeginIndex;

                        String changedText = editTextText.toString();
                        // An invalid address shows the row's progressLayout and leaves the stored
                        // address as it was; only valid addresses are written into the list.
                        if (!Validator.isEmail(changedText, mActivity)) {
                            editTextView.findViewById(R.id.progressLayout).setVisibility(View.VISIBLE);
                        } else {
                            editTextView.findViewById(R.id.progressLayout).setVisibility(View.GONE);
                            addToEmailsList(index, changedText);
                        }
                    }
                }
            }

            @Override
            public void onPhoneNumberChange(View editTextView, Editable editTextText,
                    int adapterPosition, boolean checkAreaCode,  boolean checkPhoneNumber, EditText editText) {
                // Phone rows are positions 2 up to, but not including, emailBeginIndex; any other
                // position is ignored.
                int emailBeginIndex = (phones == null ? 0 : phones.size()) + 2;
                if (adapterPosition < emailBeginIndex) {

                    if (adapterPosition >= 2) {
                        int index = adapterPosition - 2;

                        // Formatting is stripped before validating, so only the bare digits are
                        // checked and stored.
                        String changedText = StringUtils.removePhoneNumberFormat(editTextText.toString());

                        // The area-code check runs first when requested. On failure the field
                        // shows an error and nothing is stored; otherwise the phone-number check
                        // runs when requested.
                        if (checkAreaCode && !Validator.isAreaCodeValid(changedText, mActivity)) {
                            editText.setError(getString(R.string.invalid_area_code));
                        } else {
                            if (checkPhoneNumber && !Validator.isPhoneNumber(changedText, mActivity, false)) {
                                editText.setError(getString(R.string.invalid_phone_number));
                            } else {
                                addToPhoneList(index, changedText);
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * The order rows are added here must match the index arithmetic in the text-change callbacks.
     */
    private void populateProfileInfoAdapterItems() {
        mAdapter.clear();
        ProfileItem titleItem = new ProfileItem(getString(R.string.general_details));
        titleItem.setRowType(1);
        mAdapter.addItem(titleItem);

        ProfileItem fullnameItem = new ProfileItem(getString(R.string.name), mUserProfile.getFullDisplayName(),
                false,
                ProfileItem.ROW_TYPE_KEY_VALUE);
        mAdapter.addItem(fullnameItem);

        phones = ProfilePhone.getPhones(mApplication, mUserProfile, TAG);
        if (phones != null) {
            for (int i  = 0; i < phones.size(); i++) {
                ProfilePhone mProfilePhone = phones.get(i);

                // Only the first phone row carries the label, and its value is the area code
                // joined directly to the number.
                ProfileItem profileItem = new ProfileItem(
                        i == 0 ? getString(R.string.phone) : "",
                        mProfilePhone.getAreaCode() + mProfilePhone.getNumber(),
                        true,
                        11,
                        mProfilePhone.getPhoneTypeDescription(),
                        mProfilePhone.getInternationalCode());
                mAdapter.addItem(profileItem);
            }
        }

        emails = ProfileEmail.getEmailAddresses(mApplication, mUserProfile, TAG);
        if (emails != null) {
            for (int i  = 0; i < emails.size(); i++) {
                ProfileEmail mProfileEmail = emails.get(i);

                // Only the first email row carries the label; the type description comes from each
                // ProfileEmail.
                ProfileItem profileItem = new ProfileItem(
                        i == 0 ? getString(R.string.email) : "",
                        mProfileEmail.getEmailAddress(),
                        true,
                        12,
                        mProfileEmail.getEmailTypeDescription(), "");
                mAdapter.addItem(profileItem);
            }
        }

        ProfileItem userNameItem = new ProfileItem(getString(R.string.username), mUserProfile.getUserName(), false, ProfileItem.ROW_TYPE_KEY_VALUE);
        mAdapter.addItem(userNameItem);

        ProfileItem notificationHintItem = new ProfileItem(getString(R.string.profile_info_notification_hint), ProfileItem.ROW_TYPE_HINT);
        mAdapter.addItem(notificationHintItem);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancels an outstanding save so its callbacks do not run after the fragment has paused.
        if (apiRequest != null) {
            if (!apiRequest.isCanceled()) {
                apiRequest.cancel();
            }
        }
    }
}

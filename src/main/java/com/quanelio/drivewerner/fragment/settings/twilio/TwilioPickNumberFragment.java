/*
 * Lists the user's profile phones from the enrollment status as radio rows, plus one row for
 * typing a new number. A single selection is tracked in selectedRow. Clicks on any row go through
 * handleRowClick, which rechecks every radio button, stores the index and sets up the Verify
 * button again, or hides it. The button is hidden when the selected phone is the enrollment's
 * active phone. On Verify, the code posts a text-verification request for the chosen phone and, on
 * success, pushes the code-entry screen. The selection and the enrollment status survive
 * recreation through the saved bundle.
 */
package com.quanelio.drivewerner.fragment.settings.twilio;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatRadioButton;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.quanelio.drivewerner.DriveWernerApplication;
import com.quanelio.drivewerner.R;
import com.quanelio.drivewerner.fragment.BaseFragment;
import com.quanelio.drivewerner.helper.AlertDialogUtils;
import com.quanelio.drivewerner.helper.FragmentUtils;
import com.quanelio.drivewerner.helper.StringUtils;
import com.quanelio.drivewerner.helper.Validator;
import com.quanelio.drivewerner.helper.ViewUtils;
import com.quanelio.drivewerner.helper.WLog;
import com.quanelio.drivewerner.model.notification.EnrollmentStatus;
import com.quanelio.drivewerner.model.profile.ProfilePhone;
import com.quanelio.drivewerner.network.APIRequest;
import com.quanelio.drivewerner.network.api.notification.NotificationPostTextVerificationRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class TwilioPickNumberFragment extends BaseFragment {

    private static final String TAG = WLog.makeLogTag(TwilioPickNumberFragment.class);

    /**
     * Bundle keys used by onSaveInstanceState and onCreate.
     */
    private static String KEY_ENROLLMENT_STATUS = "enrollment_status";
    private static String KEY_SELECTED_ROW = "selected_row";

    /**
     * Supplies the profile phones and the active phone; onCreateView calls methods on it, so it
     * must be set by newInstance or restored before the view is built.
     */
    EnrollmentStatus enrollmentStatus;

    Button btRight;
    /**
     * Holds one entry per profile phone, in getProfilePhones order, so a row's position equals its
     * index into the profile phones. onCreateView clears it so a rebuilt view does not append to
     * old rows.
     */
    List<PhoneRow> phoneRows = new ArrayList<>();
    PhoneRowNew phoneRowNew;
    // -2: nothing selected, -1: the new number row, otherwise an index into the profile phones
    int selectedRow = -2;

    NotificationPostTextVerificationRequest postTextVerificationRequest;

    public TwilioPickNumberFragment() { super(); }

    private void cancelRequests() {
        if(postTextVerificationRequest != null && !postTextVerificationRequest.isCanceled()) {
            postTextVerificationRequest.cancel();
        }
    }

    public static TwilioPickNumberFragment newInstance(EnrollmentStatus enrollmentStatus, String backToFragmentTag) {
        TwilioPickNumberFragment frag = new TwilioPickNumberFragment();
        frag.enrollmentStatus = enrollmentStatus;
        frag.backToFragmentTag = backToFragmentTag;
        return frag;
    }

    /**
     * Each call makes the button visible and replaces its listener. The listener reads selectedRow
     * at click time, so setting it up again after the selection changes keeps it current.
     */
    private void setupVerifyButton() {
        btRight.setVisibility(View.VISIBLE);
        btRight.setText(getString(R.string.verify));

        btRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               ProfilePhone chosenPhone = null;
               // -2 means no row was chosen yet, so only an alert is shown and chosenPhone stays
               // null.
               if(selectedRow == -2) {
                   AlertDialogUtils.showAlertMessage("Please select a phone number to proceed.", mActivity);
               } else if(selectedRow == -1) {
                   String phoneDigits = StringUtils.removePhoneNumberFormat(phoneRowNew.phoneNumber.getText().toString());
                   boolean valid = Validator.isPhoneNumber(phoneDigits, mActivity);
                   if(valid) {
                       chosenPhone = new ProfilePhone();
                       // A number typed into the new row gets the phone ID "0".
                       chosenPhone.setPhoneId("0");
                       // Strips the plus sign from the country code, so "+1" is sent as "1".
                       chosenPhone.setInternationalCode(phoneRowNew.countryCode.getText().toString().replace("+",""));
                       // The first three digits become the area code and the rest the number; for
                       // example, "5551234567" gives area "555" and number "1234567".
                       chosenPhone.setAreaCode(phoneDigits.substring(0, 3));
                       chosenPhone.setNumber(phoneDigits.substring(3));
                   } else {
                       AlertDialogUtils.showAlertMessage("Please enter a valid phone number to proceed.", mActivity);
                   }
               } else {
                   // A non-negative selectedRow indexes the profile phones directly, because the
                   // rows were built in that list's order.
                   chosenPhone = enrollmentStatus.getProfilePhones().get(selectedRow);
               }

               // chosenPhone is still null after a failed validation or an empty selection, so no
               // request is sent.
               if(chosenPhone != null) {
                   postTextVerification(chosenPhone);
               }
            }
        });
    }

    void handleNewRowClick() {
        handleRowClick(-1);
    }

    /**
     * i is -1 for the new-number row or an index into the profile phones. The keyboard is hidden
     * only when an existing row is chosen, so it stays open while the user types a new number.
     */
    void handleRowClick(int i) {
        if(i != -1) {
            InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(phoneRowNew.phoneNumber.getWindowToken(), 0);
        }

        // Only the row whose position equals i ends up checked; every other row is unchecked, so a
        // single radio button stays on.
        if (phoneRows != null) {
            for (int index = 0; index < phoneRows.size(); index++) {
                PhoneRow row = phoneRows.get(index);
                if (index == i) {
                    row.radioButton.setChecked(true);
                } else {
                    row.radioButton.setChecked(false);
                }
            }
        }

        phoneRowNew.radioButton.setChecked(i == -1);

        selectedRow = i;
        // setupVerifyButton runs first and makes the button visible; the check below may then hide
        // it again, so this order matters.
        setupVerifyButton();

        // For example, if the active phone has ID "7" at index 1, tapping row 1 hides Verify,
        // while tapping row 0 leaves it visible.
        if(selectedRow != -1 && enrollmentStatus.getActivePhone() != null) {
            String selectedPhoneID = enrollmentStatus.getProfilePhones().get(selectedRow).getPhoneId();
            if(selectedPhoneID.equals(enrollmentStatus.getActivePhone().getPhoneId())) {
                btRight.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(savedInstanceState != null) {
            enrollmentStatus = savedInstanceState.getParcelable(KEY_ENROLLMENT_STATUS);
            selectedRow = savedInstanceState.getInt(KEY_SELECTED_ROW);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_twilio_pick_number, container, false);
        setupToolbar(v, "Select Phone Number");

        btRight = (Button)v.findViewById(R.id.bt_right);
        // Rows are rebuilt from scratch each time the view is created.
        phoneRows.clear();

        LinearLayout llAttachPhoneRoww = (LinearLayout) v.findViewById(R.id.ll_phone_row_items);
        List<ProfilePhone> phones = enrollmentStatus.getProfilePhones();
        // When an active phone exists, its index replaces any restored selectedRow, so the screen
        // opens on the active phone.
        if(phones != null && enrollmentStatus.getActivePhone() != null) {
            for(int i = 0; i < phones.size(); i++) {
                if(phones.get(i).getPhoneId().equals(enrollmentStatus.getActivePhone().getPhoneId())) {
                    selectedRow = i;
                }
            }
        }
        if(phones != null) {
            for(int i = 0; i < phones.size(); i++) {
                ProfilePhone phone = phones.get(i);
                View row = inflater.inflate(R.layout.row_twilio_radio_number, container, false);
                PhoneRow phoneRow = new PhoneRow(row, phone);
                phoneRows.add(phoneRow);
                llAttachPhoneRoww.addView(row);

                if (enrollmentStatus.getActivePhone() != null && phone.getPhoneId().equals(enrollmentStatus.getActivePhone().getPhoneId())) {
                    selectedRow = i;
                }

                // index is captured as final for the listeners. It equals i because the list was
                // cleared and rows are appended in order.
                final int index = phoneRows.size() - 1;
                // Every row is inflated from the same layout with the same rb_row ID, so each
                // radio button is given its own generated ID.
                phoneRow.radioButton.setId(ViewUtils.generateViewId());
                phoneRow.radioButton.setChecked(selectedRow == i);

                // Sets the initial button state for the selected row in the same way as
                // handleRowClick. If no row is selected, the button is not set up here and stays
                // as the layout left it until a row is tapped.
                if(selectedRow == i) {
                    if(enrollmentStatus.getActivePhone() != null && phone.getPhoneId().equals(enrollmentStatus.getActivePhone().getPhoneId())) {
                        btRight.setVisibility(View.GONE);
                    } else {
                        setupVerifyButton();
                    }
                }

                // Both the radio button and the whole row select the same index.
                phoneRow.radioButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        handleRowClick(index);
                    }
                });

                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        handleRowClick(index);
                    }
                });
            }
        }

        // The new-number row is always added last, after every profile phone.
        View row = inflater.inflate(R.layout.row_twilio_radio_number_new, container, false);
        phoneRowNew = new PhoneRowNew(row);
        llAttachPhoneRoww.addView(row);
        // Checked only when the restored selection is -1.
        phoneRowNew.radioButton.setChecked(selectedRow == -1);

        phoneRowNew.radioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleNewRowClick();
            }
        });

        // Returning false leaves the touch unconsumed, so the view's normal handling, such as
        // focusing the fields inside it, still runs after the row is selected.
        phoneRowNew.face.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                handleNewRowClick();
                return false;
            }
        });

        return v;
    }

    @Override
    public void onPause() {
        super.onPause();
        cancelRequests();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putParcelable(KEY_ENROLLMENT_STATUS, enrollmentStatus);
        // Saved so onCreate can restore the choice; onCreateView may replace it with the active
        // phone's index.
        outState.putInt(KEY_SELECTED_ROW, selectedRow);
    }

    @Override
    public void onStop() {
        super.onStop();
        cancelRequests();
    }

    /**
     * The same selectedPhone is passed to the verification screen, which shows its formatted
     * number.
     */
    void postTextVerification(ProfilePhone selectedPhone) {
        try {
            postTextVerificationRequest = new NotificationPostTextVerificationRequest(mApplication, selectedPhone, new APIRequest.APIResponseListener<String>() {
                @Override
                public void onError(DriveWernerApplication application, VolleyError error) {
                    dismissProgressDialog();
                    AlertDialogUtils.showAlertMessage(TwilioPickNumberFragment.this.getString(R.string.generic_error_title), error.getMessage(), mActivity);
                }

                @Override
                public void onSuccess(DriveWernerApplication application, String result) {
                    dismissProgressDialog();

                    // On success, the code-entry screen is pushed above this one, and the
                    // enrollment status and return tag are carried forward.
                    FragmentUtils.getInstance().pushFragment(mActivity.getSupportFragmentManager(), R.id.container_fragment,
                            TwilioPickNumberFragment.this, TwilioVerifyNumberFragment.newInstance(enrollmentStatus, selectedPhone, backToFragmentTag));
                }
            });

            showProgressDialog();
            postTextVerificationRequest.send();
        } catch(JSONException error) {
            WLog.e(TAG, error.getMessage());
        }
    }

    /**
     * Holds the views of one inflated profile-phone row and shows that phone's formatted number.
     */
    class PhoneRow {
        AppCompatRadioButton radioButton;
        TextView phoneNumber;

        public PhoneRow(View row, ProfilePhone phone) {
            radioButton = row.findViewById(R.id.rb_row);
            phoneNumber = row.findViewById(R.id.tv_title_number);
            phoneNumber.setText(phone.getFormattedNumber());
        }
    }

    /**
     * face is the touch area that selects the new row; the Verify listener reads countryCode and
     * phoneNumber.
     */
    class PhoneRowNew {
        View face;
        AppCompatRadioButton radioButton;
        EditText countryCode;
        EditText phoneNumber;

        public PhoneRowNew(View row) {
            face = row.findViewById(R.id.ll_face);
            radioButton = row.findViewById(R.id.rb_row);
            countryCode = row.findViewById(R.id.et_country_code);
            phoneNumber = row.findViewById(R.id.et_phone_number);
        }
    }
}

/*
 * Shows a scanned confirmation number in four-character groups and lets the driver attach a label
 * to it. The toolbar's right button acts as Close while the label field is empty and as Save once
 * it holds text. The text watcher keeps confirmationLabel and the button caption in step as the
 * driver types. Close pops the screen at once, while Save sends the number and label to the server
 * and pops the screen only when that request succeeds. The confirmation number comes from whoever
 * creates the fragment and is restored from the saved-state bundle after recreation.
 */
package com.quanelio.drivewerner.fragment.loads;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.quanelio.drivewerner.DriveWernerApplication;
import com.quanelio.drivewerner.R;
import com.quanelio.drivewerner.fragment.BaseFragment;
import com.quanelio.drivewerner.helper.AlertDialogUtils;
import com.quanelio.drivewerner.helper.ViewUtils;
import com.quanelio.drivewerner.helper.WLog;
import com.quanelio.drivewerner.network.APIRequest;
import com.quanelio.drivewerner.network.api.trip.SendLoadsLabelRequest;

import java.util.Map;

public class LoadsScanConfirmationFragment extends BaseFragment {

    private Button rightButton;
    private EditText tvLabel;
    /**
     * Starts as an empty string rather than null, so the click handler's equals("") check works
     * before any typing and selects Close.
     */
    public String confirmationLabel="";
    /**
     * Set by the creator before the fragment is shown; onCreateView formats it, so it must be
     * non-null by then.
     */
    public String confirmationNumber;
    private static final String TAG = WLog.makeLogTag(LoadsScanConfirmationFragment.class);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            // Reads the key written in onSaveInstanceState, so a recreated fragment keeps the
            // number it was opened with.
            confirmationNumber = savedInstanceState.getString("confirmation_number");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_scan_confirmation, container, false);

        setupToolbar(view, getString(R.string.fragment_title_scan_confirm));

        rightButton =  view.findViewById(R.id.all_fragment_toolbar_right_button);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setText(getString(R.string.close));
        rightButton.setContentDescription("Close".toUpperCase());
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty label leaves without contacting the server; any text triggers the save,
                // and the screen then closes only from the success callback.
                if(confirmationLabel.equals("")){
                    mActivity.getSupportFragmentManager().popBackStack();
                }
                else {
                    sendConfirmationCode();
                }
            }
        });

        TextView tvConfirnationCode = (TextView) view.findViewById(R.id.fragment_scan_confirmation_code_tv);
        tvConfirnationCode.setText(getConfirmationCodeFormatted(confirmationNumber));

        //Label for the CONFIRMATION NUMBER
        tvLabel = (EditText) view.findViewById(R.id.fragment_scan_confirmation_label_et);
        tvLabel.addTextChangedListener(textWatcher);

        return view;
    }

    /**
     * Inserts hyphens working leftward from the end, so the inserts never shift the positions
     * still to be handled. For "1234567890" (length 10), position 6 gives "123456-7890", then
     * position 2 gives "12-3456-7890". The last group always has four characters and the first may
     * be shorter. The > 0 test keeps a hyphen off the front, so "12345678" becomes "1234-5678".
     * Strings of four or fewer characters are returned unchanged.
     */
    private String getConfirmationCodeFormatted(String confirmationText){
        StringBuilder tempStringBuilder = new StringBuilder(confirmationText);
        int position = tempStringBuilder.length() - 4;

        while (position > 0) {
            tempStringBuilder.insert(position, "-");
            position -= 4;
        }

        return tempStringBuilder.toString();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The key must match the one read back in onCreate.
        outState.putString("confirmation_number", confirmationNumber);
    }

    /**
     * Text watcher that switches the toolbar button between close and save
     */
    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Reads the field's full text on every change, so the field always ends up holding the
            // same text as the label that Save will send.
            confirmationLabel = tvLabel.getText().toString();
            if(confirmationLabel.equals(""))
                rightButton.setText(getString(R.string.close));
            else
                rightButton.setText(getString(R.string.save));

        }
    };

    /**
     * Send Confirmation Code and Label
     */
    private void sendConfirmationCode(){

        // Any exception thrown while building or sending the request is only logged; no message is
        // shown to the driver.
        try {
            showProgressDialog();
            SendLoadsLabelRequest request =
                    new SendLoadsLabelRequest(
                            mApplication,
                            confirmationNumber,
                            confirmationLabel,
                            new APIRequest.APIResponseListener<Map<String, Object>>() {
                                @Override
                                public void onSuccess(final DriveWernerApplication application, Map<String, Object> response) {
                                    // Callbacks can arrive after the fragment has been removed;
                                    // returning early avoids calling getString or using mActivity
                                    // while the fragment is detached.
                                    if( !LoadsScanConfirmationFragment.this.isAdded() ) return;
                                    dismissProgressDialog();
                                    ViewUtils.hideSoftKeyboard(mActivity);
                                    // On success the keyboard is hidden before the screen is
                                    // popped, returning to the previous screen.
                                    mActivity.getSupportFragmentManager().popBackStack();

                                }

                                @Override
                                public void onError(DriveWernerApplication application, VolleyError volleyError) {
                                    if( !LoadsScanConfirmationFragment.this.isAdded() ) return;
                                    dismissProgressDialog();
                                    // On failure the screen stays open with the label intact, so
                                    // pressing Save again resends the same number and label.
                                    AlertDialogUtils.showAlertMessage(getString(R.string.generic_error_title), volleyError.getMessage(), mActivity);
                                }
                            });
            request.send();
        } catch (Exception e) {
            WLog.e("Send Confirmation Label: ", e.toString());
        }
    }
}

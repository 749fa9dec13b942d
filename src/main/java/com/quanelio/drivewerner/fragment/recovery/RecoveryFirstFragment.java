/*
 * First account-recovery step: it collects an employee number and zip code, sends them in a
 * TripAccountRecoveryRequest, and routes by the reply. A reply that is not successful leads to
 * RecoveryFailureFragment. A successful reply with a username leads to RecoverySuccessFragment. A
 * successful reply with an empty username leads to RecoverySecondFragment, which gets the two
 * typed values through its public fields. Back clears the whole back stack, and the first-time
 * shopper button opens RegisterInfoFragment in a different container.
 */
package com.quanelio.drivewerner.fragment.recovery;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.FragmentManager;

import com.android.volley.VolleyError;
import com.quanelio.drivewerner.DriveWernerApplication;
import com.quanelio.drivewerner.R;
import com.quanelio.drivewerner.fragment.BaseFragment;
import com.quanelio.drivewerner.fragment.login.RegisterInfoFragment;
import com.quanelio.drivewerner.helper.AlertDialogUtils;
import com.quanelio.drivewerner.helper.FragmentUtils;
import com.quanelio.drivewerner.helper.WLog;
import com.quanelio.drivewerner.model.recovery.VerifyUserResponse;
import com.quanelio.drivewerner.network.APIRequest;
import com.quanelio.drivewerner.network.api.recovery.TripAccountRecoveryRequest;

import org.json.JSONException;

/**
 * Handles the UI for collecting employee number and zip code.
 */
public class RecoveryFirstFragment extends BaseFragment {

    private static final String TAG = WLog.makeLogTag(RecoveryFirstFragment.class);

    /**
     * Read when Proceed is tapped and read again in proceedToSecondView when the response arrives.
     */
    private EditText etEmpNumber;
    private EditText etZipCode;

    /**
     * Builds a new array on each call: the two slide-up ids, then the two slide-down ids, passed
     * to pushFragmentWithAnimation by the three forward transitions that use the main content
     * area.
     */
    private int[] getProceedAnimation() {
        return new int[]{R.anim.slide_fragment_up_in, R.anim.slide_fragment_up_out,
                R.anim.slide_fragment_down_in, R.anim.slide_fragment_down_out};
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        
        // Inflated against the container with attachToRoot false, since the fragment manager
        // attaches the view itself.
        View view = inflater.inflate(R.layout.fragment_recovery_first, container, false );

        etEmpNumber = view.findViewById(R.id.et_recovery_employee_num);
        etZipCode = view.findViewById(R.id.et_recovery_zip_code);
        
        // Setup the click listener for the proceed button.
        view.findViewById(R.id.btProceed).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fetch the values of the empNum and zipcode.
                String empNumber = etEmpNumber.getText().toString();
                // Read fresh on each tap, so edits made after an earlier failed attempt are sent.
                String zipCode = etZipCode.getText().toString();

                // If not empty, fetch inputted data against backend.
                if(!TextUtils.isEmpty(empNumber) && !TextUtils.isEmpty(zipCode)) {
                    try {

                        // Shown inside the try so that the JSONException path can dismiss it as
                        // well.
                        showProgressDialog();

                        TripAccountRecoveryRequest request = new TripAccountRecoveryRequest(mApplication, empNumber, zipCode,
                                new APIRequest.APIResponseListener<VerifyUserResponse>() {
                                    @Override
                                    public void onError(DriveWernerApplication application, VolleyError error) {

                                        dismissProgressDialog();

                                        // The Volley error message is shown under a literal title
                                        // rather than a string resource.
                                        AlertDialogUtils.showAlertMessage("An error occurred", error.getMessage(), mActivity);
                                    }

                                    @Override
                                    public void onSuccess(DriveWernerApplication application, VerifyUserResponse response) {

                                        dismissProgressDialog();

                                        // Three outcomes: failure leads to the failure screen;
                                        // success with an empty username leads to the second step;
                                        // success with a non-empty username leads to the success
                                        // screen showing it.
                                        if (response.isSuccess()) {

                                            if (response.getUsername().isEmpty()) {
                                                proceedToSecondView();
                                            } else {
                                                proceedToSuccess(response.getUsername());
                                            }

                                        } else {
                                            proceedToFailure();
                                        }

                                    }
                                });

                        // Runs only if the request was built without a JSONException.
                        request.send();

                    } catch (JSONException e) {

                        dismissProgressDialog();

                        // On this path the error is only logged; the progress dialog closes and no
                        // alert is shown.
                        WLog.e(TAG, "Error parsing JSON", e);
                    }

                }
                else {
                    // Shown when either field is empty; no request is made.
                    AlertDialogUtils.showAlertMessage(
                            getString(R.string.generic_error_title),
                            getString(R.string.generic_error_all_inputs_required),
                                    mActivity);
                }

            }
        });

        // Setup the click listener for the back button
        view.findViewById(R.id.btBack).setOnClickListener(new View.OnClickListener() {
            // A null name with POP_BACK_STACK_INCLUSIVE pops every back-stack entry.
            @Override
            public void onClick(View v) {
                // Pop all of the fragments off of the stack
                mActivity.getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
        });

        // Setup the click listener for the First Time Shopper button
        view.findViewById(R.id.btFirstTimeShopper).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the other exits, this one needs no input and makes no request.
                proceedToNonWernerRegister();
            }
        });

        return view;
    }

    /**
     * Pushed onto the main content area with the slide animations, with this fragment passed as
     * the current one.
     */
    public void proceedToFailure() {

        FragmentUtils.getInstance().pushFragmentWithAnimation(
                mActivity.getSupportFragmentManager(),
                R.id.flMainContent,
                RecoveryFirstFragment.this,
                new RecoveryFailureFragment(),
                getProceedAnimation());
    }

    public void proceedToNonWernerRegister() {

        // Targets the lovin_frag_container rather than flMainContent and uses no custom animation.
        FragmentUtils.getInstance().pushFragment(
                mActivity.getSupportFragmentManager(),
                R.id.lovin_frag_container,
                RecoveryFirstFragment.this,
                new RegisterInfoFragment());
    }

    public void proceedToSecondView() {

        RecoverySecondFragment fragment = new RecoverySecondFragment();

        // Send the information wanted.
        fragment.employeeNumber = etEmpNumber.getText().toString();
        // Both values are re-read from the fields when the response arrives, so the next step gets
        // whatever the fields hold at that moment.
        fragment.zipCode = etZipCode.getText().toString();

        FragmentUtils.getInstance().pushFragmentWithAnimation(
                mActivity.getSupportFragmentManager(),
                R.id.flMainContent,
                RecoveryFirstFragment.this,
                fragment,
                getProceedAnimation());
    }

    public void proceedToSuccess(String username) {

        RecoverySuccessFragment fragment = new RecoverySuccessFragment();
        // Set before the push; RecoverySuccessFragment keeps the value across recreation through
        // its own saved state.
        fragment.username = username;

        FragmentUtils.getInstance().pushFragmentWithAnimation(
                mActivity.getSupportFragmentManager(),
                R.id.flMainContent,
                RecoveryFirstFragment.this,
                fragment,
                getProceedAnimation());

    }
}

/*
 * Second recovery step, reached when the first step's lookup succeeds without a username. It
 * collects a tractor number and trip id and sends them in a TripAccountRecoveryDriverRequest,
 * together with the employee number and zip code handed over from the first step. It moves to
 * RecoverySuccessFragment only for a successful reply with a non-empty username, and to
 * RecoveryFailureFragment otherwise. The two carried values are assigned by the caller before the
 * push and survive recreation through onSaveInstanceState and onCreate.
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
import com.quanelio.drivewerner.helper.AlertDialogUtils;
import com.quanelio.drivewerner.helper.FragmentUtils;
import com.quanelio.drivewerner.helper.WLog;
import com.quanelio.drivewerner.model.recovery.VerifyUserResponse;
import com.quanelio.drivewerner.network.APIRequest;
import com.quanelio.drivewerner.network.api.recovery.TripAccountRecoveryDriverRequest;

import org.json.JSONException;

/**
 * Handles the UI for collecting a tractor number and a trip id from the customer.
 *
 */
public class RecoverySecondFragment extends BaseFragment {

    private static final String TAG = WLog.makeLogTag(RecoverySecondFragment.class);

    // Store this information from last
    public String employeeNumber;
    /**
     * Replaced in onCreate only when there is a saved state; otherwise both keep the values the
     * first step assigned.
     */
    public String zipCode;

    /**
     * Bound in onCreateView and null before it runs.
     */
    public EditText etTractorNumber;
    public EditText etTripId;

    /**
     * Uses the same four ids in the same order as the first step, so forward and back transitions
     * slide the same way across both steps.
     */
    private int[] getProceedAnimation() {
        return new int[]{R.anim.slide_fragment_up_in, R.anim.slide_fragment_up_out,
                R.anim.slide_fragment_down_in, R.anim.slide_fragment_down_out};
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Handle the saved instance state.
        if (savedInstanceState != null) {
            // These keys must match the ones written in onSaveInstanceState exactly,
            // "employee_number" and "zipCode"; a mismatch silently restores null.
            employeeNumber = savedInstanceState.getString("employee_number");
            zipCode = savedInstanceState.getString("zipCode");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated against the container with attachToRoot false.
        View view = inflater.inflate(R.layout.fragment_recovery_second, container, false);

        etTractorNumber = (EditText) view.findViewById(R.id.et_recovery_tractor_number);
        etTripId = (EditText) view.findViewById(R.id.et_recovery_trip_id);

        // Setup the click listener for the proceed button.
        view.findViewById(R.id.btProceed).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fetch the values of the tractor number and trip id.
                String tractorNumber = etTractorNumber.getText().toString();
                String tripId = etTripId.getText().toString();

                // If not empty, fetch inputted data against backend.
                if(!TextUtils.isEmpty(tractorNumber) && !TextUtils.isEmpty(tripId)) {
                    try {

                        // Shown inside the try so that the JSONException path can dismiss it.
                        showProgressDialog();

                        // Sends four values: the two typed here and the two carried from the first
                        // step.
                        TripAccountRecoveryDriverRequest request = new TripAccountRecoveryDriverRequest(mApplication, tractorNumber, tripId, employeeNumber, zipCode,
                                new APIRequest.APIResponseListener<VerifyUserResponse>() {
                                    @Override
                                    public void onError(DriveWernerApplication application, VolleyError error) {

                                        dismissProgressDialog();

                                        // The Volley error message is shown under a literal title.
                                        AlertDialogUtils.showAlertMessage("An error occurred", error.getMessage(), mActivity);
                                    }

                                    @Override
                                    public void onSuccess(DriveWernerApplication application, VerifyUserResponse response) {

                                        dismissProgressDialog();

                                        // Stricter than the first step: a successful reply with an
                                        // empty username goes to failure here, since there is no
                                        // further step to try.
                                        if (response.isSuccess() && !response.getUsername().isEmpty()) {
                                            proceedToSuccess(response.getUsername());
                                        } else {
                                            proceedToFailure();
                                        }
                                    }
                                });

                        // Runs only if building the request did not throw.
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
            // A null name with POP_BACK_STACK_INCLUSIVE pops every entry, returning past both
            // recovery steps.
            @Override
            public void onClick(View v) {
                // Pop all of the fragments off of the stack
                mActivity.getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
        });

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The base state is saved first, then the two carried values, which are not held by any
        // view.
        super.onSaveInstanceState(outState);

        // Save the input information.
        outState.putString("employee_number", employeeNumber);
        outState.putString("zipCode", zipCode);
    }

    public void proceedToFailure() {

        // Pushed onto the main content area with the slide animations, with this fragment passed
        // as the current one.
        FragmentUtils.getInstance().pushFragmentWithAnimation(
                mActivity.getSupportFragmentManager(),
                R.id.flMainContent,
                RecoverySecondFragment.this,
                new RecoveryFailureFragment(),
                getProceedAnimation());
    }

    public void proceedToSuccess(String username) {

        // The username is set on the public field before the push, and the success screen saves it
        // in its own state.
        RecoverySuccessFragment fragment = new RecoverySuccessFragment();
        fragment.username = username;

        FragmentUtils.getInstance().pushFragmentWithAnimation(
                mActivity.getSupportFragmentManager(),
                R.id.flMainContent,
                RecoverySecondFragment.this,
                fragment,
                getProceedAnimation());

    }

}

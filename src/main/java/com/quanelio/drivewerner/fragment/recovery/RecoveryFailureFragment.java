package com.quanelio.drivewerner.fragment.recovery;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;

import com.quanelio.drivewerner.R;
import com.quanelio.drivewerner.fragment.BaseFragment;
import com.quanelio.drivewerner.helper.IntentHelper;

/**
 * Represents the failure message on account recovery, giving some suggestions
 * as to why account was not found.
 */
public class RecoveryFailureFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recovery_account_not_found, container, false);

        // Setup the click listener for the support phone number
        view.findViewById(R.id.btSupport).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the support phone call from the hosting activity.
                IntentHelper.makePhoneCallSupport(mActivity);
            }
        });

        // Setup the click listener for the support email
        view.findViewById(R.id.btEmail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentHelper.makeEmail(mActivity, "servicedesk@company.example", "support@company.example");
            }
        });

        // Setup the click listener for the back button
        view.findViewById(R.id.btBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pop all of the fragments off of the stack
                mActivity.getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
        });

        return view;
    }

}

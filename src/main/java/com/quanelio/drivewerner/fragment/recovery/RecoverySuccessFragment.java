package com.quanelio.drivewerner.fragment.recovery;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.quanelio.drivewerner.R;
import com.quanelio.drivewerner.activity.LoginActivity;
import com.quanelio.drivewerner.fragment.BaseFragment;

/**
 * Fragment showing a success on account recovery, presenting the
 * customer with the username associated to that account.
 */
public class RecoverySuccessFragment extends BaseFragment {

    /**
     * Set by the caller before the push. Saved and restored under the "username" key so it
     * survives recreation.
     */
    public String username;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            username = savedInstanceState.getString("username");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recovery_account_found, container, false);

        // Setup the click listener for the continue button
        view.findViewById(R.id.btRecoveryContinue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pass the recovered username to the view.
                LoginActivity login = (LoginActivity) mActivity;
                login.recoveryLoginUsername = username;

                // Pop all of the fragments off of the stack
                mActivity.getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
        });

        TextView usernameTV = (TextView) view.findViewById(R.id.tvUserName);
        // A null username shows as empty text.
        usernameTV.setText(username);

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString("username", username);
    }
}

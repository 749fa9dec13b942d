package com.quanelio.drivewerner.fragment.profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quanelio.drivewerner.R;
import com.quanelio.drivewerner.fragment.BaseFragment;

/**
 * Shows the rules a new password must meet (the ones PasswordUtils checks). Opened from the
 * change password screen's info menu item.
 */
public class PasswordInfoFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_password_info, container, false);
        return view;
    }
}

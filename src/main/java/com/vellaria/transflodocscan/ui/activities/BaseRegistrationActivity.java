/*
 * Base for registration screens that can all be closed by one broadcast. On devices older than
 * Honeycomb, each instance registers a receiver for KILL_ACTIVITY_ACTION in onCreate and
 * unregisters it in onDestroy; when that broadcast arrives, the screen finishes. On newer devices
 * nothing is registered, so the broadcast does not affect these screens.
 */
package com.vellaria.transflodocscan.ui.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.vellaria.transflodocscan.ui.activities.base.BaseActivity;

public class BaseRegistrationActivity extends BaseActivity{

    public static final String KILL_ACTIVITY_ACTION = "com.vellaria.transflodocscan.KILL_ON_REGISTRATION_FINISH_COMPAT";

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter admits only this action, and the check repeats it before finishing.
            if (KILL_ACTIVITY_ACTION.equals(intent.getAction())) {
                finish();
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(KILL_ACTIVITY_ACTION);
            registerReceiver(mReceiver, filter);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
            // Uses the same version check as onCreate, so unregistering happens only when a
            // registration was made; unregisterReceiver throws IllegalArgumentException for a
            // receiver that was never registered.
            unregisterReceiver(mReceiver);
        }
    }
}

/*
 * Base activity for the app's screens, holding a shared progress dialog and recording screen start
 * and end for analytics. onCreate builds the dialog, and subclasses show it with showDialog and
 * hide it with dismissDialog. The dialog is hidden again on pause and stop. pushPathWithFragments
 * clears the back stack, then shortly afterwards stacks a chain of fragments in the container
 * view.
 */
package com.quanelio.drivewerner.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.quanelio.drivewerner.R;
import com.quanelio.drivewerner.helper.AlertDialogUtils;
import com.quanelio.drivewerner.helper.FragmentUtils;
import com.quanelio.drivewerner.helper.analytics.AnalyticsUtils;
import com.quanelio.drivewerner.model.notification.DeepLink;

import java.util.List;

@SuppressLint("Registered")
public class BaseActivity extends AppCompatActivity {
    /**
     * Static, so one value is shared by every activity in the process; the splash screen sets it
     * when its launch intent carries a "deeplink" extra.
     */
    public static DeepLink deepLink = null;

    /**
     * Stays null until onCreate runs, which is why showDialog and dismissDialog check for null.
     */
    private AlertDialog progressDialog;
    /**
     * Starts false and nothing here sets it; subclasses can, since it is protected.
     */
    protected boolean wernerApiReachable = false;

    public BaseActivity() {
    }
    public void dismissDialog(){
        // Touching the dialog of an activity that is finishing is skipped.
        if(!isFinishing()) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }
    public String getActivityName(){
        // Every occurrence is removed, so "LoginActivity" gives "Login".
        return this.getClass().getSimpleName().replace("Activity", "");
    }
    public Fragment getCurrentFragment() {
        final FragmentManager fm = getSupportFragmentManager();
        final List<Fragment> fragments = fm.getFragments();
        if (fragments != null) {
            // Returns the first visible fragment in the manager's list order, or null if none is
            // visible.
            for (final Fragment fragment : fragments) {
                if (fragment != null && fragment.isVisible())
                    // Check if the fragment is visible, then only take its reference as the current fragment
                    return fragment;
            }
        }
        return null;
    }
    public boolean isWernerApiReachable() {
        return wernerApiReachable;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        progressDialog = AlertDialogUtils.createProgressDialog(this);
    }
    @Override
    protected void onPause() {
        super.onPause();
        // The dialog is also dismissed in onStop; the isShowing check makes a second call do
        // nothing.
        dismissDialog();
        AnalyticsUtils.getInstance().onActivityEnd(this);
    }
    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsUtils.getInstance().onActivityStart(this);
    }
    @Override

    protected void onStop() {
        super.onStop();
        dismissDialog();
    }
    protected void pushPathWithFragments(final Fragment[] fragments) {
        if (fragments == null || fragments.length == 0) {
            return;
        } // Null checks

        // Reset the backstack.
        FragmentUtils.getInstance().clearBackStack(getSupportFragmentManager());

        // The pushes run 250 ms after the back stack is cleared, on this thread's looper; the
        // array is read only then. For [A, B], the first push stacks A over the fragment visible
        // at that moment, and the second stacks B over A.
        new Handler().postDelayed(new Runnable(){
            @Override
            public void run() {
                // Update the backstack as well as handling the top and bottom fragments
                for (int idx = 0; idx < fragments.length; idx++) {
                    // Find the base and the top fragments.
                    Fragment bottomFragment = (idx == 0) ? getCurrentFragment() : fragments[idx - 1];
                    Fragment topFragment = fragments[idx];
                    // Add them to the backstack.
                    FragmentUtils.getInstance().pushFragment(getSupportFragmentManager(), R.id.container, bottomFragment, topFragment);
                }
            }
        }, 250);
    }
    public void showDialog(){
        if(!isFinishing()) {
            if (progressDialog != null) {
                progressDialog.show();
            }
        }
    }
}

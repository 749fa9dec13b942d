/*
 * Lets list fragments use the dialogs and action bar of their host without holding a reference to
 * it. Each method looks the host up again through getBaseActivity and forwards the call, so a call
 * made after detach does nothing instead of failing. initActionListener must run while attached
 * for the action bar clicks to reach onUpButtonClicked and onLabeledButtonClicked here.
 */
package com.vellaria.transflodocscan.ui.fragments;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.ListFragment;

import com.vellaria.transflodocscan.ui.activities.base.BaseActivity;
import com.vellaria.transflodocscan.ui.widgets.actionbar.CustomActionBar;

/**
 * List fragment counterpart of {@link BaseFragment}: progress and error dialogs and the action bar
 * buttons go through the hosting {@link BaseActivity}; calls made while detached are dropped.
 */
public class BaseListFragment extends ListFragment implements CustomActionBar.OnActionsCallbacks {

    /**
     * @return the hosting {@link BaseActivity}, or null while detached.
     */
    protected BaseActivity getBaseActivity() {
        final FragmentActivity activity = getActivity();
        // The cast throws ClassCastException if the host is not a BaseActivity.
        return (activity != null) ? (BaseActivity) activity : null;
    }

    protected void hideProgressDialog() {
        final BaseActivity baseActivity = getBaseActivity();

        if (baseActivity != null) {
            baseActivity.hideProgressDialog();
        }
    }

    protected void showError(final int messageResId) {
        final BaseActivity baseActivity = getBaseActivity();

        if (baseActivity != null) {
            baseActivity.showError(messageResId);
        }
    }

    protected void showError(final Throwable e) {
        final BaseActivity baseActivity = getBaseActivity();

        if (baseActivity != null) {
            baseActivity.showError(e);
        }
    }

    protected void showProgressDialog(final int textResId) {
        final BaseActivity baseActivity = getBaseActivity();

        if (baseActivity != null) {
            baseActivity.showProgressDialog(textResId);
        }
    }

    protected void showProgressDialog(final String text) {
        final BaseActivity baseActivity = getBaseActivity();

        if (baseActivity != null) {
            baseActivity.showProgressDialog(text);
        }
    }

    public void addInstructionalButton(final String text) {
        final BaseActivity activity = getBaseActivity();

        if (activity != null) {
            activity.addInstructionalButton(text);
        }
    }

    public void addLabeledButton(final int idRes) {
        final BaseActivity activity = getBaseActivity();

        if (activity != null) {
            activity.addLabeledButton(idRes);
        }
    }

    /**
     * Makes this fragment receive the action bar's up and labeled button clicks.
     */
    public void initActionListener() {
        final BaseActivity activity = getBaseActivity();

        if (activity != null) {
            // Replaces whatever callbacks the activity held before, so the last fragment to call
            // this gets the clicks.
            activity.setOnActionsCallbacks(this);
        }
    }

    @Override
    public void onUpButtonClicked() {
        final BaseActivity activity = getBaseActivity();

        if (activity != null) {
            activity.onUpButtonClicked();
        }
    }

    /**
     * The labeled button is ignored here; subclasses that add one override this method.
     */
    @Override
    public void onLabeledButtonClicked() {
        // Do nothing.
    }
}

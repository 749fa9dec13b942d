package com.vellaria.transflodocscan.ui.fragments;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.vellaria.transflodocscan.data.Chest;
import com.vellaria.transflodocscan.ui.activities.base.BaseActivity;

/**
 * Base fragment for all fragments using as dialog for displaying error or progress dialogs and other
 * operations associated with any type of dialogs.
 *
 *
 */
public class BaseFragment extends BaseActionBarFragment {

    /**
     * Bundle key for the postponed hide, so it survives activity recreation.
     */
    private static final String KEY_PENDING_DIALOG_HIDING = "pending_dialog_hiding_key";

    private boolean mPendingDialogHiding = false;

    /**
     * Overloading the same method in reason to provide special instance of {@link BaseActivity},
     * persisting all methods which are declared in base one.
     *
     * @return Object of type {@link BaseActivity}.
     */
    protected BaseActivity getBaseActivity() {
        final FragmentActivity activity = getActivity();
        // This is null while detached. A host that is not a BaseActivity throws ClassCastException
        // here.
        return (activity != null) ? (BaseActivity) activity : null;
    }

    /**
     * Hiding progress dialog, if {@link BaseActivity} still doing some activity work, hiding will be
     * postponed to the current stage of continue and called after.
     */
    protected void hideProgressDialog() {
        final BaseActivity baseActivity = getBaseActivity();

        // While the activity is missing or finishing, the hide is only recorded. onActivityCreated
        // replays it once a new activity is attached.
        if (baseActivity == null || baseActivity.isFinishing()) {
            mPendingDialogHiding = true;
        } else {
            mPendingDialogHiding = false;
            baseActivity.hideProgressDialog();
        }
    }

    /**
     * Provides build type of the application.
     *
     * @return {@code true} in case of debug type and {@code false} otherwise.
     */
    protected final boolean isDebugBuild() {
        return Chest.BuildInfo.isDebugBuild();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (savedInstanceState != null) {
            // Restores a hide that was postponed before the activity was recreated.
            mPendingDialogHiding = savedInstanceState.getBoolean(KEY_PENDING_DIALOG_HIDING, false);
        }

        // Replays the postponed hide now that the new activity exists.
        if (mPendingDialogHiding) {
            hideProgressDialog();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(KEY_PENDING_DIALOG_HIDING, mPendingDialogHiding);
    }

    /**
     * Showing error {@code Toast} through {@link BaseActivity}  with error message, stated
     * as resource id instance.
     *
     * @param messageResId Message identifier to be displayed.
     */
    protected void showError(final int messageResId) {
        final BaseActivity baseActivity = getBaseActivity();

        // Like the other show methods, this drops the request without notice while detached.
        if (baseActivity != null) {
            baseActivity.showError(messageResId);
        }
    }

    /**
     * Showing error {@code Toast} through {@link BaseActivity} with error message  text.
     *
     * @param message Message to be displayed.
     */
    protected void showError(final String message) {
        final BaseActivity baseActivity = getBaseActivity();

        if (baseActivity != null) {
            baseActivity.showError(message);
        }
    }

    /**
     * Showing error {@code Toast} through {@link BaseActivity} with error message  text.
     *
     * @param e Throwable of error to be displayed.
     */
    protected void showError(final Throwable e) {
        final BaseActivity baseActivity = getBaseActivity();

        if (baseActivity != null) {
            baseActivity.showError(e);
        }
    }

    /**
     * Showing {@code ProgressDialog} through {@link BaseActivity}
     * with text, identified by {@code textResId}.
     *
     * @param textResId Identifier of the string instance which will be shown.
     */
    protected void showProgressDialog(final int textResId) {
        final BaseActivity baseActivity = getBaseActivity();

        if (baseActivity != null) {
            baseActivity.showProgressDialog(textResId);
        }
    }

    /**
     * Showing {@code ProgressDialog} through {@link BaseActivity}
     * with the given {@code text}.
     *
     * @param text Content which will be shown.
     */
    protected void showProgressDialog(final String text) {
        final BaseActivity baseActivity = getBaseActivity();

        if (baseActivity != null) {
            baseActivity.showProgressDialog(text);
        }
    }

    /**
     * Create and show simple {@code Toast} with provided message.
     *
     * @param message The text to use in toast.
     */
    protected void showToast(final String message) {
        final BaseActivity baseActivity = getBaseActivity();

        if (baseActivity != null) {
            baseActivity.showToast(message);
        }
    }
}

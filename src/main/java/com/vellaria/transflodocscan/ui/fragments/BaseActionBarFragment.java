package com.vellaria.transflodocscan.ui.fragments;

import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;

import com.vellaria.transflodocscan.ui.activities.base.BaseActionBarActivity;
import com.vellaria.transflodocscan.ui.activities.base.BaseActivity;
import com.vellaria.transflodocscan.ui.widgets.actionbar.CustomActionBar;

/**
 * Base fragment implementation which interact with action bar of {@link BaseActionBarActivity}.
 *
 */
public class BaseActionBarFragment extends Fragment implements CustomActionBar.OnActionsCallbacks {

    /**
     * Sets the resource text and action bar title.
     *
     * @param textRes Resource to text to use.
     */
    protected void setTitle(int textRes) {
        // getActivity() is null while the fragment is detached, so every call here is silently
        // skipped then. A host that is not a BaseActivity fails this cast with a
        // ClassCastException.
        final BaseActionBarActivity activity = (BaseActivity) getActivity();

        if (activity != null) {
            activity.setTitle(textRes);
        }
    }

    /**
     * Sets the text and action bar title.
     *
     * @param title The title to set.
     */
    protected void setTitle(final String title) {
        final BaseActionBarActivity activity = (BaseActivity) getActivity();

        if (activity != null) {
            activity.setTitle(title);
        }
    }

    /**
     * Sets {@link CustomActionBar} button.
     *
     * @param text Text value which will be shown.
     */
    public void addInstructionalButton(final String text) {
        final BaseActionBarActivity activity = (BaseActivity) getActivity();

        if (activity != null) {
            activity.addInstructionalButton(text);
        }
    }

    /**
     * Sets {@link CustomActionBar} button.
     *
     * @param idRes Resource id which will be shown.
     */
    public void addLabeledButton(final int idRes) {
        final BaseActionBarActivity activity = (BaseActivity) getActivity();

        if (activity != null) {
            activity.addLabeledButton(idRes);
        }
    }

    /**
     * Initialization of actions views of the {@link CustomActionBar} interface, to ensure that
     * attached callback is active in the fragment.
     */
    public void initActionListener() {
        final BaseActionBarActivity activity = (BaseActivity) getActivity();

        if (activity != null) {
            // Without this registration, action bar clicks never reach this fragment's
            // onUpButtonClicked or onLabeledButtonClicked.
            activity.setOnActionsCallbacks(this);
        }
    }

    /**
     * Called implicitly when resolving up button. <b>Do not override this method if you
     * dont interact with action bar buttons</b>
     */
    @Override
    public void onUpButtonClicked() {
        final BaseActionBarActivity activity = (BaseActivity) getActivity();

        if (activity != null) {
            // By default, up handling goes back to the activity. Overrides should call super to
            // keep it.
            activity.onUpButtonClicked();
        }
    }

    /**
     * Called implicitly when resolving labeled button. <b>Do not override this method if you dont
     * interact with action bar buttons</b>
     */
    @Override
    public void onLabeledButtonClicked() {
        // Do nothing.
    }

    /**
     * Shadowed the same method to prevent any anonymous usage of the action bar menu through this fragment.
     * Menu options are not supported since used action bar is customized and menu items never are used.
     */
    @Deprecated
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // This is final and always returns false, so no subclass can consume a menu item here.
        return false;
    }

    /**
     * Shadowed the same method to prevent any anonymous usage of the action bar menu through this fragment.
     * Menu options are not supported since used action bar is customized and menu items never are used.
     */
    @Deprecated
    @Override
    public final void setHasOptionsMenu(boolean hasMenu) {
    }

    /**
     * Shadowed the same method to prevent any anonymous usage of the action bar menu through this fragment.
     * Menu options are not supported since used action bar is customized and menu items never are used.
     */
    @Deprecated
    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    }

}

/*
 * Routes a new intent that reaches an already running uploads list screen to the list fragment it
 * has placed. The intent's action string picks the fragment call: forcing a retake, replacing the
 * batch, or adding a new batch part.
 */
package com.vellaria.transflodocscan.ui.activities.uploads.base;

import android.content.Intent;

import com.vellaria.transflodocscan.data.model.helpers.BatchHelper;
import com.vellaria.transflodocscan.ui.activities.uploads.BaseUploadsActivity;
import com.vellaria.transflodocscan.ui.fragments.uploads.util.base.BaseDocsListFragment;

/**
 * An activity for Uploading a batch of documents.
 */
public abstract class BaseDocsListActivity extends BaseUploadsActivity {

    /**
     * Compared with the incoming intent's action in onNewIntent. Any other action, or none, falls
     * through to adding a batch part.
     */
    public static final String FORCE_RETAKE_ACTION = "action_force_camera";
    public static final String ADD_MORE_PAGES = "add_more_pages";

    @Override
    protected void onNewIntent(Intent data) {
        super.onNewIntent(data);
        String action = data.getAction();
        // The cast assumes subclasses place a BaseDocsListFragment. A null result skips all
        // handling.
        BaseDocsListFragment listFragment = (BaseDocsListFragment) getPlacedFragment();

        if (listFragment != null && !listFragment.isDetached()) {
            if (action != null && action.equals(FORCE_RETAKE_ACTION)) {
                listFragment.forceRetake();
            } else if (action != null && action.equals(ADD_MORE_PAGES)) {
                // The batch is read from "upload_model_extra", the same key that the problems
                // subclass reads in onNext.
                listFragment.setBatch((BatchHelper) data.getParcelableExtra(
                        "upload_model_extra"));
            } else {
                // A null action also lands here, so the intent's extras, which may be null, go to
                // the fragment as a new batch part.
                listFragment.onAddNewBatchPart(data.getExtras());
            }
        }
    }
}

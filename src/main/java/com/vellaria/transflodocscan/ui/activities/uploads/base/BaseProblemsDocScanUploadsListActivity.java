/*
 * Keeps the batch handed over by the list fragment and opens the upload confirmation screen for
 * it. The batch's recipient is looked up through Chest's user helper. The batch lives in
 * mBatchHelper. onNext overwrites it from its bundle, and it survives recreation by being saved
 * under KEY_BATCH_MODEL in onSaveInstanceState and read back in onCreate.
 */
package com.vellaria.transflodocscan.ui.activities.uploads.base;

import android.os.Bundle;

import com.vellaria.transflodocscan.R;
import com.vellaria.transflodocscan.data.Chest;
import com.vellaria.transflodocscan.data.model.helpers.BatchHelper;
import com.vellaria.transflodocscan.data.model.helpers.RecipientHelper;
import com.vellaria.transflodocscan.ui.activities.uploads.UploadConfirmationActivity;
import com.vellaria.transflodocscan.ui.fragments.uploads.documents.DocScanUploadsListFragment;

public abstract class BaseProblemsDocScanUploadsListActivity extends BaseDocsListActivity {

    protected static final String UPLOADS_FRAGMENT = DocScanUploadsListFragment.class.getName();
    protected static final String KEY_BATCH_MODEL = "batch_model_key";
    /**
     * Null until onNext runs or a saved state restores it.
     */
    protected BatchHelper mBatchHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_fragment_container);
        if (savedInstanceState != null) {
            mBatchHelper = savedInstanceState.getParcelable(KEY_BATCH_MODEL);
        }
    }

    @Override
    public void onNext(Bundle data) {

        mBatchHelper = data.getParcelable("upload_model_extra");
        // The bundle must carry "upload_model_extra". Without it mBatchHelper is null and the
        // getRecipientId call throws.
        LauchUploadConfirmationView(Chest.getUserHelper(BaseProblemsDocScanUploadsListActivity.this).getRecipient(mBatchHelper.getRecipientId()));
    }

    private void LauchUploadConfirmationView(RecipientHelper recipient) {
        // Any progress dialog is dismissed before the confirmation screen starts, so it does not
        // stay over the next screen.
        hideProgressDialog();
        startActivity(UploadConfirmationActivity.GetIntentToLaunchUploadConfirmationView(BaseProblemsDocScanUploadsListActivity.this,
                recipient, mBatchHelper));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putParcelable(KEY_BATCH_MODEL, mBatchHelper);
    }
}

/*
 * Hosts the document uploads list fragment. onNext forwards its bundle to
 * DocScanUploadFieldsActivity, which is started for a result. Up and back both ask
 * onBackNavigation first. When it allows, the activity finishes with RESULT_CANCELED, so the
 * launching activity receives a cancelled result. New intents reaching this running screen are
 * routed by the inherited onNewIntent.
 */
package com.vellaria.transflodocscan.ui.activities.uploads.documents;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.vellaria.transflodocscan.R;
import com.vellaria.transflodocscan.data.model.helpers.BatchHelper;
import com.vellaria.transflodocscan.ui.activities.uploads.UploadsFragment;
import com.vellaria.transflodocscan.ui.activities.uploads.base.BaseDocsListActivity;
import com.vellaria.transflodocscan.ui.fragments.uploads.documents.DocScanUploadsListFragment;
import com.vellaria.transflodocscan.util.Log;

/**
 * An activity for Uploading a batch of documents.
 */
public class DocScanUploadsListActivity extends BaseDocsListActivity {

    @SuppressWarnings("unused")
    private static final String TAG = Log.getNormalizedTag(DocScanUploadsListActivity.class);

    private static final String UPLOADS_FRAGMENT = DocScanUploadsListFragment.class.getName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is placed on first creation only; on recreation the restored one is kept.
        setContentView(R.layout.layout_fragment_container);
        if (savedInstanceState == null) {
            //noinspection ConstantConditions
            placeProperFragment(UPLOADS_FRAGMENT, getIntent().getExtras());
        }
    }

    @Override
    public void onUpButtonClicked() {
        if (onBackNavigation()) {
            navigate();
        }
    }

    @Override
    public void onBackPressed() {
        if (onBackNavigation()) {
            navigate();
        }
    }

    @Override
    public void onNext(Bundle data) {
        // Every entry of the bundle is copied into the fields screen's intent extras.
        Intent fields = new Intent(this, DocScanUploadFieldsActivity.class);
        fields.putExtras(data);
        // REQUEST_CODE is inherited, so results from the fields screen come back under the base
        // class's code.
        startActivityForResult(fields, REQUEST_CODE);
    }

    /**
     * Set the activity result and finish.
     */
    private void navigate() {
        // The result is set before finish so that it is the one delivered to the launching
        // activity.
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    @Override
    protected BatchHelper getBatchFromFragment(UploadsFragment uploadsView) {
        // The same "Document" key as DocScanUploadFieldsActivity, so list and fields screens read
        // the batch the same way.
        return uploadsView.getBatch("Document");
    }
}

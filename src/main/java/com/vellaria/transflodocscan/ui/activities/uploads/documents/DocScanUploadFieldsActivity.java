/*
 * Hosts the document upload fields fragment. Its onNext does nothing, so no further screen is
 * started from here. Up and back both finish the activity only when onBackNavigation returns true.
 * The batch is read from the uploads fragment under the "Document" type key.
 */
package com.vellaria.transflodocscan.ui.activities.uploads.documents;

import android.os.Bundle;

import com.vellaria.transflodocscan.R;
import com.vellaria.transflodocscan.data.model.helpers.BatchHelper;
import com.vellaria.transflodocscan.ui.activities.uploads.BaseUploadsActivity;
import com.vellaria.transflodocscan.ui.activities.uploads.UploadsFragment;
import com.vellaria.transflodocscan.ui.fragments.uploads.documents.DocScanUploadFieldsFragment;

/**
 * An activity showing the upload fields of a document batch.
 */
public class DocScanUploadFieldsActivity extends BaseUploadsActivity {

    private static final String UPLOAD_FIELDS_FRAGMENT = DocScanUploadFieldsFragment.class.getName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_fragment_container);
        // Skipped on recreation so a second fragment is not added over the one the framework
        // restores.
        if (savedInstanceState == null) {
            placeProperFragment(UPLOAD_FIELDS_FRAGMENT, getIntent().getExtras());
        }
    }

    @Override
    public void onNext(Bundle data) {
        // no-op
    }

    @Override
    public void onUpButtonClicked() {
        // A false result from onBackNavigation keeps this screen open.
        if (onBackNavigation()) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        if (onBackNavigation()) {
            finish();
        }
    }

    @Override
    protected BatchHelper getBatchFromFragment(UploadsFragment uploadsView) {
        // The same "Document" key as the document list screen, so both screens read the batch the
        // same way.
        return uploadsView.getBatch("Document");
    }
}

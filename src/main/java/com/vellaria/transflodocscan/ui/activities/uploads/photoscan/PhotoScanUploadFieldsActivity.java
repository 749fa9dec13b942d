/*
 * Hosts the photo scan upload fields fragment, which is placed only when there is no saved state.
 * onNext moves on to the photo list screen. Before doing so it puts the batch read from the
 * uploads fragment under the "PhotoScan" key into the outgoing bundle, and the next screen is
 * started for a result.
 */
package com.vellaria.transflodocscan.ui.activities.uploads.photoscan;

import android.content.Intent;
import android.os.Bundle;

import com.vellaria.transflodocscan.R;
import com.vellaria.transflodocscan.data.model.helpers.BatchHelper;
import com.vellaria.transflodocscan.ui.activities.uploads.BaseUploadsActivity;
import com.vellaria.transflodocscan.ui.activities.uploads.UploadsFragment;
import com.vellaria.transflodocscan.ui.fragments.uploads.photoscan.PhotoScanUploadFieldsFragment;

/**
 * An activity showing the upload fields of a photo scan batch.
 */
public class PhotoScanUploadFieldsActivity extends BaseUploadsActivity {

    private static final String FIELDS_FRAGMENT = PhotoScanUploadFieldsFragment.class.getName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_fragment_container);
        if (savedInstanceState == null) {
            placeProperFragment(FIELDS_FRAGMENT, getIntent().getExtras());
        }
    }

    @Override
    protected BatchHelper getBatchFromFragment(UploadsFragment uploadsView) {
        return uploadsView.getBatch("PhotoScan");
    }

    @Override
    public void onNext(Bundle data) {
        // Added before the bundle is copied into the intent, so the photo list screen receives the
        // batch as the fields fragment holds it now. Any batch already in the bundle under
        // "upload_model_extra" is replaced.
        data.putParcelable("upload_model_extra", getBatchFromFragment(getUploadsFragment()));
        Intent intent = new Intent(this, PhotoScanPhotoUploadsListActivity.class);
        intent.putExtras(data);
        startActivityForResult(intent, REQUEST_CODE);
    }
}

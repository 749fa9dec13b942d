/*
 * Places the uploads list fragment on first creation, with the intent's extras plus
 * "uploads_for_extra" set to "photo_scan", and takes the batch to upload from that fragment under
 * "PhotoScan".
 */
package com.vellaria.transflodocscan.ui.activities.uploads.photoscan;

import android.os.Bundle;

import com.vellaria.transflodocscan.data.model.helpers.BatchHelper;
import com.vellaria.transflodocscan.ui.activities.uploads.UploadsFragment;
import com.vellaria.transflodocscan.ui.activities.uploads.base.BaseProblemsDocScanUploadsListActivity;

/**
 * Document list step of the photo scan flow; onNext goes on to the upload confirmation.
 */
public class PhotoScanDocScanUploadsListActivity extends BaseProblemsDocScanUploadsListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on first creation; after recreation the fragment manager restores the fragment.
        if (savedInstanceState == null) {
            Bundle fragmentArgs = getIntent().getExtras();

            // An intent without extras returns null here, so an empty bundle carries the flag
            // instead.
            if (fragmentArgs == null) {
                fragmentArgs = new Bundle();
            }

            fragmentArgs.putString("uploads_for_extra", "photo_scan");
            placeProperFragment(UPLOADS_FRAGMENT, fragmentArgs);
        }
    }

    @Override
    protected BatchHelper getBatchFromFragment(UploadsFragment uploadsView) {
        return uploadsView.getBatch("PhotoScan");
    }
}

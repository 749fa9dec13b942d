/*
 * Runs the photo list step of the photo scan flow. It places the photo uploads list fragment with
 * "photo_scan" under "uploads_for_extra" in its arguments. It passes onNext data on to
 * PhotoScanDocScanUploadsListActivity for a result. It relays a doctype chosen in
 * ChooseDoctypeDialogFragment to the placed fragment. New intents to this screen are routed by the
 * inherited onNewIntent.
 */
package com.vellaria.transflodocscan.ui.activities.uploads.photoscan;

import android.content.Intent;
import android.os.Bundle;

import com.vellaria.transflodocscan.R;
import com.vellaria.transflodocscan.data.model.configs.DocTypeModel;
import com.vellaria.transflodocscan.data.model.helpers.BatchHelper;
import com.vellaria.transflodocscan.ui.activities.uploads.UploadsFragment;
import com.vellaria.transflodocscan.ui.activities.uploads.base.BaseDocsListActivity;
import com.vellaria.transflodocscan.ui.fragments.uploads.photoscan.PhotoScanPhotoUploadsListFragment;
import com.vellaria.transflodocscan.ui.fragments.uploads.util.ChooseDoctypeDialogFragment;

public class PhotoScanPhotoUploadsListActivity extends BaseDocsListActivity implements ChooseDoctypeDialogFragment.OnDoctypeChosenListener {

    private static final String UPLOADS_FRAGMENT_NAME = PhotoScanPhotoUploadsListFragment.class.getName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_fragment_container);
        if (savedInstanceState == null) {
            Bundle fragmentArgs = getIntent().getExtras();

            // An intent without extras gives null, so an empty bundle is made to hold the flow
            // marker.
            if (fragmentArgs == null) {
                fragmentArgs = new Bundle();
            }

            // Written after the caller's extras are taken, so this value replaces any
            // "uploads_for_extra" the caller sent.
            fragmentArgs.putString("uploads_for_extra", "photo_scan");
            placeProperFragment(UPLOADS_FRAGMENT_NAME, fragmentArgs);
        }
    }

    @Override
    protected BatchHelper getBatchFromFragment(UploadsFragment uploadsView) {
        return uploadsView.getBatch("PhotoScan");
    }

    @Override
    public void onNext(Bundle data) {
        Intent intent = new Intent(this, PhotoScanDocScanUploadsListActivity.class);
        intent.putExtras(data);
        // The bundle passes through whole, including any "upload_model_extra" set by the fields
        // screen.
        startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    public void onDoctypeChosen(DocTypeModel doctype) {
        PhotoScanPhotoUploadsListFragment frag= (PhotoScanPhotoUploadsListFragment) getPlacedFragment();
        // A doctype that arrives while no fragment is placed, or while it is detached, is dropped.
        if (frag != null && !frag.isDetached()) {
            frag.onDoctypeChosen(doctype);
        }
    }
}

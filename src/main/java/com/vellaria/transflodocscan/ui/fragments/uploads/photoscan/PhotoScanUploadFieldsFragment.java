/*
 * Loads the photo-scan upload helper into the base problem-fields fragment: from the activity's
 * launch intent on first creation, and from the saved state after recreation.
 */
package com.vellaria.transflodocscan.ui.fragments.uploads.photoscan;

import android.os.Bundle;

import com.vellaria.transflodocscan.data.model.helpers.UploadHelper;
import com.vellaria.transflodocscan.ui.fragments.uploads.util.base.BaseProblemUploadFieldsFragment;

public class PhotoScanUploadFieldsFragment extends BaseProblemUploadFieldsFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            mProblemUploads = (UploadHelper) getActivity().getIntent().getParcelableExtra("helper_photo_scan");
            if (mProblemUploads != null) {
                // The title is the description, or the upload name when the description is empty;
                // getmUploadDescription must not return null, or isEmpty throws.
                getActivity().setTitle(mProblemUploads.getmUploadDescription().isEmpty() ? mProblemUploads.getmUploadName() : mProblemUploads.getmUploadDescription());
            }
        } else {
            // After recreation the helper is read from the saved state under the same key as the
            // intent extra, and the title is left unchanged.
            mProblemUploads = (UploadHelper) savedInstanceState.getParcelable("helper_photo_scan");
        }
    }

    @Override
    protected void addFakeData() {
    }
}

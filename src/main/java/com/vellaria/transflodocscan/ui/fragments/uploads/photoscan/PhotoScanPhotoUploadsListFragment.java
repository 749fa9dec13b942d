/*
 * Supplies the photo-scan prompt text shown when the base photo uploads list is empty, and makes
 * the document check do nothing.
 */
package com.vellaria.transflodocscan.ui.fragments.uploads.photoscan;

import com.vellaria.transflodocscan.R;
import com.vellaria.transflodocscan.ui.fragments.uploads.util.base.BasePhotoUploadsListFragment;

public class PhotoScanPhotoUploadsListFragment extends BasePhotoUploadsListFragment {

    @Override
    protected int getEmptyResId() {
        return R.string.label_choose_photo_source_photo_scan;
    }

    @Override
    protected void checkDocuments() {
    }

}

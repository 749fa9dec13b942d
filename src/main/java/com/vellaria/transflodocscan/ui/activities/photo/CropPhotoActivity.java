package com.vellaria.transflodocscan.ui.activities.photo;

import android.os.Bundle;

import com.vellaria.transflodocscan.R;
import com.vellaria.transflodocscan.ui.activities.base.BaseActivity;
import com.vellaria.transflodocscan.ui.fragments.uploads.util.photo.CropPhotoFragment;

/**
 * Hosts {@link CropPhotoFragment}, which gets the intent's extras as its arguments.
 */
public class CropPhotoActivity extends BaseActivity {

    private static final String FRAGMENT_TAG_CROP = CropPhotoFragment.class.getName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_fragment_container);

        // After recreation the fragment manager restores the fragment.
        if (null == savedInstanceState)
            placeProperFragment(FRAGMENT_TAG_CROP, getIntent().getExtras());
    }
}

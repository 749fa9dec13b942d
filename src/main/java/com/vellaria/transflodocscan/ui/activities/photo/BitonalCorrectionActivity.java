/*
 * Hosts a BitonalCorrectionFragment in a plain fragment container, handing it the launch extras
 * through the inherited placeProperFragment. It also relays doctype choices from
 * ChooseDoctypeDialogFragment to that fragment, which it finds by its class-name tag.
 */
package com.vellaria.transflodocscan.ui.activities.photo;

import android.os.Bundle;

import com.vellaria.transflodocscan.R;
import com.vellaria.transflodocscan.data.model.configs.DocTypeModel;
import com.vellaria.transflodocscan.ui.activities.base.BaseActivity;
import com.vellaria.transflodocscan.ui.fragments.uploads.util.ChooseDoctypeDialogFragment;
import com.vellaria.transflodocscan.ui.fragments.uploads.util.photo.BitonalCorrectionFragment;

public class BitonalCorrectionActivity extends BaseActivity
        implements ChooseDoctypeDialogFragment.OnDoctypeChosenListener {

    private static final String FRAGMENT_TAG_CORRECTION = BitonalCorrectionFragment.class.getName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_fragment_container);

        // Only on first creation; after recreation the fragment manager restores the fragment, and
        // adding it again would create a duplicate.
        if (null == savedInstanceState)
            placeProperFragment(FRAGMENT_TAG_CORRECTION, getIntent().getExtras());
    }

    @Override
    public void onDoctypeChosen(DocTypeModel doctype) {
        BitonalCorrectionFragment fragment = (BitonalCorrectionFragment) getSupportFragmentManager()
            .findFragmentByTag(FRAGMENT_TAG_CORRECTION);
        // If the fragment is missing or detached, the choice is dropped.
        if (null != fragment && !fragment.isDetached())
            fragment.onDoctypeChosen(doctype);
    }
}

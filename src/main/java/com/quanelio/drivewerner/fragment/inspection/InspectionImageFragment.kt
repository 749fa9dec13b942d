/*
 * Shows one inspection medium full-screen by loading its URL into an image view under a toolbar.
 * The medium is set through newInstance and kept across recreation by saving it as a Parcelable
 * and restoring it in onCreate.
 */
package com.quanelio.drivewerner.fragment.inspection

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.squareup.picasso.Picasso
import com.quanelio.drivewerner.R
import com.quanelio.drivewerner.fragment.BaseFragment
import com.quanelio.drivewerner.helper.ViewUtils
import com.quanelio.drivewerner.helper.WLog
import com.quanelio.drivewerner.model.inspection.Media

class InspectionImageFragment : BaseFragment() {

// region Member Variables

    lateinit var medium: Media

// endregion

// region Functions

    companion object {
        init {
            WLog.makeLogTag(InspectionImageFragment::class.java)
        }

        fun newInstance(medium: Media): InspectionImageFragment {
            val fragment = InspectionImageFragment()
            fragment.medium = medium
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: android.os.Bundle?) {
        super.onCreate(savedInstanceState)

        // restore the medium after the fragment is recreated
        if (savedInstanceState != null) {
            // This runs in onCreate, before onCreateView reads medium, so the restored value is in
            // place for the image load.
            medium = savedInstanceState.get("medium") as Media
        }

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: android.os.Bundle?): android.view.View? {

        val view = inflater.inflate(R.layout.fragment_image, container, false)

        ViewUtils.setupToolbar(mActivity, view, getString(R.string.fragment_title_inspection_images), R.drawable.ic_cross_ffffff)

        val picasso = Picasso.get()

        // Picasso fetches the image asynchronously and fills iv_photo when it arrives, so the view
        // is returned before the image shows.
        val build = picasso.load(medium.url)

        build.into(view.findViewById<View>(R.id.iv_photo) as ImageView)

        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onSaveInstanceState(outState: android.os.Bundle) {
        super.onSaveInstanceState(outState)

        // Saved under the same key that onCreate reads back.
        outState.putParcelable("medium", medium)
    }

// endregion
}

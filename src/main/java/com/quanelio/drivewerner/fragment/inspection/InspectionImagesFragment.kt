/*
 * Shows inspection media as a swipeable pager with one child page per item, opening at a given
 * index. newInstance fills the list and start index directly on the instance rather than in
 * arguments. onCreate replaces both from saved state when there is any, before onCreateView builds
 * the adapter over that same list and moves the pager to cIndex. onSaveInstanceState writes both
 * back, so they survive recreation only through that bundle.
 */
package com.quanelio.drivewerner.fragment.inspection

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.quanelio.drivewerner.R
import com.quanelio.drivewerner.fragment.BaseFragment
import com.quanelio.drivewerner.helper.ViewUtils
import com.quanelio.drivewerner.helper.WLog
import com.quanelio.drivewerner.model.inspection.Media

@Suppress("kotlin:S1192")
class InspectionImagesFragment : BaseFragment() {

    private val KEY_MEDIA = "media"
    private val KEY_CINDEX = "current_index"

    internal var media: ArrayList<Media> = arrayListOf<Media>()
    internal var cIndex: Int = 0

    private lateinit var mPager: ViewPager
    lateinit var mAdapter: PagerAdapter

    companion object {
        @Suppress("kotlin:S1118")
        private val LOG_TAG = WLog.makeLogTag(InspectionImagesFragment::class.java)

        fun newInstance(media: List<Media>, cIndex: Int): InspectionImagesFragment {
            val iif = InspectionImagesFragment()
            iif.cIndex = cIndex

            for (aMedia in media) {
                // Each item goes through the Media(Media) constructor instead of being added as
                // the caller's object.
                iif.media.add(Media(aMedia))
            }

            return iif
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) {
            // A missing list falls back to empty, which gives the pager zero pages.
            this.media = savedInstanceState.getParcelableArrayList(KEY_MEDIA) ?: arrayListOf()
            // getInt yields 0 when the key is absent, so a restored fragment with no saved index
            // opens on the first page.
            this.cIndex = savedInstanceState.getInt(KEY_CINDEX)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {

        val v = inflater.inflate(R.layout.fragment_inspection_images, container, false)

        ViewUtils.setupToolbar(mActivity, v, getString(R.string.fragment_title_inspection_images),
            R.drawable.ic_cross_ffffff)

        mPager = v.findViewById(R.id.fragmentInspectionImagesViewPager)
        // The child fragment manager makes the page fragments belong to this fragment rather than
        // to the activity.
        mAdapter = InspectionImagesAdapter(childFragmentManager)
        mPager.adapter = mAdapter

        // Set only after the adapter is attached, because the pager resolves the position against
        // the adapter's count.
        mPager.currentItem = cIndex

        return v
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Pages are built on demand from the outer media list, so the list must not change size while
     * the pager shows it.
     */
    private inner class InspectionImagesAdapter(fm: FragmentManager) :
        FragmentStatePagerAdapter(fm) {

        override fun getCount(): Int {
            return media.size
        }

        override fun getItem(position: Int): Fragment {
            // A new page fragment is created for the item at this position each time the adapter
            // asks for one.
            return InspectionImageFragment.newInstance(media[position])
        }

    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // putParcelableArrayList needs Media to be Parcelable, which is how onCreate can read the
        // list back.
        outState.putParcelableArrayList(KEY_MEDIA, media)
        outState.putInt(KEY_CINDEX, cIndex)
    }
}

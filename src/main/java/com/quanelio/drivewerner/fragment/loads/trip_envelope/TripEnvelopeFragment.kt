/*
 * Runs a multi-page trip envelope wizard: the Next and Back buttons and swipes move a DWViewPager,
 * and each move forward is gated by validation of the current page. On the last page, Next submits
 * the envelope, fetches the resulting form image, writes it to the cache and pushes
 * TripEnvelopeImageFragment. The envelope lives in a companion field shared by every instance, and
 * it must be set before the fragment resumes. currentPosition and the envelope are saved to the
 * Bundle and restored in onCreate, before onViewCreated applies the position to the pager.
 */
package com.quanelio.drivewerner.fragment.loads.trip_envelope

import android.content.DialogInterface
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView

import androidx.viewpager.widget.ViewPager

import com.android.volley.VolleyError
import com.quanelio.drivewerner.DriveWernerApplication
import com.quanelio.drivewerner.R
import com.quanelio.drivewerner.adapter.TripEnvelopeFragmentPagerAdapter
import com.quanelio.drivewerner.fragment.ScanFragment
import com.quanelio.drivewerner.helper.AlertDialogUtils
import com.quanelio.drivewerner.helper.DrawableHelper
import com.quanelio.drivewerner.helper.FileUtils
import com.quanelio.drivewerner.helper.FragmentUtils
import com.quanelio.drivewerner.helper.ViewUtils
import com.quanelio.drivewerner.model.loads.TripEnvelope
import com.quanelio.drivewerner.network.APIRequest
import com.quanelio.drivewerner.network.api.trip.TripGetTripEnvelopeForm
import com.quanelio.drivewerner.network.api.trip.TripSendTripEnvelopeRequest
import com.quanelio.drivewerner.view.DWViewPager
import com.quanelio.drivewerner.view.ViewPagerPagingEnabled

import org.json.JSONException

class TripEnvelopeFragment : ScanFragment() {
    /**
     * Index of the visible pager page, which also selects the validation in getErrors;
     * onPageSelected keeps it current.
     */
    var currentPosition = 0

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)

        savedInstanceState?.let {

            // getInt yields 0 when the key is absent, so a missing value falls back to the first
            // page.
            currentPosition = it.getInt(POSITION)

            // Restores the envelope only when one was saved; otherwise the companion field keeps
            // whatever value it already had, or stays uninitialised so that onResume shows the
            // alert.
            it.getParcelable<TripEnvelope>(KEY_TRIP_ENVELOPE)?.let { envelope ->
                tripEnvelope = envelope
            }
        }
    }

    /**
     * Only page 0 (trip information) and page 2 (expenses) are validated; page 1 and any other
     * index return an empty list and never block. For example, with currentPosition 1, Next always
     * advances.
     */
    private fun getErrors(): List<String> {

        val errors = when (currentPosition) {

            0 -> TripEnvelopeTripInformationFragment.getErrors(tripEnvelope)

            2 -> TripEnvelopeExpensesFragment.getErrors(tripEnvelope)

            else -> ArrayList()
        }

        return errors
    }

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View?
    {
        return inflater.inflate(R.layout.fragment_trip_envelope, container, false)
    }

    override fun onSaveInstanceState(outState: Bundle)
    {
        outState.putInt(POSITION, currentPosition)
        // Reading an uninitialised lateinit throws UninitializedPropertyAccessException, so the
        // envelope is saved only when it is set.
        if (isTripEnvelopeInitialized()) {
            outState.putParcelable(KEY_TRIP_ENVELOPE, tripEnvelope)
        }
        super.onSaveInstanceState(outState)
    }

    override fun onResume()
    {
        super.onResume()

        // Without an envelope the pages have no data to work on, so the user is alerted and, on
        // confirming, taken back to the loads screens.
        if (!isTripEnvelopeInitialized()) {

            AlertDialogUtils.showAlertMessage(getString(R.string.generic_error_title),
                getString(R.string.trip_envelope_null), mActivity, DialogInterface.OnClickListener { _, _ ->

                popToLoads()
            })
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?)
    {
        super.onViewCreated(view, savedInstanceState)

        setupToolbar(view,"Generate Trip Envelope", R.drawable.ic_cross_ffffff)

        requireView().findViewById<Button>(R.id.bn_next).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View)
            {
                // Validates the current page first; all error messages are shown in one alert, one
                // per line.
                val errors = getErrors()
                if (errors.isNotEmpty()) {

                    AlertDialogUtils.showAlertMessage(
                        "Correct the following errors", TextUtils.join("\n", errors), mActivity)

                } else {

                    val viewPager = requireView().findViewById<DWViewPager>(R.id.viewPager)
                    // With an adapter: below the last index, advance by one page; on the last
                    // page, submit. Example: count 3 and currentItem 1 moves to 2, while
                    // currentItem 2 calls fetchImageForEnvelope.
                    viewPager.adapter?.let {

                        if (requireView().findViewById<DWViewPager>(R.id.viewPager).currentItem < it.count - 1) {

                            requireView().findViewById<DWViewPager>(R.id.viewPager).apply {

                                setCurrentItem (requireView().findViewById<DWViewPager>(R.id.viewPager).currentItem + 1)
                            }

                        } else {

                            fetchImageForEnvelope()
                        }
                    }

                    // When the pager has no adapter, Next submits directly; setupViewPager
                    // normally assigns one.
                    if (viewPager.adapter == null) {

                        fetchImageForEnvelope()
                    }
                }
            }
        })

        requireView().findViewById<Button>(R.id.bn_back).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {

                // Back does no validation and stops at page 0.
                if (requireView().findViewById<DWViewPager>(R.id.viewPager).currentItem > 0) {

                    requireView().findViewById<DWViewPager>(R.id.viewPager).apply {

                        setCurrentItem(requireView().findViewById<DWViewPager>(R.id.viewPager).currentItem - 1)
                    }
                }
            }
        })

        setupViewPager()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun popToLoads()
    {
        // Returns to the "SingleLoad" back-stack entry if that fragment exists, else to "Loads";
        // flag 0 keeps the named entry and pops only the entries above it.
        val tag = if (mActivity.supportFragmentManager.findFragmentByTag("SingleLoad") != null) {

            "SingleLoad"

        } else {

            "Loads"
        }

        mActivity.supportFragmentManager.popBackStack(tag, 0)
    }

    private fun fetchImageForEnvelope()
    {
        try {

            // Two chained requests: sending the envelope yields a String, which is passed to
            // TripGetTripEnvelopeForm, whose ByteArray reply is the image. The progress dialog is
            // dismissed on each error path and on final success.
            val request = TripSendTripEnvelopeRequest(mApplication, tripEnvelope,
                object : APIRequest.APIResponseListener<String> {
                    override fun onError(application: DriveWernerApplication, error: VolleyError) {
                        // Network callbacks may arrive after the fragment is detached; using
                        // mActivity or getString then would fail, so they return early.
                        if (!isAdded)
                            return

                        dismissProgressDialog()
                        showErrorMessage(error.message)
                    }

                    override fun onSuccess(application: DriveWernerApplication, data: String) {
                        if (!isAdded)
                            return

                        try {

                            // Building the second request may throw JSONException, which is caught
                            // below and reported like a network error.
                            val req = TripGetTripEnvelopeForm(mApplication, data,
                                object : APIRequest.APIResponseListener<ByteArray> {
                                    override fun onError(application: DriveWernerApplication,
                                                         error: VolleyError) {
                                        if (!isAdded)
                                            return

                                        dismissProgressDialog()
                                        showErrorMessage(error.message)
                                    }

                                    override fun onSuccess(application: DriveWernerApplication,
                                                           data: ByteArray) {
                                        if (!isAdded)
                                            return

                                        dismissProgressDialog()
                                        goToTripEnvelopeImageFragment(data)
                                    }
                                })

                            req.send()

                        } catch (e: JSONException) {
                            if (!isAdded)
                                return

                            dismissProgressDialog()
                            showErrorMessage(e.message)
                        }
                    }
                })

            // The dialog is shown only after the first request has been built, just before it is
            // sent.
            showProgressDialog()
            request.send()

        } catch (e: JSONException) {

            dismissProgressDialog()
            showErrorMessage(e.message)
            return
        }
    }

    private fun setupViewPager()
    {
        requireView().findViewById<DWViewPager>(R.id.viewPager).adapter = TripEnvelopeFragmentPagerAdapter(childFragmentManager)
        requireView().findViewById<DWViewPager>(R.id.viewPager).currentItem = currentPosition

        // Swiping is allowed only while the current page's getErrors() is empty, the same rule the
        // Next button applies.
        requireView().findViewById<DWViewPager>(R.id.viewPager).setViewPagerPagingEnabled(object : ViewPagerPagingEnabled {
            override fun viewPagerPagingEnabled(): Boolean {

                return getErrors().isEmpty()
            }
        })

        // The page is set before the listener is added, so onPageSelected does not fire for the
        // restored position; the footer is therefore initialised here.
        updatePageFooter(requireView().findViewById<DWViewPager>(R.id.viewPager).currentItem)
        requireView().findViewById<DWViewPager>(R.id.viewPager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {}

            override fun onPageScrolled(position: Int,
                                        positionOffset: Float,
                                        positionOffsetPixels: Int) {
                // Hides the soft keyboard on any scroll movement, so it does not stay over the
                // next page.
                ViewUtils.hideSoftKeyboard(mActivity);
            }

            override fun onPageSelected(position: Int) {
                // Keeps currentPosition in step with swipes as well as button presses, so
                // validation and saved state follow the visible page.
                currentPosition = position
                updatePageFooter(position)
            }
        })
    }

    private fun updatePageFooter(position: Int)
    {
        val itemCount = requireView().findViewById<DWViewPager>(R.id.viewPager).adapter?.count

        // INVISIBLE rather than GONE keeps the Back button's space, so the footer layout does not
        // shift on page 0.
        if (position > 0) {

            requireView().findViewById<Button>(R.id.bn_back).visibility = View.VISIBLE

        } else {

            requireView().findViewById<Button>(R.id.bn_back).visibility = View.INVISIBLE
        }

        requireView().findViewById<Button>(R.id.bn_back).setCompoundDrawablesWithIntrinsicBounds(
            DrawableHelper.tintDrawable(context, R.drawable.ic_arrow_left, R.color.blue_a500),null, null, null)

        // The payroll warning appears only on page index 1; GONE removes its space on the other
        // pages.
        if (position == 1) {

            requireView().findViewById<TextView>(R.id.tvPayrollWarning).visibility = View.VISIBLE

        } else {

            requireView().findViewById<TextView>(R.id.tvPayrollWarning).visibility = View.GONE
        }

        // itemCount is null when no adapter is set, and then the Next label and the progress bar
        // are left unchanged.
        itemCount?.apply {

            if (position == itemCount - 1) {

                requireView().findViewById<Button>(R.id.bn_next).text = "Create"

            } else {

                requireView().findViewById<Button>(R.id.bn_next).text = "Next"
            }

            requireView().findViewById<Button>(R.id.bn_next).setCompoundDrawablesWithIntrinsicBounds(
                null, null, DrawableHelper.tintDrawable(context, R.drawable.ic_arrow_right, R.color.blue_a500), null)

            // Progress is 1-based against the page count: with 3 pages, page 0 shows 1 of 3 and
            // page 2 shows 3 of 3.
            requireView().findViewById<ProgressBar>(R.id.progress_bar).progress = position + 1
            requireView().findViewById<ProgressBar>(R.id.progress_bar).max = itemCount
        }
    }

    private fun goToTripEnvelopeImageFragment(bytes: ByteArray)
    {
        // The image goes to a fixed cache file name, so each submission overwrites the previous
        // one; the next fragment receives tripId and selectedLoad, not the bytes.
        FileUtils.writeImageToCacheDir(bytes, "/tripenvelope_tmp.tif", mActivity)

        val fragment = TripEnvelopeImageFragment()

        fragment.tripId = tripId
        fragment.selectedLoad = selectedLoad

        FragmentUtils.getInstance().pushFragment(mActivity.supportFragmentManager, R.id.content_container, this, fragment)
    }

    private fun showErrorMessage(message: String?) {
        AlertDialogUtils.showAlertMessage(getString(R.string.generic_error_title), message, mActivity)
    }

    companion object {

        /**
         * Lets callers test the shared lateinit before reading it, since reading it uninitialised
         * throws.
         */
        fun isTripEnvelopeInitialized(): Boolean {
            return ::tripEnvelope.isInitialized
        }

        /**
         * One envelope for all instances; it survives fragment recreation within the process, and
         * onSaveInstanceState also stores it in the Bundle for restoration.
         */
        lateinit var tripEnvelope: TripEnvelope

        /**
         * Bundle keys used by onSaveInstanceState and onCreate.
         */
        private var POSITION = "POSITION"
        private var KEY_TRIP_ENVELOPE = "TRIP_ENVELOPE"
    }
}

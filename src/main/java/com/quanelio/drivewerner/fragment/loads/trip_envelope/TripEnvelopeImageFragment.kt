/*
 * Shows the trip envelope image decoded from a cached TIFF, lets the driver rescan it, and on a
 * successful scan saves the confirmation, returns to the loads screen and opens a confirmation
 * page. The envelope being edited is held statically in TripEnvelopeFragment, and both
 * onViewCreated and onResume check that it is initialized. onViewCreated then silently skips
 * setup, while onResume shows an error and pops back. Each tap on the scan button first compares
 * that envelope with the selected load and the user profile, sending one analytics event per
 * difference. It then registers the same tripenvelope_tmp.tif cache file that showTripEnvelope
 * reads and starts the scan.
 */
package com.quanelio.drivewerner.fragment.loads.trip_envelope

import android.graphics.Bitmap
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import com.ortiz.touchview.TouchImageView
import com.vellaria.transflodocscan.api.entity.PTCScanResult
import com.quanelio.drivewerner.R
import com.quanelio.drivewerner.fragment.ScanFragment
import com.quanelio.drivewerner.helper.AlertDialogUtils
import com.quanelio.drivewerner.helper.DateUtils
import com.quanelio.drivewerner.helper.FileUtils
import com.quanelio.drivewerner.helper.analytics.AnalyticsUtils
import com.quanelio.drivewerner.model.analytics.Event
import com.quanelio.drivewerner.model.loads.TripEnvelope
import com.quanelio.drivewerner.model.loads.TripEnvelopeExpenseCategory
import com.quanelio.drivewerner.model.loads.TripSegment

import org.beyka.tiffbitmapfactory.TiffBitmapFactory

/**
 * Works through members inherited from ScanFragment (mActivity, selectedLoad, mUserProfile,
 * docUrlMap, initiateScan) and overrides handleScanSuccess to react to a finished scan.
 */
class TripEnvelopeImageFragment : ScanFragment() {
    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?): View {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_trip_envelope_image, container, false)
        setupToolbar(view, getString(R.string.fragment_title_trip_envelope))

        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()

        // Present an error if the trip envelope wasn't properly initialized
        if(!TripEnvelopeFragment.isTripEnvelopeInitialized()) {
            // The dialog's callback runs popToLoads, so an uninitialized envelope sends the user
            // back to the SingleLoad or Loads entry instead of leaving an empty screen.
            AlertDialogUtils.showAlertMessage(getString(R.string.generic_error_title),
                    getString(R.string.trip_envelope_null), mActivity) { dialog, which -> popToLoads() }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // If the trip envelope wasn't initialized, show no trip envelope
        if(!TripEnvelopeFragment.isTripEnvelopeInitialized()) return

        // Show the current trip envelope image
        showTripEnvelope()

        // Initiate the document scan upon button click
        view.findViewById<Button>(R.id.bScan).setOnClickListener {
            // Analytics run on every tap, before the scan starts, so events are sent even if the
            // scan later fails or is cancelled.
            trackTripEnvelopeData()

            // Register the document that is to be scanned
            docUrlMap.clear()
            // Clearing first leaves exactly one entry, keyed by the cache path that
            // showTripEnvelope also reads and labelled "Document".
            docUrlMap[mActivity.cacheDir.path + "/tripenvelope_tmp.tif"] = "Document"

            // Initiate the scan
            initiateScan()
        }
    }

    private fun showTripEnvelope() {
        try {
            val filePath = FileUtils.readFileFromCacheDir("/tripenvelope_tmp" + ".tif", mActivity)
            // The whole TIFF is decoded into one Bitmap, so a large image can raise
            // OutOfMemoryError, which is caught below.
            val mTipEnvelopeImage: Bitmap = TiffBitmapFactory.decodeFile(filePath)
            val mTripEnvelopeImageView = requireView().findViewById<TouchImageView>(R.id.ivtTripEnvelope)
            mTripEnvelopeImageView.setImageBitmap(mTipEnvelopeImage)
        } catch(e:OutOfMemoryError) {
            // Show the not enough memory error so the app doesn't crash
            AlertDialogUtils.showAlertMessage(
                    "Not Enough Memory",
                    "Please close some of the other applications you're using and try again!",
                    context, { _, _ -> mActivity.supportFragmentManager.popBackStack() }, "OK",
                    false)
        }
    }

    /**
     * Called with the scan result; the confirmation code is saved before the fragment is popped,
     * while selectedLoad and mActivity are still reachable from here.
     */
    override fun handleScanSuccess(result: PTCScanResult) {
        saveConfirmationCode(result)

        // Move back to the single/multi load fragment
        dismissProgressDialog()
        popToLoads()

        // Posting with zero delay on a Handler for the current thread defers showConfirmationPage
        // until the current message is done, so it runs after the popBackStack request above was
        // issued.
        Handler().postDelayed({ showConfirmationPage(result.confirmationNumber, this) }, 0)
    }

    /**
     * If a fragment tagged "SingleLoad" exists, it pops to the "SingleLoad" back stack entry,
     * otherwise to "Loads". Flag 0 pops everything above that entry but keeps the entry itself.
     */
    private fun popToLoads() {
        // Pick the back stack entry to return to
        val backStackFragmentName =
                if (mActivity.supportFragmentManager.findFragmentByTag("SingleLoad") == null)
                    "Loads"
                else
                    "SingleLoad"

        mActivity.supportFragmentManager.popBackStack(backStackFragmentName, 0)
    }

    private fun trackTripEnvelopeData() {
        // Uses the last trip segment; an empty tripSegments list makes this index -1 and throws.
        val tripSegment = selectedLoad.tripSegments[selectedLoad.tripSegments.size - 1]
        val tripEnvelope = TripEnvelopeFragment.tripEnvelope

        // Analytics - Check for Trip Information changes
        trackTripInformation(tripSegment, tripEnvelope)

        // Analytics - Check for Custom Expense Changes
        trackTripCustomExpenses(tripEnvelope)

        // Analytics - Check for Deadhead Information Changes
        trackDeadheadInformation(tripEnvelope)

        // Analytics - Check for Split Trip Information Changes
        trackSplitTripInformation(tripEnvelope)
    }

    private fun trackTripInformation(tripSegment: TripSegment, tripEnvelope: TripEnvelope) {
        val checkListModelFields = arrayListOf<String>()

        // Driver Name
        val driver = tripEnvelope.driverName
        // The profile name is joined with one space, e.g. "Ann" and "Lee" give "Ann Lee"; any
        // other envelope value, including different spacing, counts as edited.
        if (driver != this.mUserProfile.firstName + " " + this.mUserProfile.lastName) {
            checkListModelFields.add("Driver Name")
        }

        // Fleet Manager
        val fleetManager = this.mUserProfile.fleetManager
        // With no fleet manager on the profile, this field is never reported.
        fleetManager?.let {
            if (tripEnvelope.fleetManager != "${it.firstName} ${it.lastName}")
                checkListModelFields.add("Fleet Manager")
        }

        // Tractor Number
        if (tripEnvelope.tractorNumber != tripSegment.tractorNumber) {
            checkListModelFields.add("Tractor Number")
        }

        // Trailer Number
        val trailerNumber = tripSegment.loadStops[tripSegment.loadStops.size - 1].getEquipment(0)?.equipmentNumber
        if (tripEnvelope.trailerNumber != trailerNumber)
            checkListModelFields.add("Trailer Number")

        // Trip Id
        val tripId = tripEnvelope.tripId
        if (tripId != selectedLoad.tripID)
            checkListModelFields.add("Trip Id")

        // Load Date
        val loadDate = tripEnvelope.loadDate
        // The envelope date is compared with the last stop's arrival time after
        // DateUtils.getDateForString converts it.
        if (loadDate != DateUtils.getDateForString(tripSegment.loadStops[tripSegment.loadStops.size - 1].arrivalDatetime))
            checkListModelFields.add("Load Date")

        // One event per differing field, with the field label as the Event's first argument.
        for (field in checkListModelFields) {
            val event = Event(field, "UX", "")
            event.action = "Trip Envelope Trip Information Field Edited"
            AnalyticsUtils.getInstance().trackEvent(event)
        }
    }

    private fun trackTripCustomExpenses(tripEnvelope: TripEnvelope) {
        val checkListModelFields = arrayListOf<String>()

        // Custom Expense 1
        val tripExpense1 = tripEnvelope.tripExpenses[TripEnvelopeExpenseCategory.CUSTOM1]?.categoryName?.toString()
        tripExpense1?.let {
            if (it.isNotEmpty())
                checkListModelFields.add(it)
        }

        // Custom Expense 2
        val tripExpense2 = tripEnvelope.tripExpenses[TripEnvelopeExpenseCategory.CUSTOM2]?.categoryName?.toString()
        tripExpense2?.let {
            if (it.isNotEmpty())
                checkListModelFields.add(it)
        }

        // Custom Expense 3
        val tripExpense3 = tripEnvelope.tripExpenses[TripEnvelopeExpenseCategory.CUSTOM3]?.categoryName?.toString()
        tripExpense3?.let {
            if (it.isNotEmpty())
                checkListModelFields.add(it)
        }

        for (field in checkListModelFields) {
            val event = Event(field, "UX", "")
            event.action = "Trip Envelope Trip Expense Custom Field Added"
            AnalyticsUtils.getInstance().trackEvent(event)
        }
    }

    private fun trackDeadheadInformation(tripEnvelope: TripEnvelope) {
        val checkListModelFields = arrayListOf<String>()

        // Check for count changes to deadheads. Note the checks are in this order so it's ordered like that in the array list
        val envelopeLoop = if (tripEnvelope.deadhead.size > selectedLoad.deadheads.size) {
            checkListModelFields.add("Added")
            selectedLoad.deadheads
        } else {
            if (tripEnvelope.deadhead.size < selectedLoad.deadheads.size) {
                checkListModelFields.add("Removed")
            }
            tripEnvelope.deadhead
        }

        // Check for any deadhead changes
        for (i in 0 until envelopeLoop.size) {
            val deadhead = selectedLoad.deadheads[i]
            val envelopeDeadhead = tripEnvelope.deadhead[i]
            // Only the first city or state mismatch is recorded; break keeps "Modified" to at most
            // one entry, after any "Added" or "Removed".
            if(deadhead.city != envelopeDeadhead.city || deadhead.state != envelopeDeadhead.state) {
                checkListModelFields.add("Modified")
                break
            }
        }

        for (field in checkListModelFields) {
            val event = Event(field, "UX", "")
            event.action = "Trip Envelope Deadhead Information Edited"
            AnalyticsUtils.getInstance().trackEvent(event)
        }
    }

    private fun trackSplitTripInformation(tripEnvelope: TripEnvelope) {
        val checkListModelFields = arrayListOf<String>()

        // Switch
        if (tripEnvelope.isSplitTrip != selectedLoad.isSplitTrip)
            checkListModelFields.add("Switch")

        // If there is split trip information
        if (tripEnvelope.isSplitTrip) {
            // Origin
            val envelopeOrigin = tripEnvelope.splitOrigin

            val splitTripOriginAddress = selectedLoad.tripSegments[0]
                    .loadStops[0].stopLocation.address
            if (envelopeOrigin.city != splitTripOriginAddress.city ||
                    envelopeOrigin.state != splitTripOriginAddress.state)
                checkListModelFields.add("Origin")

            // Destination
            val envelopeDest = tripEnvelope.splitDest

            val trip = selectedLoad.tripSegments[selectedLoad.tripSegments.size - 1]
            val splitTripDestAddress = trip.loadStops[trip.loadStops.size - 1].stopLocation.address
            if (envelopeDest.city != splitTripDestAddress.city ||
                    envelopeDest.state != splitTripDestAddress.state)
                checkListModelFields.add("Destination")
        }

        for (field in checkListModelFields) {
            val event = Event(field, "UX", "")
            event.action = "Trip Envelope Split Trip Information Edited"
            AnalyticsUtils.getInstance().trackEvent(event)
        }
    }

    companion object
}

/*
 * Builds the trip-information page of the trip envelope form as a RecyclerView list and writes
 * each edit back into the shared TripEnvelopeFragment.tripEnvelope. onViewCreated calls initViews,
 * which attaches the adapter and a text-change handler, then populateInformationForm adds rows in
 * a fixed order: tractor number, trip ID, driver name, fleet manager, trailer number, load date,
 * trip type and a footer. The text handler and the date callback reach rows by index, so that
 * order must stay in step with them. getErrors checks the same envelope for missing required
 * fields and a bad load date.
 */
package com.quanelio.drivewerner.fragment.loads.trip_envelope

import android.app.AlertDialog
import android.app.DatePickerDialog
import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.DatePicker
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.quanelio.drivewerner.R
import com.quanelio.drivewerner.adapter.TripEnvelopeRecyclerViewAdapter
import com.quanelio.drivewerner.fragment.BaseFragment
import com.quanelio.drivewerner.helper.DateUtils
import com.quanelio.drivewerner.model.loads.TripEnvelope
import com.quanelio.drivewerner.recycler_view.loads_trip_envelope.TripEnvelopeDateDataSource
import com.quanelio.drivewerner.recycler_view.loads_trip_envelope.TripEnvelopeFooterDataSource
import com.quanelio.drivewerner.recycler_view.loads_trip_envelope.TripEnvelopeInfoDataSource
import com.quanelio.drivewerner.recycler_view.loads_trip_envelope.TripEnvelopeInputDataSource
import com.quanelio.drivewerner.recycler_view.loads_trip_envelope.TripEnvelopeMultipleChoiceDataSource

import java.util.Calendar
import java.util.Date

class TripEnvelopeTripInformationFragment : BaseFragment() {

    /**
     * Theme id passed to the DatePickerDialog built in the load-date row's click listener.
     */
    val holoLight: Int
        get() = AlertDialog.THEME_HOLO_LIGHT

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
       // Inflated with attachToRoot false; the list contents are set up later in initViews, once
       // the view exists.
       return inflater.inflate(R.layout.fragment_trip_envelope_recyclerview, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        initViews()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun initViews() {
        // view!! holds because this runs from onViewCreated, after onCreateView returned the
        // inflated layout; calling initViews earlier would throw.
        view!!.findViewById<TextView>(R.id.tvLabel).text = getString(R.string.trip_information)
        view!!.findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(mActivity)
        val adapter = TripEnvelopeRecyclerViewAdapter()
        // Without an initialized envelope the layout manager is set but no adapter is attached, so
        // the list stays empty and tripEnvelope is never read.
        if(!TripEnvelopeFragment.isTripEnvelopeInitialized()) {
            return
        }
        // The label is matched against the same string resources used to build the rows; a label
        // that matches none changes no field, but rows 0 to 4 are still re-set from the envelope
        // afterwards.
        adapter.onTextChanged = object : TripEnvelopeRecyclerViewAdapter.OnTextChanged {
            override fun handleTextChange(label: String, newText: String, type: Int?) {
                val tripEnvelope = TripEnvelopeFragment.tripEnvelope

                when (label) {
                    getString(R.string.label_driver_name) -> {
                        tripEnvelope.driverName = newText
                    }
                    getString(R.string.label_fleet_manager) -> {
                        tripEnvelope.fleetManager = newText
                    }
                    getString(R.string.label_tractor_num) -> {
                        tripEnvelope.tractorNumber = newText
                    }
                    getString(R.string.label_trailer_num) -> {
                        tripEnvelope.trailerNumber = newText
                    }
                    getString(R.string.label_trip_id) -> {
                        tripEnvelope.tripId = newText
                    }
                }
                // Positions follow the order in which populateInformationForm adds the items
                (adapter[0] as TripEnvelopeInfoDataSource).value = tripEnvelope.tractorNumber
                (adapter[1] as TripEnvelopeInfoDataSource).value = tripEnvelope.tripId
                (adapter[2] as TripEnvelopeInputDataSource).value = tripEnvelope.driverName
                (adapter[3] as TripEnvelopeInputDataSource).value = tripEnvelope.fleetManager
                (adapter[4] as TripEnvelopeInputDataSource).value = tripEnvelope.trailerNumber
            }
        }
        // The adapter is attached before any rows exist; populateInformationForm then adds them
        // through addItem.
        view!!.findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        populateInformationForm(adapter)
    }

    private fun populateInformationForm(adapter: TripEnvelopeRecyclerViewAdapter) {
        val tripEnvelope = TripEnvelopeFragment.tripEnvelope

        // Row 0; its position is what the text-change handler relies on when it casts adapter[0]
        // to TripEnvelopeInfoDataSource.
        adapter.addItem(TripEnvelopeInfoDataSource(
            getString(R.string.label_tractor_num),
            tripEnvelope.tractorNumber,
            InputType.TYPE_CLASS_TEXT,
            7)
        )
        adapter.addItem(TripEnvelopeInfoDataSource(
            getString(R.string.label_trip_id),
            tripEnvelope.tripId,
            InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS,
            10,
            true,
            true)
        )
        // Rows 2 to 4 are input rows; their classes must match the TripEnvelopeInputDataSource
        // casts in the text-change handler.
        adapter.addItem(TripEnvelopeInputDataSource(
            getString(R.string.label_driver_name),
            tripEnvelope.driverName,
            InputType.TYPE_CLASS_TEXT,
            50)
        )
        adapter.addItem(
            TripEnvelopeInputDataSource(
                getString(R.string.label_fleet_manager),
                tripEnvelope.fleetManager,
                InputType.TYPE_CLASS_TEXT,
                50)
        )
        adapter.addItem(TripEnvelopeInputDataSource(
            getString(R.string.label_trailer_num),
            tripEnvelope.trailerNumber,
            InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS,
            7,
            true)
        )
        // Row 5 shows the load date as MM/dd/yyyy; the date callback below updates it by index 5.
        adapter.addItem(TripEnvelopeDateDataSource(
            getString(R.string.label_load_date),
            DateUtils.getDateForPattern(tripEnvelope.loadDate, "MM/dd/yyyy"),
            object : View.OnClickListener {
                override fun onClick(v: View) {
                    val calendar: Calendar = Calendar.getInstance()
                    // Seeding from the stored date makes the picker open on it and keeps its time
                    // of day for the new date.
                    calendar.time = tripEnvelope.loadDate

                    val startYear = calendar.get(Calendar.YEAR)
                    // Calendar.MONTH is zero-based, which is the form DatePickerDialog takes, so
                    // it is passed unchanged.
                    val startMonth = calendar.get(Calendar.MONTH)
                    val startDay = calendar.get(Calendar.DAY_OF_MONTH)

                    val dialog = DatePickerDialog(
                        mActivity,
                        holoLight,
                        object : DatePickerDialog.OnDateSetListener {
                            override fun onDateSet(
                                view: DatePicker?,
                                year: Int,
                                monthOfYear: Int,
                                dayOfMonth: Int
                            ) {
                                // The year, month and day are replaced and the time of day is kept,
                                // except that a time later than now on today's date becomes now.
                                // getErrors compares that full timestamp with the current time.
                                calendar.set(Calendar.YEAR, year)
                                calendar.set(Calendar.MONTH, monthOfYear)
                                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth)
                                val now = Calendar.getInstance()
                                // Example: it is 14:00, the stored load date has time 18:00 on an
                                // earlier day, and the user picks today; 18:00 today is after now,
                                // so the value becomes now and getErrors does not report it.
                                // Picking tomorrow keeps a future timestamp, which getErrors does
                                // report.
                                if (calendar.after(now) && calendar.get(Calendar.YEAR) == now.get(Calendar.YEAR)
                                        && calendar.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR)) {
                                    calendar.time = now.time
                                }
                                // The envelope is updated first, then only row 5 is redrawn
                                // through notifyItemChanged(5), leaving other rows untouched.
                                tripEnvelope.loadDate = calendar.time
                                (adapter[5] as TripEnvelopeDateDataSource).setValue(DateUtils.getDateForPattern(calendar.time, "MM/dd/yyyy"))
                                adapter.notifyItemChanged(5)
                            }
                        },
                        startYear,
                        startMonth,
                        startDay
                    )
                    dialog.show()
                }
            }
        ))
        // Row 6 starts on the envelope's current type as an int and offers three choices.
        val dataSource = TripEnvelopeMultipleChoiceDataSource(
            getString(R.string.label_type),
            tripEnvelope.tripTypeInt,
            "Solo",
            "Team",
            "Leader"
        )
        dataSource.onChoiceSelected = object : TripEnvelopeMultipleChoiceDataSource.OnChoiceSelected {
            // The selected index is turned into a trip type with TripEnvelope.typeFromInt and also
            // kept in the row's value, so the row shows the same choice when it is bound again.
            override fun choiceSelected(choice: Int) {
                tripEnvelope.tripType =
                    TripEnvelope.typeFromInt(
                        choice
                    )
                dataSource.value = choice
            }

        }
        adapter.addItem(dataSource)
        // Row 7 is a footer; no code reaches it by index.
        adapter.addItem(TripEnvelopeFooterDataSource("** Required\n* Leaving blank may delay your payroll."))
    }



    companion object {

        /**
         * Each check runs on its own, so several messages can come back together; an empty list
         * means the envelope passed. It sits in the companion so callers can validate without a
         * fragment instance.
         */
        fun getErrors(tripEnvelope: TripEnvelope) : List<String> {
            val errors = arrayListOf<String>()
            if (tripEnvelope.trailerNumber.isEmpty()) {
                errors.add("Trailer # is required.")
            }
            if (tripEnvelope.tripId.isEmpty()) {
                errors.add("Trip # is required.")
            }
            if (tripEnvelope.tripType == TripEnvelope.TripEnvelopeTripType.NONE) {
                errors.add("Type is required.")
            }
            // Compares milliseconds with the current time; the date picker pulls a same-day pick
            // back to now so it does not fail here.
            if (tripEnvelope.loadDate.time > Date().time) {
                errors.add("Load Date cannot be in the future.")
            }
            val hourPay = DateUtils.getDateForPattern(
                tripEnvelope.loadDate,
                "MM/dd/yyyy"
            )
            // A formatted load date equal to N/A is taken as an invalid date and adds its own
            // message.
            if (hourPay == "N/A") {
                errors.add("Please select a valid load date.")
            }
            return errors
        }
    }


}

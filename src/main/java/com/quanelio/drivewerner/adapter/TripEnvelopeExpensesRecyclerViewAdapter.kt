/*
 * Shows a trip envelope's expense list as RecyclerView rows and reports the user's edits back
 * through callbacks. Each DataSource's integer type picks the row: 1 is a fixed-label amount, 8 is
 * a custom amount with an editable label, 7 is a checkbox and 4 is a footer. onCreateViewHolder
 * inflates the layout for the type, and onBindViewHolder casts the holder and data to match and
 * fills them. Text callbacks report a TripEnvelopeExpenseCategory that getCategory finds by
 * matching an EditText's tag against expense string resources. The callbacks fire only while the
 * edited field has focus, so text set during binding is not reported.
 */
package com.quanelio.drivewerner.adapter

import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.CompoundButton
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.quanelio.drivewerner.R
import com.quanelio.drivewerner.helper.WLog
import com.quanelio.drivewerner.helper.toCurrency
import com.quanelio.drivewerner.input_filter.CurrencyInputFilter
import com.quanelio.drivewerner.model.loads.TripEnvelopeExpenseCategory
import com.quanelio.drivewerner.recycler_view.DataSource
import com.quanelio.drivewerner.recycler_view.loads_trip_envelope.TripEnvelopeCheckboxDataSource
import com.quanelio.drivewerner.recycler_view.loads_trip_envelope.TripEnvelopeCustomInputDataSource
import com.quanelio.drivewerner.recycler_view.loads_trip_envelope.TripEnvelopeFooterDataSource
import com.quanelio.drivewerner.recycler_view.loads_trip_envelope.TripEnvelopeInputDataSource
import com.quanelio.drivewerner.recycler_view.loads_trip_envelope.TripEnvelopeViewHolders

/**
 * Holds its rows in mDataSource, and the host sets the three callback properties, any of which may
 * stay null.
 */
class TripEnvelopeExpensesRecyclerViewAdapter :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Called with the new state when the user toggles a checkbox row.
     */
    var onCheckboxChanged: OnCheckboxChanged? = null
    /**
     * Receives the currency-formatted amount typed into a fixed-label or custom row.
     */
    var onTextChanged: OnTextChanged? = null
    /**
     * Receives the raw text typed into a custom row's label field.
     */
    var onLabelChanged: OnTextChanged? = null

    /**
     * Used in onBindViewHolder: the amount field whose tag equals this string gets the Done
     * keyboard action.
     */
    private val finalEditTextTagId = R.string.trip_expenses_custom_3
    private val mDataSource: MutableList<DataSource> = ArrayList()

    /**
     * Each add redraws the whole list, so adding n rows redraws it n times.
     */
    fun addItem(item: DataSource) {
        mDataSource.add(item)
        notifyDataSetChanged()
    }

    /**
     * Empties the list without notifying the RecyclerView, so a caller must add rows or notify
     * before the next layout.
     */
    fun clear() {
        mDataSource.clear()
    }

    /**
     * Returns null for a position at or past the end. A negative position still throws.
     */
    operator fun get(position: Int): DataSource? {
        return if (position < mDataSource.size) {
            mDataSource[position]
        } else {
            null
        }
    }

    /**
     * Matches the tag against each category's string resource in order, and the first equal string
     * wins. For example, a tag equal to getString(R.string.trip_expenses_tolls) gives TOLLS. A tag
     * that is null, is not a String, or matches none gives NONE. Because the strings come from the
     * view's context, the tags must be set from that same context's resources.
     */
    fun getCategory(etLabel: EditText): TripEnvelopeExpenseCategory {
        val tag = etLabel.tag
        val context = etLabel.context

        return when {
            tag == context.getString(R.string.trip_expenses_tolls) -> TripEnvelopeExpenseCategory.TOLLS
            tag == context.getString(R.string.trip_expenses_scale) -> TripEnvelopeExpenseCategory.SCALE
            tag == context.getString(R.string.trip_expenses_permit) -> TripEnvelopeExpenseCategory.PERMIT
            tag == context.getString(R.string.trip_expenses_maintenance) -> TripEnvelopeExpenseCategory.MAINTENANCE
            tag == context.getString(R.string.trip_expenses_parts) -> TripEnvelopeExpenseCategory.PARTS
            tag == context.getString(R.string.trip_expenses_emergency_fuel) -> TripEnvelopeExpenseCategory.EMERGENCY_FUEL
            tag == context.getString(R.string.trip_expenses_fee) -> TripEnvelopeExpenseCategory.FEE
            tag == context.getString(R.string.trip_expenses_shag) -> TripEnvelopeExpenseCategory.SHAG
            tag == context.getString(R.string.trip_expenses_layover) -> TripEnvelopeExpenseCategory.LAYOVER
            tag == context.getString(R.string.trip_expenses_tarp) -> TripEnvelopeExpenseCategory.TARP
            tag == context.getString(R.string.trip_expenses_other) -> TripEnvelopeExpenseCategory.OTHER
            tag == context.getString(R.string.trip_expenses_driver_load) -> TripEnvelopeExpenseCategory.DRIVER_LOAD
            tag == context.getString(R.string.trip_expenses_driver_unload) -> TripEnvelopeExpenseCategory.DRIVER_UNLOAD
            tag == context.getString(R.string.trip_expenses_lumper_load) -> TripEnvelopeExpenseCategory.LUMPER_LOAD
            tag == context.getString(R.string.trip_expenses_lumper_unload) -> TripEnvelopeExpenseCategory.LUMPER_UNLOAD
            tag == context.getString(R.string.trip_expenses_custom_1) -> TripEnvelopeExpenseCategory.CUSTOM1
            tag == context.getString(R.string.trip_expenses_custom_2) -> TripEnvelopeExpenseCategory.CUSTOM2
            tag == context.getString(R.string.trip_expenses_custom_3) -> TripEnvelopeExpenseCategory.CUSTOM3
            else -> TripEnvelopeExpenseCategory.NONE
        }
    }

    /**
     * Unlike get, this throws when the position is out of range.
     */
    fun getItem(position: Int): DataSource {
        return mDataSource[position]
    }

    override fun getItemCount() = mDataSource.size

    /**
     * The DataSource's own type value serves as the view type, so it must be one of the values
     * onCreateViewHolder handles.
     */
    override fun getItemViewType(position: Int): Int {
        return getItem(position).type
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The label reads, for example, "Row 3-" followed by the type name that getTypeString
        // gives.
        holder.itemView.contentDescription =
            "Row $position-${TripEnvelopeViewHolders.getTypeString(mDataSource[position].type)}"

        // A type outside 7, 4, 8 and 1 matches no branch here, so only the content description is
        // set.
        when (mDataSource[position].type) {
            // checkbox row
            7 -> {
                val holder = holder as TripEnvelopeViewHolders.ViewHolderCheckbox
                val data = mDataSource[position] as TripEnvelopeCheckboxDataSource

                holder.cbChoice.text = data.label
                // Removes the listener before setting the checked state, so that rebinding a
                // recycled row does not report a change the user never made.
                holder.cbChoice.setOnCheckedChangeListener(null)
                holder.cbChoice.isChecked = data.isChecked

                holder.cbChoice.setOnCheckedChangeListener { _: CompoundButton?, isChecked: Boolean ->
                    onCheckboxChanged?.handleCheckboxChange(isChecked)
                }
            }
            // footer row
            4 -> {
                val holder = holder as TripEnvelopeViewHolders.ViewHolderFooter
                val data = mDataSource[position] as TripEnvelopeFooterDataSource
                holder.tvLabel.text = data.label
            }
            // custom input row with editable label
            8 -> {
                val holder = holder as TripEnvelopeViewHolders.ViewHolderCustomInput
                val data = mDataSource[position] as TripEnvelopeCustomInputDataSource
                // Sets the text while the label field is unfocused, so the watcher added below
                // does not report it.
                holder.etLabel.setText(data.label)
                // The tag, not the visible label, decides the category, so renaming a custom
                // expense keeps its category.
                holder.etLabel.tag = data.tag
                holder.etValue.setText(data.value.toCurrency())
                holder.etValue.filters = arrayOf<InputFilter>(CurrencyInputFilter())

                // On losing focus, rewrites the typed text in its toCurrency form, so partial
                // input is normalised once editing ends.
                holder.etValue.onFocusChangeListener =
                    View.OnFocusChangeListener { view: View, b: Boolean ->
                        if (!b) {
                            view as EditText

                            val newInput = view.text.toString().toCurrency()
                            view.setText(newInput)
                        }
                    }
                // The amount field carries the same tag as the label field, so both map to one
                // category.
                holder.etValue.tag = data.tag

                holder.setLabelWatcher(object : TextWatcher {
                    override fun beforeTextChanged(
                        s: CharSequence?,
                        start: Int,
                        count: Int,
                        after: Int
                    ) {}

                    override fun onTextChanged(
                        charSequence: CharSequence?,
                        start: Int,
                        before: Int,
                        count: Int
                    ) {
                        // The category is looked up on each keystroke from the current tag.
                        val category = getCategory(holder.etLabel)

                        // The focus check skips text set by code during binding.
                        if (holder.etLabel.hasFocus()) {
                            onLabelChanged?.handleTextChange(category, charSequence.toString())
                        }
                    }

                    override fun afterTextChanged(editable: Editable?) {}
                })

                // Unlike the label watcher, this one passes the toCurrency form of the text, not
                // the raw keystrokes.
                holder.setValueWatcher(object : TextWatcher {
                    override fun beforeTextChanged(
                        p0: CharSequence?,
                        p1: Int,
                        p2: Int,
                        p3: Int
                    ) {
                    }

                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                        val string = s.toString().toCurrency()
                        val category = getCategory(holder.etValue)

                        if (holder.etValue.hasFocus()) {
                            onTextChanged?.handleTextChange(category, string)
                        }
                    }

                    override fun afterTextChanged(p0: Editable?) {}
                })

                // Only the custom row tagged with the custom_3 string gets the Done action, and
                // the others keep the layout's setting.
                if (holder.etValue.tag == holder.itemView.context
                        .getString(finalEditTextTagId)
                ) {
                    holder.etValue.imeOptions = EditorInfo.IME_ACTION_DONE
                }
            }
            // fixed-label input row
            1 -> {
                // Fixed-label rows have no editable label, only a TextView.
                val holder = holder as TripEnvelopeViewHolders.ViewHolderInput
                val data = mDataSource[position] as TripEnvelopeInputDataSource
                holder.tvLabel.text = data.label
                holder.etValue.setText(data.value.toCurrency())
                holder.etValue.filters = arrayOf<InputFilter>(CurrencyInputFilter())

                holder.etValue.onFocusChangeListener =
                    View.OnFocusChangeListener { view: View, b: Boolean ->
                        if (!b) {
                            view as EditText

                            val newInput = view.text.toString().toCurrency()
                            view.setText(newInput)
                        }
                    }
                // Here the tag is the display label, so getCategory finds the category only when
                // the label equals one of the expense string resources, and otherwise it gives
                // NONE.
                holder.etValue.tag = data.label

                holder.setTextWatcher(object : TextWatcher {
                    override fun afterTextChanged(editable: Editable?) {}

                    override fun beforeTextChanged(
                        charSequence: CharSequence?,
                        start: Int,
                        count: Int,
                        after: Int
                    ) {}

                    override fun onTextChanged(
                        charSequence: CharSequence?,
                        start: Int,
                        before: Int,
                        count: Int
                    ) {
                        // Formatting happens on each keystroke, but the field's own text is
                        // reformatted only by the focus listener above.
                        val string = charSequence.toString().toCurrency()
                        val category = getCategory(holder.etValue)

                        // The focus check skips the setText call made during binding.
                        if (holder.etValue.hasFocus()) {
                            onTextChanged?.handleTextChange(category, string)
                        }
                    }
                })
            }
        }
    }

    /**
     * The row type is the viewType, so each branch here must pair with the same-numbered branch in
     * onBindViewHolder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val mInflater = LayoutInflater.from(parent.context)

        return when (viewType) {
            7 -> {
                val view = mInflater.inflate(
                    R.layout.row_trip_envelope_expenses_checkbox,
                    parent, false
                )
                TripEnvelopeViewHolders.ViewHolderCheckbox(view)
            }
            4 -> {
                val view = mInflater.inflate(
                    R.layout.row_trip_envelope_expenses_hint,
                    parent, false
                )
                TripEnvelopeViewHolders.ViewHolderFooter(view)
            }
            8 -> {
                val view = mInflater.inflate(
                    R.layout.row_trip_envelope_expenses_custom_expense,
                    parent, false
                )
                TripEnvelopeViewHolders.ViewHolderCustomInput(view)
            }
            1 -> {
                val view = mInflater.inflate(
                    R.layout.row_trip_envelope_expenses_expense,
                    parent, false
                )
                TripEnvelopeViewHolders.ViewHolderInput(view)
            }
            else -> {
                val view = mInflater.inflate(
                    R.layout.row_trip_envelope_expenses_checkbox,
                    parent, false
                )
                TripEnvelopeViewHolders.ViewHolderCheckbox(view)
            }
        }
    }

    /**
     * A fun interface, so a caller can assign a lambda.
     */
    fun interface OnCheckboxChanged {
        fun handleCheckboxChange(isChecked: Boolean)
    }

    /**
     * Shared by the value and label callbacks. The category says which expense changed, and
     * newInput holds the text.
     */
    fun interface OnTextChanged {
        fun handleTextChange(category: TripEnvelopeExpenseCategory, newInput: String)
    }

    companion object {
        private val TAG: String = WLog.makeLogTag(TripEnvelopeExpensesRecyclerViewAdapter::class.java)
    }
}

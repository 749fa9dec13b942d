/*
 * Keeps an editable list of trip expenses in sync with the shared
 * TripEnvelopeFragment.tripEnvelope. initViews attaches the adapter and wires three callbacks that
 * write label, amount and cash-fuel edits into the envelope's expense map. populatePage then
 * builds eighteen expense rows, a footer and a checkbox row. After each edit, updateDataSource
 * copies the map back into the existing rows by position, and amount edits also recompute the
 * total. The companion getErrors checks an envelope for custom expenses that have an amount but no
 * label.
 */
package com.quanelio.drivewerner.fragment.loads.trip_envelope

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.DialogFragment

import androidx.recyclerview.widget.LinearLayoutManager

import com.quanelio.drivewerner.R
import com.quanelio.drivewerner.adapter.TripEnvelopeExpensesRecyclerViewAdapter
import com.quanelio.drivewerner.fragment.BaseFragment
import com.quanelio.drivewerner.helper.WLog
import com.quanelio.drivewerner.helper.dialog_alerts.SimpleMessageDialogFragment
import com.quanelio.drivewerner.helper.toCurrency
import com.quanelio.drivewerner.model.loads.TripEnvelope
import com.quanelio.drivewerner.model.loads.TripEnvelopeExpense
import com.quanelio.drivewerner.model.loads.TripEnvelopeExpenseCategory
import com.quanelio.drivewerner.recycler_view.DataSource
import com.quanelio.drivewerner.recycler_view.loads_trip_envelope.TripEnvelopeCheckboxDataSource
import com.quanelio.drivewerner.recycler_view.loads_trip_envelope.TripEnvelopeCustomInputDataSource
import com.quanelio.drivewerner.recycler_view.loads_trip_envelope.TripEnvelopeFooterDataSource
import com.quanelio.drivewerner.recycler_view.loads_trip_envelope.TripEnvelopeInputDataSource

import kotlinx.android.synthetic.main.fragment_trip_envelope_expenses.*

class TripEnvelopeExpensesFragment : BaseFragment() {

    // The adapter is attached before the initialization check, so an uninitialized envelope leaves
    // an empty list with no callbacks and no rows. Each callback reads
    // TripEnvelopeFragment.tripEnvelope when it fires rather than capturing it here.
    private fun initViews() {
        rvExpenses.layoutManager = LinearLayoutManager(mActivity)
        val tripEnvelopeRecyclerViewAdapter = TripEnvelopeExpensesRecyclerViewAdapter()

        rvExpenses.adapter = tripEnvelopeRecyclerViewAdapter

        if (!TripEnvelopeFragment.isTripEnvelopeInitialized()) {return}


        // A label edit renames the existing entry, or creates one with a null value and the text
        // as its name. The total is not recomputed because no amount changes.
        tripEnvelopeRecyclerViewAdapter.onLabelChanged = (object: TripEnvelopeExpensesRecyclerViewAdapter.OnTextChanged {
            override fun handleTextChange(category: TripEnvelopeExpenseCategory, text: String) {
                val tripEnvelope = TripEnvelopeFragment.tripEnvelope
                val expenses = tripEnvelope.tripExpenses[category]

                expenses?.run {
                    this.categoryName = text
                } ?: run {
                    tripEnvelope.tripExpenses[category] = TripEnvelopeExpense(category, null, text)
                }

                updateDataSource()
            }

        })

        tripEnvelopeRecyclerViewAdapter.onTextChanged = (object: TripEnvelopeExpensesRecyclerViewAdapter.OnTextChanged {
            override fun handleTextChange(category: TripEnvelopeExpenseCategory, text: String) {
                val tripEnvelope = TripEnvelopeFragment.tripEnvelope
                val expenses = tripEnvelope.tripExpenses[category]

                // Clearing the field sets the value to null but keeps the entry and its label.
                // When no entry exists yet, nothing is created.
                if (text.isEmpty()) {
                    expenses?.run {
                        this.value = null
                    }
                } else if (text.matches(Regex("^\\d+(\\.\\d+)?$"))) {
                    expenses?.run {
                        try {
                            this.value = text.toDouble()
                        } catch (e: java.lang.NumberFormatException) {
                            WLog.e(TAG, "Number Format Exception", e)
                        }
                    } ?: run {
                        tripEnvelope.tripExpenses[category] = TripEnvelopeExpense(category, text.toDouble())
                    }
                } else {
                    // For input such as "12a", the stored value keeps its previous number. The
                    // early return skips both updateDataSource and updateTotal.
                    val dialog: DialogFragment = SimpleMessageDialogFragment.newInstance(
                        getString(R.string.trip_expenses_bad_input_value), getString(R.string.trip_expenses_bad_input_title), true)
                    dialog.show(this@TripEnvelopeExpensesFragment.mActivity.supportFragmentManager, "")
                    return
                }
                // The rows are refreshed from the map first, then the total label is recomputed
                // from the same map.
                updateDataSource()
                updateTotal()
            }
        })

        // The checkbox only changes hasCashFuel, which is not part of the total, so only the rows
        // are refreshed.
        tripEnvelopeRecyclerViewAdapter.onCheckboxChanged = (object: TripEnvelopeExpensesRecyclerViewAdapter.OnCheckboxChanged{
            override fun handleCheckboxChange(isChecked: Boolean) {
                TripEnvelopeFragment.tripEnvelope.hasCashFuel = isChecked
                updateDataSource()
            }

        })

        populatePage()
    }

    // The adapter is cleared and rebuilt from scratch. The row order here must match itemList in
    // updateDataSource, which indexes rows by position: 0 to 14 are fixed categories, 15 to 17 are
    // custom, 18 is the footer and 19 is the checkbox. A null or missing value shows as an empty
    // field, and 12.0 shows as "12.0".
    private fun populatePage() {
        rvExpenses.run {
            this.adapter?.let {
                (it as? TripEnvelopeExpensesRecyclerViewAdapter)?.run {
                    clear()
                    // The total is computed from the map before any rows exist, so it does not
                    // depend on the adapter's contents.
                    updateTotal()
                    val mainList: MutableList<DataSource> = mutableListOf()

                    val e = TripEnvelopeFragment.tripEnvelope.tripExpenses
                    mainList.add(TripEnvelopeInputDataSource(getString(R.string.trip_expenses_tolls), e[TripEnvelopeExpenseCategory.TOLLS]?.value?.toString() ?: ""))
                    mainList.add(TripEnvelopeInputDataSource(getString(R.string.trip_expenses_scale), e[TripEnvelopeExpenseCategory.SCALE]?.value?.toString() ?: ""))
                    mainList.add(TripEnvelopeInputDataSource(getString(R.string.trip_expenses_permit), e[TripEnvelopeExpenseCategory.PERMIT]?.value?.toString() ?: ""))
                    mainList.add(TripEnvelopeInputDataSource(getString(R.string.trip_expenses_maintenance), e[TripEnvelopeExpenseCategory.MAINTENANCE]?.value?.toString() ?: ""))
                    mainList.add(TripEnvelopeInputDataSource(getString(R.string.trip_expenses_parts), e[TripEnvelopeExpenseCategory.PARTS]?.value?.toString() ?: ""))
                    mainList.add(TripEnvelopeInputDataSource(getString(R.string.trip_expenses_emergency_fuel), e[TripEnvelopeExpenseCategory.EMERGENCY_FUEL]?.value?.toString() ?: ""))
                    mainList.add(TripEnvelopeInputDataSource(getString(R.string.trip_expenses_fee), e[TripEnvelopeExpenseCategory.FEE]?.value?.toString() ?: ""))
                    mainList.add(TripEnvelopeInputDataSource(getString(R.string.trip_expenses_shag), e[TripEnvelopeExpenseCategory.SHAG]?.value?.toString() ?: ""))
                    mainList.add(TripEnvelopeInputDataSource(getString(R.string.trip_expenses_layover), e[TripEnvelopeExpenseCategory.LAYOVER]?.value?.toString() ?: ""))
                    mainList.add(TripEnvelopeInputDataSource(getString(R.string.trip_expenses_tarp), e[TripEnvelopeExpenseCategory.TARP]?.value?.toString() ?: ""))
                    mainList.add(TripEnvelopeInputDataSource(getString(R.string.trip_expenses_other), e[TripEnvelopeExpenseCategory.OTHER]?.value?.toString() ?: ""))
                    mainList.add(TripEnvelopeInputDataSource(getString(R.string.trip_expenses_driver_load), e[TripEnvelopeExpenseCategory.DRIVER_LOAD]?.value?.toString() ?: ""))
                    mainList.add(TripEnvelopeInputDataSource(getString(R.string.trip_expenses_driver_unload), e[TripEnvelopeExpenseCategory.DRIVER_UNLOAD]?.value?.toString() ?: ""))
                    mainList.add(TripEnvelopeInputDataSource(getString(R.string.trip_expenses_lumper_load), e[TripEnvelopeExpenseCategory.LUMPER_LOAD]?.value?.toString() ?: ""))
                    mainList.add(TripEnvelopeInputDataSource(getString(R.string.trip_expenses_lumper_unload), e[TripEnvelopeExpenseCategory.LUMPER_UNLOAD]?.value?.toString() ?: ""))
                    // For custom rows, the first argument is the label stored in categoryName,
                    // empty when there is no entry. The second argument is the amount.
                    mainList.add(TripEnvelopeCustomInputDataSource(e[TripEnvelopeExpenseCategory.CUSTOM1]?.categoryName ?: "", e[TripEnvelopeExpenseCategory.CUSTOM1]?.value?.toString() ?: "", getString(R.string.trip_expenses_custom_1)))
                    mainList.add(TripEnvelopeCustomInputDataSource(e[TripEnvelopeExpenseCategory.CUSTOM2]?.categoryName ?: "", e[TripEnvelopeExpenseCategory.CUSTOM2]?.value?.toString() ?: "", getString(R.string.trip_expenses_custom_2)))
                    mainList.add(TripEnvelopeCustomInputDataSource(e[TripEnvelopeExpenseCategory.CUSTOM3]?.categoryName ?: "", e[TripEnvelopeExpenseCategory.CUSTOM3]?.value?.toString() ?: "", getString(R.string.trip_expenses_custom_3)))
                    // The footer and checkbox follow the eighteen expense rows. The checkbox must
                    // stay last because updateDataSource reaches it through itemCount - 1 and
                    // casts it.
                    mainList.add(TripEnvelopeFooterDataSource(getString(R.string.trip_envelope_footer_label)))
                    mainList.add(TripEnvelopeCheckboxDataSource(getString(R.string.trip_envelope_checkbox_label), TripEnvelopeFragment.tripEnvelope.hasCashFuel))

                    for (dataSource in mainList) {
                        this.addItem(dataSource)
                    }
                }
            }
        }
    }

    // The layout is inflated with attachToRoot false, because the fragment's container attaches
    // the view itself.
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_trip_envelope_expenses, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    // initViews runs here because the synthetic rvExpenses and tvTotalValue lookups need the
    // inflated view.
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
    }

    // Row objects are changed in place rather than replaced, so the adapter keeps the same items
    // and positions built by populatePage. A row that is neither input type is skipped by the when
    // below.
    fun updateDataSource() {
        rvExpenses.adapter?.let {
            (it as? TripEnvelopeExpensesRecyclerViewAdapter)?.run {
                val tripEnvelope = TripEnvelopeFragment.tripEnvelope

                // Index x of this array names the category shown at adapter position x. Reordering
                // it without reordering populatePage would write amounts into the wrong rows.
                val itemList = arrayOf(
                    TripEnvelopeExpenseCategory.TOLLS,
                    TripEnvelopeExpenseCategory.SCALE,
                    TripEnvelopeExpenseCategory.PERMIT,
                    TripEnvelopeExpenseCategory.MAINTENANCE,
                    TripEnvelopeExpenseCategory.PARTS,
                    TripEnvelopeExpenseCategory.EMERGENCY_FUEL,
                    TripEnvelopeExpenseCategory.FEE,
                    TripEnvelopeExpenseCategory.SHAG,
                    TripEnvelopeExpenseCategory.LAYOVER,
                    TripEnvelopeExpenseCategory.TARP,
                    TripEnvelopeExpenseCategory.OTHER,
                    TripEnvelopeExpenseCategory.DRIVER_LOAD,
                    TripEnvelopeExpenseCategory.DRIVER_UNLOAD,
                    TripEnvelopeExpenseCategory.LUMPER_LOAD,
                    TripEnvelopeExpenseCategory.LUMPER_UNLOAD,
                    TripEnvelopeExpenseCategory.CUSTOM1,
                    TripEnvelopeExpenseCategory.CUSTOM2,
                    TripEnvelopeExpenseCategory.CUSTOM3
                )

                // This loop covers only positions 0 to 17, so the footer row is never touched
                // here.
                for (x in itemList.indices) {
                    val dataSource = get(x)
                    val expense = tripEnvelope.tripExpenses[itemList[x]]

                    with (dataSource) {
                        // Each fixed-category row receives only the amount, since its label is a
                        // fixed string resource.
                        when (this) { is TripEnvelopeInputDataSource -> {
                            value = expense?.value?.toString() ?: ""
                        } is TripEnvelopeCustomInputDataSource -> {
                            value = expense?.value?.toString() ?: ""
                            label = expense?.categoryName ?: ""
                        }}
                    }
                }

                //Update checkbox
                get(itemCount - 1).run {
                    (this as TripEnvelopeCheckboxDataSource).isChecked = tripEnvelope.hasCashFuel
                }
            }
        }
    }

    // Every stored value is summed, with null counted as 0.0. For example, tolls 12.5, layover
    // 40.0 and a label-only custom entry give 52.5, so "52.5" is passed to toCurrency.
    fun updateTotal() {
        val list = TripEnvelopeFragment.tripEnvelope.tripExpenses.values
        var total = 0.0
        for (expense in list) {
            total += (expense.value ?: 0.0)
        }
        tvTotalValue.text = total.toString().toCurrency()
    }

    companion object {
        /**
         * TAG is the log tag used when an amount fails to parse.
         */
        val TAG: String = WLog.makeLogTag(TripEnvelopeExpensesFragment::class.java)

        /**
         * getErrors returns an empty list when the envelope is valid. Each of the three custom
         * categories is flagged when it has a non-null value and a blank name. For example,
         * CUSTOM2 with value 20.0 and name "  " is flagged. A missing entry counts as valid.
         */
        fun getErrors(tripEnvelope: TripEnvelope): List<String> {
            val expenses = tripEnvelope.tripExpenses
            val errorList: MutableList<String> = mutableListOf()
            // Set when a custom expense has a value but no label
            var customInput = (expenses[TripEnvelopeExpenseCategory.CUSTOM1]?.run {
                value != null && (categoryName.isBlank() || categoryName.isEmpty())
            } ?: false)

            // OR-ing with the previous result keeps an earlier hit from being overwritten by a
            // later valid category.
            customInput = (expenses[TripEnvelopeExpenseCategory.CUSTOM2]?.run {
                value != null && (categoryName.isBlank() || categoryName.isEmpty())
            } ?: false) || customInput

            customInput = (expenses[TripEnvelopeExpenseCategory.CUSTOM3]?.run {
                value != null && (categoryName.isBlank() || categoryName.isEmpty())
            } ?: false) || customInput

            // Only one message is added, however many custom expenses lack a label.
            if (customInput) { errorList.add("Custom expenses require a label.") }

            return errorList
        }
    }

}

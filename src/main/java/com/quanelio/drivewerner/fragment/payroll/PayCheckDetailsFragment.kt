/*
 * Shows one paycheck as a flat list of typed rows in a RecyclerView, with expandable groups for
 * earnings, reimbursements, taxes and deductions, and a list of trips the user can tap.
 * onCreateView builds the adapter over the fragment's rowItems list and groupDetailItems map, then
 * sends a PayCheckDetailRequest for the check and run numbers. On success the paycheck is stored
 * and, if the view still exists, rows are appended in a fixed order: header info, money groups,
 * net pay, an optional direct deposit row, then the trip section. The request is cancelled on
 * pause and on stop, and is sent again on resume while no paycheck has loaded. The adapter reports
 * trip taps as positions, which tripsStart maps back to trip indices.
 */
package com.quanelio.drivewerner.fragment.payroll

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.volley.VolleyError
import com.quanelio.drivewerner.DriveWernerApplication
import com.quanelio.drivewerner.R
import com.quanelio.drivewerner.adapter.PaycheckRecyclerViewAdapter
import com.quanelio.drivewerner.fragment.BaseFragment
import com.quanelio.drivewerner.helper.AlertDialogUtils
import com.quanelio.drivewerner.helper.DateUtils
import com.quanelio.drivewerner.helper.FragmentUtils
import com.quanelio.drivewerner.helper.StringUtils
import com.quanelio.drivewerner.helper.WLog
import com.quanelio.drivewerner.model.Align
import com.quanelio.drivewerner.model.Expander
import com.quanelio.drivewerner.model.payroll.CheckDeduction
import com.quanelio.drivewerner.model.payroll.CheckGrossEarning
import com.quanelio.drivewerner.model.payroll.CheckReimbursement
import com.quanelio.drivewerner.model.payroll.CheckTripDetail
import com.quanelio.drivewerner.model.payroll.DirectDepositItem
import com.quanelio.drivewerner.model.payroll.GroupType
import com.quanelio.drivewerner.model.payroll.PayCheck
import com.quanelio.drivewerner.model.payroll.RowItem
import com.quanelio.drivewerner.network.APIRequest
import com.quanelio.drivewerner.network.api.payroll.PayCheckDetailRequest
import java.math.BigDecimal
import java.util.TreeSet

/**
 *
 * Fragment showing the user details of their paycheck.
 *
 */
class PayCheckDetailsFragment : BaseFragment() {
    /**
     * Created again in setupRecyclerView on every onCreateView; each method that adds rows
     * notifies it after changing rowItems or groupDetailItems.
     */
    private lateinit var recyclerViewAdapter: PaycheckRecyclerViewAdapter

    private var recyclerView: RecyclerView? = null
    /**
     * The latest request, kept so cancelRequests can cancel it and onResume can check whether it
     * was cancelled.
     */
    private var request: PayCheckDetailRequest? = null
    /**
     * Null until the request succeeds; onResume uses null here to decide whether to fetch again.
     */
    private var mPayCheck: PayCheck? = null
    /**
     * Adapter positions of the trip rows, each read just before that trip's row is appended.
     */
    private var trips: TreeSet<Int>? = null
    /**
     * Adapter item count right after the Trip Detail header is added, which is the first trip
     * row's position; openTripDetail subtracts it to get an index into checkTripDetails.
     */
    private var tripsStart = 0
    /**
     * Check and run numbers sent with the request; they survive recreation through the saved state
     * and are 0 if never set or restored.
     */
    var checkNumber = 0
    var runNumber = 0
    private var rowItems = ArrayList<RowItem>()
    /**
     * Maps each expandable group header row to its child rows; unlike rowItems, it is never
     * replaced.
     */
    private val groupDetailItems = HashMap<RowItem, List<RowItem>>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflated without a parent and not attached, so the returned view is attached by the
        // framework.
        val `view` = inflater.inflate(R.layout.fragment_pay_check_with_expandable_details, null, false)
        setupToolbar(
            view,
            getString(R.string.pay_check)
        )
        // A fresh list is made before setupRecyclerView hands rowItems to the new adapter, so a
        // recreated view starts from an empty row list.
        rowItems = ArrayList()
        setupRecyclerView(view)
        // Each new view sends a fresh request; rows are only added once it succeeds.
        getPayCheck()
        return `view`
    }

    private fun setupRecyclerView(view: View) {
        recyclerView = view.findViewById<View>(R.id.recyclerview_expandable_paycheck) as RecyclerView
        recyclerView?.removeAllViews()
        recyclerViewAdapter =
            PaycheckRecyclerViewAdapter(
                mActivity.baseContext,
                rowItems,
                groupDetailItems
            )
        recyclerView?.adapter = recyclerViewAdapter
        recyclerView?.layoutManager = LinearLayoutManager(mActivity.baseContext)
        // The adapter reports the position of a tapped trip row here; it is observed with the
        // fragment as lifecycle owner, and each view creation adds a new observer on the new
        // adapter.
        recyclerViewAdapter.openTripItem.observe(this, Observer { position: Int? ->
            openTripDetail(
                position
            )
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)

        // Values are restored only when the fragment is recreated; the keys match the ones written
        // in onSaveInstanceState.
        if (savedInstanceState != null) {
            checkNumber = savedInstanceState.getInt("check_number")
            runNumber = savedInstanceState.getInt("run_number")
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putInt("check_number", checkNumber)
        outState.putInt("run_number", runNumber)
        super.onSaveInstanceState(outState)
    }

    /**
     * A request cancelled here is sent again from onResume if no paycheck has been loaded yet.
     */
    override fun onPause() {
        super.onPause()
        cancelRequests()
    }

    /**
     * Sends again only when nothing has loaded and the last request was cancelled, for example by
     * onPause; a request that ended in an error is not cancelled, so it is not retried here.
     */
    override fun onResume() {
        super.onResume()
        if (mPayCheck == null && request?.isCanceled == true) {
            getPayCheck()
        }
    }

    override fun onStop() {
        super.onStop()
        cancelRequests()
    }

    /**
     * Cancels the current request unless it is already cancelled; a null request, meaning none was
     * sent yet, is ignored.
     */
    private fun cancelRequests() {
        val tempRequest = request
        if (tempRequest != null) {
            if (!tempRequest.isCanceled) {
                tempRequest.cancel()
            }
        }
    }

    /**
     * The response can arrive after the view is gone, so rows are only built while a view exists.
     */
    private fun initViews() {
        if (view != null) {
            populatePayCheckAdapter()
        }
    }


    /**
     * The new request replaces the old one in the request field before it is sent, so
     * cancelRequests always targets the latest request.
     */
    private fun getPayCheck() {
        request = PayCheckDetailRequest(
            mApplication,
            checkNumber,
            runNumber,
            object : APIRequest.APIResponseListener<PayCheck> {
                override fun onSuccess(application: DriveWernerApplication, payCheck: PayCheck) {
                    mPayCheck = payCheck
                    initViews()
                }

                // An error only shows an alert with the Volley message; mPayCheck stays null and
                // no rows are added.
                override fun onError(application: DriveWernerApplication, error: VolleyError) {
                    AlertDialogUtils.showAlertMessage(
                        getString(R.string.generic_error_title),
                        error.message,
                        mActivity
                    )
                }
            }
        )

        request!!.send()
    }

    /**
     * Pull pay check data out and pack code into a method.
     */
    private fun populatePayCheckAdapter() {
        // Nothing is shown until the paycheck has loaded.
        if (mPayCheck == null) {
            return
        }
        val divider = DividerItemDecoration(recyclerView?.context, DividerItemDecoration.VERTICAL)
        recyclerView?.addItemDecoration(divider)

        // Call order fixes row order: each step appends to rowItems, and the trip step reads
        // tripsStart only after all earlier rows are in place.
        addAllHeaderItems()

        addGrossEarnings()
        addReimbursements()
        doTaxes()
        addDeductions()
        addNetPay()

        // With structured direct deposit data, a separate row follows Net Pay; otherwise
        // addAllHeaderItems has already added a Yes/No row built from directDepositOld.
        if (mPayCheck!!.directDeposit != null) {
            addDirectDeposit(mPayCheck!!.directDeposit)
        }
        addTripDetails()
    }


    /**
     * Appends the long title row, the info rows, and the Pay Detail column header that labels the
     * Current and YTD columns used by the groups below.
     */
    private fun addAllHeaderItems() {
        var item = RowItem("Statement of Earnings")
        addLongHeaderItem(item)
        rowItems.add(item)


        // Company Data Section
        item = RowItem(
            "Company",
            "${mPayCheck?.employerCallName}\n${mPayCheck?.employerCompanyAddress}"
        )
        // The employer name and address share one value, split by a newline.
        addInfoItem(item)
        rowItems.add(item)

        // Calling toString on a nullable value gives the text null when the field is absent.
        item = RowItem("Check #", mPayCheck?.checkNumber.toString())
        addInfoItem(item)
        rowItems.add(item)

        item = RowItem("Employee", mPayCheck?.employeeName.toString())
        addInfoItem(item)
        rowItems.add(item)

        // The date row is added only when the paycheck is present; the pattern gives the full
        // month name, the day and a four-digit year.
        if (mPayCheck != null) {
            item = RowItem(
                "Check Date",
                DateUtils.getDateForPattern(
                    mPayCheck!!.payCheckDate,
                    "MMMM d, yyyy"
                )
            )
            addInfoItem(item)
            rowItems.add(item)
        }

        item = RowItem("Tax State", mPayCheck?.taxState.toString())
        addInfoItem(item)
        rowItems.add(item)

        // Only the value Y shows as Yes; any other value, including null, shows No.
        if (mPayCheck?.directDeposit == null) {
            item = RowItem("Direct Dep", if (mPayCheck?.directDepositOld == "Y") "Yes" else "No")
            addInfoItem(item)
            rowItems.add(item)
        }

        item = RowItem("Pay Detail", "Current", "YTD", Expander.HIDE, Align.RIGHT)
        addColumnHeaderItem(item)
        rowItems.add(item)

        recyclerViewAdapter.notifyDataSetChanged()
    }

    /**
     * The group header carries the current and YTD gross totals; each child row shows only one
     * earning's current amount, with an empty YTD column.
     */
    private fun addGrossEarnings() {
        val currentGrossEarnings: String = StringUtils.formatCurrency(mPayCheck?.details?.gross)
        val ytdGrossEarnings: String = StringUtils.formatCurrency(mPayCheck?.details?.grossYTD)
        val item =
            RowItem(
                "Gross Earnings",
                currentGrossEarnings,
                ytdGrossEarnings,
                Expander.SHOW,
                Align.RIGHT
            )
        addGroupHeaderItem(item)
        val detailArray: MutableList<RowItem> = ArrayList<RowItem>()
        // If the paycheck is missing, nothing is appended, not even the group header.
        val payCheck = mPayCheck ?: return
        payCheck.checkGrossEarnings.forEach { earning: CheckGrossEarning ->
            val desc = earning.description
            val amount = StringUtils.formatCurrency(earning.amount)
            val widgetItem = RowItem(
                desc,
                amount,
                "",
                Expander.HIDE,
                Align.RIGHT
            )

            widgetItem.rowType = GroupType.EXPANDABLE_HEADER
            detailArray.add(widgetItem)
        }
        // An empty earnings list still gets a single None child, so the group has something to
        // expand.
        if (detailArray.size == 0) {
            val widgetItem = RowItem("None")
            widgetItem.rowType = GroupType.EXPANDABLE_HEADER
            detailArray.add(widgetItem)
        }
        addDetailItemList(item, detailArray)
        rowItems.add(item)
        recyclerViewAdapter.notifyDataSetChanged()
    }

    /**
     * Only a current total is shown; reimbursements have no YTD value at the header or in the
     * child rows.
     */
    private fun addReimbursements() {
        val currentReimbursements =
            StringUtils.formatCurrency(mPayCheck?.reimbursementsTotal.toString())
        val item = RowItem(
            "Reimbursements",
            currentReimbursements,
            "",
            Expander.SHOW,
            Align.RIGHT
        )
        addGroupHeaderItem(item)
        val detailArray: MutableList<RowItem> = ArrayList<RowItem>()
        val payCheck = mPayCheck ?: return
        payCheck.checkReimbursements.forEach { reimbursement: CheckReimbursement ->
            val desc = reimbursement.description
            val amount = StringUtils.formatCurrency(reimbursement.amount)
            val widgetItem = RowItem(
                desc,
                amount,
                "",
                Expander.HIDE,
                Align.RIGHT
            )

            widgetItem.rowType = GroupType.EXPANDABLE_HEADER
            detailArray.add(widgetItem)
        }
        // An empty reimbursements list gets a single None child, as in the earnings group.
        if (detailArray.size == 0) {
            val widgetItem = RowItem("None")
            widgetItem.rowType = GroupType.EXPANDABLE_HEADER
            detailArray.add(widgetItem)
        }
        addDetailItemList(item, detailArray)
        rowItems.add(item)
        recyclerViewAdapter.notifyDataSetChanged()
    }

    /**
     * Builds the Taxes group from the five tax fields of details: the header shows the current and
     * YTD sums, and the five child rows show each tax on its own.
     */
    private fun doTaxes() {

        var finalTaxes = BigDecimal(0)
        var finalYTDTaces = BigDecimal(0)

        val detail = mPayCheck?.details

        // BigDecimal.add needs a non-null argument, so every tax amount here must be present.
        // Example: federal 100.00 + state 40.00 + soc sec 62.00 + medicare 14.50 + other 0 gives a
        // current total of 216.50.
        finalTaxes = finalTaxes.add(detail?.federalTax)
        finalTaxes = finalTaxes.add(detail?.stateTax)
        finalTaxes = finalTaxes.add(detail?.socSecTax)
        finalTaxes = finalTaxes.add(detail?.medicare)
        finalTaxes = finalTaxes.add(detail?.otherTax)

        finalYTDTaces = finalYTDTaces.add(detail?.federalTaxYTD)
        finalYTDTaces = finalYTDTaces.add(detail?.stateTaxYTD)
        finalYTDTaces = finalYTDTaces.add(detail?.socSecTaxYTD)
        finalYTDTaces = finalYTDTaces.add(detail?.medicareYTD)
        finalYTDTaces = finalYTDTaces.add(detail?.otherTaxYTD)

        val taxes: String = StringUtils.formatCurrency(finalTaxes)
        val taxesYTD: String = StringUtils.formatCurrency(finalYTDTaces)
        val item: RowItem =
            RowItem(
                "Taxes",
                taxes,
                taxesYTD,
                Expander.SHOW,
                Align.RIGHT
            )
        addGroupHeaderItem(item)
        val detailArray: MutableList<RowItem> = ArrayList<RowItem>()

        val socSecTax: String = StringUtils.formatCurrency(detail?.socSecTax)
        val socSecTaxYTD: String = StringUtils.formatCurrency(detail?.socSecTaxYTD)
        var widgetItem =
            RowItem(
                "Soc Sec",
                socSecTax,
                socSecTaxYTD,
                Expander.HIDE,
                Align.RIGHT
            )

        // Child rows are tagged as expandable headers, like the child rows of the other groups;
        // they appear in the order Soc Sec, Medicare, Federal, State, Other, not in the order the
        // totals are summed.
        addGroupHeaderItem(widgetItem)
        detailArray.add(widgetItem)

        val medicare: String = StringUtils.formatCurrency(detail?.medicare)
        val medicareYTD: String = StringUtils.formatCurrency(detail?.medicareYTD)
        widgetItem =
            RowItem(
                "Medicare",
                medicare,
                medicareYTD,
                Expander.HIDE,
                Align.RIGHT
            )

        addGroupHeaderItem(widgetItem)
        detailArray.add(widgetItem)

        val federalTax: String = StringUtils.formatCurrency(detail?.federalTax)
        val federalTaxYTD: String = StringUtils.formatCurrency(detail?.federalTaxYTD)
        widgetItem =
            RowItem("Federal", federalTax, federalTaxYTD, Expander.HIDE, Align.RIGHT)

        addGroupHeaderItem(widgetItem)
        detailArray.add(widgetItem)

        val stateTax: String = StringUtils.formatCurrency(detail?.stateTax)
        val stateTaxYTD: String = StringUtils.formatCurrency(detail?.stateTaxYTD)
        widgetItem =
            RowItem("State", stateTax, stateTaxYTD, Expander.HIDE, Align.RIGHT)

        addGroupHeaderItem(widgetItem)
        detailArray.add(widgetItem)

        val otherTax: String = StringUtils.formatCurrency(detail?.otherTax)
        val otherTaxYTD: String = StringUtils.formatCurrency(detail?.otherTaxYTD)
        widgetItem =
            RowItem("Other", otherTax, otherTaxYTD, Expander.HIDE, Align.RIGHT)

        addGroupHeaderItem(widgetItem)
        detailArray.add(widgetItem)

        // Unlike the other groups, Taxes never gets a None child; it always has exactly these five
        // rows.
        addDetailItemList(item, detailArray)
        rowItems.add(item)
        recyclerViewAdapter.notifyDataSetChanged()
    }

    /**
     * Deduction child rows carry both the current amount and each deduction's own YTD value.
     */
    private fun addDeductions() {

        val currentDeductions: String = StringUtils.formatCurrency(mPayCheck?.details?.deductions)
        val ytdDeductions: String = StringUtils.formatCurrency(mPayCheck?.details?.deductionsYTD)
        val item =
            RowItem(
                "Deductions",
                currentDeductions,
                ytdDeductions,
                Expander.SHOW,
                Align.RIGHT
            )
        addGroupHeaderItem(item)
        val detailArray: MutableList<RowItem> = ArrayList<RowItem>()
        val payCheck = mPayCheck ?: return
        // Each deduction becomes one child row; an empty list falls through to the single None
        // child below.
        payCheck.checkDeductions.forEach { deduction: CheckDeduction ->
            val desc = deduction.description
            val amount = StringUtils.formatCurrency(deduction.amount)
            val yTDDeductions = StringUtils.formatCurrency(deduction.deductionYtd)


            val widgetItem = RowItem(
                desc,
                amount,
                yTDDeductions,
                Expander.HIDE,
                Align.RIGHT
            )

            widgetItem.rowType = GroupType.EXPANDABLE_HEADER
            detailArray.add(widgetItem)
        }
        if (detailArray.size == 0) {
            val widgetItem = RowItem("None")
            widgetItem.rowType = GroupType.EXPANDABLE_HEADER
            detailArray.add(widgetItem)
        }
        addDetailItemList(item, detailArray)
        rowItems.add(item)
        recyclerViewAdapter.notifyDataSetChanged()
    }

    /**
     * Net Pay is non-expandable and gets no entry in groupDetailItems.
     */
    private fun addNetPay() {

        val currentNetPay: String = StringUtils.formatCurrency(mPayCheck?.details?.netPay)
        val ytdNetPay: String = StringUtils.formatCurrency(mPayCheck?.details?.netPayYTD)
        val item =
            RowItem(
                "Net Pay",
                currentNetPay,
                ytdNetPay,
                Expander.HIDE,
                Align.RIGHT
            )
        addGroupHeaderNonClickableItem(item)
        rowItems.add(item)
        recyclerViewAdapter.notifyDataSetChanged()
    }

    /**
     * The row carries the DirectDepositItem itself rather than formatted text.
     */
    private fun addDirectDeposit(directDepositItem: DirectDepositItem?) {
        val item = RowItem("Direct Dep", directDepositItem)
        addInfoItem(item)
        rowItems.add(item)
        recyclerViewAdapter.notifyDataSetChanged()
    }


    /**
     * Adds the Trip Detail header, one row per trip and a totals row, only when the paycheck has
     * at least one trip.
     */
    private fun addTripDetails() {
        if (mPayCheck == null) {
            return
        }
        val tripDetails: List<CheckTripDetail> = mPayCheck!!.checkTripDetails

        if (tripDetails.size > 0) {
            val detailHeader = RowItem("Trip Detail")
            addLongHeaderItem(detailHeader)
            rowItems.add(detailHeader)
            // The adapter is notified before its count is read, so tripsStart is taken after the
            // header is in place.
            recyclerViewAdapter.notifyDataSetChanged()
            // Example: if the adapter counts 14 rows here, tripsStart is 14, and the first trip
            // row, at position 14, maps to index 0.
            tripsStart = recyclerViewAdapter.getItemCount()
            trips = TreeSet()
            tripDetails.forEach { detail: CheckTripDetail ->
                trips?.add(recyclerViewAdapter.getItemCount())
                val tripNo = detail.tripId
                val desc: String = String.format("%s to %s", detail.from, detail.to)
                // Line haul miles are truncated to an integer; dead head miles are printed as they
                // are.
                val miles: String = String.format(
                    "%s line haul, %s dead head",
                    detail.lineHaulMiles.toInt(),
                    detail.deadHeadMiles
                )
                val date = detail.loadDate
                val amount = StringUtils.formatCurrency(detail.tripTotal)
                val item = RowItem(tripNo, desc, miles, date, amount)
                addTripItem(item)

                rowItems.add(item)
            }
            // The totals text has bold tags around both mileage totals, each truncated to an
            // integer; the row's second value is the trip pay total as currency.
            val date: String = String.format(
                "Totals: <b>%s</b> line haul, <strong>%s</strong> dead head",
                mPayCheck?.lineHaulMilesTotal?.toInt(),
                mPayCheck?.deadHeadMilesTotal?.toInt()
            )
            val miles: String =
                StringUtils.formatCurrency(mPayCheck?.tripPayTotal)
            val item = RowItem(date, miles)
            addTripTotalsItem(item)
            rowItems.add(item)
            recyclerViewAdapter.notifyDataSetChanged()
        }
    }

    /**
     * These helpers only set rowType and return the same item; none of them adds the item to
     * rowItems, so each caller appends it itself.
     */
    private fun addGroupHeaderItem(item: RowItem): RowItem {
        item.rowType = GroupType.EXPANDABLE_HEADER
        return item
    }

    private fun addColumnHeaderItem(item: RowItem): RowItem {
        item.rowType = GroupType.COLUMN_HEADER
        return item
    }

    private fun addLongHeaderItem(item: RowItem): RowItem {
        item.rowType = GroupType.LONG_HEADER
        return item
    }

    private fun addGroupHeaderNonClickableItem(item: RowItem): RowItem {
        item.rowType = GroupType.NON_EXPANDABLE_HEADER
        return item
    }

    private fun addInfoItem(item: RowItem): RowItem {
        item.rowType = GroupType.INFO_ITEM
        return item
    }

    private fun addTripItem(item: RowItem): RowItem {
        item.rowType = GroupType.TRIP
        return item
    }

    private fun addTripTotalsItem(item: RowItem): RowItem {
        item.rowType = GroupType.TRIP_TOTALS
        return item
    }

    /**
     * Registers a group's children under its header row; a header with no entry has no children to
     * show.
     */
    private fun addDetailItemList(parentItem: RowItem, detailItems: List<RowItem>) {
        groupDetailItems[parentItem] = detailItems
        recyclerViewAdapter.notifyDataSetChanged()
    }

    /**
     * Maps an adapter position to a trip: position minus tripsStart indexes checkTripDetails, so
     * position 16 with tripsStart 14 opens the third trip. A null position or an unloaded paycheck
     * does nothing.
     */
    private fun openTripDetail(position: Int?) {
        val frag = TripDetailFragment()
        if (position != null) {
            mPayCheck?.let { payCheck ->
                frag.setCheckTripDetail(payCheck.checkTripDetails[position - tripsStart])

                val fragmentUtils = FragmentUtils.getInstance()
                // The trip fragment is pushed into R.id.container through the shared FragmentUtils
                // instance.
                fragmentUtils.pushFragment(mActivity.supportFragmentManager, R.id.container, this, frag)
            }
        }
    }

    companion object {
        /**
         * Log tag built from this class.
         */
        private val CLASS_TAG = WLog.makeLogTag(
            PayCheckDetailsFragment::class.java
        )
    }
}

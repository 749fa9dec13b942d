/*
 * Lists fixed terminal contacts; tapping a terminal opens a details screen for it instead of
 * dialing. onViewCreated removes the padding, disables pull-to-refresh and calls initViews.
 * initViews sets up the empty view and layout manager, fills items through populateTerminals and
 * passes that list to a QuickContactsRecyclerViewAdapter. When a clickable row is tapped, its item
 * is put in a Bundle for QuickContactDetailsFragment, which FragmentUtils pushes into the
 * activity's fragmentContainer. The list lives in the fragment and is rebuilt from resources and
 * literal strings each time the view is created.
 */
package com.quanelio.drivewerner.fragment.quickcontacts

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.quanelio.drivewerner.R
import com.quanelio.drivewerner.adapter.QuickContactsRecyclerViewAdapter
import com.quanelio.drivewerner.fragment.BaseFragment
import com.quanelio.drivewerner.helper.FragmentUtils
import com.quanelio.drivewerner.model.quickcontacts.QuickContactItem
import com.quanelio.drivewerner.view.EmptyRecyclerView

class ContactsTerminalsFragment : BaseFragment() {
    /**
     * Kept across view recreation. populateTerminals clears it first so entries are not repeated.
     */
    private var items: MutableList<QuickContactItem>

    /**
     * Every lookup goes through requireView(), so this must run only while the fragment has a
     * view; otherwise it throws IllegalStateException.
     */
    private fun initViews() {
        requireView().findViewById<TextView>(R.id.emptyView).text =
            getString(R.string.empty_message_no_results)
        requireView().findViewById<EmptyRecyclerView>(R.id.recyclerView)
            .setEmptyView(requireView().findViewById(R.id.emptyView))
        LinearLayoutManager(mActivity).also {
            requireView().findViewById<EmptyRecyclerView>(R.id.recyclerView).layoutManager = it
        }
        // Runs before the adapter is built, so the adapter receives all 15 terminals at
        // construction.
        populateTerminals()
        val adapter = QuickContactsRecyclerViewAdapter(items).also {
            requireView().findViewById<EmptyRecyclerView>(R.id.recyclerView).adapter = it
        }
        adapter.notifyDataSetChanged()
        adapter.setRowOnItemClickListener(object : QuickContactsRecyclerViewAdapter.OnRowClickListener {
            override fun onItemClick(view: View?, position: Int) {
                // The adapter position indexes items directly, so the adapter's row order must
                // match this list.
                val item = items[position]
                // Taps on rows that are not clickable are ignored.
                if (item.isClickable) {
                    val detailsFragment = QuickContactDetailsFragment().apply {
                        // bundleOf only accepts types a Bundle can hold, so QuickContactItem must
                        // be Parcelable or Serializable; otherwise this throws
                        // IllegalArgumentException. The details fragment must read the item back
                        // under the same quickContactItem key.
                        arguments = bundleOf("quickContactItem" to item)
                    }

                    // Uses the activity's supportFragmentManager rather than childFragmentManager,
                    // so the details screen goes into the activity's fragmentContainer instead of
                    // inside the pager. If activity is null because the fragment is detached, that
                    // null is passed on to pushFragment.
                    FragmentUtils.getInstance().pushFragment(
                        activity?.supportFragmentManager,
                        R.id.fragmentContainer,
                        this@ContactsTerminalsFragment,
                        detailsFragment,
                        true
                    )
                }
            }
        })
    }

    /**
     * Rebuilds items in display order, 15 terminals in all. Three QuickContactItem constructors
     * are used. Seven arguments give a terminal name, a main number, two contact name and number
     * pairs, and an address. Five arguments give one contact pair. Three arguments give only the
     * name, number and address. Each address is a single string whose lines are separated by \n.
     */
    private fun populateTerminals() {
        items.clear()
        items.add(
            QuickContactItem(
                getString(R.string.contacts_terminal_allentown),
                "5555550116",
                "Avery Sample",
                "(555) 555-0130 ext. 1004",
                "Blake Sample",
                "(555) 555-0130 ext. 1001",
                "101 Example Road\nSampletown, ST 00001"
            )
        )
        items.add(
            QuickContactItem(
                getString(R.string.contacts_terminal_atlanta),
                "5555550117",
                "Cameron Sample",
                "(555) 555-0131",
                "Dana Sample",
                "(555) 555-0132 ext. 3600",
                "102 Example Road\nSampletown, ST 00002"
            )
        )
        items.add(
            QuickContactItem(
                getString(R.string.contacts_terminal_dallas),
                "5555550118",
                "Emerson Sample",
                "(555) 555-0133 ext. 3021",
                "Finley Sample",
                "(555) 555-0133 ext. 3068",
                "103 Example Road\nSampletown, ST 00003"
            )
        )
        items.add(
            QuickContactItem(
                getString(R.string.contacts_terminal_denver),
                "5555550119",
                "Gray Sample",
                "(555) 555-0134 ext. 121-2229",
                "Harper Sample",
                "(555) 555-0134 ext. 121-2234",
                "104 Example Road\nSampletown, ST 00004"
            )
        )
        // Five-argument form: a single contact name and number, followed by the address.
        items.add(
            QuickContactItem(
                getString(R.string.contacts_terminal_detroit),
                "5555550120",
                "Indigo Sample",
                "(555) 555-0120",
                "105 Example Road\nSampletown, ST 00005"
            )
        )
        // The address string here has three lines instead of two.
        items.add(
            QuickContactItem(
                getString(R.string.contacts_terminal_elpaso),
                "5555550121",
                "Jamie Sample",
                "(555) 555-0135",
                "Sample Maintenance\n106 Example Road\nSampletown, ST 00006"
            )
        )
        items.add(
            QuickContactItem(
                getString(R.string.contacts_terminal_fontana),
                "5555550122",
                "Kendall Sample",
                "(555) 555-0136",
                "Logan Sample",
                "(555) 555-0137",
                "107 Example Road\nSampletown, ST 00007"
            )
        )
        items.add(
            QuickContactItem(
                getString(R.string.contacts_terminal_indianapolis),
                "5555550123",
                "Morgan Sample",
                "(555) 555-0138 ext. 1000",
                "Noel Sample",
                "(555) 555-0138",
                "108 Example Road\nSampletown, ST 00008"
            )
        )
        // The contact name here is a team label, passed in the same slot as a person's name.
        items.add(
            QuickContactItem(
                getString(R.string.contacts_terminal_joliet),
                "5555550124",
                "Driver Support",
                "(555) 555-0139 ext. 125-4067",
                "109 Example Road\nSampletown, ST 00009"
            )
        )
        items.add(
            QuickContactItem(
                getString(R.string.contacts_terminal_lakeland),
                "5555550125",
                "Oakley Sample",
                "(555) 555-0140 ext. 1008",
                "Parker Sample",
                "(555) 555-0140 ext. 0",
                "110 Example Road\nSampletown, ST 00010"
            )
        )
        items.add(
            QuickContactItem(
                getString(R.string.contacts_terminal_laredo),
                "5555550126",
                "Quinn Sample",
                "(555) 555-0141 ext. 1024",
                "111 Example Road\nSampletown, ST 00011"
            )
        )
        items.add(
            QuickContactItem(
                getString(R.string.contacts_terminal_omaha),
                "5555550115",
                "Riley Sample",
                "(555) 555-0142 ext. 100-4562",
                "Sawyer Sample",
                "(555) 555-0142 ext. 100-2286",
                "112 Example Road\nSampletown, ST 00012"
            )
        )
        items.add(
            QuickContactItem(
                getString(R.string.contacts_terminal_phoenix),
                "5555550127",
                "Taylor Sample",
                "(555) 555-0143 ext. 3091",
                "Umber Sample",
                "(555) 555-0143 ext. 3003",
                "113 Example Road\nSampletown, ST 00013"
            )
        )
        items.add(
            QuickContactItem(
                getString(R.string.contacts_terminal_springfield),
                "5555550128",
                "Val Sample",
                "(555) 555-0144 ext. 143-2490",
                "Wren Sample",
                "(555) 555-0144 ext. 143-2100",
                "114 Example Road\nSampletown, ST 00014"
            )
        )
        // Three-argument form: no contact entries, only the name, main number and address.
        items.add(
            QuickContactItem(
                getString(R.string.contacts_terminal_west_memphis),
                "5555550129",
                "115 Example Road\nSampletown, ST 00015"
            )
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflates the same shared list layout without attaching it to the container; the fragment
        // manager adds the view itself.
        return inflater.inflate(
            R.layout.fragment_recycler_view_no_toolbar,
            container,
            false
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // No padding around the list and no pull-to-refresh
        requireView().findViewById<CoordinatorLayout>(R.id.coordinatorLayout).setPadding(0, 0, 0, 0)
        requireView().findViewById<SwipeRefreshLayout>(R.id.srlRefresh).isEnabled = false
        // Runs on every view creation. Because populateTerminals clears the list first, a
        // returning view shows the same 15 rows.
        initViews()
    }

    init {
        // Starts empty; entries are added only in populateTerminals.
        items = ArrayList()
    }
}

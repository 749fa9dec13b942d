/*
 * Shows one quick contact as a list of rows, where tapping a row can dial a number or open the
 * terminal on a map. onCreate takes the contact from the fragment arguments, onViewCreated titles
 * the toolbar with its label, and initViews fills the shared items list through populateItems
 * before handing that list to the adapter. The click listener looks up rows in that same items
 * list by adapter position. item and terminalName are lateinit and set only when arguments are
 * present, so the fragment must be created with them.
 */
package com.quanelio.drivewerner.fragment.quickcontacts

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import com.quanelio.drivewerner.R
import com.quanelio.drivewerner.adapter.QuickContactDetailsRecyclerViewAdapter
import com.quanelio.drivewerner.fragment.BaseFragment
import com.quanelio.drivewerner.fragment.maps.MapFragment
import com.quanelio.drivewerner.helper.AndroidUtils
import com.quanelio.drivewerner.helper.FragmentUtils
import com.quanelio.drivewerner.helper.IntentHelper
import com.quanelio.drivewerner.helper.WernerUtils
import com.quanelio.drivewerner.model.quickcontacts.QuickContactItem
import kotlinx.android.synthetic.main.fragment_recycler_view.*

class QuickContactDetailsFragment : BaseFragment() {

    // Rows shown by the adapter; the click listener indexes into this exact list, so it must stay
    // the list the adapter was built with.
    private val items = mutableListOf<QuickContactItem>()

    // Contact passed in the arguments; read by populateItems and onSaveInstanceState.
    private lateinit var item: QuickContactItem

    // Copied from item.label; used as the toolbar title and as the key for the terminal location
    // lookup.
    private lateinit var terminalName: String

    companion object

    private fun initViews() {
        emptyView.text = getString(R.string.empty_message_no_results)
        recyclerView.setEmptyView(emptyView)
        recyclerView.layoutManager = LinearLayoutManager(mActivity)

        // Filled before the adapter is built so the adapter starts with every row.
        populateItems()

        val adapter = QuickContactDetailsRecyclerViewAdapter(items)
        recyclerView.adapter = adapter
        adapter.notifyDataSetChanged()

        adapter.setRowOnItemClickListener(object : QuickContactDetailsRecyclerViewAdapter.OnRowClickListener {
            override fun onItemClick(view: View?, position: Int) {
                val selectedItem = items[position]

                // Rows whose isClickable is false are ignored entirely.
                if(!selectedItem.isClickable) return

                // Only CONTACT_CALL and BUTTON rows act; VIEW_TERMINAL_MAP, CONTACT and other
                // types do nothing when tapped.
                when (selectedItem.type) {
                    QuickContactItem.ItemType.CONTACT_CALL -> {
                        IntentHelper.makePhoneCall(mActivity, selectedItem.number)
                    }

                    QuickContactItem.ItemType.BUTTON -> {
                        // When no location is found for the terminal name, a toast is shown and
                        // onItemClick returns without opening anything.
                        val latLng = WernerUtils.getTerminalLocation(terminalName) ?: run {
                            Toast.makeText(mActivity, "Terminal Map Unavailable", Toast.LENGTH_SHORT).show()
                            return
                        }

                        if (AndroidUtils.checkGooglePlayServices(mActivity, getString(R.string.unable_to_open_map))) {
                            val fragment = MapFragment().apply {
                                // Passes the terminal location and a fixed zoom of 17 to the map
                                // under these keys.
                                arguments = bundleOf(
                                    "quickContactsTerminalLocation" to latLng,
                                    "quickContactsTerminalZoom" to 17f
                                )
                            }

                            // Pushes the map into the container, over this fragment.
                            FragmentUtils.getInstance().pushFragment(fragmentManager, R.id.container, this@QuickContactDetailsFragment, fragment)
                        }
                    }

                    else -> {}
                }
            }
        })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_recycler_view, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupToolbar(view, terminalName)

        initViews()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.let {
            // If the parcelable is missing, a placeholder contact labelled "N/A" is used, so the
            // toolbar title becomes "N/A".
            item = it.getParcelable("quickContactItem") ?: QuickContactItem("N/A")
            terminalName = item.label
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        outState.putParcelable("item", item)
    }

    private fun populateItems() {
        // Clearing keeps rows from being duplicated when the view is created again and initViews
        // runs a second time.
        items.clear()

        item.run {
            items.add(QuickContactItem(getString(R.string.contacts_title_general_details)))
            items.add(QuickContactItem("Address", contactAddress, QuickContactItem.ItemType.VIEW_TERMINAL_MAP))
            items.add(QuickContactItem(getString(R.string.phone), formattedNumber, QuickContactItem.ItemType.CONTACT_CALL))

            // Action row with an empty value; tapping it opens the terminal map through the BUTTON
            // branch.
            items.add(QuickContactItem("VIEW TERMINAL MAP", "", QuickContactItem.ItemType.BUTTON))

            // The support section appears only when liaisonName is set. For example, with
            // liaisonName set, secondLiaisonNumber null and both second-liaison fields set, it
            // adds a plural header, name, phone, divider, second name and second phone.
            if (liaisonName != null) {
                // The header is plural only when the second contact block below is shown, which
                // needs both liaisonName2 and liaisonPhone2.
                items.add(QuickContactItem(if (liaisonName2 != null && liaisonPhone2 != null) getString(R.string.contacts_title_driver_supportReps) else getString(R.string.contacts_title_driver_supportRep)))
                items.add(QuickContactItem(getString(R.string.name), liaisonName, QuickContactItem.ItemType.CONTACT))
                items.add(QuickContactItem(getString(R.string.phone), liaisonPhone, QuickContactItem.ItemType.CONTACT_CALL))
                // Extra dial row with an empty label, shown under the first liaison's phone.
                if (secondLiaisonNumber != null) items.add(QuickContactItem("", secondLiaisonNumber, QuickContactItem.ItemType.CONTACT_CALL))

                if (liaisonName2 != null && liaisonPhone2 != null) {
                    items.add(QuickContactItem(QuickContactItem.ItemType.DIVIDER))
                    items.add(QuickContactItem(getString(R.string.name), liaisonName2, QuickContactItem.ItemType.CONTACT))
                    items.add(QuickContactItem(getString(R.string.phone), liaisonPhone2, QuickContactItem.ItemType.CONTACT_CALL))
                }
            }

            // A closing divider is always added, whether or not the support section appears.
            items.add(QuickContactItem(QuickContactItem.ItemType.DIVIDER))
        }
    }

}

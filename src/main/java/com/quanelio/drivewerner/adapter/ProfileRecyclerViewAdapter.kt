/*
 * Shows a profile screen as a flat list of ProfileItem rows, choosing one of ten holder types for
 * each row from its rowType. Callers fill the list with addItem and empty it with clear.
 * RecyclerView then calls getItemViewType, onCreateViewHolder and onBindViewHolder, which all
 * branch on the same rowType constants, so the create and bind tables must stay in step or the
 * casts during binding fail. Contact rows, fleet-manager rows and, for some user types, the photo
 * ring push a new fragment into the activity's main_content container on top of the owning
 * ProfileFragment. The header binder reads the row before it, so row order affects how rows look.
 */
package com.quanelio.drivewerner.adapter

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.quanelio.drivewerner.R
import com.quanelio.drivewerner.activity.MainActivity
import com.quanelio.drivewerner.fragment.csa.PerformanceFragment
import com.quanelio.drivewerner.fragment.profile.ContactFragment
import com.quanelio.drivewerner.fragment.profile.ProfileFragment
import com.quanelio.drivewerner.helper.FragmentUtils
import com.quanelio.drivewerner.helper.StringUtils
import com.quanelio.drivewerner.helper.WLog
import com.quanelio.drivewerner.helper.uppercase
import com.quanelio.drivewerner.model.Contact
import com.quanelio.drivewerner.model.ProfileItem
import com.quanelio.drivewerner.model.UserType
import com.quanelio.drivewerner.view.ProfilePhotoRing

/**
 * mActivity supplies the fragment manager and the current user profile. profileFragment is the
 * fragment passed to pushFragment whenever a row opens a new screen.
 */
class ProfileRecyclerViewAdapter(private val mActivity: MainActivity, private val profileFragment: ProfileFragment) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Holds the rows in display order. RecyclerView positions index straight into this list.
     */
    private val mProfileItems = ArrayList<ProfileItem>()

    /**
     * Splits on runs of whitespace, capitalizes the first character of each piece and joins the
     * pieces with single spaces. Example: "  anna  de vries" splits to ["", "anna", "de",
     * "vries"], builds " Anna De Vries " and trims to "Anna De Vries". Only first letters change,
     * so "mcDONALD" becomes "McDONALD". An empty name returns "".
     */
    private fun capitalizeWord(name: String): String {

        val parts = name.split("\\s+".toRegex())

        var nameUpdated = ""

        for (part in parts) {
            nameUpdated += part.capitalize() + " "
        }

        return nameUpdated.trim()
    }

    /**
     * Appends the item and rebinds every row, so adding N items causes N full refreshes.
     */
    fun addItem(item: ProfileItem) {
        mProfileItems.add(item)
        notifyDataSetChanged()
    }

    /**
     * Only empties the backing list. The RecyclerView learns of the change at the next
     * notification, such as the one addItem sends.
     */
    fun clear() {
        mProfileItems.clear()
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside 0 until getItemCount().
     */
    fun getItem(position: Int): ProfileItem {
        return mProfileItems[position]
    }

    override fun getItemCount(): Int {
        return mProfileItems.size
    }

    /**
     * Using rowType as the view type means RecyclerView reuses a holder only for rows of the same
     * rowType. That keeps the casts in onBindViewHolder valid.
     */
    override fun getItemViewType(position: Int): Int {
        return getItem(position).rowType
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        val profileItem = mProfileItems[position]
        // Branches on the holder's type rather than the item's. Both are the same rowType, and an
        // unknown type falls through to the key-value pair holder here and in onCreateViewHolder
        // alike.
        when (viewHolder.getItemViewType()) {
            ProfileItem.ROW_TYPE_HEADER -> setupHeader(viewHolder as ViewHolderHeader, profileItem, position)
            ProfileItem.ROW_TYPE_FIRST_HEADER -> setupFirstHeader(viewHolder as ViewHolderFirstHeader, profileItem)
            ProfileItem.ROW_TYPE_BUTTON -> setupButton(viewHolder as ViewHolderButton, profileItem)
            ProfileItem.ROW_TYPE_CONTACT -> setupContact(viewHolder as ViewHolderContact, profileItem)
            ProfileItem.ROW_TYPE_HINT -> setupHint(viewHolder as ViewHolderHint, profileItem)
            ProfileItem.ROW_TYPE_NOTIFICATION_OPTIONS -> setupNotificationOption(viewHolder as ViewHolderNotificationOption, profileItem)
            ProfileItem.ROW_TYPE_EMERGENCY_CONTACT -> setupEmergencyContact(viewHolder as ViewHolderEmergencyContact, profileItem)
            ProfileItem.ROW_TYPE_PROFILE_PHOTO_HEADER -> setupProfilePhotoHeader(viewHolder as ViewHolderMainHeader, profileItem)
            ProfileItem.ROW_TYPE_FLEET_MANAGER_CONTACT -> setupFleetManager(viewHolder as ViewHolderFleetManagerContact, profileItem)
            else -> setupPair(viewHolder as ViewHolderPair, profileItem)
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(viewGroup.context)
        val viewHolder: RecyclerView.ViewHolder
        when (viewType) {

            ProfileItem.ROW_TYPE_HEADER -> {
                val viewIns = inflater.inflate(R.layout.row_profile_header, viewGroup, false)
                viewHolder = ViewHolderHeader(viewIns)
            }

            ProfileItem.ROW_TYPE_FIRST_HEADER -> {
                val viewIns = inflater.inflate(R.layout.row_first_header_generic, viewGroup, false)
                viewHolder = ViewHolderFirstHeader(viewIns)
            }

            ProfileItem.ROW_TYPE_BUTTON -> {
                val viewIns = inflater.inflate(R.layout.row_button_generic, viewGroup, false)
                viewHolder = ViewHolderButton(viewIns)
            }

            ProfileItem.ROW_TYPE_CONTACT -> {
                val viewIns = inflater.inflate(R.layout.row_profile_contact, viewGroup, false)
                viewHolder = ViewHolderContact(viewIns)
            }

            ProfileItem.ROW_TYPE_HINT -> {
                val viewIns = inflater.inflate(R.layout.row_profile_hint, viewGroup, false)
                viewHolder = ViewHolderHint(viewIns)
            }

            ProfileItem.ROW_TYPE_NOTIFICATION_OPTIONS -> {
                val viewIns = inflater.inflate(R.layout.row_notification_option, viewGroup, false)
                viewHolder = ViewHolderNotificationOption(viewIns)
            }

            ProfileItem.ROW_TYPE_EMERGENCY_CONTACT -> {
                val viewIns = inflater.inflate(R.layout.row_emergency_contact, viewGroup, false)
                viewHolder = ViewHolderEmergencyContact(viewIns)
            }

            ProfileItem.ROW_TYPE_PROFILE_PHOTO_HEADER -> {
                val viewIns = inflater.inflate(R.layout.row_profile_photo_header, viewGroup, false)
                viewHolder = ViewHolderMainHeader(viewIns)
            }

            ProfileItem.ROW_TYPE_FLEET_MANAGER_CONTACT -> {
                // Uses the same layout as emergency contacts, but this holder looks up only
                // tvLabel and tvValue and adds a click handler.
                val viewIns = inflater.inflate(R.layout.row_emergency_contact, viewGroup, false)
                viewHolder = ViewHolderFleetManagerContact(viewIns)
            }

            else -> {
                // Any rowType not listed above, including plain label/value rows, gets the
                // key-value layout.
                val viewIns = inflater.inflate(R.layout.row_key_value, viewGroup, false)
                viewHolder = ViewHolderPair(viewIns)
            }
        }

        return viewHolder
    }

    /**
     * Skips a null view and passes the text through StringUtils.removeNulls before showing it.
     */
    private fun setText(view: TextView?, text: String) {
        view?.text = StringUtils.removeNulls(text)
    }

    private fun setupButton(button: ViewHolderButton, item: ProfileItem) {
        val label = item.label
        setText(button.tvLabel, label)
        // The accessibility description is the label upper-cased through the uppercase helper.
        button.tvLabel.contentDescription = label.uppercase()
        setText(button.tvValue, item.value)
        // Replaces the listener the holder registered in its init block with the item's own
        // listener at every bind.
        button.itemView.setOnClickListener(item.onClickListener)
    }

    private fun setupContact(contact: ViewHolderContact, item: ProfileItem) {
        // Holders are recycled, so the contact must be stored again at every bind. Otherwise a
        // click could open the contact of an earlier row.
        contact.viewContact = item.contact
        setText(contact.tvName, "${item.contact.firstName} ${item.contact.lastName}")
    }

    private fun setupEmergencyContact(contact: ViewHolderEmergencyContact, item: ProfileItem) {
        setText(contact.tvLabel, item.label)
        setText(contact.tvValue, item.emergencyRelation)
        setText(contact.tvValue2, item.value)
    }

    private fun setupFirstHeader(header: ViewHolderFirstHeader, item: ProfileItem) {
        val label = item.label
        setText(header.tvLabel, label)
        header.tvLabel.contentDescription = label.uppercase()
    }

    private fun setupFleetManager(contact: ViewHolderFleetManagerContact, item: ProfileItem) {
        contact.viewContact = item.contact
        // Prefers the fleet manager's full name. Otherwise it capitalizes the first and last names
        // separately, so "anna" and "smith" show as "Anna Smith".
        val fleetManagerFullName = item.contact.fleetManagerFullName
        if (fleetManagerFullName != null) {
            setText(contact.tvLabel, capitalizeWord(fleetManagerFullName))
        } else {
            val firstName = capitalizeWord(item.contact.firstName)
            val lastName = capitalizeWord(item.contact.lastName)
            setText(contact.tvLabel, "$firstName $lastName")
        }
        setText(contact.tvValue, item.contact.fleetManagerRole)
    }

    private fun setupHeader(header: ViewHolderHeader, item: ProfileItem, position: Int) {
        val label = item.label
        setText(header.tvLabel, label)
        header.tvLabel.contentDescription = label.uppercase()
        // Visibility is set on both paths because a recycled header may still carry the value from
        // its last row.
        var visibility = View.VISIBLE
        // Hide the divider when the previous row is a hint row (type 5)
        if (position - 1 >= 0 && mProfileItems[position - 1].rowType == ProfileItem.ROW_TYPE_HINT) {
            visibility = View.INVISIBLE
        }
        header.divider.visibility = visibility
    }

    private fun setupHint(hint: ViewHolderHint, item: ProfileItem) {
        setText(hint.tvName, item.label)
    }

    private fun setupNotificationOption(option: ViewHolderNotificationOption, item: ProfileItem) {
        setText(option.tvName, item.label)
        setText(option.tvValue, item.value)
    }

    private fun setupPair(pair: ViewHolderPair, item: ProfileItem) {
        setText(pair.tvLabel, item.label)
        setText(pair.tvValue, item.value)
        // The subtitle view is hidden with GONE so it takes no space when empty. Both branches are
        // needed because holders are reused.
        if (item.subtitle.isNotEmpty()) {
            pair.tvSubValue.visibility = View.VISIBLE
            setText(pair.tvSubValue, item.subtitle)
        } else {
            pair.tvSubValue.visibility = View.GONE
        }
        // A row with an empty label keeps its divider's space but draws no line.
        pair.divider.visibility = if (item.label.isNotEmpty()) {
            View.VISIBLE
        } else {
            View.INVISIBLE
        }
    }

    private fun setupProfilePhotoHeader(header: ViewHolderMainHeader, item: ProfileItem) {
        header.pprProfileRing.setProfileImage(item.photo)
        // Only DRIVER and ONBOARDING users get a ring that opens PerformanceFragment. Other user
        // types get no listener from this bind.
        when (mActivity.currentUserProfile.userType) {
            UserType.DRIVER, UserType.ONBOARDING -> {
                header.pprProfileRing.setOnClickListener {
                    mActivity.also {
                        val performanceFragment = PerformanceFragment()
                        FragmentUtils.getInstance().pushFragment(it.supportFragmentManager, R.id.main_content, profileFragment, performanceFragment)
                    }
                }
            }
            else -> {}
        }
        // Without an award the ring gets an empty abbreviation, a fixed RGB main color and 0 for
        // the outer color. Otherwise all three come from the award.
        if (item.award == null) {
            header.pprProfileRing.setProfileRing("", Color.rgb(132, 160, 226), 0)
        } else {
            header.pprProfileRing.setProfileRing(item.award.lastMilestoneAbbreviation, item.award.mainRingColor, item.award.outerRingColor)
        }
        // Set directly, not through setText, so this value is not passed through
        // StringUtils.removeNulls.
        header.tvDriverName.text = item.value
    }

    companion object {
        /**
         * Log tag built from this adapter's class.
         */
        private val TAG = WLog.makeLogTag(ProfileRecyclerViewAdapter::class.java)
    }

    /**
     * Registers itself as click listener when created, but setupButton replaces that listener at
     * each bind with the item's own.
     */
    inner class ViewHolderButton(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        val tvLabel: TextView = itemView.findViewById(R.id.tvLabel)
        val tvValue: TextView = itemView.findViewById(R.id.tvValue)

        init {
            itemView.setOnClickListener(this)
        }

        override fun onClick(v: View) {}
    }

    /**
     * Inner class so onClick can reach mActivity and profileFragment.
     */
    inner class ViewHolderContact(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        val tvName: TextView = itemView.findViewById(R.id.tvName)
        var viewContact: Contact? = null

        init {
            itemView.setOnClickListener(this)
        }

        /**
         * Opens a new ContactFragment for the contact stored by the last bind, pushed over
         * profileFragment in main_content.
         */
        override fun onClick(v: View) {
            val contactFragment = ContactFragment()
            contactFragment.setContact(viewContact)
            FragmentUtils.getInstance().pushFragment(mActivity.supportFragmentManager, R.id.main_content, profileFragment, contactFragment)
        }
    }

    /**
     * tvLabel shows the label, tvValue the emergency relation and tvValue2 the item value, as
     * bound in setupEmergencyContact.
     */
    inner class ViewHolderEmergencyContact(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvLabel: TextView
        val tvValue: TextView
        val tvValue2: TextView

        init {
            tvLabel = itemView.findViewById(R.id.tvLabel)
            tvValue = itemView.findViewById(R.id.tvValue)
            tvValue2 = itemView.findViewById(R.id.tvValue2)
        }
    }

    inner class ViewHolderFirstHeader(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvLabel: TextView = itemView.findViewById(R.id.tvLabel)
    }

    /**
     * Clicks behave like ViewHolderContact, opening the stored contact in a ContactFragment.
     */
    inner class ViewHolderFleetManagerContact(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        val tvLabel: TextView
        val tvValue: TextView
        var viewContact: Contact? = null

        init {
            tvLabel = itemView.findViewById(R.id.tvLabel)
            tvValue = itemView.findViewById(R.id.tvValue)
            itemView.setOnClickListener(this)
        }

        override fun onClick(v: View) {
            val contactFragment = ContactFragment()
            contactFragment.setContact(viewContact)
            FragmentUtils.getInstance().pushFragment(mActivity.supportFragmentManager, R.id.main_content, profileFragment, contactFragment)
        }
    }

    /**
     * The divider is shown or hidden by setupHeader depending on the row before it.
     */
    inner class ViewHolderHeader(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvLabel: TextView
        val divider: View

        init {
            tvLabel = itemView.findViewById(R.id.tvLabel)
            divider = itemView.findViewById(com.vellaria.transflodocscan.R.id.divider)
        }
    }

    /**
     * Holds the profile ring, which shows the photo and award ring, and the driver-name text
     * filled from the item's value.
     */
    inner class ViewHolderMainHeader(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val pprProfileRing: ProfilePhotoRing
        val tvDriverName: TextView

        init {
            pprProfileRing = itemView.findViewById(R.id.pprProfileRing)
            tvDriverName = itemView.findViewById(R.id.tvDriverName)
        }
    }

    inner class ViewHolderHint(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvName: TextView = itemView.findViewById(R.id.tvHintName)
    }

    /**
     * The item's label goes into the tv_title view and its value into the tv_subtitle view.
     */
    inner class ViewHolderNotificationOption(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvName: TextView
        val tvValue: TextView

        init {
            tvName = itemView.findViewById(R.id.tv_title)
            tvValue = itemView.findViewById(R.id.tv_subtitle)
        }
    }

    /**
     * The divider follows whether the label is empty, and tvSubValue follows whether the subtitle
     * is empty, both set in setupPair.
     */
    inner class ViewHolderPair(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val divider: View
        val tvLabel: TextView
        val tvValue: TextView
        val tvSubValue: TextView

        init {
            divider = itemView.findViewById(com.vellaria.transflodocscan.R.id.divider)
            tvLabel = itemView.findViewById(R.id.tvLabel)
            tvValue = itemView.findViewById(R.id.tvValue)
            tvSubValue = itemView.findViewById(R.id.tvSubValue)
        }
    }

}

/*
 * Shows the user's profile as one flat list of rows in a RecyclerView, and rebuilds the whole list
 * each time from the held UserProfile and local database tables. onCreate takes the starting
 * profile from MainActivity. onViewCreated builds the adapter and subscribes to the ViewModel.
 * onResume asks the ViewModel to reload the profile. Every successful or failed reload calls
 * populateProfileAdapterItems. A success first replaces mUserProfile and pushes it to the session
 * manager. The toolbar's right button opens ChangeProfileInfoFragment with whatever profile is
 * held at click time.
 */
package com.quanelio.drivewerner.fragment.profile

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import com.j256.ormlite.stmt.QueryBuilder
import com.quanelio.drivewerner.R
import com.quanelio.drivewerner.activity.MainActivity
import com.quanelio.drivewerner.adapter.ProfileRecyclerViewAdapter
import com.quanelio.drivewerner.fragment.BaseFragment
import com.quanelio.drivewerner.helper.FragmentUtils
import com.quanelio.drivewerner.helper.WLog
import com.quanelio.drivewerner.model.Contact
import com.quanelio.drivewerner.model.ProfileItem
import com.quanelio.drivewerner.model.UserProfile
import com.quanelio.drivewerner.model.orientation.AddressDb
import com.quanelio.drivewerner.model.profile.ProfileEmail
import com.quanelio.drivewerner.model.profile.ProfilePhone
import com.quanelio.drivewerner.view.EmptyRecyclerView
import com.quanelio.drivewerner.viewmodel.profile.ProfileViewModel
import java.sql.SQLException

class ProfileFragment : BaseFragment() {
    /**
     * Assigned only in setupRecyclerView during onViewCreated, so populateProfileAdapterItems must
     * not run before the view exists; onResume always comes later, so its call is fine.
     */
    private lateinit var mAdapter: ProfileRecyclerViewAdapter
    /**
     * Replaced by each profile the ViewModel delivers; while null, the list stays empty.
     */
    private var mUserProfile: UserProfile? = null
    /**
     * Set in onViewCreated; onResume depends on that having happened first.
     */
    private lateinit var profileViewModel: ProfileViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        // The cast throws if the host is not MainActivity; this profile is what the list shows
        // until the first ViewModel result arrives.
        mUserProfile = (mActivity as MainActivity).currentUserProfile
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_profile, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        // Refresh the profile
        profileViewModel.retrieveProfile()
        // Redraws right away from the profile already held, since retrieveProfile's result only
        // arrives later through profileLiveData, which redraws again.
        populateProfileAdapterItems()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupToolbar(view, getString(R.string.fragment_title_profile))
        // Must come before the observers below, because they and onResume call
        // populateProfileAdapterItems, which needs mAdapter.
        setupRecyclerView()

        // Set up the ViewModel
        profileViewModel = ViewModelProviders.of(this).get(ProfileViewModel::class.java)

        // Listen for LiveData updates regarding profile
        profileViewModel.profileLiveData.observe(this.viewLifecycleOwner, { profile ->
            mUserProfile = profile

            // Update the profile in the session
            mApplication.sessionManager.setCurrentUserProfile(
                mUserProfile,
                false
            )

            // Rebuilds only after mUserProfile is replaced, so the rows reflect the new profile.
            populateProfileAdapterItems()
        })

        // The error value is ignored; the list is rebuilt from the profile already held, so
        // earlier data stays visible.
        profileViewModel.profileErrorLiveData.observe(this.viewLifecycleOwner, {
            populateProfileAdapterItems()
        })

        // Reuses the toolbar's right button as the Edit action by making it visible and
        // relabelling it.
        view.findViewById<Button>(R.id.button_right).apply {
            visibility = View.VISIBLE
            text = getString(R.string.edit)
            contentDescription = "EDIT"
        }

        view.findViewById<Button>(R.id.button_right)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    // Hands over mUserProfile as it is when tapped, which may still be null.
                    FragmentUtils.openFragment(
                        ChangeProfileInfoFragment(),
                        mUserProfile,
                        false,
                        mActivity
                    )
                }
            })
    }

    //-------------------------------------//
    // Data accessors
    //-------------------------------------//
    private val addresses: List<AddressDb>
        get() {
            // Loads every AddressDb row with an unconditioned query; on SQLException it logs and
            // returns an empty list, so the address section is simply left out.
            return try {
                val dao = mApplication.daoConnection.getDAO(AddressDb::class.java)
                dao.query(dao.queryBuilder().prepare())
            } catch (e: SQLException) {
                WLog.e(TAG, "SQL Exception", e)
                listOf()
            }
        }

    /**
     * Queries contacts matching the current profile and contact_type desc, then adds one header
     * row with title followed by one contact row each. It adds nothing when there are no matches
     * or a SQLException occurs.
     */
    private fun getContacts(desc: Int, title: String) {
        try {
            val dao = mApplication.daoConnection.getDAO(Contact::class.java)
            val qb: QueryBuilder<Contact, *> = dao.queryBuilder()
            qb.where().eq("profile_id", mUserProfile).and().eq("contact_type", desc)
            val contacts = dao.query(qb.prepare())
            if (contacts.isNotEmpty()) {
                mAdapter.addItem(ProfileItem(title, ProfileItem.ROW_TYPE_HEADER))
                for (contact in contacts) {
                    mAdapter.addItem(ProfileItem(contact, ProfileItem.ROW_TYPE_CONTACT))
                }
            }
        } catch (e: SQLException) {
            WLog.e(TAG, "SQL Exception", e)
        }
    }

    /**
     * Same query as getContacts, but rows are built from the emergency name, formatted number and
     * relation. A hint row is appended after them, and only when at least one emergency contact
     * exists.
     */
    private fun getEmergencyContact(desc: Int, title: String) {
        try {
            val dao = mApplication.daoConnection.getDAO(Contact::class.java)
            val qb: QueryBuilder<Contact, *> = dao.queryBuilder()
            qb.where().eq("profile_id", mUserProfile).and().eq("contact_type", desc)
            val conList = dao.query(qb.prepare())
            if (conList.isNotEmpty()) {
                mAdapter.addItem(ProfileItem(title))
                for (con in conList) {
                    mAdapter.addItem(
                        ProfileItem(
                            con.emergencyName,
                            getEmergencyNumber(con),
                            con.emergencyRelation,
                            ProfileItem.ROW_TYPE_EMERGENCY_CONTACT
                        )
                    )
                }
                //Add final hint text
                val hint = getString(R.string.emergency_contact_hint)
                mAdapter.addItem(ProfileItem(hint, ProfileItem.ROW_TYPE_HINT))
            }
        } catch (e: SQLException) {
            WLog.e(TAG, "SQL Exception", e)
        }
    }

    /**
     * Joins the parts without a space after the bracket and puts a dash after the third digit of
     * longer numbers. Example: code 1, area 555, number 1234567 gives "+1 (555)123-4567". A number
     * of three or fewer digits, such as 911, stays as it is, giving "+1 (555)911".
     */
    private fun getEmergencyNumber(contact: Contact): String {
        var emergencyNumber =
            "+" + contact.emergencyInternationalCode + " (" + contact.emergencyAreaCode + ")"
        var number = contact.emergencyNumber
        if (number.length > 3) {
            number = number.substring(0, 3) + '-' + number.substring(3)
        }
        emergencyNumber += number
        return emergencyNumber
    }

    private fun getFleetManagerContacts(desc: Int, title: String) {
        try {
            val dao = mApplication.daoConnection.getDAO(Contact::class.java)
            val qb: QueryBuilder<Contact, *> = dao.queryBuilder()
            qb.where().eq("profile_id", mUserProfile).and().eq("contact_type", desc)
            val contacts = dao.query(qb.prepare())
            if (contacts.isNotEmpty()) {
                // The header is pluralised by appending "s": one contact keeps title, two or more
                // give title + "s".
                mAdapter.addItem(ProfileItem(if (contacts.size == 1) title else title + "s"))
                for (contact in contacts) {
                    mAdapter.addItem(
                        ProfileItem(
                            contact,
                            ProfileItem.ROW_TYPE_FLEET_MANAGER_CONTACT
                        )
                    )
                }
            }
        } catch (e: SQLException) {
            WLog.e(TAG, "SQL Exception", e)
        }
    }

    /**
     * Clears the adapter first so that repeated calls from onResume and both observers never
     * duplicate rows. It then appends, in fixed order, the photo header, username, phones, emails,
     * addresses and the four contact groups.
     */
    private fun populateProfileAdapterItems() {
        mAdapter.clear()

        // With no profile the adapter stays empty, so EmptyRecyclerView shows its empty view.
        if (mUserProfile == null) {
            return
        }

        var fullName = mUserProfile?.fullDisplayName
        val item = ProfileItem("MainHeader", fullName, false, ProfileItem.ROW_TYPE_PROFILE_PHOTO_HEADER)
        item.photo = mUserProfile?.profilePhoto
        item.award = mUserProfile?.award
        mAdapter.addItem(item)

        // Add the username
        val username = getString(R.string.username)
        fullName = mUserProfile?.userName
        mAdapter.addItem(ProfileItem(username, fullName, false, ProfileItem.ROW_TYPE_KEY_VALUE))

        // Add phone numbers
        var seen = false
        // orEmpty turns a null result into an empty list, so the loop just adds no phone rows.
        val phoneNumbers: List<ProfilePhone> = ProfilePhone.getPhones(
            mApplication,
            mUserProfile,
            TAG
        ).orEmpty()

        // Only the first row of each group carries the group title; later rows get "", so three
        // phones appear as "Phone", "", "". The email and address loops below follow the same
        // pattern.
        for (p: ProfilePhone in phoneNumbers) {
            var title = ""
            if (!seen) {
                title = getString(R.string.phone)
            }
            seen = true
            fullName = p.formattedNumber
            val desc = p.phoneTypeDescription
            mAdapter.addItem(
                ProfileItem(
                    title,
                    fullName,
                    false,
                    ProfileItem.ROW_TYPE_USER_PHONE_NUMBER,
                    desc,
                    ""
                )
            )
        }

        //Add Email Addresses
        seen = false
        // Email rows use ROW_TYPE_KEY_VALUE, while phone rows use their own row type.
        val emails =
            ProfileEmail.getEmailAddresses(mApplication, mUserProfile, TAG).orEmpty()
        for (e in emails) {
            var title = ""
            if (!seen) {
                title = getString(R.string.email)
            }
            seen = true
            fullName = e.emailAddress
            val desc = e.emailTypeDescription
            mAdapter.addItem(
                ProfileItem(
                    title,
                    fullName,
                    false,
                    ProfileItem.ROW_TYPE_KEY_VALUE,
                    desc,
                    ""
                )
            )
        }

        // Add address
        seen = false
        // Reads the addresses getter once into a list before looping over it.
        val addrList: List<AddressDb> = addresses
        for (a: AddressDb in addrList) {
            var title = ""
            if (!seen) {
                title = getString(R.string.address)
            }
            seen = true
            fullName = a.addressFull
            val desc = a.title
            mAdapter.addItem(
                ProfileItem(
                    title,
                    fullName,
                    false,
                    ProfileItem.ROW_TYPE_KEY_VALUE,
                    desc,
                    ""
                )
            )
        }

        // Emergency Contact
        var desc = Contact.EMERGENCY
        // desc is passed to the helpers as the contact_type filter; each group adds its rows only
        // when matching contacts exist.
        var title = getString(R.string.emergency_contact)
        getEmergencyContact(desc, title)

        // Fleet Manager
        desc = Contact.FLEET_MANAGER
        title = getString(R.string.fleet_manager)
        getFleetManagerContacts(desc, title)

        // Trainer
        desc = Contact.TRAINER
        title = getString(R.string.leader)
        getContacts(desc, title);

        // Trainee
        desc = Contact.TRAINEE
        title = getString(R.string.placement)
        getContacts(desc, title);
    }

    /**
     * Builds the adapter, hooks up the layout manager and the empty view, then fills the list once
     * from the profile taken in onCreate.
     */
    private fun setupRecyclerView() {
        val context = mActivity as MainActivity
        mAdapter = ProfileRecyclerViewAdapter(context, this)
        // The RecyclerView switches to the emptyView TextView whenever the adapter has no items.
        requireView().findViewById<EmptyRecyclerView>(R.id.rvProfileItems)
            .setEmptyView(requireView().findViewById<TextView>(R.id.emptyView))
        requireView().findViewById<EmptyRecyclerView>(R.id.rvProfileItems).layoutManager =
            LinearLayoutManager(mActivity)
        requireView().findViewById<EmptyRecyclerView>(R.id.rvProfileItems).adapter = mAdapter
        populateProfileAdapterItems()
    }

    companion object {
        private val TAG = WLog.makeLogTag(ProfileFragment::class.java)
    }
}

/*
 * Loads the signed-in user's profile for observers by checking three sources in turn: the
 * in-memory `profile` field, the local ORMLite tables matched by the session username, and finally
 * a ProfileRequest to the server. When any source succeeds, the profile is posted to
 * profileLiveData and retrieveProfilePicture is started. That method fetches the photo once,
 * attaches it, and posts the same object again. Request failures go to profileErrorLiveData.
 * saveProfileToDatabase is the write side of retrieveProfileFromDatabase: it empties every
 * profile-related table and then writes one profile with its award, contacts, phones, emails and
 * addresses. The `profile` field is state shared by all of these calls.
 */
package com.quanelio.drivewerner.repository.profile

import android.graphics.Bitmap

import androidx.lifecycle.LiveData

import com.android.volley.VolleyError
import com.j256.ormlite.dao.Dao
import com.j256.ormlite.stmt.Where
import com.j256.ormlite.table.TableUtils
import com.quanelio.drivewerner.DriveWernerApplication
import com.quanelio.drivewerner.model.Contact
import com.quanelio.drivewerner.model.SingleLiveEvent
import com.quanelio.drivewerner.model.UserProfile
import com.quanelio.drivewerner.model.orientation.AddressDb
import com.quanelio.drivewerner.model.profile.ProfileAward
import com.quanelio.drivewerner.model.profile.ProfileEmail
import com.quanelio.drivewerner.model.profile.ProfilePhone
import com.quanelio.drivewerner.network.APIRequest
import com.quanelio.drivewerner.network.api.profile.ProfilePhotoRequest
import com.quanelio.drivewerner.network.api.profile.ProfileRequest
import com.quanelio.drivewerner.security.Credential
import com.quanelio.drivewerner.security.SessionManager

class ProfileRepository(private val mApplication: DriveWernerApplication) {

    /**
     * Observers may get the same profile twice in one load, first without the photo and then with
     * it once the photo request succeeds.
     */
    private val _profileLiveData = SingleLiveEvent<UserProfile>()
    val profileLiveData: LiveData<UserProfile>
        get() = _profileLiveData

    /**
     * Failures from both the profile request and the photo request are posted here, so an observer
     * cannot tell from this stream alone which request failed.
     */
    private val _profileErrorLiveData = SingleLiveEvent<VolleyError>()
    val profileErrorLiveData: LiveData<VolleyError>
        get() = _profileErrorLiveData

    /**
     * This field is set only when it is null, so once it holds a profile, later retrieveProfile
     * calls in this class never query the database or server again.
     */
    private var profile: UserProfile? = null

    // Uses the cached profile first, then the stored one, and only then asks the server.
    fun retrieveProfile() {
        if (profile != null) {
            _profileLiveData.postValue(profile)
            retrieveProfilePicture()
            return
        }
        val sessionManager: SessionManager = mApplication.sessionManager
        // The credential's username is the only key used to find the stored profile.
        val credential: Credential = sessionManager.credential
        // Assigning the database result to the field caches it, so the next retrieveProfile call
        // takes the first branch instead of querying again.
        profile = retrieveProfileFromDatabase(credential)
        if (profile != null) {
            _profileLiveData.postValue(profile)
            retrieveProfilePicture()
            return
        }

        // This path is reached only when both the field and the tables miss; the server result is
        // cached in `profile` inside the callback.
        ProfileRequest(mApplication, object: APIRequest.APIResponseListener<UserProfile> {
            override fun onSuccess(application: DriveWernerApplication, response: UserProfile) {
                profile = response
                _profileLiveData.postValue(profile)
                retrieveProfilePicture()
            }

            // On failure `profile` stays null and no photo is requested, so the next
            // retrieveProfile call repeats the whole database-then-network chain.
            override fun onError(application: DriveWernerApplication, error: VolleyError) {
                _profileErrorLiveData.postValue(error)
            }

        }).send()
    }

    /**
     * Returns null when no row matches the username; if several rows match, only the first is
     * used. Child rows are then attached by matching profile_id to the profile's identityId.
     */
    fun retrieveProfileFromDatabase(mCredential: Credential): UserProfile? {
        val dao: Dao<UserProfile, Any> = mApplication.daoConnection.getDAO(UserProfile::class.java)
        val userProfileList = dao.query(
            dao.queryBuilder().where().like("user_name", mCredential.username).prepare()
        )
        if (userProfileList.size == 0) {
            return null
        }
        val userProfile = userProfileList[0] as UserProfile
        val awardDao: Dao<ProfileAward, Any> = mApplication.daoConnection.getDAO(ProfileAward::class.java)
        // Awards are read from the whole table without a profile filter. This holds up because
        // saveProfileToDatabase clears the table before writing at most one award.
        val allAwards = awardDao.queryForAll()
        if (!allAwards.isEmpty()) {
            userProfile.award = allAwards[0] as ProfileAward
        }
        val contactDao: Dao<Contact, Any> = mApplication.daoConnection.getDAO(Contact::class.java)
        val contactBuilder: Where<Contact, Any> = contactDao.queryBuilder().where()
        // All four contact lists share one table and are separated by the contact_type value that
        // saveProfileToDatabase stamps on each row.
        val fleetManagerList = contactDao.query(
            contactBuilder.eq("profile_id", userProfile.identityId).and().eq(
                "contact_type", Contact.FLEET_MANAGER
            ).prepare()
        )
        // The contact lists are always replaced, even with an empty result. Addresses, emails and
        // phones below are only replaced when rows exist; otherwise whatever UserProfile already
        // holds is kept.
        userProfile.fleetManagers = fleetManagerList as MutableList<Contact>?

        if (!fleetManagerList.isEmpty()) {
            // The first fleet manager found is also exposed as the single fleetManager field.
            userProfile.fleetManager = fleetManagerList[0] as Contact
        }
        userProfile.trainees = contactDao.query(
            contactDao.queryBuilder().where().eq("profile_id", userProfile.identityId).and().eq(
                "contact_type", Contact.TRAINEE
            ).prepare()
        ) as MutableList<Contact>?

        userProfile.trainers = contactDao.query(
            contactDao.queryBuilder().where().eq("profile_id", userProfile.identityId).and().eq(
                "contact_type", Contact.TRAINER
            ).prepare()
        ) as MutableList<Contact>?

        userProfile.emergency = contactDao.query(
            contactDao.queryBuilder().where().eq("profile_id", userProfile.identityId).and().eq(
                "contact_type", Contact.EMERGENCY
            ).prepare()
        ) as MutableList<Contact>?
        val addressDb: Dao<AddressDb, Any> = mApplication.daoConnection
            .getDAO(AddressDb::class.java)
        // A LIKE without wildcards compares the profile_id column against the profile's
        // identityId.
        val addresses =
            addressDb.query(addressDb.queryBuilder().where().like("profile_id", userProfile.identityId).prepare())
        if (addresses.isNotEmpty()) {
            userProfile.addresses = addresses
        }
        val emails: Dao<ProfileEmail, Any> = mApplication.daoConnection.getDAO(ProfileEmail::class.java)
        val emailAddresses = emails.query(
            emails.queryBuilder().where().like("profile_id", userProfile.identityId).prepare()
        )
        if (emailAddresses.isNotEmpty()) {
            userProfile.emailAddresses = emailAddresses
        }
        val phones: Dao<ProfilePhone, Any> = mApplication.daoConnection.getDAO(ProfilePhone::class.java)
        val phoneNumbers = phones.query(
            phones.queryBuilder().where().like("profile_id", userProfile.identityId).prepare()
        )
        if (phoneNumbers.isNotEmpty()) {
            userProfile.phones = phoneNumbers
        }
        return userProfile
    }

    fun retrieveProfilePicture() {
        // Once a photo is attached to the cached profile, further calls skip the request, so the
        // photo is fetched at most once per successful download.
        if (profile?.profilePhoto != null) {
            return
        }
        // With no cached profile there is no URL to fetch, and nothing is posted.
        profile?.let {
            val photoUrl = it.profilePhotoUrl
            ProfilePhotoRequest(
                mApplication, photoUrl, object : APIRequest.APIResponseListener<Bitmap> {
                    override fun onSuccess(application: DriveWernerApplication, response: Bitmap?) {
                        // This mutates the cached instance and reposts it, so the one object
                        // observers already hold now carries the bitmap.
                        profile?.profilePhoto = response
                        _profileLiveData.postValue(profile)
                    }

                    override fun onError(application: DriveWernerApplication, error: VolleyError) {
                        _profileErrorLiveData.postValue(error)
                    }

                }
            ).send()
        }

    }

    /**
     * Every table is cleared whole, not per profile, so saving one profile drops all rows of any
     * other. Afterwards the tables describe only this user, which the unfiltered award read and
     * first-row lookup rely on.
     */
    fun saveProfileToDatabase(userProfile: UserProfile) {
        TableUtils.clearTable(
            mApplication.daoConnection.connectionSource,
            UserProfile::class.java
        )
        val dao: Dao<UserProfile, Int> = mApplication.daoConnection
            .getDAO(UserProfile::class.java)
        dao.create(userProfile)

        val contactDao = mApplication.daoConnection
            .getDAO(Contact::class.java)
        TableUtils.clearTable(contactDao.connectionSource, Contact::class.java)
        val addressDb = mApplication.daoConnection
            .getDAO(AddressDb::class.java)
        TableUtils.clearTable(addressDb.connectionSource, AddressDb::class.java)
        val phoneDb = mApplication.daoConnection
            .getDAO(ProfilePhone::class.java)
        TableUtils.clearTable(phoneDb.connectionSource, ProfilePhone::class.java)
        val emailDb = mApplication.daoConnection
            .getDAO(ProfileEmail::class.java)
        TableUtils.clearTable(emailDb.connectionSource, ProfileEmail::class.java)
        val awardDao: Dao<ProfileAward, Int> = mApplication.daoConnection
            .getDAO(ProfileAward::class.java)
        // Clearing before the optional write leaves at most one award row, which is the one
        // retrieveProfileFromDatabase picks up.
        TableUtils.clearTable(awardDao.connectionSource, ProfileAward::class.java)
        userProfile.award?.let{
            awardDao.createOrUpdate(it)
        }

        userProfile.fleetManagers?.let {
            for (contact in it) {
                // The type and owner must be set before the write. retrieveProfileFromDatabase
                // selects contacts by profile_id and contact_type, so a contact written without
                // them would not be found.
                contact.contactType = Contact.FLEET_MANAGER
                contact.userProfile = userProfile
                contactDao.createOrUpdate(contact)
            }
        }

        userProfile.trainees?.let {
            if (it.size > 0) {
                for (contact in it) {
                    contact.userProfile = userProfile
                    contact.contactType = Contact.TRAINEE
                    contactDao.createOrUpdate(contact)
                }
            }
        }

        userProfile.trainers?.let {
            if (it.size > 0) {
                for (contact in it) {
                    contact.userProfile = userProfile
                    contact.contactType = Contact.TRAINER
                    contactDao.createOrUpdate(contact)
                }
            }
        }
        userProfile.emergency?.let {
            if (it.size > 0) {
                for (contact in it) {
                    contact.userProfile = userProfile
                    contact.contactType = Contact.EMERGENCY
                    contactDao.createOrUpdate(contact)
                }
            }
        }

        userProfile.phones?.let {
            if (it.size > 0) {
                for (phoneNumber in it) {
                    // Linking each phone to the profile before the write fills the profile_id
                    // column that the read side filters on. Emails and addresses below follow the
                    // same rule.
                    phoneNumber.setUserProfile(userProfile)
                    phoneDb.createOrUpdate(phoneNumber)
                }
            }
        }

        userProfile.emailAddresses?.let{
            for (emailAddress in it) {
                emailAddress.userProfile = userProfile
                emailDb.createOrUpdate(emailAddress)
            }
        }

        userProfile.addresses?.let{
            if (it.size > 0) {
                for (addressDB in it) {
                    addressDB.setUserProfile(userProfile)
                    addressDb.createOrUpdate(addressDB)
                }
            }
        }
    }
}

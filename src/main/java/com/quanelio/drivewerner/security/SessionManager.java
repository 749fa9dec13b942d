/*
 * Tracks the signed-in user: it holds the current Credential and an optional cached UserProfile in
 * memory, mirrors the credential into Keychain, and stores profiles in the local database through
 * ProfileRepository. login and resumePreviousSession set the credential, and getCurrentUser
 * resumes a saved session on demand when none is held. logout removes the keychain entry, clears
 * both in-memory fields and empties the UserProfile and Configuration tables.
 */
package com.quanelio.drivewerner.security;

import android.content.Intent;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.table.TableUtils;
import com.quanelio.drivewerner.DriveWernerApplication;
import com.quanelio.drivewerner.helper.WLog;
import com.quanelio.drivewerner.model.Configuration;
import com.quanelio.drivewerner.model.DAOConnection;
import com.quanelio.drivewerner.model.UserProfile;
import com.quanelio.drivewerner.repository.profile.ProfileRepository;

import java.sql.SQLException;


public class SessionManager {

    public static final String TAG = WLog.makeLogTag(SessionManager.class);

    private final DriveWernerApplication context;
    private Credential credential;

    private UserProfile userProfile;

    private ProfileRepository profileRepository;
    private final DAOConnection daoConnection;




    public SessionManager(DriveWernerApplication context, DAOConnection daoConnection) {
        this.context = context;
        this.daoConnection = daoConnection;
        profileRepository = new ProfileRepository(context);
    }

    /*
     *  Methods
     */

    public void clearUserInformationFromDatabase() {
        try {
            // Deletes every row of both tables; a SQLException is only logged, so callers such as
            // logout carry on even if clearing fails.
            TableUtils.clearTable(daoConnection.getConnectionSource(), UserProfile.class);
            TableUtils.clearTable(daoConnection.getConnectionSource(), Configuration.class);


        } catch (SQLException e) {
            WLog.e(TAG, "SQLException", e);
        }
    }

    public Credential getCredential() {
        return credential;
    }

    /**
     * Returns the profile cached by setCurrentUserProfile if there is one; otherwise loads it from
     * the database for the held or resumed credential without caching it, so each such call
     * queries again. Returns null when no credential can be found.
     */
    public UserProfile getCurrentUser() throws SQLException {
        if (userProfile != null) {
            return userProfile;

        } else {
            if (credential == null) resumePreviousSession();

            if (credential != null) {
                return profileRepository.retrieveProfileFromDatabase(credential);
            }
        }

        return null;
    }

    public void login(Credential credential) {
        this.credential = credential;
        // Also persists the credential so resumePreviousSession can restore it later.
        Keychain.getInstance().writeCredential(context, credential);
    }

    public void logout() {
        Keychain.getInstance().deleteCredential(context);
        credential = null;
        userProfile = null;

        // Runs after the keychain and in-memory state are cleared, so a database failure here
        // still leaves the user signed out.
        clearUserInformationFromDatabase();
    }

    public boolean resumePreviousSession() throws SQLException {
        Credential tmp = Keychain.getInstance().readCredential(context);
        if (tmp != null) {

            Dao userProfileDao = daoConnection.getDAO(UserProfile.class);

            // The saved credential is accepted only if a UserProfile row matches its username
            // through a LIKE on user_name; otherwise nothing changes and false is returned. On a
            // match, login writes the same credential back to Keychain.
            if (!userProfileDao.query(userProfileDao.queryBuilder().where().like("user_name", tmp.getUsername()).prepare()).isEmpty())
            {
                login(tmp);
                return true;
            }
        }
        return false;
    }

    public void setCurrentUserProfile(UserProfile userProfile, Boolean sendNotification) {
        // Saves and caches the profile so getCurrentUser returns it without a database read;
        // sendNotification must not be null, since it is unboxed, and true sends a broadcast with
        // action USER_PROFILE_UPDATE_ACTION.
        profileRepository.saveProfileToDatabase(userProfile);
        this.userProfile = userProfile;

        if (sendNotification) {
            Intent intent = new Intent();
            intent.setAction("USER_PROFILE_UPDATE_ACTION");
            context.sendBroadcast(intent);
        }
    }
}

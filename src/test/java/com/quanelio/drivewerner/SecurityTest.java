/*
 * Checks two parts of sign-in security. The first test rebuilds the password encryption by hand
 * with the standard JCE and decrypts SecurityUtils' output to prove the two agree. The second test
 * stores a credential through the app's SessionManager, then shows that a new SessionManager
 * resumes it only after a current user profile is set.
 */
package com.quanelio.drivewerner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import android.util.Base64;

import org.robolectric.RuntimeEnvironment;

import com.quanelio.drivewerner.model.UserProfile;
import com.quanelio.drivewerner.security.Credential;
import com.quanelio.drivewerner.security.SecurityUtils;
import com.quanelio.drivewerner.security.SessionManager;

import org.json.JSONObject;
import org.junit.Test;

import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** The password scheme the server checks, and the stored credential a new start resumes. */
public class SecurityTest extends AppTest {

    @Test
    public void passwordIsTripleDesUnderTheLowerCasedUserNamesDigest() throws Exception {
        String sent = SecurityUtils.encryptPassword("Highway#101", "Driver1@Company.example");
        // The key comes from the MD5 digest of the lower-cased user name, so the hand-made copy
        // hashes the already lower-cased name.
        byte[] digest = MessageDigest.getInstance("MD5").digest("driver1@company.example".getBytes("UTF-8"));
        byte[] key = Arrays.copyOf(digest, 24);
        // A 16-byte digest d0..d15 becomes the 24-byte key d0..d15 followed by d0..d7. This is a
        // two-key triple-DES key, in which the first and third DES keys are the same.
        System.arraycopy(digest, 0, key, 16, 8);
        Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
        // CBC mode uses an eight-byte IV of zeros, which encryptPassword's output must match for
        // the decryption to succeed.
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "DESede"), new IvParameterSpec(new byte[8]));
        assertEquals("Highway#101", new String(cipher.doFinal(Base64.decode(sent, Base64.DEFAULT)), "UTF-8"));
        // A differently-cased user name gives the same result, because it is lower-cased before
        // hashing.
        assertEquals(sent, SecurityUtils.encryptPassword("Highway#101", "driver1@company.example"));
        assertNotEquals(sent, SecurityUtils.encryptPassword("Highway#101", "driver2@company.example"));
    }

    @Test
    public void storedCredentialIsEncryptedAndResumedOnlyWithItsProfile() throws Exception {
        DriveWernerApplication app = (DriveWernerApplication) RuntimeEnvironment.getApplication();
        app.getSessionManager().login(new Credential("driver1@company.example", "Highway#101", "token-1"));
        // The default of "" makes a missing value fail the assertion through isEmpty, as does a
        // stored value that holds the password in plain text.
        String stored = PreferenceManager.getDefaultSharedPreferences(app).getString("keychain.password", "");
        assertFalse(stored.isEmpty() || stored.contains("Highway"));

        // A new SessionManager over the same application and DAO connection reads the credential
        // stored above.
        SessionManager fresh = new SessionManager(app, app.getDAOConnection());
        // With no current user profile set yet, resuming fails and no credential is loaded.
        assertFalse(fresh.resumePreviousSession());
        assertNull(fresh.getCredential());

        JSONObject profile = new JSONObject().put("identityId", "ID-100101").put("userName", "driver1@company.example");
        app.getSessionManager().setCurrentUserProfile(new UserProfile(profile), false);
        // Once the profile is set, the same SessionManager resumes and hands back the stored
        // session token.
        assertTrue(fresh.resumePreviousSession());
        assertEquals("token-1", fresh.getCredential().getSessionToken());
    }
}

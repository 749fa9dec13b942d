/*
 * Process-wide singleton that keeps one credential as three encrypted strings in the app's default
 * SharedPreferences and reads or deletes them again. Each field goes through SecurityUtils.encrypt
 * under INTERNAL_KEY and is stored as hex, and is read back with SecurityUtils.decrypt under the
 * same key, so stored values can only be read back while that key stays the same.
 */
package com.quanelio.drivewerner.security;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class Keychain {

    /**
     * deleteCredential, readCredential and writeCredential must all use these same preference
     * keys.
     */
    private static final String KEYCHAIN_USERNAME = "keychain.username";
    private static final String KEYCHAIN_PASSWORD = "keychain.password";
    private static final String KEYCHAIN_SESSION_TOKEN = "keychain.sessionToken";

    // 24-byte DESede key used to protect the stored credential
    private static final String INTERNAL_KEY = "YOUR_24_BYTE_KEY_HERE___";


    /*
     *  Constructors
     */

    private static final Keychain INSTANCE;

    static {
        // Created eagerly when the class loads, so getInstance needs no locking.
        INSTANCE = new Keychain();
    }

    private Keychain() {
    }

    public static Keychain getInstance() {
        return INSTANCE;
    }


    /*
     *  Methods
     */

    public void deleteCredential(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.remove(KEYCHAIN_USERNAME);
        editor.remove(KEYCHAIN_PASSWORD);
        editor.remove(KEYCHAIN_SESSION_TOKEN);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a readCredential right after already sees the removal.
        editor.apply();
    }

    public Credential readCredential(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        String eusername = sp.getString(KEYCHAIN_USERNAME, null);
        String epassword = sp.getString(KEYCHAIN_PASSWORD, null);
        String esessionToken = sp.getString(KEYCHAIN_SESSION_TOKEN, null);

        // A credential is returned only when all three fields are present and non-blank; a partial
        // or cleared entry gives null, which resumePreviousSession treats as no saved session.
        if (eusername == null || eusername.trim().length() == 0 ||
                epassword == null || epassword.trim().length() == 0 ||
                esessionToken == null || esessionToken.trim().length() == 0
        ) return null;

        String username = SecurityUtils.decrypt(eusername, INTERNAL_KEY);
        String password = SecurityUtils.decrypt(epassword, INTERNAL_KEY);
        String sessionToken = SecurityUtils.decrypt(esessionToken, INTERNAL_KEY);

        return new Credential(username, password, sessionToken);
    }

    public void writeCredential(Context context, Credential credential) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();

        // All three values are encrypted before anything is put, so a SecurityException from
        // encrypt leaves the stored entry unchanged; the session token must be non-null, because
        // encrypt calls getBytes on it.
        String eusername = SecurityUtils.encrypt(credential.getUsername(), INTERNAL_KEY);
        String epassword = SecurityUtils.encrypt(credential.getPassword(), INTERNAL_KEY);
        String esessionToken = SecurityUtils.encrypt(credential.getSessionToken(), INTERNAL_KEY);

        editor.putString(KEYCHAIN_USERNAME, eusername);
        editor.putString(KEYCHAIN_PASSWORD, epassword);
        editor.putString(KEYCHAIN_SESSION_TOKEN, esessionToken);

        editor.apply();
    }
}

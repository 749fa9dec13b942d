/*
 * Immutable holder for a username, a password and an optional session token, which also derives an
 * encrypted form of the password.
 */
package com.quanelio.drivewerner.security;

public class Credential {
    private final String username;
    private final String password;
    private final String sessionToken;






    /**
     * Leaves the session token null.
     */
    public Credential(String username, String password) {
        this.username = username;
        this.password = password;
        this.sessionToken = null;
    }

    public Credential(String username, String password, String sessionToken) {
        this.username = username;
        this.password = password;
        this.sessionToken = sessionToken;
    }

    /**
     * Keys the encryption on the lowercased username, so "Bob" and "bob" give the same result
     * while the password's case still matters.
     */
    public String getHashedPassword() {
        return SecurityUtils.encryptPassword(this.password, this.username.toLowerCase());
    }

    public String getPassword() {
        return password;
    }

    public String getSessionToken() {
        return sessionToken;
    }

    public String getUsername() {
        return username;
    }


}

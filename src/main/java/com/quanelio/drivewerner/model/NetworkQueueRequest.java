/*
 * An ORMLite row in the network_queue table that records one request to send later: URL, int
 * method code, parameter string, attempt counter, version, user id and a clear-on-login flag.
 * ORMLite builds instances through the no-argument constructor, and the full constructor passes
 * everything to modifyValues. modifyValues overwrites every field except the generated id, so an
 * existing row can be reused in place. A change made here, such as incrementAttempts, affects only
 * this object until the row is written back through ORMLite.
 */
package com.quanelio.drivewerner.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "network_queue")
public class NetworkQueueRequest {

    /**
     * Column names shared by the annotations below, so queries can filter by call id, user id or
     * the clear flag.
     */
    public static final String KEY_NETWORK_CALL_ID = "call_id";
    public static final String KEY_NETWORK_USER_ID = "user_id";
    public static final String KEY_NETWORK_CLEAR = "should_clear";

    /**
     * generatedId lets the database assign the id on insert. Until then it is 0.
     */
    @DatabaseField(columnName = KEY_NETWORK_CALL_ID, canBeNull = false, generatedId = true)
    private long id;
    /**
     * Every column is canBeNull = false, so inserting with a null url, paramsString, version or
     * userId fails at the database.
     */
    @DatabaseField(canBeNull = false)
    private String url;
    @DatabaseField(canBeNull = false)
    private int method;
    @DatabaseField(canBeNull = false)
    private String paramsString;
    @DatabaseField(canBeNull = false)
    private boolean isParamsString;
    @DatabaseField(canBeNull = false)
    private int attempts;
    @DatabaseField(canBeNull = false)
    private String version;
    @DatabaseField(columnName = KEY_NETWORK_USER_ID, canBeNull = false)
    private String userId;
    @DatabaseField(columnName = KEY_NETWORK_CLEAR, canBeNull = false)
    private boolean shouldClearOnLogin;

    /**
     * Needed by ORMLite, which builds instances and then sets their fields when it reads rows.
     */
    public NetworkQueueRequest() {

    }

    public NetworkQueueRequest(String url, int method, String paramsString, boolean isParamsString, int attempts, String version, String userId, boolean shouldClearOnLogin) {
        modifyValues(url, method, paramsString, isParamsString, attempts, version, userId, shouldClearOnLogin);
    }

    public int getAttempts() {
        return attempts;
    }

    public long getId() {
        return id;
    }

    public int getMethod() {
        return method;
    }

    public String getParamsString() {
        return paramsString;
    }

    public String getUrl() {
        return url;
    }

    public String getUserId() {
        return userId;
    }

    public String getVersion() {
        return version;
    }

    /**
     * Example: attempts 2 becomes 3. No upper bound is checked here.
     */
    public void incrementAttempts() {
        this.attempts = attempts + 1;
    }

    public boolean isParamsString() {
        return isParamsString;
    }

    /**
     * attempts is set to the value passed in, not added to it, so passing 0 resets the counter.
     */
    public void modifyValues(String url, int method, String paramsString, boolean isParamsString, int attempts, String version, String userId, boolean shouldClearOnLogin) {
        this.url = url;
        this.method = method;
        this.paramsString = paramsString;
        this.isParamsString = isParamsString;
        this.attempts = attempts;
        this.version = version;
        this.userId = userId;
        this.shouldClearOnLogin = shouldClearOnLogin;
    }

    public boolean shouldClearOnLogin() {
        return shouldClearOnLogin;
    }

}

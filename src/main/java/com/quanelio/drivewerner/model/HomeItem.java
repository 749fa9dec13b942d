/*
 * Holds one entry with a name, notification count, URL, image id and identifier, filled from a
 * JSON object or through setters. The JSON constructor reads each key only when it is present and
 * not JSON null, so any other key leaves the field's default. ORMLite persists name,
 * notificationCount, url and imageId, while identifier has no @DatabaseField and so is only kept
 * in memory or in Java serialization. The CODE_ strings are constants that nothing in this class
 * reads.
 */
package com.quanelio.drivewerner.model;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

import org.json.JSONObject;

public class HomeItem implements Serializable {

    /**
     * JSON keys read by the JSON constructor. A key missing from the object leaves its field at
     * the default.
     */
    public static final String ATTR_IDENTIFIER = "identifier";
    public static final String ATTR_NAME = "name";
    public static final String ATTR_NOTIFICATION_COUNT = "notificationCount";
    public static final String ATTR_URL = "url";

    /**
     * Code strings, each distinct. Nothing in this class compares them to identifier or to any
     * other field.
     */
    public static final String CODE_CONTACTS = "contacts";
    public static final String CODE_HOME = "home";
    public static final String CODE_LOADS = "loads";
    public static final String CODE_MAPS = "maps";
    public static final String CODE_MESSAGES = "messages";
    public static final String CODE_PROFILE = "profile";
    public static final String CODE_SETTINGS = "settings";
    public static final String CODE_WERNER_NEWS = "werner-news";
    public static final String CODE_SAFETY = "safety";
    public static final String CODE_ETRAINER = "etrainer";
    public static final String CODE_HELP = "help";
    public static final String CODE_REFERENCE_LIBRARY = "reference-library";
    public static final String CODE_WELCOME = "welcome";
    public static final String CODE_PAYROLL = "payroll";
    public static final String CODE_LOGOUT = "logout";
    public static final String CODE_DRIVING_OPPORTUNITY = "driving-opportunity";
    public static final String CODE_DRIVER_REFERRAL = "driver-referral";
    public static final String CODE_PLACEMENT = "placement";
    public static final String CODE_URGENT_CARE = "urgent-care";
    public static final String CODE_PAPERWORK = "paperwork";
    public static final String CODE_DEMO_MODE = "demo-mode";
    public static final String CODE_EXIT_DEMO_MODE = "exit-demo-mode";
    public static final String CODE_SEND_FEEDBACK = "send-feedback";

    @DatabaseField
    private String name;
    @DatabaseField
    private int notificationCount = 0;
    @DatabaseField
    private String url = "";
    /**
     * Never read from JSON, so it stays 0 until setImageId is called.
     */
    @DatabaseField
    private int imageId;
    private String identifier;

    public HomeItem(JSONObject object) {
        // optString with no fallback gives an empty string when the key is missing, so identifier
        // is never null after this constructor.
        this.identifier = object.optString(ATTR_IDENTIFIER);

        // Both checks are needed because a JSON null should not replace the field. When they fail,
        // name keeps its default of null.
        if (object.has(ATTR_NAME) && !object.isNull(ATTR_NAME))
            this.name = object.optString(ATTR_NAME, null);

        // optInt gives 0 for a value that cannot be read as a number, so a bad count looks the
        // same as a missing one.
        if (object.has(ATTR_NOTIFICATION_COUNT) && !object.isNull(ATTR_NOTIFICATION_COUNT))
            this.notificationCount = object.optInt(ATTR_NOTIFICATION_COUNT);

        // When the key is missing or null, url keeps its initial empty string rather than becoming
        // null.
        if (object.has(ATTR_URL) && !object.isNull(ATTR_URL))
            this.url = object.optString(ATTR_URL);
    }

    public String getIdentifier() {
        return identifier;
    }

    public int getImageId() {
        return imageId;
    }

    public String getName() {
        return name;
    }

    public int getNotificationCount() {
        return notificationCount;
    }

    public String getUrl() {
        return url;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public void setImageId(int imageId) {
        this.imageId = imageId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNotificationCount(int notificationCount) {
        this.notificationCount = notificationCount;
    }

    public void setUrl(String url) {
        this.url = url;
    }

}

package com.quanelio.drivewerner.model.notification;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * Component class for {@link NotificationSubscription} to provide filter information.
 */
public class NotificationFilter implements Parcelable {
    final String KEY_CODE = "code";
    final String KEY_NAME = "name";
    final String KEY_ENABLED = "isEnabled";

    String code;
    String name;
    boolean enabled;

    protected NotificationFilter(Parcel in) {
        code = in.readString();
        name = in.readString();
        enabled = in.readByte() != 0;
    }

    /**
     * Copy constructor.
     * */
    public NotificationFilter(NotificationFilter notificationFilter) {
        // Copies the field values, so calling setEnabled on the copy leaves the source filter
        // unchanged.
        code = notificationFilter.getCode();
        name = notificationFilter.getName();
        enabled = notificationFilter.isEnabled();
    }
    public NotificationFilter(JSONObject jsonObject) {
        code = keyExists(jsonObject, KEY_CODE)? jsonObject.optString(KEY_CODE) : "";
        name = keyExists(jsonObject, KEY_NAME)? jsonObject.optString(KEY_NAME) : "";
        // Absent or null counts as disabled.
        enabled = keyExists(jsonObject, KEY_ENABLED) && jsonObject.optBoolean(KEY_ENABLED);
    }

    /**
     * Utility to test for null and empty JSON key.
     * @return is provided key existe and has not empty value
     * */
    public boolean keyExists(JSONObject jsonObject, String key) {
        // Returns true only for a present, non-null key whose string form is non-empty; false
        // still passes because "false" is non-empty.
        return !jsonObject.isNull(key) && !jsonObject.optString(key, "").equals("");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Get filter code
     * @return filter code
     * */
    public String getCode() {
        return code;
    }

    /**
     * Get filter name
     * @return filter name
     * */
    public String getName() {
        return name;
    }

    /**
     * Check if filter is curerntly enabled
     * */
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Method to set enabled status of the filter.
     * */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Order must match the Parcel constructor: code, name, then enabled flag.
        parcel.writeString(code);
        parcel.writeString(name);
        parcel.writeByte((byte) (enabled ? 1 : 0));
    }

    public static final Creator<NotificationFilter> CREATOR = new Creator<NotificationFilter>() {
        @Override
        public NotificationFilter createFromParcel(Parcel parcel) {
            return new NotificationFilter(parcel);
        }

        @Override
        public NotificationFilter[] newArray(int i) {
            return new NotificationFilter[i];
        }
    };

}

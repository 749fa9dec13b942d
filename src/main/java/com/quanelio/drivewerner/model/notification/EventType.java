package com.quanelio.drivewerner.model.notification;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * Component class representing {@link NotificationSubscription} event types included filters.
 */
public class EventType implements Parcelable {
    /**
     * JSON key for the event type's name.
     */
    final String KEY_NAME = "name";

    String name;

    protected EventType(Parcel in) {
        name = in.readString();
    }

    public EventType(JSONObject jsonObject) {
        // A missing, null or empty name is stored as "" so getName never returns null.
        name = keyExists(jsonObject, KEY_NAME) ? jsonObject.optString(KEY_NAME) : "";
    }

    /**
     * Utility to test for null and empty JSON key.
     * @return is provided key existe and has not empty value
     * */
    public boolean keyExists(JSONObject jsonObject, String key) {
        // Returns true only for a present, non-null key whose string form is non-empty.
        return !jsonObject.isNull(key) && !jsonObject.optString(key, "").equals("");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Get event type name
     * @return event type name
     * */
    public String getName() {
        return name;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Name is the only field, so the parcel holds just this string.
        parcel.writeString(name);
    }

    public static final Creator<EventType> CREATOR = new Creator<EventType>() {
        @Override
        public EventType createFromParcel(Parcel parcel) {
            return new EventType(parcel);
        }

        @Override
        public EventType[] newArray(int i) {
            return new EventType[i];
        }
    };
}

/*
 * Turns one JSON object into a critical event summary with name, date, numeric id and code, and
 * carries it between Android components as a Parcelable. Each field is taken from the JSON only
 * when keyExists accepts its key; otherwise it gets an empty string or, for the id, -1. The Parcel
 * constructor reads fields in the same order writeToParcel writes them, so the two must change
 * together.
 */
package com.quanelio.drivewerner.model.safety;

import android.os.Parcel;
import android.os.Parcelable;

import com.quanelio.drivewerner.helper.DateUtils;

import org.json.JSONObject;

public class CriticalEvent implements Parcelable {

    static final String DEFAULT_VAL = "";
    private static final String KEY_EVENT_CODE = "eventCode";
    private static final String KEY_EVENT_DATE = "eventDateTime";
    private static final String KEY_EVENT_ID = "eventId";
    private static final String KEY_NAME = "name";

    public static final Creator<CriticalEvent> CREATOR = new Creator<CriticalEvent>() {
        @Override
        public CriticalEvent createFromParcel(Parcel in) {
            return new CriticalEvent(in);
        }

        @Override
        public CriticalEvent[] newArray(int size) {
            return new CriticalEvent[size];
        }
    };
    String eventName;
    String eventDate;
    int eventId;
    String eventCode;

    protected CriticalEvent(Parcel in) {
        eventName = in.readString();
        eventDate = in.readString();
        eventId = in.readInt();
        eventCode = in.readString();

    }

    public CriticalEvent(JSONObject data) {
        eventName = keyExists(data, KEY_NAME) ? data.optString(KEY_NAME) : DEFAULT_VAL;
        eventDate = keyExists(data, KEY_EVENT_DATE) ? data.optString(KEY_EVENT_DATE) : DEFAULT_VAL;
        // -1 marks a missing id, but a present value that optInt cannot read as a number becomes 0
        // instead; for example {"eventId":"abc"} yields 0.
        eventId = keyExists(data, KEY_EVENT_ID) ? data.optInt(KEY_EVENT_ID) : -1;
        eventCode = keyExists(data, KEY_EVENT_CODE) ? data.optString(KEY_EVENT_CODE) : DEFAULT_VAL;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getEventCode() {
        return eventCode;
    }

    public String getEventDate() {
        return eventDate;
    }

    public String getEventDateFormatted() {
        // The stored eventDate is passed as is, so an event built without a date hands DateUtils
        // an empty string.
        return DateUtils.INSTANCE.getDateForPattern(eventDate, "MMM dd, yyyy");
    }

    public int getEventId() {
        return eventId;
    }

    public String getEventName() {
        return eventName;
    }

    /**
     * False when the key is absent or holds JSON null, since isNull covers both, or when its
     * string form is empty. For example {"name":""} falls back to the default, while the number 0
     * reads as "0" and counts as present.
     */
    public boolean keyExists(JSONObject mJSONObject, String key) {
        return !mJSONObject.isNull(key) && !mJSONObject.optString(key, DEFAULT_VAL).equals(DEFAULT_VAL);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(eventName);
        dest.writeString(eventDate);
        dest.writeInt(eventId);
        dest.writeString(eventCode);
    }

}

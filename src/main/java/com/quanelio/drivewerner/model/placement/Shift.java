/*
 * Holds one shift's name, value and details strings. They are read from JSON with optString, so
 * missing keys become empty strings, and they are parcelled as three strings in name, value,
 * details order. Setters allow each field to be replaced after construction. WaitListAccount keeps
 * a list of these and, when joining them into text, uses details only to decide inclusion and
 * prints name and value.
 */
package com.quanelio.drivewerner.model.placement;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class Shift implements Parcelable {
    private String name;
    private String value;
    private String details;

    private static final String ATTR_NAME = "name";
    private static final String ATTR_VALUE = "value";
    private static final String ATTR_DETAILS = "details";

    /**
     * Must read in the same name, value, details order that writeToParcel uses, or the fields come
     * back swapped.
     */
    protected Shift(Parcel in) {
        name = in.readString();
        value = in.readString();
        details = in.readString();
    }

    public Shift(JSONObject data) {
        this.name = data.optString(ATTR_NAME);
        this.value = data.optString(ATTR_VALUE);
        this.details = data.optString(ATTR_DETAILS);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getDetails() {
        return details;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(value);
        dest.writeString(details);
    }

    public static final Creator<Shift> CREATOR = new Creator<Shift>() {
        @Override
        public Shift createFromParcel(Parcel in) {
            return new Shift(in);
        }

        @Override
        public Shift[] newArray(int size) {
            return new Shift[size];
        }
    };
}

/*
 * Holds a trip customer's name, parsed from JSON or given directly, and parcels it as a single
 * string.
 */
package com.quanelio.drivewerner.model.loads;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class TripCustomer implements Parcelable {

    public static final String DEFAULT_VALUE = "";

    final String KEY_NAME = "name";

    private String name;

    public static final Creator<TripCustomer> CREATOR = new Creator<TripCustomer>() {
        @Override
        public TripCustomer createFromParcel(Parcel in) {
            return new TripCustomer(in);
        }

        @Override
        public TripCustomer[] newArray(int size) {
            return new TripCustomer[size];
        }
    };

    public TripCustomer(String name) {
        this.name = name;
    }

    public TripCustomer(JSONObject jsonObject) {
        // A missing, null or empty "name" becomes the empty string, so this path never leaves name
        // null.
        name = keyExists(jsonObject, KEY_NAME) ? jsonObject.optString(KEY_NAME)
                : DEFAULT_VALUE;
    }

    protected TripCustomer(Parcel in) {
        name = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getName() {
        return name;
    }

    /**
     * Case-insensitive, so "Streamline" or "STREAMLINE" give true. It needs a non-null name, which
     * only the JSON constructor guarantees.
     */
    public boolean isStreamline() {
        return "streamline".equals(name.toLowerCase());
    }

    public boolean keyExists(JSONObject jsonObject, String key) {
        return !jsonObject.isNull(key) && !jsonObject.optString(key, "")
                .equals("");
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
    }
}

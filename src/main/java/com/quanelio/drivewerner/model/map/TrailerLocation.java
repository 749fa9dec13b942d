/*
 * Parses a trailer location from JSON into a timestamp string, an optional Address and optional
 * coordinates, and passes it between Android components as a Parcelable. The JSON constructor
 * checks each key with keyExists, so absent, null or empty values fall back to an empty string,
 * null or zero. The parcel constructor reads the fields in the same order writeToParcel writes
 * them.
 */
package com.quanelio.drivewerner.model.map;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;
import com.quanelio.drivewerner.model.orientation.Address;

import org.json.JSONObject;

public class TrailerLocation implements Parcelable {
    static final String DEFAULT_STRING = "";
    static final String KEY_LATITUDE = "latitude";
    static final String KEY_LONGITUDE = "longitude";
    static final String KEY_LAST_UPDATED = "lastUpdatedDatetime";
    static final String KEY_ADDRESS = "address";
    static final String KEY_COORDINATES = "coordinates";

    private String lastUpdatedDatetime;
    private Address address;
    private LatLng coordinates;

    /**
     * Address and coordinates stay null when their keys are absent, null or empty; coordinates are
     * built only when the coordinates value is a JSON object.
     */
    public TrailerLocation(JSONObject jsonObject) {
        lastUpdatedDatetime = keyExists(jsonObject, KEY_LAST_UPDATED) ? jsonObject.optString(KEY_LAST_UPDATED) : DEFAULT_STRING;
        address = keyExists(jsonObject, KEY_ADDRESS) ? new Address(jsonObject.optJSONObject(KEY_ADDRESS), DEFAULT_STRING) : null;
        JSONObject coordinatesObject = keyExists(jsonObject, KEY_COORDINATES) ? jsonObject.optJSONObject(KEY_COORDINATES) : null;
        if (coordinatesObject != null) {
            // A missing latitude or longitude becomes 0, so a coordinates object holding only
            // longitude -96.1 yields LatLng(0, -96.1).
            double lat = keyExists(coordinatesObject, KEY_LATITUDE) ? coordinatesObject.optDouble(KEY_LATITUDE) : 0;
            double lng = keyExists(coordinatesObject, KEY_LONGITUDE) ? coordinatesObject.optDouble(KEY_LONGITUDE) : 0;
            coordinates = new LatLng(lat, lng);
        }
    }

    protected TrailerLocation(Parcel in) {
        lastUpdatedDatetime = in.readString();
        address = in.readParcelable(Address.class.getClassLoader());
        coordinates = in.readParcelable(LatLng.class.getClassLoader());
    }

    public static final Creator<TrailerLocation> CREATOR = new Creator<TrailerLocation>() {
        @Override
        public TrailerLocation createFromParcel(Parcel in) {
            return new TrailerLocation(in);
        }

        @Override
        public TrailerLocation[] newArray(int size) {
            return new TrailerLocation[size];
        }
    };

    public String getLastUpdatedDatetime() {
        return lastUpdatedDatetime;
    }

    public Address getAddress() {
        return address;
    }

    public LatLng getCoordinates() {
        return coordinates;
    }

    /**
     * Any non-null coordinates count, including LatLng(0, 0) built when both latitude and
     * longitude are missing.
     */
    public boolean hasLatLng() {
        return coordinates != null;
    }

    /**
     * False when the key is absent, JSON null or has an empty string form; nested objects and
     * numbers count as present.
     */
    public boolean keyExists(JSONObject object, String key) {
        if (object.isNull(key)) return false;
        return !object.optString(key, DEFAULT_STRING).equals("");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(lastUpdatedDatetime);
        dest.writeParcelable(address, flags);
        dest.writeParcelable(coordinates, flags);
    }
}

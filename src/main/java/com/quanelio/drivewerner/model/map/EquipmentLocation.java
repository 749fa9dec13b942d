/*
 * Parses an equipment location from JSON into a timestamp string, an optional Address and optional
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

public class EquipmentLocation implements Parcelable {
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
    public EquipmentLocation(JSONObject jsonObject) {
        lastUpdatedDatetime = keyExists(jsonObject, KEY_LAST_UPDATED) ? jsonObject.optString(KEY_LAST_UPDATED) : DEFAULT_STRING;
        address = keyExists(jsonObject, KEY_ADDRESS) ? new Address(jsonObject.optJSONObject(KEY_ADDRESS), DEFAULT_STRING) : null;
        JSONObject coordinatesObject = keyExists(jsonObject, KEY_COORDINATES) ? jsonObject.optJSONObject(KEY_COORDINATES) : null;
        if (coordinatesObject != null) {
            // A missing latitude or longitude becomes 0, so a coordinates object holding only
            // latitude 41.2 yields LatLng(41.2, 0).
            double lat = keyExists(coordinatesObject, KEY_LATITUDE) ? coordinatesObject.optDouble(KEY_LATITUDE) : 0;
            double lng = keyExists(coordinatesObject, KEY_LONGITUDE) ? coordinatesObject.optDouble(KEY_LONGITUDE) : 0;
            coordinates = new LatLng(lat, lng);
        }
    }

    protected EquipmentLocation(Parcel in) {
        lastUpdatedDatetime = in.readString();
        address = in.readParcelable(Address.class.getClassLoader());
        coordinates = in.readParcelable(LatLng.class.getClassLoader());
    }

    public static final Creator<EquipmentLocation> CREATOR = new Creator<EquipmentLocation>() {
        @Override
        public EquipmentLocation createFromParcel(Parcel in) {
            return new EquipmentLocation(in);
        }

        @Override
        public EquipmentLocation[] newArray(int size) {
            return new EquipmentLocation[size];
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

    public boolean hasLatLng() {
        // Treats exactly (0, 0) as no position, because the constructor fills missing parts with
        // 0; LatLng(41.2, 0) still counts, but both parts missing gives false.
        return coordinates != null && !(coordinates.latitude == 0 && coordinates.longitude == 0);
    }

    /**
     * False when the key is absent or JSON null, or when its string form is empty; a nested object
     * or a number has a non-empty string form and so counts as present.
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

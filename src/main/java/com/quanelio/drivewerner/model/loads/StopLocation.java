/*
 * Builds a stop's name, code, type, address and coordinates from a JSON object, and carries them
 * between Android components as a Parcelable. The JSON constructor reads each field through
 * keyExists, so a missing, null or empty-string value falls back to an empty string, a blank
 * Address or no coordinates. The Parcel constructor and writeToParcel must keep the same field
 * order, since a Parcel is read back strictly in the sequence it was written.
 */
package com.quanelio.drivewerner.model.loads;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;
import com.quanelio.drivewerner.model.orientation.Address;

import org.json.JSONObject;

public class StopLocation implements Parcelable {

    /**
     * Fallback for the three string fields, so none of them is null after JSON parsing.
     */
    static final String DEFAULT_STRING = "";

    static final String KEY_LOCATION_NAME = "locationName";
    static final String KEY_LOCATION_CODE = "locationCode";
    static final String KEY_LOCATION_TYPE = "locationType";
    static final String KEY_ADDRESS = "address";
    static final String KEY_COORDINATES = "coordinates";
    static final String KEY_LATITUDE = "latitude";
    static final String KEY_LONGITUDE = "longitude";

    public static final Creator<StopLocation> CREATOR = new Creator<StopLocation>() {
        @Override
        public StopLocation createFromParcel(Parcel in) {
            return new StopLocation(in);
        }

        @Override
        public StopLocation[] newArray(int size) {
            return new StopLocation[size];
        }
    };

    private String locationName;
    private String locationCode;
    private String locationType;
    private Address address;
    private LatLng coordinates;

    public StopLocation(JSONObject jsonObject) {
        this.locationName = keyExists(jsonObject, KEY_LOCATION_NAME) ? jsonObject.optString(KEY_LOCATION_NAME)
                : DEFAULT_STRING;
        this.locationCode = keyExists(jsonObject, KEY_LOCATION_CODE) ? jsonObject.optString(KEY_LOCATION_CODE)
                : DEFAULT_STRING;
        this.locationType = keyExists(jsonObject, KEY_LOCATION_TYPE) ? jsonObject.optString(KEY_LOCATION_TYPE)
                : DEFAULT_STRING;
        // Address is always non-null after this constructor: it is either parsed from the nested
        // object or the no-argument default.
        this.address = keyExists(jsonObject, KEY_ADDRESS)
                ? new Address(jsonObject.optJSONObject(KEY_ADDRESS), "")
                : new Address();
        // Coordinates stay null when the key is absent, JSON null or an empty string, so callers
        // of getCoordinates must handle null.
        JSONObject latLngJsonObject = keyExists(jsonObject, KEY_COORDINATES)
                ? jsonObject.optJSONObject(KEY_COORDINATES)
                : null;
        if (latLngJsonObject != null) {
            // A missing latitude or longitude becomes 0.0 instead of leaving coordinates null; for
            // {"latitude": 41.2} the result is LatLng(41.2, 0.0).
            double latitude = keyExists(latLngJsonObject, KEY_LATITUDE)
                    ? latLngJsonObject.optDouble(KEY_LATITUDE)
                    : 0.0;
            double longitude = keyExists(latLngJsonObject, KEY_LONGITUDE)
                    ? latLngJsonObject.optDouble(KEY_LONGITUDE)
                    : 0.0;
            this.coordinates = new LatLng(latitude, longitude);
        }
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: three strings, then address,
     * then coordinates; a coordinates value written as null is read back as null.
     */
    protected StopLocation(Parcel in) {
        locationName = in.readString();
        locationCode = in.readString();
        locationType = in.readString();
        address = in.readParcelable(Address.class.getClassLoader());
        coordinates = in.readParcelable(LatLng.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public Address getAddress() {
        return address;
    }

    public LatLng getCoordinates() {
        return coordinates;
    }

    public String getLocationCode() {
        return locationCode;
    }

    public String getLocationName() {
        return locationName;
    }

    public String getLocationType() {
        return locationType;
    }

    /**
     * True only when the key is present, not JSON null, and its string form is non-empty;
     * optString turns numbers and nested objects into their text, so {"a": {}} passes as "{}"
     * while {"a": ""} fails.
     */
    public boolean keyExists(JSONObject jsonObject, String key) {
        return !jsonObject.isNull(key) && !jsonObject.optString(key, "")
                .equals("");
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.locationName);
        dest.writeString(this.locationCode);
        dest.writeString(this.locationType);
        dest.writeParcelable(this.address, flags);
        dest.writeParcelable(this.coordinates, flags);
    }
}

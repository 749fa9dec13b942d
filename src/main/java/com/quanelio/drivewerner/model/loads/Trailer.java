/*
 * Parses a trailer's number and optional location from JSON and parcels them for passing between
 * Android components. Both constructors and writeToParcel share one field order: number, then
 * location.
 */
package com.quanelio.drivewerner.model.loads;

import android.os.Parcel;
import android.os.Parcelable;

import com.quanelio.drivewerner.model.map.TrailerLocation;

import org.json.JSONObject;

public class Trailer implements Parcelable {

    static final String DEFAULT_STRING = "";

    final String KEY_TRAILER_NUMBER = "trailerNumber";
    final String KEY_LOCATION = "location";

    String trailerNumber;
    TrailerLocation trailerLocation;

    public static final Creator<Trailer> CREATOR = new Creator<Trailer>() {
        @Override
        public Trailer createFromParcel(Parcel in) {
            return new Trailer(in);
        }

        @Override
        public Trailer[] newArray(int size) {
            return new Trailer[size];
        }
    };

    public Trailer(JSONObject jsonObject) {
        trailerNumber = keyExists(jsonObject, KEY_TRAILER_NUMBER) ? jsonObject.optString(KEY_TRAILER_NUMBER)
                : DEFAULT_STRING;
        // The location stays null when the key is absent, null or empty, so getTrailerLocation may
        // return null.
        trailerLocation = keyExists(jsonObject, KEY_LOCATION)
                ? new TrailerLocation(jsonObject.optJSONObject(KEY_LOCATION))
                : null;
    }

    /**
     * Read order must mirror writeToParcel; a null location written by writeParcelable comes back
     * as null.
     */
    protected Trailer(Parcel in) {
        trailerNumber = in.readString();
        trailerLocation = in.readParcelable(TrailerLocation.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public TrailerLocation getTrailerLocation() {
        return trailerLocation;
    }

    public String getTrailerNumber() {
        return trailerNumber;
    }

    /**
     * Same check as in the other load models: present, not JSON null, and a non-empty string form,
     * so even an empty nested object "{}" counts as present.
     */
    public boolean keyExists(JSONObject jsonObject, String key) {
        return !jsonObject.isNull(key) && !jsonObject.optString(key, "")
                .equals("");
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.trailerNumber);
        dest.writeParcelable(this.trailerLocation, flags);
    }
}

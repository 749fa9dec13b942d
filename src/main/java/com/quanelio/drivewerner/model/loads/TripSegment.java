/*
 * Parses one trip segment from JSON, covering its segment number, type, tractor number and ordered
 * list of load stops, and parcels it. Each stop is built by LoadStop from its own JSON object and
 * parceled through LoadStop.CREATOR, so the segment's Parcel layout depends on LoadStop's.
 */
package com.quanelio.drivewerner.model.loads;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TripSegment implements Parcelable {

    public static final String DEFAULT_VALUE = "";

    final String KEY_SEGMENT_NUMBER = "segmentNumber";
    final String KEY_SEGMENT_TYPE = "segmentType";
    final String KEY_TRACTOR_NUMBER = "tractorNumber";
    final String KEY_STOPS = "stops";

    private String segmentNumber;
    private String segmentType;
    private String tractorNumber;
    private List<LoadStop> loadStops;

    public static final Creator<TripSegment> CREATOR = new Creator<TripSegment>() {
        @Override
        public TripSegment createFromParcel(Parcel in) {
            return new TripSegment(in);
        }

        @Override
        public TripSegment[] newArray(int size) {
            return new TripSegment[size];
        }
    };

    public TripSegment(JSONObject jsonObject) {
        // Created first so the list is non-null, and empty, when the stops key is missing.
        loadStops = new ArrayList<>();
        segmentNumber = keyExists(jsonObject, KEY_SEGMENT_NUMBER) ? jsonObject.optString(KEY_SEGMENT_NUMBER)
                : DEFAULT_VALUE;
        segmentType = keyExists(jsonObject, KEY_SEGMENT_TYPE) ? jsonObject.optString(KEY_SEGMENT_TYPE)
                : DEFAULT_VALUE;
        tractorNumber = keyExists(jsonObject, KEY_TRACTOR_NUMBER) ? jsonObject.optString(KEY_TRACTOR_NUMBER)
                : DEFAULT_VALUE;
        // This local array shares the field's name, so the loop below must add through
        // this.loadStops.
        JSONArray loadStops = keyExists(jsonObject, KEY_STOPS) ? jsonObject.optJSONArray(KEY_STOPS)
                : null;
        if (loadStops != null) {
            // Stops keep their JSON array order; an empty array "[]" passes keyExists and yields
            // zero stops.
            for (int i = 0; i < loadStops.length(); i++) {
                this.loadStops.add(new LoadStop(loadStops.optJSONObject(i)));
            }
        }
    }

    protected TripSegment(Parcel in) {
        loadStops = new ArrayList<>();
        segmentNumber = in.readString();
        segmentType = in.readString();
        tractorNumber = in.readString();
        // Reads the list that writeTypedList wrote last, after the three strings, matching
        // writeToParcel's order.
        loadStops = in.createTypedArrayList(LoadStop.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public List<LoadStop> getLoadStops() {
        return loadStops;
    }

    public String getSegmentNumber() {
        return segmentNumber;
    }

    public String getSegmentType() {
        return segmentType;
    }

    public String getTractorNumber() {
        return tractorNumber;
    }

    /**
     * Present, not JSON null, and non-empty as a string; arrays and objects count through their
     * JSON text.
     */
    public boolean keyExists(JSONObject jsonObject, String key) {
        return !jsonObject.isNull(key) && !jsonObject.optString(key, "")
                .equals("");
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.segmentNumber);
        dest.writeString(this.segmentType);
        dest.writeString(this.tractorNumber);
        dest.writeTypedList(this.loadStops);
    }
}

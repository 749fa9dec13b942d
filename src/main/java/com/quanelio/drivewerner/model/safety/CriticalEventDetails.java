/*
 * Builds the full record of one critical driving event from a JSON object. The record covers trip
 * and equipment ids, segment origin and destination, speed and braking readings, two locations
 * with timestamps, driver causes, road, weather and lighting conditions, lane departure and
 * rollover figures, and the event's name, date, id and code. Every field passes through keyExists,
 * so an absent, null or empty key yields an empty string, false, or an empty Location rather than
 * null. The object travels between Android components as a Parcelable, and the Parcel constructor
 * must read fields in exactly the order writeToParcel writes them. Getters expose only some of the
 * fields.
 */
package com.quanelio.drivewerner.model.safety;

import android.os.Parcel;
import android.os.Parcelable;

import com.quanelio.drivewerner.model.map.Location;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CriticalEventDetails implements Parcelable {
    /**
     * JSON key names, matched exactly and case-sensitively by the JSON constructor; the trip id,
     * for example, is read from the lowercase key "tripid".
     */
    static final String KEY_TRACTOR_NUMBER = "tractorNumber";
    static final String KEY_TRIP_ID = "tripid";
    static final String KEY_SPLIT = "split";
    static final String KEY_TRAILER_NUMBER = "trailerNumber";
    static final String KEY_SEGMENT_ORIGIN_CITY = "segmentOriginCity";
    static final String KEY_SEGMENT_ORIGIN_STATE = "segmentOriginState";
    static final String KEY_SEGMENT_ORIGIN_TYPE_CODE = "segmentOriginTypeCode";
    static final String KEY_SEGMENT_DESTINATION_CITY = "segmentDestinationCity";
    static final String KEY_SEGMENT_DESTINATION_STATE = "segmentDestinationState";
    static final String KEY_SEGMENT_DESTINATION_TYPE_CODE = "segmentDestinationTypeCode";
    static final String KEY_DRIVER_TYPE_CODE = "driverTypeCode";
    static final String KEY_DECELERATION_RATE = "decelerationRate";
    static final String KEY_EVENT_SPEED = "eventSpeed";
    /**
     * This key's value lands in the parkingBrakeEngaged field as the raw string, not as a boolean.
     */
    static final String KEY_PARKING_BRAKE_STATUS = "parkingBrakeStatus";
    static final String KEY_MESSAGE_LOCATION = "messageLocation";
    static final String KEY_MESSAGE_LOCATION_DATE_TIME = "messageLocationDateTime";
    static final String KEY_EVENT_LOCATION = "eventLocation";
    static final String KEY_EVENT_LOCATION_DATE_TIME = "eventLocationDateTime";
    static final String KEY_DRIVER_CAUSES = "driverCauses";
    static final String KEY_ROAD_CONDITION = "roadCondition";
    static final String KEY_ROADWAY_TYPE = "roadwayType";
    static final String KEY_ROAD_SURFACE = "roadSurface";
    static final String KEY_WEATHER_CONDITION = "weatherCondition";
    static final String KEY_LIGHTING_CONDITION = "lightingCondition";
    static final String KEY_ROLLOVER_STABILITY_COUNT = "rolloverStabilityCount";
    static final String KEY_DRIVER_NAME = "driverName";
    static final String KEY_LANE_DEPARTURE_COUNT = "laneDepartureCount";
    static final String KEY_LANE_DEPARTURE_SECONDS = "laneDepartureSeconds";
    static final String KEY_TRACTOR_STATUS = "tractorStatus";
    static final String KEY_EQUIPMENT_DIVISION_CODE = "equipmentDivisionCode";
    static final String KEY_IS_IMMEDIATE = "isImmediate";
    static final String KEY_IS_VALID_EVENT = "isValidEvent";
    static final String KEY_REMIND_DATE_TIME = "remindDateTime";
    static final String KEY_DSTAGE_IDENTITY_NUMBER = "dstageIdentityNumber";
    static final String KEY_NAME = "name";
    static final String KEY_EVENT_DATE_TIME = "eventDateTime";
    static final String KEY_EVENT_ID = "eventId";
    static final String KEY_EVENT_CODE = "eventCode";
    /**
     * Fallbacks used whenever keyExists rejects a key: empty text for string fields and false for
     * the two flags.
     */
    static final String DEFAULT_STRING = "";
    static final boolean DEFAULT_BOOL = false;
    /**
     * Lets Android rebuild instances and arrays from a Parcel through the protected Parcel
     * constructor.
     */
    public static final Creator<CriticalEventDetails> CREATOR = new Creator<CriticalEventDetails>() {
        @Override
        public CriticalEventDetails createFromParcel(Parcel in) {
            return new CriticalEventDetails(in);
        }

        @Override
        public CriticalEventDetails[] newArray(int size) {
            return new CriticalEventDetails[size];
        }
    };
    /**
     * Starts empty so the JSON constructor can append to it directly; the Parcel constructor
     * replaces it with the list read from the parcel.
     */
    List<String> driverCauses = new ArrayList<>();
    /**
     * Numeric-looking values such as speed, deceleration and counts are held as strings exactly as
     * optString renders them; nothing here parses them.
     */
    String tractorNumber;
    String tripId;
    String split;
    String trailerNumber;
    String segmentOriginCity;
    String segmentOriginState;
    String segmentOriginTypeCode;
    String segmentDestinationCity;
    String segmentDestinationState;
    String segmentDestinationTypeCode;
    String driverTypeCode;
    String decelerationRate;
    String eventSpeed;
    String parkingBrakeEngaged;
    /**
     * Never null after JSON construction, because a rejected key gives a fresh empty Location.
     */
    Location messageLocation;
    String messageLocationDateTime;
    Location eventLocation;
    String eventLocationDateTime;
    String roadCondition;
    String roadwayType;
    String roadSurface;
    String weatherCondition;
    String lightingCondition;
    String rolloverStabilityCount;
    String driverName;
    String laneDepartureCount;
    String laneDepartureSeconds;
    String tractorStatusCode;
    String equipmentDivisionCode;
    boolean isImmediate;
    boolean isValidEvent;
    String remindDateTime;
    String dstageIdentity;
    String name;
    String eventDateTime;
    /**
     * Kept as a string here, unlike the int id in CriticalEvent, so a numeric id such as 42 in the
     * JSON is stored as "42".
     */
    String eventId;
    String eventCode;

    /**
     * Reads in the same sequence writeToParcel writes. Adding, removing or reordering a field in
     * one method without the other shifts every later value into the wrong field.
     */
    protected CriticalEventDetails(Parcel in) {
        tractorNumber = in.readString();
        tripId = in.readString();
        split = in.readString();
        trailerNumber = in.readString();
        segmentOriginCity = in.readString();
        segmentOriginState = in.readString();
        segmentOriginTypeCode = in.readString();
        segmentDestinationCity = in.readString();
        segmentDestinationState = in.readString();
        segmentDestinationTypeCode = in.readString();
        driverTypeCode = in.readString();
        decelerationRate = in.readString();
        eventSpeed = in.readString();
        parkingBrakeEngaged = in.readString();
        // Location's class loader is passed so the nested Parcelable can be instantiated when it
        // is read back.
        messageLocation = in.readParcelable(Location.class.getClassLoader());
        messageLocationDateTime = in.readString();
        eventLocation = in.readParcelable(Location.class.getClassLoader());
        eventLocationDateTime = in.readString();
        // The causes list sits between the event location time and the road condition, mirroring
        // its position in writeToParcel.
        driverCauses = in.createStringArrayList();
        roadCondition = in.readString();
        roadwayType = in.readString();
        roadSurface = in.readString();
        weatherCondition = in.readString();
        lightingCondition = in.readString();
        rolloverStabilityCount = in.readString();
        driverName = in.readString();
        laneDepartureCount = in.readString();
        laneDepartureSeconds = in.readString();
        tractorStatusCode = in.readString();
        equipmentDivisionCode = in.readString();
        // Any non-zero byte reads as true, matching the 1 or 0 written by writeToParcel.
        isImmediate = in.readByte() != 0;
        isValidEvent = in.readByte() != 0;
        remindDateTime = in.readString();
        dstageIdentity = in.readString();
        name = in.readString();
        eventDateTime = in.readString();
        eventId = in.readString();
        eventCode = in.readString();
    }

    /**
     * Fills each field from data in turn. data must not be null, since keyExists calls methods on
     * it for every key.
     */
    public CriticalEventDetails(JSONObject data) {
        tractorNumber = keyExists(data, KEY_TRACTOR_NUMBER) ? data.optString(KEY_TRACTOR_NUMBER) : DEFAULT_STRING;
        tripId = keyExists(data, KEY_TRIP_ID) ? data.optString(KEY_TRIP_ID) : DEFAULT_STRING;
        split = keyExists(data, KEY_SPLIT) ? data.optString(KEY_SPLIT) : DEFAULT_STRING;
        trailerNumber = keyExists(data, KEY_TRAILER_NUMBER) ? data.optString(KEY_TRAILER_NUMBER) : DEFAULT_STRING;
        segmentOriginCity = keyExists(data, KEY_SEGMENT_ORIGIN_CITY) ? data.optString(KEY_SEGMENT_ORIGIN_CITY) : DEFAULT_STRING;
        segmentOriginState = keyExists(data, KEY_SEGMENT_ORIGIN_STATE) ? data.optString(KEY_SEGMENT_ORIGIN_STATE) : DEFAULT_STRING;
        segmentOriginTypeCode = keyExists(data, KEY_SEGMENT_ORIGIN_TYPE_CODE) ? data.optString(KEY_SEGMENT_ORIGIN_TYPE_CODE) : DEFAULT_STRING;
        segmentDestinationCity = keyExists(data, KEY_SEGMENT_DESTINATION_CITY) ? data.optString(KEY_SEGMENT_DESTINATION_CITY) : DEFAULT_STRING;
        segmentDestinationState = keyExists(data, KEY_SEGMENT_DESTINATION_STATE) ? data.optString(KEY_SEGMENT_DESTINATION_STATE) : DEFAULT_STRING;
        segmentDestinationTypeCode = keyExists(data, KEY_SEGMENT_DESTINATION_TYPE_CODE) ? data.optString(KEY_SEGMENT_DESTINATION_TYPE_CODE) : DEFAULT_STRING;
        driverTypeCode = keyExists(data, KEY_DRIVER_TYPE_CODE) ? data.optString(KEY_DRIVER_TYPE_CODE) : DEFAULT_STRING;
        // A number such as 12.5 in the JSON is stored as the string "12.5".
        decelerationRate = keyExists(data, KEY_DECELERATION_RATE) ? data.optString(KEY_DECELERATION_RATE) : DEFAULT_STRING;
        eventSpeed = keyExists(data, KEY_EVENT_SPEED) ? data.optString(KEY_EVENT_SPEED) : DEFAULT_STRING;
        parkingBrakeEngaged = keyExists(data, KEY_PARKING_BRAKE_STATUS) ? data.optString(KEY_PARKING_BRAKE_STATUS) : DEFAULT_STRING;

        // An object value counts as present because its string form, even "{}", is not empty, so
        // an empty JSON object still builds a Location from that object.
        messageLocation = keyExists(data, KEY_MESSAGE_LOCATION) ? new Location(data.optJSONObject(KEY_MESSAGE_LOCATION)) : new Location();
        messageLocationDateTime = keyExists(data, KEY_MESSAGE_LOCATION_DATE_TIME) ? data.optString(KEY_MESSAGE_LOCATION_DATE_TIME) : DEFAULT_STRING;

        // Same rule as messageLocation: an empty Location when the key is rejected.
        eventLocation = keyExists(data, KEY_EVENT_LOCATION) ? new Location(data.optJSONObject(KEY_EVENT_LOCATION)) : new Location();
        eventLocationDateTime = keyExists(data, KEY_EVENT_LOCATION_DATE_TIME) ? data.optString(KEY_EVENT_LOCATION_DATE_TIME) : DEFAULT_STRING;

        // ----------------------- DRIVER CAUSES
        JSONArray mDriverCausesArray = keyExists(data, KEY_DRIVER_CAUSES) ? data.optJSONArray(KEY_DRIVER_CAUSES) : null;
        if (mDriverCausesArray != null) {
            for (int i = 0; i < mDriverCausesArray.length(); i++) {
                try {
                    // An element whose getString throws is skipped, so the list can hold fewer
                    // entries than the array; the remaining entries keep their order.
                    driverCauses.add(mDriverCausesArray.getString(i));
                } catch (JSONException ignored) {
                }
            }
        }

        // Road, weather and lighting values are copied as plain strings with no check against any
        // set of allowed values.
        roadCondition = keyExists(data, KEY_ROAD_CONDITION) ? data.optString(KEY_ROAD_CONDITION) : DEFAULT_STRING;
        roadwayType = keyExists(data, KEY_ROADWAY_TYPE) ? data.optString(KEY_ROADWAY_TYPE) : DEFAULT_STRING;
        roadSurface = keyExists(data, KEY_ROAD_SURFACE) ? data.optString(KEY_ROAD_SURFACE) : DEFAULT_STRING;
        weatherCondition = keyExists(data, KEY_WEATHER_CONDITION) ? data.optString(KEY_WEATHER_CONDITION) : DEFAULT_STRING;
        lightingCondition = keyExists(data, KEY_LIGHTING_CONDITION) ? data.optString(KEY_LIGHTING_CONDITION) : DEFAULT_STRING;
        // Counts are kept as text, so a rollover count of 3 is stored as "3".
        rolloverStabilityCount = keyExists(data, KEY_ROLLOVER_STABILITY_COUNT) ? data.optString(KEY_ROLLOVER_STABILITY_COUNT) : DEFAULT_STRING;
        driverName = keyExists(data, KEY_DRIVER_NAME) ? data.optString(KEY_DRIVER_NAME) : DEFAULT_STRING;
        laneDepartureCount = keyExists(data, KEY_LANE_DEPARTURE_COUNT) ? data.optString(KEY_LANE_DEPARTURE_COUNT) : DEFAULT_STRING;
        laneDepartureSeconds = keyExists(data, KEY_LANE_DEPARTURE_SECONDS) ? data.optString(KEY_LANE_DEPARTURE_SECONDS) : DEFAULT_STRING;
        tractorStatusCode = keyExists(data, KEY_TRACTOR_STATUS) ? data.optString(KEY_TRACTOR_STATUS) : DEFAULT_STRING;
        equipmentDivisionCode = keyExists(data, KEY_EQUIPMENT_DIVISION_CODE) ? data.optString(KEY_EQUIPMENT_DIVISION_CODE) : DEFAULT_STRING;
        // A stored false still counts as present because its string form is "false". A value
        // optBoolean cannot read as a boolean yields false, as does a rejected key.
        isImmediate = keyExists(data, KEY_IS_IMMEDIATE) ? data.optBoolean(KEY_IS_IMMEDIATE) : DEFAULT_BOOL;
        isValidEvent = keyExists(data, KEY_IS_VALID_EVENT) ? data.optBoolean(KEY_IS_VALID_EVENT) : DEFAULT_BOOL;
        remindDateTime = keyExists(data, KEY_REMIND_DATE_TIME) ? data.optString(KEY_REMIND_DATE_TIME) : DEFAULT_STRING;
        dstageIdentity = keyExists(data, KEY_DSTAGE_IDENTITY_NUMBER) ? data.optString(KEY_DSTAGE_IDENTITY_NUMBER) : DEFAULT_STRING;
        name = keyExists(data, KEY_NAME) ? data.optString(KEY_NAME) : DEFAULT_STRING;
        eventDateTime = keyExists(data, KEY_EVENT_DATE_TIME) ? data.optString(KEY_EVENT_DATE_TIME) : DEFAULT_STRING;
        eventId = keyExists(data, KEY_EVENT_ID) ? data.optString(KEY_EVENT_ID) : DEFAULT_STRING;
        eventCode = keyExists(data, KEY_EVENT_CODE) ? data.optString(KEY_EVENT_CODE) : DEFAULT_STRING;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    public String getDecelerationRate() {
        return decelerationRate;
    }

    public String getDriverName() {
        return driverName;
    }

    /**
     * Returns the string id, empty when the JSON had none; no -1 marker is used here.
     */
    public String getEventId() {
        return eventId;
    }

    /**
     * An empty Location rather than null when the object was built from JSON without an event
     * location.
     */
    public Location getEventLocation() {
        return eventLocation;
    }

    public String getEventLocationDateTime() {
        return eventLocationDateTime;
    }

    public String getEventSpeed() {
        return eventSpeed;
    }

    public String getLaneDepartureCount() {
        return laneDepartureCount;
    }

    public String getLaneDepartureSeconds() {
        return laneDepartureSeconds;
    }

    public String getName() {
        return name;
    }

    public String getParkingBrakeEngaged() {
        return parkingBrakeEngaged;
    }

    public String getRolloverStabilityCount() {
        return rolloverStabilityCount;
    }

    public String getSegmentDestinationCity() {
        return segmentDestinationCity;
    }

    public String getSegmentDestinationState() {
        return segmentDestinationState;
    }

    public String getSegmentOriginCity() {
        return segmentOriginCity;
    }

    public String getSegmentOriginState() {
        return segmentOriginState;
    }

    public String getTractorNumber() {
        return tractorNumber;
    }

    public String getTractorStatusCode() {
        return tractorStatusCode;
    }

    public String getTrailerNumber() {
        return trailerNumber;
    }

    public String getTripId() {
        return tripId;
    }

    /**
     * Rejects a key that is absent, JSON null or whose string form is empty. For example
     * {"split":""} leaves split at the empty default, while {"split":0} stores "0".
     */
    public boolean keyExists(JSONObject mJSONObject, String key) {
        return !mJSONObject.isNull(key) && !mJSONObject.optString(key, DEFAULT_STRING).equals(DEFAULT_STRING);
    }

    /**
     * Writes in the fixed order the Parcel constructor reads. driverCauses, both Locations and the
     * two boolean bytes sit mid-stream, so any change here must be mirrored there.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(tractorNumber);
        dest.writeString(tripId);
        dest.writeString(split);
        dest.writeString(trailerNumber);
        dest.writeString(segmentOriginCity);
        dest.writeString(segmentOriginState);
        dest.writeString(segmentOriginTypeCode);
        dest.writeString(segmentDestinationCity);
        dest.writeString(segmentDestinationState);
        dest.writeString(segmentDestinationTypeCode);
        dest.writeString(driverTypeCode);
        dest.writeString(decelerationRate);
        dest.writeString(eventSpeed);
        dest.writeString(parkingBrakeEngaged);

        // writeParcelable records the Location's class along with its contents, which
        // readParcelable needs to rebuild it.
        dest.writeParcelable(messageLocation, flags);
        dest.writeString(messageLocationDateTime);

        dest.writeParcelable(eventLocation, flags);
        dest.writeString(eventLocationDateTime);
        // Written as a string list so createStringArrayList can rebuild it as an ArrayList on the
        // reading side.
        dest.writeStringList(driverCauses);
        dest.writeString(roadCondition);
        dest.writeString(roadwayType);
        dest.writeString(roadSurface);
        dest.writeString(weatherCondition);
        dest.writeString(lightingCondition);
        dest.writeString(rolloverStabilityCount);
        dest.writeString(driverName);
        dest.writeString(laneDepartureCount);
        dest.writeString(laneDepartureSeconds);
        dest.writeString(tractorStatusCode);

        dest.writeString(equipmentDivisionCode);
        // Booleans go out as single bytes, 1 or 0, and are read back with readByte.
        dest.writeByte((byte) (isImmediate ? 1 : 0));
        dest.writeByte((byte) (isValidEvent ? 1 : 0));
        dest.writeString(remindDateTime);
        dest.writeString(dstageIdentity);
        dest.writeString(name);
        dest.writeString(eventDateTime);
        dest.writeString(eventId);
        dest.writeString(eventCode);
    }
}

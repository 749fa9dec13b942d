/*
 * Parcelable model of one stop on a load, built from a JSON object or restored from a Parcel. The
 * JSON constructor reads each field through keyExists and falls back to an empty string, 0 or
 * null. It also builds nested StopLocation, Equipment and Paperwork objects from their
 * sub-objects. The Parcel constructor and writeToParcel share one field order, including the
 * nested parcelables and the equipment list, so a new field must go in the same place in both.
 * Getters return the stored objects and lists themselves, not copies.
 */
package com.quanelio.drivewerner.model.loads;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoadStop implements Parcelable {

    public static final int DEFAULT_INT_VALUE = 0;
    public static final String DEFAULT_VALUE = "";

    final String KEY_SITE_SAFETY = "siteSafetyAlertUrl";
    final String KEY_PICKUP_NUMBERS = "pickUpNumbers";
    final String KEY_STOP_ID = "stopId";
    final String KEY_STOP_SEQUENCE = "stopSequence";
    final String KEY_STOP_TYPE = "stopType";
    final String KEY_ARRIVAL_DATETIME = "arrivalDatetime";
    final String KEY_DEPARTURE_DATETIME = "departureDatetime";
    final String KEY_TARGET_DATETIME = "targetDatetime";
    final String KEY_PICKUP_APPOINTMENT_TYPE = "pickupAppointmentType";
    final String KEY_LOCATION = "location";
    final String KEY_EQUIPMENTS = "equipments";
    final String KEY_PAPERWORK = "paperworkStatus";

    String arrivalDatetime;
    String departureDatetime;
    List<Equipment> equipments;
    /**
     * Starts as an empty list; the Parcel constructor replaces it with the list read from the
     * parcel.
     */
    List<String> pickupNumbers = new ArrayList<>();
    String pickupAppointmentType;
    Paperwork paperwork;
    String siteSafetyAlertUrl;
    String stopId;
    int stopSequence;
    String stopType;
    StopLocation stopLocation;
    String targetDatetime;

    protected LoadStop(Parcel in) {
        siteSafetyAlertUrl = in.readString();
        pickupNumbers = in.createStringArrayList();
        stopId = in.readString();
        stopSequence = in.readInt();
        stopType = in.readString();
        arrivalDatetime = in.readString();
        departureDatetime = in.readString();
        targetDatetime = in.readString();
        pickupAppointmentType = in.readString();
        // Nested parcelables are read with their own class loader so their classes can be found.
        stopLocation = in.readParcelable(StopLocation.class.getClassLoader());
        equipments = in.createTypedArrayList(Equipment.CREATOR);
        paperwork = in.readParcelable(Paperwork.class.getClassLoader());
    }

    public static final Creator<LoadStop> CREATOR = new Creator<LoadStop>() {
        @Override
        public LoadStop createFromParcel(Parcel in) {
            return new LoadStop(in);
        }

        @Override
        public LoadStop[] newArray(int size) {
            return new LoadStop[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public LoadStop(JSONObject jsonObject) {
        siteSafetyAlertUrl = keyExists(jsonObject, KEY_SITE_SAFETY) ? jsonObject.optString(KEY_SITE_SAFETY) : DEFAULT_VALUE;

        pickupNumbers.clear();
        // A missing, null or empty key gives an empty JSONArray, so the loop below adds nothing. A
        // present array, even an empty one, passes keyExists because its string form, such as
        // "[]", is not empty.
        JSONArray stringArray = keyExists(jsonObject, KEY_PICKUP_NUMBERS) ? jsonObject.optJSONArray(KEY_PICKUP_NUMBERS) : new JSONArray();
        for (int i = 0; i < stringArray.length(); i++) {
            // optString turns each element into text, so a number 42 is stored as "42".
            pickupNumbers.add(stringArray.optString(i));
        }

        stopId = keyExists(jsonObject, KEY_STOP_ID) ? jsonObject.optString(KEY_STOP_ID) : DEFAULT_VALUE;
        // A missing sequence gives DEFAULT_INT_VALUE, which is 0. A present 0 reads as "0" in
        // keyExists and also gives 0.
        stopSequence = keyExists(jsonObject, KEY_STOP_SEQUENCE) ? jsonObject.optInt(KEY_STOP_SEQUENCE) : DEFAULT_INT_VALUE;
        stopType = keyExists(jsonObject, KEY_STOP_TYPE) ? jsonObject.optString(KEY_STOP_TYPE) : DEFAULT_VALUE;
        arrivalDatetime = keyExists(jsonObject, KEY_ARRIVAL_DATETIME) ? jsonObject.optString(KEY_ARRIVAL_DATETIME) : DEFAULT_VALUE;
        departureDatetime = keyExists(jsonObject, KEY_DEPARTURE_DATETIME) ? jsonObject.optString(KEY_DEPARTURE_DATETIME) : DEFAULT_VALUE;
        targetDatetime = keyExists(jsonObject, KEY_TARGET_DATETIME) ? jsonObject.optString(KEY_TARGET_DATETIME) : DEFAULT_VALUE;
        pickupAppointmentType = keyExists(jsonObject, KEY_PICKUP_APPOINTMENT_TYPE) ? jsonObject.optString(KEY_PICKUP_APPOINTMENT_TYPE) : DEFAULT_VALUE;
        // A missing location leaves stopLocation null, so callers must check it before using it.
        stopLocation = keyExists(jsonObject, KEY_LOCATION) ? new StopLocation(jsonObject.optJSONObject(KEY_LOCATION)) : null;

        // From JSON the equipment list is never null; with no equipments key it stays empty.
        equipments = new ArrayList<>();
        if (keyExists(jsonObject, KEY_EQUIPMENTS)) {
            JSONArray equipmentArray = jsonObject.optJSONArray(KEY_EQUIPMENTS);
            for (int i = 0; i < equipmentArray.length(); i++) {
                // Each element goes through the Equipment JSON constructor in array order, so
                // index i here matches getEquipment(i).
                Equipment equipment = new Equipment(equipmentArray.optJSONObject(i));
                equipments.add(equipment);
            }
        }

        // Paperwork stays null when its key is missing, null or empty.
        paperwork = keyExists(jsonObject, KEY_PAPERWORK) ? new Paperwork(jsonObject.optJSONObject(KEY_PAPERWORK)) : null;
    }

    public String getArrivalDatetime() {
        return arrivalDatetime;
    }

    public String getDepartureDatetime() {
        return departureDatetime;
    }

    /**
     * Returns the equipment at the index, or null when the index is at or past the end; with two
     * equipments, index 2 gives null.
     */
    public Equipment getEquipment(int index) {
        if (index < equipments.size()) {
            return equipments.get(index);
        } else {
            return null;
        }
    }

    public List<Equipment> getEquipments() {
        return equipments;
    }

    public Paperwork getPaperwork() {
        return paperwork;
    }

    public String getPickupAppointmentType() {
        return pickupAppointmentType;
    }

    public List<String> getPickupNumbers() {
        return pickupNumbers;
    }

    public String getSiteSafetyAlertUrl() {
        return siteSafetyAlertUrl;
    }

    public String getStopId() {
        return stopId;
    }

    public StopLocation getStopLocation() {
        return stopLocation;
    }

    public int getStopSequence() {
        return stopSequence;
    }

    public String getStopType() {
        return stopType;
    }

    public String getTargetDatetime() {
        return targetDatetime;
    }

    /**
     * True only when the key maps to a non-null value with a non-empty string form.
     * JSONObject.isNull also returns true for a key that is absent.
     */
    public boolean keyExists(JSONObject item, String key) {
        if (item.isNull(key)) {
            return false;
        }

        String value = item.optString(key, "");

        return !value.equals("");
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(siteSafetyAlertUrl);
        dest.writeStringList(pickupNumbers);
        dest.writeString(stopId);
        dest.writeInt(stopSequence);
        dest.writeString(stopType);
        dest.writeString(arrivalDatetime);
        dest.writeString(departureDatetime);
        dest.writeString(targetDatetime);
        dest.writeString(pickupAppointmentType);
        dest.writeParcelable(stopLocation, flags);
        dest.writeTypedList(equipments);
        dest.writeParcelable(paperwork, flags);
    }
}

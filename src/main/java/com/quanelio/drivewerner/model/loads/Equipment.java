/*
 * Parcelable model of one piece of equipment: its number, an optional EquipmentLocation and an
 * optional EquipmentType. The JSON constructor uses keyExists to choose defaults and
 * equipmentTypeForKey to turn the integer code into an enum. The parcel form stores the enum by
 * ordinal, or -1 when there is none. getEquipmentType turns the enum back into display text, or an
 * empty string when it is unset.
 */
package com.quanelio.drivewerner.model.loads;

import android.os.Parcel;
import android.os.Parcelable;

import com.quanelio.drivewerner.model.map.EquipmentLocation;

import org.json.JSONObject;

public class Equipment implements Parcelable {

    public enum EquipmentType {
        TRACTOR,
        TRAILER,
        TRACTOR_AND_TRAILER,
        CONTAINER
    }

    static final String DEFAULT_STRING = "";

    final String KEY_EQUIPMENT_NUMBER = "equipmentNumber";
    final String KEY_LOCATION = "location";
    final String KEY_EQUIPMENT_TYPE = "equipmentType";

    String equipmentNumber;
    EquipmentLocation equipmentLocation;
    EquipmentType equipmentType;

    protected Equipment(Parcel in) {
        equipmentNumber = in.readString();
        equipmentLocation = in.readParcelable(EquipmentLocation.class.getClassLoader());
        // a negative ordinal marks a missing equipment type
        int typeOrdinal = in.readInt();
        // The lookup by ordinal depends on the enum order being the same as when the value was
        // written.
        equipmentType = typeOrdinal >= 0 ? EquipmentType.values()[typeOrdinal] : null;
    }

    public static final Creator<Equipment> CREATOR = new Creator<Equipment>() {
        @Override
        public Equipment createFromParcel(Parcel in) {
            return new Equipment(in);
        }

        @Override
        public Equipment[] newArray(int size) {
            return new Equipment[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public Equipment(JSONObject jsonObject) {
        equipmentNumber = keyExists(jsonObject, KEY_EQUIPMENT_NUMBER) ? jsonObject.optString(KEY_EQUIPMENT_NUMBER) : DEFAULT_STRING;
        equipmentLocation = keyExists(jsonObject, KEY_LOCATION) ? new EquipmentLocation(jsonObject.optJSONObject(KEY_LOCATION)) : null;
        // keyExists accepts a code of 0, because its string form "0" is not empty, so code 0 still
        // maps to TRACTOR.
        equipmentType = keyExists(jsonObject, KEY_EQUIPMENT_TYPE) ? equipmentTypeForKey(jsonObject.optInt(KEY_EQUIPMENT_TYPE)) : null;
    }

    /**
     * Maps the JSON codes 0 to 3 onto the four types, apart from enum ordinals. Any other code,
     * such as 7, gives null.
     */
    EquipmentType equipmentTypeForKey(int type) {
        switch (type) {
            case 0:
                return EquipmentType.TRACTOR;
            case 1:
                return EquipmentType.TRAILER;
            case 2:
                return EquipmentType.TRACTOR_AND_TRAILER;
            case 3:
                return EquipmentType.CONTAINER;
        }
        return null;
    }

    public EquipmentLocation getEquipmentLocation() {
        return equipmentLocation;
    }

    public String getEquipmentNumber() {
        return equipmentNumber;
    }

    /**
     * Display text for the type; for example TRACTOR_AND_TRAILER gives "Tractor and Trailer", and
     * a null type gives an empty string.
     */
    public String getEquipmentType() {
        if (equipmentType == null) {
            return DEFAULT_STRING;
        }

        switch (equipmentType) {
            case TRACTOR:
                return "Tractor";
            case TRAILER:
                return "Trailer";
            case TRACTOR_AND_TRAILER:
                return "Tractor and Trailer";
            case CONTAINER:
                return "Container";

        }

        return DEFAULT_STRING;
    }

    public boolean keyExists(JSONObject item, String key) {
        if (item.isNull(key)) {
            return false;
        }

        String value = item.optString(key, DEFAULT_STRING);

        return !value.equals(DEFAULT_STRING);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(equipmentNumber);
        dest.writeParcelable(equipmentLocation, flags);
        // Writes the ordinal, so TRAILER is written as 1, or writes -1 when no type is set.
        dest.writeInt(equipmentType != null ? equipmentType.ordinal() : -1);
    }
}

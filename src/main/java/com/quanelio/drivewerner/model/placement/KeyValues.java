/*
 * Pairs a key with a list of KeyValue items and an integer type that defaults to -1 when no type
 * is given. Instances are parcelled as key, typed list, then type. WaitListAccount creates one per
 * driver type and passes the driver type as type.
 */
package com.quanelio.drivewerner.model.placement;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class KeyValues implements Parcelable {
    String key;
    /**
     * Every constructor assigns type, so this -1 initializer is always overwritten; -1 is also
     * what the two-argument constructor passes on.
     */
    int type = -1;
    List<KeyValue> keyValueList;

    public KeyValues(String key, List<KeyValue> keyValueList) {
        this(key, keyValueList, -1);
    }

    public KeyValues(String key, List<KeyValue> keyValueList, int type) {
        this.key = key;
        this.type = type;
        this.keyValueList = keyValueList;
    }

    /**
     * type is read from the Parcel after the list.
     */
    protected KeyValues(Parcel in) {
        key = in.readString();
        keyValueList = in.createTypedArrayList(KeyValue.CREATOR);
        type = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getKey() {
        return key;
    }

    public int getType() {
        return type;
    }

    /**
     * Returns the list reference the constructor stored, so changes a caller makes to it show in
     * this object.
     */
    public List<KeyValue> getValues() {
        return keyValueList;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Key first, then the list, then the type; the Parcel constructor reads in this order.
        dest.writeString(key);
        dest.writeTypedList(keyValueList);
        dest.writeInt(type);
    }

    public static final Creator<KeyValues> CREATOR = new Creator<KeyValues>() {
        @Override
        public KeyValues createFromParcel(Parcel in) {
            return new KeyValues(in);
        }

        @Override
        public KeyValues[] newArray(int size) {
            return new KeyValues[size];
        }
    };
}

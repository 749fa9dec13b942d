package com.quanelio.drivewerner.model.placement;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One label/value pair of a placement detail row, e.g. a driver type and its miles, or a pay period
 * and its amount.
 */
public class KeyValue implements Parcelable {
    String key;
    String value;

    public KeyValue(String key, String value) {
        this.key = key;
        this.value = value;
    }

    protected KeyValue(Parcel in) {
        key = in.readString();
        value = in.readString();
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(key);
        dest.writeString(value);
    }

    public static final Creator<KeyValue> CREATOR = new Creator<KeyValue>() {
        @Override
        public KeyValue createFromParcel(Parcel in) {
            return new KeyValue(in);
        }

        @Override
        public KeyValue[] newArray(int size) {
            return new KeyValue[size];
        }
    };
}

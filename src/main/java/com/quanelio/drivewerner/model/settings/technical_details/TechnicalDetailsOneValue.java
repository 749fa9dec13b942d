/*
 * Holds a row's label and one value, and can be written to a Parcel and rebuilt from it through
 * CREATOR. Both strings travel in a fixed order, label then value, and the constructor that reads
 * a Parcel relies on that order.
 */
package com.quanelio.drivewerner.model.settings.technical_details;

import android.os.Parcel;
import android.os.Parcelable;

import com.quanelio.drivewerner.model.BaseItem;

/**
 * A technical details row with a label and one value (item type 0).
 */
public class TechnicalDetailsOneValue extends BaseItem implements Parcelable {
    String label;
    String value;

    public static final Creator<TechnicalDetailsOneValue> CREATOR = new Creator<TechnicalDetailsOneValue>() {
        @Override
        public TechnicalDetailsOneValue createFromParcel(Parcel in) {
            return new TechnicalDetailsOneValue(in);
        }

        @Override
        public TechnicalDetailsOneValue[] newArray(int size) {
            return new TechnicalDetailsOneValue[size];
        }
    };

    /**
     * Reads in the same order that writeToParcel writes. Because both fields are strings, swapping
     * either side would silently exchange label and value rather than fail.
     */
    protected TechnicalDetailsOneValue(Parcel in) {
        label = in.readString();
        value = in.readString();
    }

    public TechnicalDetailsOneValue(String label, String value) {
        this.label = label;
        this.value = value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public int getItemType() {
        return 0;
    }

    public String getLabel() {
        return label;
    }

    public String getValue() {
        return value;
    }

    /**
     * Only the value can be replaced after construction; the label keeps whatever the constructor
     * was given.
     */
    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(label);
        dest.writeString(value);
    }
}

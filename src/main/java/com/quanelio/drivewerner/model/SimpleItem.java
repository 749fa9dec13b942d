/*
 * A list row that can be passed in a Parcel. It carries a label and either a single value, a list
 * of KeyValue or a list of KeyValues, and each constructor sets the row type to match.
 * writeToParcel and the Parcel constructor must keep the same order: label, value, rowType,
 * extraTopSpace as a byte, then the two typed lists. Any change to one must be made to the other,
 * or fields will be read from the wrong position. The lists can be read but not replaced, and
 * extraTopSpace starts false in every constructor.
 */
package com.quanelio.drivewerner.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.quanelio.drivewerner.model.placement.KeyValue;
import com.quanelio.drivewerner.model.placement.KeyValues;

import java.util.ArrayList;
import java.util.List;

public class SimpleItem implements Parcelable {

    /**
     * Row type codes set by the constructors, or by setRowType.
     */
    public static final int ROW_TYPE_DETAIL_KEY_VALUE = 0;
    public static final int ROW_TYPE_DETAIL_KEY_LIST = 1;
    public static final int ROW_TYPE_DETAIL_DETAIL_BODY_HEADER = 2;
    public static final int ROW_TYPE_DETAIL_KEY_LIST_MIXED = 3;

    private String label;
    private String value;
    private List<KeyValue> keyValueList;
    private List<KeyValues> keyValuesList;
    private int rowType;
    private boolean extraTopSpace;

    public SimpleItem(String label, String value) {
        this.label = label;
        this.value = value;
        this.rowType = ROW_TYPE_DETAIL_KEY_VALUE;
        this.extraTopSpace = false;
    }

    /**
     * Takes a List<KeyValue>, while the KeyValues constructor takes an ArrayList. The two
     * constructors are told apart by these parameter types.
     */
    public SimpleItem(String label, List<KeyValue> keyValueList) {
        this.label = label;
        this.keyValueList = keyValueList;
        this.rowType = ROW_TYPE_DETAIL_KEY_LIST;
        this.extraTopSpace = false;
    }

    /**
     * Lets a value row take any row type, for example ROW_TYPE_DETAIL_DETAIL_BODY_HEADER with the
     * body text as its value.
     */
    public SimpleItem(String label, String value, int rowType) {
        this.label = label;
        this.value = value;
        this.rowType = rowType;
        this.extraTopSpace = false;
    }

    public SimpleItem(String label, ArrayList<KeyValues> keyValuesList) {
        this.label = label;
        this.keyValuesList = keyValuesList;
        this.rowType = ROW_TYPE_DETAIL_KEY_LIST_MIXED;
        this.extraTopSpace = false;
    }

    /**
     * Reads fields in the exact order writeToParcel writes them. A list written as null by
     * writeTypedList is read back as null here.
     */
    protected SimpleItem(Parcel in) {
        label = in.readString();
        value = in.readString();
        rowType = in.readInt();
        // The boolean is sent as a single byte, and any non-zero byte reads as true.
        extraTopSpace = in.readByte() != 0;
        keyValueList = in.createTypedArrayList(KeyValue.CREATOR);
        keyValuesList = in.createTypedArrayList(KeyValues.CREATOR);
    }

    /**
     * The static CREATOR that Parcelable needs so Android can rebuild items and arrays from a
     * Parcel.
     */
    public static final Creator<SimpleItem> CREATOR = new Creator<SimpleItem>() {
        @Override
        public SimpleItem createFromParcel(Parcel in) {
            return new SimpleItem(in);
        }

        @Override
        public SimpleItem[] newArray(int size) {
            return new SimpleItem[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    public List<KeyValue> getKeyValueList() {
        return keyValueList;
    }

    public List<KeyValues> getKeyValuesList() {
        return keyValuesList;
    }

    public String getLabel() {
        return label;
    }

    public int getRowType() {
        return rowType;
    }

    public String getValue() {
        return value;
    }

    public boolean isExtraTopSpace() {
        return extraTopSpace;
    }

    public void setExtraTopSpace(boolean extraTopSpace) {
        this.extraTopSpace = extraTopSpace;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setRowType(int rowType) {
        this.rowType = rowType;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(label);
        parcel.writeString(value);
        parcel.writeInt(rowType);
        // Written as 1 or 0 to match the byte check in the Parcel constructor.
        parcel.writeByte((byte) (extraTopSpace ? 1 : 0));
        // Both lists are always written, even when null, so the reader can consume the same fields
        // whatever the row type.
        parcel.writeTypedList(keyValueList);
        parcel.writeTypedList(keyValuesList);
    }

}

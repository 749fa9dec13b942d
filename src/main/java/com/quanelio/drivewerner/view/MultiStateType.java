/*
 * Three task states that cross a Parcel as their ordinal. createFromParcel uses that int to index
 * values(), so the writer and the reader need the same constant order.
 */
package com.quanelio.drivewerner.view;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * State of a checklist task: OK, Issue, or not answered yet. Parcelled by ordinal.
 */
public enum MultiStateType implements Parcelable {
    /**
     * The declared order fixes the parcelled numbers: OK is 0, ISSUE is 1 and UNSELECTED is 2.
     */
    OK, ISSUE, UNSELECTED;

    public static final Creator<MultiStateType> CREATOR = new Creator<MultiStateType>() {
        @Override
        public MultiStateType createFromParcel(Parcel in) {
            return values()[in.readInt()];
        }

        @Override
        public MultiStateType[] newArray(int size) {
            return new MultiStateType[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(ordinal());
    }
}

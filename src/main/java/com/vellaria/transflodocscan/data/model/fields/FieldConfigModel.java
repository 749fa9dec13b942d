/*
 * A parcelable field model that adds no state of its own; its CREATOR rebuilds instances through
 * the FieldModel parcel constructor, so both classes share one wire layout.
 */
package com.vellaria.transflodocscan.data.model.fields;

import android.os.Parcel;
import android.os.Parcelable;

public class FieldConfigModel extends FieldModel implements Parcelable {

    public static Creator<FieldConfigModel> CREATOR = new Creator<FieldConfigModel>() {
        @Override
        public FieldConfigModel createFromParcel(Parcel source) {
            return new FieldConfigModel(source);
        }

        @Override
        public FieldConfigModel[] newArray(int size) {
            return new FieldConfigModel[size];
        }
    };


    protected FieldConfigModel(Parcel in) {
        super(in);
    }
}

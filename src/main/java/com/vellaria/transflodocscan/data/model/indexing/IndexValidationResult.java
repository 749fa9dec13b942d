/*
 * Describes the validation outcome for one named field: whether it passed and a reason string. It
 * is rebuilt from a Parcel through CREATOR or the public Parcel constructor, reading name, flag
 * byte and reason in the order writeToParcel writes them.
 */
package com.vellaria.transflodocscan.data.model.indexing;

import android.os.Parcel;
import android.os.Parcelable;

public class IndexValidationResult implements Parcelable {
    public static Creator<IndexValidationResult> CREATOR = new Creator<IndexValidationResult>() {
        @Override
        public IndexValidationResult createFromParcel(Parcel in) {
            return new IndexValidationResult(in);
        }

        @Override
        public IndexValidationResult[] newArray(int size) {
            return new IndexValidationResult[size];
        }
    };

    private String fieldName;
    private boolean isValid;
    private String reason;

    public IndexValidationResult(Parcel in) {
        fieldName = in.readString();
        // The flag is true only when the byte equals 1, matching the 1 or 0 that writeToParcel
        // writes.
        isValid = in.readByte() == 1;
        reason = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getFieldName() {
        return fieldName;
    }

    public String getReason() {
        return reason;
    }

    public boolean isValid() {
        return isValid;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(fieldName);
        dest.writeByte((byte) (isValid ? 1 : 0));
        dest.writeString(reason);
    }
}

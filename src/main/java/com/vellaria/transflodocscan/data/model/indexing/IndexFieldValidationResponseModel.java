/*
 * Holds the result of an index field validation: a system-failure flag, an overall pass flag, a
 * list of document type names and one IndexValidationResult per field. There is no public
 * constructor, so instances come from a Parcel. Each boolean is stored there as one byte.
 */
package com.vellaria.transflodocscan.data.model.indexing;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class IndexFieldValidationResponseModel implements Parcelable{

    public static Creator<IndexFieldValidationResponseModel> CREATOR = new Creator<IndexFieldValidationResponseModel>() {
        @Override
        public IndexFieldValidationResponseModel createFromParcel(Parcel in) {
            return new IndexFieldValidationResponseModel(in);
        }

        @Override
        public IndexFieldValidationResponseModel[] newArray(int size) {
            return new IndexFieldValidationResponseModel[size];
        }
    };

    private boolean systemFailed;
    private boolean validationPassed;
    private List<String> docTypes = new ArrayList<>();
    private List<IndexValidationResult> indexValidation = new ArrayList<>();

    /**
     * A flag is true only when its byte is exactly 1. The two bytes, then the string list, then
     * the typed list must be read in the order writeToParcel uses.
     */
    protected IndexFieldValidationResponseModel(Parcel in) {
        systemFailed = in.readByte() == 1;
        validationPassed = in.readByte() == 1;
        in.readStringList(docTypes);
        in.readTypedList(indexValidation, IndexValidationResult.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public List<IndexValidationResult> getIndexValidation() {
        return indexValidation;
    }

    public boolean isSystemFailed() {
        return systemFailed;
    }

    public boolean isValidationPassed() {
        return validationPassed;
    }

    /**
     * Writes 1 for true and 0 for false, which the constructor's == 1 test turns back into the
     * same values.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (systemFailed ? 1 : 0));
        dest.writeByte((byte) (validationPassed ? 1 : 0));
        dest.writeStringList(docTypes);
        dest.writeTypedList(indexValidation);
    }
}

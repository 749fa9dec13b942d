/*
 * Carries a driver's email, driver ID, division ID and phone number together with two name/value
 * lists, index fields and registration fields, as a request for validation. Setters fill it. It
 * can cross component boundaries as a Parcelable: the parcel constructor reads the four strings
 * and then the two lists in the order writeToParcel writes them.
 */
package com.vellaria.transflodocscan.data.model.indexing;

import android.os.Parcel;
import android.os.Parcelable;

import com.vellaria.transflodocscan.data.model.uploads.NameValueModel;

import java.util.ArrayList;
import java.util.List;

public class IndexFieldValidationRequestModel implements Parcelable {
    public static Creator<IndexFieldValidationRequestModel> CREATOR = new Creator<IndexFieldValidationRequestModel>() {
        @Override
        public IndexFieldValidationRequestModel createFromParcel(Parcel in) {
            return new IndexFieldValidationRequestModel(in);
        }

        @Override
        public IndexFieldValidationRequestModel[] newArray(int size) {
            return new IndexFieldValidationRequestModel[size];
        }
    };

    private String Email;
    private String DriverId;
    private String DivisionId;
    private String PhoneNumber;

    /**
     * Both lists start empty, so a request built with the no-argument constructor writes
     * zero-length lists instead of none.
     */
    private List<NameValueModel> IndexFields = new ArrayList<>();
    private List<NameValueModel> RegistrationFields = new ArrayList<>();

    public IndexFieldValidationRequestModel() {
    }

    /**
     * readTypedList fills the lists created by the field initializers, which already exist when
     * this constructor body runs.
     */
    protected IndexFieldValidationRequestModel(Parcel in) {
        Email = in.readString();
        DriverId = in.readString();
        DivisionId = in.readString();
        PhoneNumber = in.readString();
        in.readTypedList(IndexFields, NameValueModel.CREATOR);
        in.readTypedList(RegistrationFields, NameValueModel.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getEmail() {
        return Email;
    }

    public void setDivisionId(String divisionId) {
        DivisionId = divisionId;
    }

    public void setDriverId(String driverId) {
        DriverId = driverId;
    }

    public void setEmail(String email) {
        Email = email;
    }

    /**
     * The caller's list is stored by reference, so later changes the caller makes to it show up in
     * this request.
     */
    public void setIndexFields(List<NameValueModel> indexFields) {
        IndexFields = indexFields;
    }

    public void setPhoneNumber(String phoneNumber) {
        PhoneNumber = phoneNumber;
    }

    public void setRegistrationFields(List<NameValueModel> registrationFields) {
        RegistrationFields = registrationFields;
    }

    /**
     * Strings come first, then IndexFields before RegistrationFields; swapping either pair would
     * make the constructor read values into the wrong fields.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(Email);
        dest.writeString(DriverId);
        dest.writeString(DivisionId);
        dest.writeString(PhoneNumber);
        dest.writeTypedList(IndexFields);
        dest.writeTypedList(RegistrationFields);
    }
}

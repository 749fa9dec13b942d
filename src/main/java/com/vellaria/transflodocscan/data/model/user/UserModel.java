/*
 * Holds four user strings that callers fill one by one through the setters, and crosses a Parcel
 * through CREATOR. The private constructor that reads a Parcel relies on writeToParcel's order:
 * email, first name, last name, phone.
 */
package com.vellaria.transflodocscan.data.model.user;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable user details sent with the registration and the recipient validation. The field
 * names are the JSON keys.
 */
public class UserModel implements Parcelable {

    public static Creator<UserModel> CREATOR = new Creator<UserModel>() {
        @Override
        public UserModel createFromParcel(Parcel source) {
            return new UserModel(source);
        }

        @Override
        public UserModel[] newArray(int size) {
            return new UserModel[size];
        }
    };
    private String email;
    private String firstName;
    private String lastName;
    private String phone;

    /**
     * Leaves every field null until the setters run; a field never set is parcelled as null.
     */
    public UserModel() {
    }

    /**
     * Must read in writeToParcel's order. All four fields are strings, so a mismatch would
     * silently swap values rather than fail.
     */
    private UserModel(final Parcel source) {
        email = source.readString();
        firstName = source.readString();
        lastName = source.readString();
        phone = source.readString();
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(email);
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeString(phone);
    }
}

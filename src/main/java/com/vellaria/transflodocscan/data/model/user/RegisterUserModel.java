/*
 * Carries registration data for one user together with the recipients to register with, and moves
 * it through a Parcel as the user object followed by a typed recipient list.
 */
package com.vellaria.transflodocscan.data.model.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.vellaria.transflodocscan.data.model.recipients.RecipientRegistrationModel;

import java.util.ArrayList;
import java.util.List;

public class RegisterUserModel implements Parcelable {

    public static Creator<RegisterUserModel> CREATOR = new Creator<RegisterUserModel>() {
        @Override
        public RegisterUserModel createFromParcel(Parcel source) {
            return new RegisterUserModel(source);
        }

        @Override
        public RegisterUserModel[] newArray(int size) {
            return new RegisterUserModel[size];
        }
    };
    private UserModel                           user;
    /**
     * Created at declaration so both constructors start with an empty list, which the parcel
     * constructor then fills in place.
     */
    private List<RecipientRegistrationModel>    recipients = new ArrayList<>();

    public RegisterUserModel() {
    }

    private RegisterUserModel(final Parcel source) {
        // The UserModel class loader lets the parcel find that type; a user written as null reads
        // back as null.
        this.user = (UserModel) source.readParcelable(UserModel.class.getClassLoader());
        source.readTypedList(recipients, RecipientRegistrationModel.CREATOR);
    }

    public void addRecipient(RecipientRegistrationModel recipient) {
        recipients.add(recipient);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * @return the recipients
     */
    public List<RecipientRegistrationModel> getRecipients() {
        return recipients;
    }

    /**
     * @param recipients the recipients to set
     */
    public void setRecipients(List<RecipientRegistrationModel> recipients) {
        // Replaces the list reference, so later addRecipient calls go into the caller's list, and
        // a null list makes addRecipient throw NullPointerException.
        this.recipients = recipients;
    }

    public void setUser(UserModel user) {
        this.user = user;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // User then recipients, mirroring the read order in the parcel constructor.
        dest.writeParcelable(user, 0);
        dest.writeTypedList(recipients);
    }

}

/*
 * Holds a user's name, email, phone, licence key, app ID and a list of recipients, and tries to
 * keep a single default recipient among them. Each recipient attached through addRecipient,
 * setRecipients or the parcel constructor gets this object as its default-state listener. When a
 * recipient reports a change, or when a default recipient is added, overthrowPreviousDefault sets
 * the default flag to true only on recipients whose ID matches. clone rebuilds a copy through the
 * same setters and addRecipient. getRegisterUserModel turns the profile, plus each recipient's
 * registration model, into a RegisterUserModel.
 */
package com.vellaria.transflodocscan.data.model.helpers;

import android.os.Parcel;
import android.os.Parcelable;

import com.vellaria.transflodocscan.data.model.user.RegisterUserModel;
import com.vellaria.transflodocscan.data.model.user.UserModel;
import com.vellaria.transflodocscan.util.Log;

import java.util.ArrayList;
import java.util.List;

public class UserHelper implements Parcelable, RecipientHelper.OnDefaultStateChangeCallbacks {

    private final static String TAG = Log.getNormalizedTag(UserHelper.class);
    public static Parcelable.Creator<UserHelper> CREATOR = new Parcelable.Creator<UserHelper>() {
        @Override
        public UserHelper createFromParcel(Parcel source) {
            return new UserHelper(source);
        }

        @Override
        public UserHelper[] newArray(int size) {
            return new UserHelper[size];
        }
    };
    private String mFirstName;
    private String mLastName;
    private String mEmail;
    private String mPhone;
    private List<RecipientHelper> mRecipients = new ArrayList<>();
    private String mLicenseKey;
    private String mAppID;

    public UserHelper() {

    }

    /**
     * Fields are read in exactly the order writeToParcel writes them. Recipients read back here
     * are given this object as their default-state listener, as addRecipient and
     * setRecipients also do.
     */
    private UserHelper(Parcel in) {
        this.mFirstName = in.readString();
        this.mLastName = in.readString();
        this.mEmail = in.readString();
        this.mPhone = in.readString();
        this.mLicenseKey = in.readString();
        this.mAppID = in.readString();
        in.readTypedList(this.mRecipients, RecipientHelper.CREATOR);
        for (RecipientHelper recipient : this.mRecipients) {
            recipient.setOnDefaultStateChangeListener(this);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Sets each listed recipient's default flag to whether its ID equals recipientID, which clears
     * every other one. equals is called on recipientID, so it must be non-null. A recipient not
     * yet in the list is left alone, and if two entries share the ID, both end up default.
     */
    private void overthrowPreviousDefault(String recipientID) {

        for (RecipientHelper r : mRecipients) {

            r.setDefault(recipientID.equals(r.getRecipientId()));
        }
    }

    /**
     * For a default recipient, the ones already listed are cleared before it is appended. For
     * example, with A default in the list, adding a default B sets A to false and leaves B as the
     * only default.
     */
    public void addRecipient(RecipientHelper recipient) {

        if (recipient.isDefault()) {
            overthrowPreviousDefault(recipient.getRecipientId());
        }

        recipient.setOnDefaultStateChangeListener(this);
        this.mRecipients.add(recipient);
    }

    /**
     * Recipients are cloned and re-added through addRecipient, so default flags are re-checked in
     * list order. If the source held two defaults, only the later one stays default in the copy:
     * the clone of A goes into an empty list, then adding the clone of B clears A.
     */
    @Override
    public UserHelper clone() {

        UserHelper out = new UserHelper()
                .setFirstName(mFirstName)
                .setLastName(mLastName)
                .setEmail(mEmail)
                .setPhone(mPhone);

        out.setAppID(mAppID);
        out.setLicenseKey(mLicenseKey);

        for (RecipientHelper recipient : mRecipients) {
            out.addRecipient(recipient.clone());
        }

        return out;
    }

    /**
     * Returns the first recipient flagged default, or null when the list is empty or none is
     * flagged.
     */
    public RecipientHelper getDefaultRecipient() {

        for (RecipientHelper r : mRecipients) {

            if (r.isDefault()) {
                return r;
            }
        }

        return null;
    }

    public String getEmail() {
        return mEmail;
    }

    public String getFirstName() {
        return mFirstName;
    }

    public String getLastName() {
        return mLastName;
    }

    public String getPhone() {
        return mPhone;
    }

    /**
     * A null ID returns null without scanning the list; otherwise the first recipient with an
     * equal ID is returned.
     */
    public RecipientHelper getRecipient(String recipientID) {

        if (null == recipientID) {
            return null;
        }

        for (RecipientHelper r : this.mRecipients) {
            if (recipientID.equals(r.getRecipientId())) {
                return r;
            }
        }

        return null;
    }

    /**
     * Returns the internal list itself, not a copy. Recipients added through it skip the listener
     * wiring and default clearing that addRecipient does.
     */
    public List<RecipientHelper> getRecipients() {
        return mRecipients;
    }

    public int getRecipientsCount() {
        if (null == this.mRecipients) {
            return 0;
        } else {
            return this.mRecipients.size();
        }
    }

    /**
     * Only first name, last name, email and phone go into the UserModel; the licence key and app
     * ID are not carried over. Recipients are converted in list order.
     */
    public RegisterUserModel getRegisterUserModel() {

        UserModel user = new UserModel();
        user.setFirstName(this.mFirstName);
        user.setLastName(this.mLastName);
        user.setEmail(this.mEmail);
        user.setPhone(this.mPhone);

        RegisterUserModel out = new RegisterUserModel();
        out.setUser(user);

        for (RecipientHelper r : this.mRecipients) {
            out.addRecipient(r.getRecipientRegistrationModel());
        }

        return out;
    }

    public String getmAppID() {
        return mAppID;
    }

    public String getmLicenseKey() {
        return mLicenseKey;
    }

    /**
     * A recipient whose default state changed passes its ID here, and every recipient with a
     * different ID is cleared.
     */
    @Override
    public void onDefaultStateChanged(String id) {
        overthrowPreviousDefault(id);
    }

    public void setAppID(String mAppID) {
        this.mAppID = mAppID;
    }

    public UserHelper setEmail(String email) {
        this.mEmail = email;
        return this;
    }

    public UserHelper setFirstName(String firstName) {
        this.mFirstName = firstName;
        return this;
    }

    public UserHelper setLastName(String lastName) {
        this.mLastName = lastName;
        return this;
    }

    public void setLicenseKey(String mLicenseKey) {
        this.mLicenseKey = mLicenseKey;
    }

    public UserHelper setPhone(String phone) {
        this.mPhone = phone;
        return this;
    }

    /**
     * A null list leaves the current recipients unchanged. The given list is kept by reference,
     * and defaults already inside it are not reduced to one.
     */
    public void setRecipients(List<RecipientHelper> recipients) {

        if (recipients == null) {

            return;
        }

        this.mRecipients = recipients;

        for (RecipientHelper recipient : this.mRecipients) {

            recipient.setOnDefaultStateChangeListener(this);
        }
    }

    /**
     * The order must match the parcel constructor, so a new field needs its write and its read at
     * the same position in both.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mFirstName);
        dest.writeString(this.mLastName);
        dest.writeString(this.mEmail);
        dest.writeString(this.mPhone);
        dest.writeString(this.mLicenseKey);
        dest.writeString(this.mAppID);
        dest.writeTypedList(this.mRecipients);
    }
}

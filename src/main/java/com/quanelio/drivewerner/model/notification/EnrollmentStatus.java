package com.quanelio.drivewerner.model.notification;

import android.os.Parcel;
import android.os.Parcelable;

import com.quanelio.drivewerner.model.profile.ProfilePhone;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Class used as parent for information for current enrollment status based on {@link EnrollmentStep} and {@link ProfilePhone} list.
 */
public class EnrollmentStatus implements Parcelable {
    private static final String ATTR_ENROLLMENT_STEPS = "enrollmentSteps";
    private static final String ATTR_AGREEMENT_COMPLETE_AND_DENIED = "isAgreementCompleteAndDenied";
    private static final String ATTR_MOBILE_PHONES = "mobilePhones";

    ArrayList<EnrollmentStep> enrollmentSteps = new ArrayList<>();
    ArrayList<ProfilePhone> profilePhones = new ArrayList<>();
    boolean isAgreementCompleteAndDenied;
    ProfilePhone subscribedPhone;

    protected EnrollmentStatus(Parcel in) {
        enrollmentSteps = in.createTypedArrayList(EnrollmentStep.CREATOR);
        profilePhones = in.createTypedArrayList(ProfilePhone.CREATOR);
        isAgreementCompleteAndDenied = in.readByte() != 0;
        subscribedPhone = in.readParcelable(ProfilePhone.class.getClassLoader());
    }

    public EnrollmentStatus(JSONObject jsonObject) {
        // Only the keyed sections that are present get filled, so missing sections leave empty
        // lists rather than null.
        if (keyExists(jsonObject, ATTR_ENROLLMENT_STEPS)) {
            JSONArray jsonArray = jsonObject.optJSONArray(ATTR_ENROLLMENT_STEPS);
            for (int i = 0; i < jsonArray.length(); i++) {
                enrollmentSteps.add(new EnrollmentStep(jsonArray.optJSONObject(i)));
            }
        }

        if (keyExists(jsonObject, ATTR_MOBILE_PHONES)) {
            JSONArray jsonArray = jsonObject.optJSONArray(ATTR_MOBILE_PHONES);
            for (int i = 0; i < jsonArray.length(); i++) {
                ProfilePhone profilePhone = new ProfilePhone(jsonArray.optJSONObject(i));
                // If several phones are flagged subscribed, the last one in the array wins. When
                // none is flagged, subscribedPhone stays null.
                if (profilePhone.isSubscribed())
                    subscribedPhone = profilePhone;

                profilePhones.add(profilePhone);
            }
        }

        // Absent or null is read as false.
        isAgreementCompleteAndDenied = keyExists(jsonObject, ATTR_AGREEMENT_COMPLETE_AND_DENIED) &&
                jsonObject.optBoolean(ATTR_AGREEMENT_COMPLETE_AND_DENIED, false);
    }

    /**
     * Get active phone based on enrollment steps and subscription info.
     * @return active phone
     * */
    public ProfilePhone getActivePhone() {
        // Returns null as soon as any step is incomplete. With no steps at all, this is just
        // subscribedPhone, which may itself be null.
        for (EnrollmentStep step: enrollmentSteps) {
            if (!step.isComplete())
                return null;
        }

        return subscribedPhone;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Gets list of enrollment steps
     * @return list of enrollment steps
     * */
    public ArrayList<EnrollmentStep> getEnrollmentSteps() {
        // Returns the live list, so changes made by callers alter this object and what gets
        // parcelled.
        return enrollmentSteps;
    }

    /**
     * Returns collection of profile phones tied to current customer
     * @return collection of profile phones
     * */
    public ArrayList<ProfilePhone> getProfilePhones() {
        return profilePhones;
    }

    /**
     * Returns subscribed phone if exists
     * */
    public ProfilePhone getSubscribedPhone() {
        return subscribedPhone;
    }

    /**
     * Returns agreement completion flag
     * @return is agreement complete
     * */
    public boolean isAgreementCompleteAndDenied() {
        return isAgreementCompleteAndDenied;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Write order must mirror the Parcel constructor: steps, phones, flag, then subscribed
        // phone.
        parcel.writeTypedList(enrollmentSteps);
        parcel.writeTypedList(profilePhones);
        parcel.writeByte((byte) (isAgreementCompleteAndDenied ? 1 : 0));
        parcel.writeParcelable(subscribedPhone, i);
    }

    public static final Creator<EnrollmentStatus> CREATOR = new Creator<EnrollmentStatus>() {
        @Override
        public EnrollmentStatus createFromParcel(Parcel parcel) {
            return new EnrollmentStatus(parcel);
        }

        @Override
        public EnrollmentStatus[] newArray(int i) {
            return new EnrollmentStatus[i];
        }
    };

    /**
     * Utility to test for null and empty JSON key.
     * @return is provided key existe and has not empty value
     * */
    public boolean keyExists(JSONObject jsonObject, String key) {
        // Same rule as the other model classes: the key must be present, not null, and non-empty
        // as a string.
        return !jsonObject.isNull(key) && !jsonObject.optString(key, "").equals("");
    }
}

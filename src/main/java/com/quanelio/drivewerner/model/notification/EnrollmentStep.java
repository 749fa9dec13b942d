package com.quanelio.drivewerner.model.notification;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * Component class representing the enrollment step for the {@link EnrollmentStatus} class
 */
public class EnrollmentStep implements Parcelable {
    String message;
    enum Stage {
        AGREEMENT,
        PIN_VALIDATION_INITIATED,
        PIN_VALIDATION_ENDED,
        GLOBAL_SUBSCRIPTION
    }
    Stage enrollmentStage;
    boolean isComplete;

    public EnrollmentStep(JSONObject jsonObject) {
        isComplete = keyExists(jsonObject, "isComplete") && jsonObject.optBoolean("isComplete", false);
        message = keyExists(jsonObject, "message")? jsonObject.optString("message") : "";
        // The JSON stage is 1-based while the enum is 0-based. A value of 1 maps to AGREEMENT and
        // 4 to GLOBAL_SUBSCRIPTION; a missing stage defaults to AGREEMENT.
        enrollmentStage = keyExists(jsonObject, "enrollmentStage")? Stage.values()[jsonObject.optInt("enrollmentStage") - 1] : Stage.AGREEMENT;
    }

    protected EnrollmentStep(Parcel in) {
        isComplete = in.readByte() != 0;
        message = in.readString();
        // The parcel stores the 0-based ordinal written by writeToParcel, not the 1-based JSON
        // value, so no offset is applied here.
        enrollmentStage = Stage.values()[in.readInt()];
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Get current stage of enrollment.
     * @return one of {@link Stage} items.
     * */
    public Stage getEnrollmentStage() {
        return enrollmentStage;
    }

    /**
     * Get description of the {@link Stage} represented as message.
     * @return message.
     * */
    public String getMessage() {
        return message;
    }

    /**
     * Check if enrollment step is complete.
     * @return is enrollment step complete.
     * */
    public boolean isComplete() {
        return isComplete;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Order must match the Parcel constructor: flag, message, then stage ordinal.
        parcel.writeByte((byte) (isComplete ? 1 : 0));
        parcel.writeString(message);
        parcel.writeInt(enrollmentStage.ordinal());
    }

    public static final Creator<EnrollmentStep> CREATOR = new Creator<EnrollmentStep>() {
        @Override
        public EnrollmentStep createFromParcel(Parcel parcel) {
            return new EnrollmentStep(parcel);
        }

        @Override
        public EnrollmentStep[] newArray(int i) {
            return new EnrollmentStep[i];
        }
    };

    /**
     * Utility to test for null and empty JSON key.
     * @return is provided key existe and has not empty value
     * */
    public boolean keyExists(JSONObject jsonObject, String key) {
        return !jsonObject.isNull(key) && !jsonObject.optString(key, "").equals("");
    }
}

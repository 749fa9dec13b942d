/*
 * Holds an agreement's id, its text and a user-agreement id, built either from a JSON object or
 * from a Parcel. When read from JSON, a key that is absent, JSON null or an empty string leaves
 * the id at -1 or the text at "".
 */
package com.quanelio.drivewerner.model.notification;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class UserAgreement implements Parcelable {

    int agreementID;
    String agreement;
    int userAgreementID;

    /**
     * Reads agreementID, agreement and then userAgreementID, the same order writeToParcel writes
     * them. If either side is reordered, every field is read wrongly.
     */
    protected UserAgreement(Parcel in) {
        agreementID = in.readInt();
        agreement = in.readString();
        userAgreementID = in.readInt();
    }

    public UserAgreement(JSONObject jsonObject) {
        // A value that is present but not numeric, such as "abc", still passes keyExists, so
        // optInt yields 0 rather than -1.
        agreementID = keyExists(jsonObject, "agreementID")? jsonObject.optInt("agreementID") : -1;
        agreement = keyExists(jsonObject, "agreement")? jsonObject.optString("agreement") : "";
        userAgreementID = keyExists(jsonObject, "userAgreementID")? jsonObject.optInt("userAgreementID") : -1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getAgreement() {
        return agreement;
    }

    public int getAgreementID() {
        return agreementID;
    }

    public int getUserAgreementID() {
        return userAgreementID;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(agreementID);
        parcel.writeString(agreement);
        parcel.writeInt(userAgreementID);
    }

    public static final Creator<UserAgreement> CREATOR = new Creator<UserAgreement>() {
        @Override
        public UserAgreement createFromParcel(Parcel parcel) {
            return new UserAgreement(parcel);
        }

        @Override
        public UserAgreement[] newArray(int i) {
            return new UserAgreement[i];
        }
    };

    /**
     * isNull is true both for a missing key and for JSON null. The optString check then rejects a
     * value whose text is empty.
     */
    public boolean keyExists(JSONObject jsonObject, String key) {
        return !jsonObject.isNull(key) && !jsonObject.optString(key, "").equals("");
    }
}

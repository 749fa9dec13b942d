/*
 * Holds the result of a user verification call, built from the server's JSON or restored from a
 * Parcel; success and username are its only state.
 */
package com.quanelio.drivewerner.model.recovery;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class VerifyUserResponse implements Parcelable {

    boolean success;
    String username;

    final String KEY_SUCCESS = "success";
    final String KEY_USERNAME = "userName";

    public static final Creator<VerifyUserResponse> CREATOR = new Creator<VerifyUserResponse>() {
        @Override
        public VerifyUserResponse createFromParcel(Parcel in) {
            return new VerifyUserResponse(in);
        }

        @Override
        public VerifyUserResponse[] newArray(int size) {
            return new VerifyUserResponse[size];
        }
    };

    protected VerifyUserResponse(Parcel in) {
        success = in.readByte() != 0;
        username = in.readString();
    }

    public VerifyUserResponse(JSONObject jsonObject) {
        // success defaults to true unless the key holds a non-empty value, so {} gives true and
        // {"success":false} gives false.
        success = !keyExists(jsonObject, KEY_SUCCESS) || jsonObject.optBoolean(KEY_SUCCESS);
        username = keyExists(jsonObject, KEY_USERNAME) ? jsonObject.optString(KEY_USERNAME) : "";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (success ? 1 : 0));
        dest.writeString(username);
    }

    public String getUsername() {
        return username;
    }

    public boolean isSuccess() {
        return success;
    }

    /**
     * A key counts only when it is present, not JSON null and not an empty string, so
     * "userName":"" yields the same "" as a missing key.
     */
    public boolean keyExists(JSONObject jsonObject, String key) {
        return !jsonObject.isNull(key) && !jsonObject.optString(key, "").equals("");
    }
}

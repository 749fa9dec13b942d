/*
 * Holds one profile's load-alert preferences: a subscription flag, a sleeper-alert flag and a
 * phone. ORMLite annotations map the fields to columns, with a foreign link to the owning
 * UserProfile. An instance is filled from a server JSON object or restored from a Parcel. The JSON
 * constructor relies on keyExists to choose between a parsed value and a default. The Parcel
 * constructor must read fields in exactly the order writeToParcel writes them.
 */
package com.quanelio.drivewerner.model.profile;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.quanelio.drivewerner.model.UserProfile;

import org.json.JSONObject;

public class LoadAlertSettings implements Parcelable {

    public static final String PROFILE_ID_FIELD_NAME = "profile_id";
    @DatabaseField(canBeNull = false, generatedId = true)
    private int id;

    @DatabaseField(canBeNull = true)
    boolean subscribed;

    @DatabaseField(canBeNull = true)
    boolean alertSleeper;

    @DatabaseField(canBeNull = true)
    String phone;

    @DatabaseField(columnName = PROFILE_ID_FIELD_NAME, foreign = true, foreignAutoRefresh = true)
    private UserProfile userProfile;


    public LoadAlertSettings(){

    }

    /**
     * A key that is missing, JSON null or blank falls back to true for both flags and to an empty
     * phone. An explicit "subscribed": false gives optString "false", which is not blank, so the
     * stored flag is false rather than the default.
     */
    public LoadAlertSettings(JSONObject jsonObject){

        subscribed = keyExists(jsonObject, "subscribed") ? jsonObject.optBoolean("subscribed") : true;
        alertSleeper = keyExists(jsonObject, "alertSleeper") ? jsonObject.optBoolean("alertSleeper") : true;
        phone = keyExists(jsonObject, "phone") ? jsonObject.optString("phone") : "";
    }

    public String getPhone() {
        return phone;
    }

    public UserProfile getUserProfile() {
        return userProfile;
    }

    public boolean isAlertSleeper() {
        return alertSleeper;
    }

    public boolean isSubscribed() {
        return subscribed;
    }

    /**
     * True only when the key is present, not JSON null, and its string form is not empty, so a
     * blank string is treated the same as an absent key.
     */
    public boolean keyExists(JSONObject jsonObject, String key){
        return !jsonObject.isNull(key) && !jsonObject.optString(key, "").equals("");
    }

    public void setAlertSleeper(boolean alertSleeper) {
        this.alertSleeper = alertSleeper;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setSubscribed(boolean subscribed) {
        this.subscribed = subscribed;
    }

    public void setUserProfile(UserProfile userProfile) {
        this.userProfile = userProfile;
    }

    /**
     * Reads id, subscribed, alertSleeper and phone in writeToParcel's order. userProfile is not
     * carried, so it is null on the restored copy.
     */
    protected LoadAlertSettings(Parcel in){
        id = in.readInt();
        subscribed = in.readByte() != 0;
        alertSleeper = in.readByte() != 0x00;
        phone = in.readString();

    }

    public static final Parcelable.Creator<LoadAlertSettings> CREATOR = new Parcelable.Creator<LoadAlertSettings>() {

        @Override
        public LoadAlertSettings createFromParcel(Parcel in) {
            return new LoadAlertSettings(in);
        }

        @Override
        public LoadAlertSettings[] newArray(int size) {
            return new LoadAlertSettings[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeByte((byte)(subscribed ? 1 : 0));
        dest.writeByte((byte)(alertSleeper ? 1 : 0));
        dest.writeString(phone);

    }
}

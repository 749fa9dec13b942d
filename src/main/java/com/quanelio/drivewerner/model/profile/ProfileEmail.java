/*
 * Models one email address of a user profile, stored in the emailAddresses table with a generated
 * local id and a foreign key to the owning UserProfile. Instances come from a bare address, from a
 * server JSON object parsed field by field with keyExists guarding each read, or from a Parcel
 * whose read order mirrors writeToParcel. The static getEmailAddresses loads every row linked to a
 * given profile through the app's DAO connection.
 */
package com.quanelio.drivewerner.model.profile;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.table.DatabaseTable;
import com.quanelio.drivewerner.DriveWernerApplication;
import com.quanelio.drivewerner.helper.WLog;
import com.quanelio.drivewerner.model.UserProfile;

import java.sql.SQLException;
import java.util.List;

import org.json.JSONObject;

@DatabaseTable(tableName = "emailAddresses")
public class ProfileEmail implements Parcelable{

    public static final String COLUMN_EMAIL_ID = "email_id";
    public static final String PROFILE_ID_FIELD_NAME = "profile_id";
    @DatabaseField(canBeNull = false, generatedId = true)
    private int id;

    @DatabaseField(canBeNull = true)
    String emailAddress;

    /**
     * Server-side identifier taken from the JSON key "id". It is distinct from the local generated
     * id above and is -1 when the JSON lacks that key.
     */
    @DatabaseField(canBeNull = true, columnName = COLUMN_EMAIL_ID)
    private int emailId;

    @DatabaseField(canBeNull = true)
    boolean isPrivate;

    @DatabaseField(canBeNull = true)
    boolean isPrimary;

    @DatabaseField(canBeNull = true)
    int emailTypeId;

    @DatabaseField(canBeNull = true)
    String emailTypeDescription;

    @DatabaseField(columnName = PROFILE_ID_FIELD_NAME, foreign = true, foreignAutoRefresh = true)
    private UserProfile userProfile;

    public ProfileEmail() {
        super();
    }

    public ProfileEmail(String email){
        emailAddress = email;
    }

    /**
     * Missing, null or blank keys give defaults: empty strings for text, -1 for emailId and
     * emailTypeId, and false for both flags. The && form makes a flag true only when the key
     * exists and optBoolean reads it as true; for example, "isPrimary": "true" gives true.
     */
    public ProfileEmail(JSONObject jsonObject){

        emailAddress = keyExists(jsonObject, "emailAddress") ? jsonObject.optString("emailAddress") : "";
        emailId = keyExists(jsonObject, "id") ? jsonObject.optInt("id") : -1;
        isPrivate = keyExists(jsonObject, "isPrivate") && jsonObject.optBoolean("isPrivate");
        isPrimary = keyExists(jsonObject, "isPrimary") && jsonObject.optBoolean("isPrimary");
        emailTypeId = keyExists(jsonObject, "emailTypeId") ? jsonObject.optInt("emailTypeId") : -1;
        emailTypeDescription = keyExists(jsonObject, "emailTypeDescription") ? jsonObject.optString("emailTypeDescription") : "";
    }
    public String getEmailAddress() {
        return emailAddress;
    }

    public int getEmailId() {
        return emailId;
    }

    public String getEmailTypeDescription() {
        return emailTypeDescription;
    }

    public int getEmailTypeId() {
        return emailTypeId;
    }

    public int getId() {
        return id;
    }

    public UserProfile getUserProfile() {
        return userProfile;
    }

    public boolean isPrimary() {
        return isPrimary;
    }

    public boolean isPrivate() {
        return isPrivate;
    }

    /**
     * Uses the same rule as the other profile models: false for an absent key, for JSON null, or
     * for a value whose string form is empty.
     */
    public boolean keyExists(JSONObject jsonObject, String key){
        return !jsonObject.isNull(key) && !jsonObject.optString(key, "").equals("");
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    public void setUserProfile(UserProfile userProfile) {
        this.userProfile = userProfile;
    }

    /**
     * Field order must match writeToParcel exactly, since Parcel reads are positional. userProfile
     * is not written, so it is null on the restored copy.
     */
    protected ProfileEmail(Parcel in){
        id = in.readInt();
        emailAddress = in.readString();
        emailId = in.readInt();
        isPrivate = in.readByte() != 0;
        isPrimary = in.readByte() != 0;
        emailTypeId = in.readInt();
        emailTypeDescription = in.readString();
    }

    public static final Parcelable.Creator<ProfileEmail> CREATOR = new Parcelable.Creator<ProfileEmail>() {

        @Override
        public ProfileEmail createFromParcel(Parcel source) {
            return new ProfileEmail(source);
        }

        @Override
        public ProfileEmail[] newArray(int size) {
            return new ProfileEmail[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(emailAddress);
        dest.writeInt(emailId);
        dest.writeByte((byte) (isPrivate ? 1 : 0));
        dest.writeByte((byte) (isPrimary ? 1 : 0));
        dest.writeInt(emailTypeId);
        dest.writeString(emailTypeDescription);
    }

    /**
     * Filters on the profile_id column, which ORMLite compares against the foreign profile's id.
     * Returns the matching rows, possibly an empty list, or null after logging when a SQLException
     * occurs, so callers must check for null. TAG only labels the log entry.
     */
    public static List<ProfileEmail> getEmailAddresses(DriveWernerApplication app, UserProfile profile, String TAG){

        try {
            Dao<ProfileEmail, Integer> dao = app.getDAOConnection().getDAO(ProfileEmail.class);
            QueryBuilder<ProfileEmail, Integer> qb = dao.queryBuilder();

            qb.where().eq(PROFILE_ID_FIELD_NAME, profile);

            return dao.query(qb.prepare());

        } catch (SQLException e) {
            WLog.e(TAG, "SQL Exception", e);
            return null;
        }
    }
}

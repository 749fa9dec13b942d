/*
 * Models one phone number of a user profile, stored in the phones table with a generated local id
 * and a foreign key to the owning UserProfile. A number arrives as a raw string split into area
 * code and local part, as a server JSON object parsed with keyExists guarding each key, or from a
 * Parcel mirroring writeToParcel. getFormattedNumber assembles a display string from the
 * international code, area code and number, and getPhones loads all rows of one profile. The
 * nested CountryCode enum pairs country constants with dialing-code strings.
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

@DatabaseTable(tableName = "phones")
public class ProfilePhone implements Parcelable {

    /**
     * The String constructor cuts an area-code prefix of this length. It is also the length a
     * string must exceed before it is split at all.
     */
    private final int PHONE_MIN_LENGTH = 3;

    @DatabaseField(canBeNull = false, generatedId = true)
    private int id;

    @DatabaseField(canBeNull = true)
    String phoneId;

    public static final String PROFILE_ID_FIELD_NAME = "profile_id";

    @DatabaseField(canBeNull = true)
    String phoneTypeDescription;

    @DatabaseField(canBeNull = true)
    String internationalCode;

    @DatabaseField(canBeNull = true)
    String areaCode;

    @DatabaseField(canBeNull = true)
    String number;

    @DatabaseField(canBeNull = true)
    String phoneType;

    @DatabaseField(canBeNull = true)
    boolean isPrimary;

    @DatabaseField(canBeNull = true)
    boolean isPrivate;

    @DatabaseField(canBeNull = true)
    String carrierId;

    @DatabaseField(canBeNull = true)
    String formattedNumber;

    /**
     * Has no DatabaseField annotation, so this flag is not stored in the phones table. It survives
     * only through JSON parsing and Parcel transfer.
     */
    boolean isSubscribed;

    @DatabaseField(columnName = PROFILE_ID_FIELD_NAME, foreign = true, foreignAutoRefresh = true)
    private UserProfile userProfile;

    public ProfilePhone() {
        super();
    }
    /**
     * Expects a non-null string. For "5551234567" the length 10 exceeds 3, so areaCode becomes
     * "555" and number becomes "1234567". A string of three or fewer characters, such as "911",
     * goes whole into number and leaves areaCode null.
     */
    public ProfilePhone(String phone){
        if(phone.length() > PHONE_MIN_LENGTH){
            areaCode = phone.substring(0, PHONE_MIN_LENGTH);
            phone = phone.substring(PHONE_MIN_LENGTH);
        }
        number = phone;
    }

    /**
     * Text fields default to an empty string when a key is missing, JSON null or blank. phoneId is
     * read with optString, so a numeric server id is kept in its string form. Boolean flags are
     * true only when the key exists and optBoolean reads it as true.
     */
    public ProfilePhone(JSONObject jsonObject){

        phoneTypeDescription = keyExists(jsonObject, "phoneTypeDescription") ? jsonObject.optString("phoneTypeDescription") : "";
        phoneId = keyExists(jsonObject, "phoneId") ? jsonObject.optString("phoneId") : "";
        areaCode = keyExists(jsonObject, "areaCode") ? jsonObject.optString("areaCode") : "";
        internationalCode = keyExists(jsonObject, "internationalCode") ? jsonObject.optString("internationalCode") : "";
        number = keyExists(jsonObject, "number") ? jsonObject.optString("number") : "";
        phoneType = keyExists(jsonObject, "phoneType") ? jsonObject.optString("phoneType") : "";
        isPrimary = keyExists(jsonObject, "isPrimary") && jsonObject.optBoolean("isPrimary");
        isPrivate = keyExists(jsonObject, "isPrivate") && jsonObject.optBoolean("isPrivate");
        carrierId = keyExists(jsonObject, "carrierId") ? jsonObject.optString("carrierId") : "";
        formattedNumber = keyExists(jsonObject, "formattedNumber") ? jsonObject.optString("formattedNumber") : "";
        isSubscribed = keyExists(jsonObject, "isSubscribed") && jsonObject.optBoolean("isSubscribed", false);
    }

    public String getAreaCode() {
        return areaCode;
    }

    public String getCarrierId() {
        return carrierId;
    }

    /**
     * Builds the display string from the parts instead of returning the stored formattedNumber
     * field. With internationalCode "1", areaCode "555" and number "1234567" it gives "+1 (555)
     * 123-4567", splitting the local number after its third character. A number of three or fewer
     * characters is returned as it stands, with no prefix.
     */
    public String getFormattedNumber() {
        StringBuilder sb = new StringBuilder();

        if (number != null && number.length() > 3) {
            if (internationalCode != null) {
                sb.append("+").append(internationalCode).append(" ");
            }
            sb.append("(").append(areaCode).append(") ")
                    .append(number.substring(0, 3))
                    .append("-").append(number.substring(3));
        } else {
            sb.append(number);
        }

        return sb.toString();
    }

    public String getInternationalCode() {
        return internationalCode;
    }

    public boolean isPrimary() {
        return isPrimary;
    }

    public boolean isPrivate() {
        return isPrivate;
    }

    public boolean isSubscribed() {
        return isSubscribed;
    }

    public String getNumber() {
        return number;
    }

    public String getPhoneId() {
        return phoneId;
    }

    public void setPhoneId(String phoneId) {
        this.phoneId = phoneId;
    }

    public String getPhoneType() {
        return phoneType;
    }

    public String getPhoneTypeDescription() {
        return phoneTypeDescription;
    }

    /**
     * False for an absent key, for JSON null, or for a value whose string form is empty, which
     * lets the JSON constructor pick a default instead.
     */
    public boolean keyExists(JSONObject jsonObject, String key){
        return !jsonObject.isNull(key) && !jsonObject.optString(key, "").equals("");
    }
    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }

    public void setCarrierId(String carrierId) {
        this.carrierId = carrierId;
    }

    public void setFormattedNumber(String formattedNumber) {
        this.formattedNumber = formattedNumber;
    }

    public void setInternationalCode(String internationalCode) {
        this.internationalCode = internationalCode;
    }

    public void setIsPrimary(boolean isPrimary){
        this.isPrimary = isPrimary;
    }

    public void setIsPrivate(boolean isPrivate){
        this.isPrivate = isPrivate;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setPhoneType(String phoneType) {
        this.phoneType = phoneType;
    }

    public void setPhoneTypeDescription(String phoneTypeDescription) {
        this.phoneTypeDescription = phoneTypeDescription;
    }

    public void setUserProfile(UserProfile userProfile) {
        this.userProfile = userProfile;
    }

    /**
     * Reads the twelve values positionally, in the exact order writeToParcel writes them, so
     * adding a field means changing both methods in step. userProfile is not carried.
     */
    protected ProfilePhone(Parcel in){
        id = in.readInt();
        phoneId = in.readString();
        phoneTypeDescription = in.readString();
        internationalCode = in.readString();
        areaCode = in.readString();
        number = in.readString();
        phoneType = in.readString();
        isPrimary = in.readByte() != 0;
        isPrivate = in.readByte() != 0;
        carrierId = in.readString();
        formattedNumber = in.readString();
        isSubscribed = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(phoneId);
        dest.writeString(phoneTypeDescription);

        dest.writeString(internationalCode);
        dest.writeString(areaCode);
        dest.writeString(number);

        dest.writeString(phoneType);
        dest.writeByte((byte) (isPrimary ? 1 : 0));
        dest.writeByte((byte) (isPrivate ? 1 : 0));
        dest.writeString(carrierId);
        dest.writeString(formattedNumber);
        dest.writeByte((byte) (isSubscribed ? 1 : 0));
    }
    public static final Parcelable.Creator<ProfilePhone> CREATOR = new Parcelable.Creator<ProfilePhone>() {

        @Override
        public ProfilePhone createFromParcel(Parcel source) {
            return new ProfilePhone(source);
        }

        @Override
        public ProfilePhone[] newArray(int size) {
            return new ProfilePhone[size];
        }
    };

    /**
     * Returns the rows whose profile_id column matches the given profile's id. After logging a
     * SQLException it returns null, so callers must handle null as well as an empty list.
     */
    public static List<ProfilePhone> getPhones(DriveWernerApplication app, UserProfile profile, String TAG){

        try {
            Dao<ProfilePhone, Integer> dao = app.getDAOConnection().getDAO(ProfilePhone.class);
            QueryBuilder<ProfilePhone, Integer> qb = dao.queryBuilder();

            qb.where().eq(PROFILE_ID_FIELD_NAME, profile);

            return dao.query(qb.prepare());

        } catch (SQLException e) {
            WLog.e(TAG, "SQL Exception", e);
            return null;
        }
    }
    /**
     * Pairs each constant with its international dialing code as a string without a leading plus
     * sign, which getFormattedNumber adds itself before internationalCode.
     */
    public enum CountryCode{
        USA_CANADA("1"),MEXICO("52");

        private String countryCode;

        CountryCode(String countryCode){
            this.countryCode = countryCode;
        }

        public String getCountryCode(){
            return countryCode;
        }
    }
}

/*
 * Stores an address as an ORMLite row in the "addresses" table, with an optional title and a
 * foreign link to the owning UserProfile. It is built from JSON with the same addressLine/street
 * fallback as Address, and the title comes from addressTypeDescription. It is parcelable with its
 * generated id but without its UserProfile.
 */
package com.quanelio.drivewerner.model.orientation;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.quanelio.drivewerner.model.UserProfile;

import org.json.JSONObject;

// AddressDb for use with UserProfile cache
@DatabaseTable(tableName = "addresses")
public class AddressDb implements Parcelable {

    /**
     * Names the column that holds the owning UserProfile's key; the userProfile field's annotation
     * uses it.
     */
    public static final String ADDRESS_ID_FIELD_NAME = "profile_id";
    public static final Creator<AddressDb> CREATOR = new Creator<AddressDb>() {
        @Override
        public AddressDb createFromParcel(Parcel in) {
            return new AddressDb(in);
        }

        @Override
        public AddressDb[] newArray(int size) {
            return new AddressDb[size];
        }
    };
    public static final String ADDRESS_TITLE_FIELD_NAME = "profile_title";
    /**
     * The database assigns this id on insert; until then it is 0. It is written to the Parcel, so
     * a rebuilt copy keeps the row's identity.
     */
    @DatabaseField(generatedId = true, canBeNull = false)
    private int id;
    @DatabaseField(columnName = ADDRESS_TITLE_FIELD_NAME, canBeNull = true)
    String title;
    @DatabaseField(canBeNull = true)
    String addressLine1, addressLine2, city, state, postalCode, country;
    /**
     * foreignAutoRefresh makes ORMLite load the whole UserProfile when it reads an address. The
     * profile is not parcelled, so a copy rebuilt from a Parcel has a null userProfile.
     */
    @DatabaseField(columnName = ADDRESS_ID_FIELD_NAME, canBeNull = true, foreign = true, foreignAutoRefresh = true)
    private UserProfile userProfile;

    /**
     * ORMLite needs this no-argument constructor to create rows. All strings stay null until it
     * fills them from columns, and getAddressFull throws on an instance whose addressLine1 or city
     * is null.
     */
    public AddressDb() {
    }

    /**
     * Reads id first as an int, then the strings, matching writeToParcel exactly.
     */
    protected AddressDb(Parcel in) {
        id = in.readInt();
        title = in.readString();
        addressLine1 = in.readString();
        addressLine2 = in.readString();
        city = in.readString();
        state = in.readString();
        postalCode = in.readString();
        country = in.readString();
    }

    /**
     * addressJsonObj must be non-null. id stays 0 and userProfile stays null until the row is
     * saved and setUserProfile is called.
     */
    public AddressDb(JSONObject addressJsonObj, String defVal) {
        this.addressLine1 = keyExists(addressJsonObj, "addressLine1") ? addressJsonObj.optString("addressLine1") : defVal;
        if(addressLine1.equals(defVal))
            this.addressLine1 = keyExists(addressJsonObj, "street1") ? addressJsonObj.optString("street1") : defVal;
        this.addressLine2 = keyExists(addressJsonObj, "addressLine2") ? addressJsonObj.optString("addressLine2") : defVal;
        if(addressLine2.equals(defVal))
            this.addressLine2 = keyExists(addressJsonObj, "street2") ? addressJsonObj.optString("street2") : defVal;
        this.city = keyExists(addressJsonObj, "city") ? addressJsonObj.optString("city") : defVal;
        this.state = keyExists(addressJsonObj, "state") ? addressJsonObj.optString("state") : defVal;
        this.postalCode = keyExists(addressJsonObj, "postalCode") ? addressJsonObj.optString("postalCode") : defVal;
        this.country = keyExists(addressJsonObj, "country") ? addressJsonObj.optString("country") : defVal;
        this.title = keyExists(addressJsonObj, "addressTypeDescription")? addressJsonObj.optString("addressTypeDescription") : defVal;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Same output as Address.getAddressFull. Title and addressLine2 are not included.
     */
    public String getAddressFull() {
        StringBuilder sb = new StringBuilder("");
        if (!addressLine1.equals("")) {
            sb.append(addressLine1);
            if (!city.equals(""))
                sb.append("\n");
        }
        if (!city.equals("")) {
            sb.append(city);
            sb.append(", " + state);
            sb.append(" " + postalCode);
        }
        return sb.toString();
    }

    public String getTitle() {
        return title;
    }

    public boolean keyExists(JSONObject jsonObject, String key) {
        return !jsonObject.isNull(key) && !jsonObject.optString(key, "").equals("");
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Without this, the profile_id column is stored as null and the row is not linked to any
     * profile.
     */
    public void setUserProfile(UserProfile userProfile) {
        this.userProfile = userProfile;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(title);
        dest.writeString(addressLine1);
        dest.writeString(addressLine2);
        dest.writeString(city);
        dest.writeString(state);
        dest.writeString(postalCode);
        dest.writeString(country);
    }
}

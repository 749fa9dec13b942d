/*
 * Holds one postal address as six strings and builds it from plain values, from an Android Parcel,
 * or from a JSON object. It turns the address into display strings and into a JSON object. JSON
 * input goes through keyExists, which treats a missing, null or empty value as absent and puts the
 * caller's default in its place. The Parcel constructor and writeToParcel must read and write the
 * fields in the same order. The formatting methods call equals or isEmpty on the fields, so those
 * fields must not be null.
 */
package com.quanelio.drivewerner.model.orientation;

import android.os.Parcel;
import android.os.Parcelable;

import com.quanelio.drivewerner.model.BaseModel;

import org.json.JSONException;
import org.json.JSONObject;

// Address not for use with UserProfile cache
public class Address extends BaseModel implements Parcelable {

    /**
     * Android uses this Parcelable factory to rebuild instances; each one is read back through the
     * protected Parcel constructor.
     */
    public static final Creator<Address> CREATOR = new Creator<Address>() {
        @Override
        public Address createFromParcel(Parcel in) {
            return new Address(in);
        }

        @Override
        public Address[] newArray(int size) {
            return new Address[size];
        }
    };
    /**
     * These fields have package access and no null guard, so getAddressFull, getAddressLines,
     * getCityState and getCityStateZip throw NullPointerException if one they read is null.
     */
    String addressLine1, addressLine2, city, state, postalCode, country;

    public Address() {
        // Sets the five line fields to empty strings so the formatters can compare them safely.
        // This constructor leaves country null.
        this("", "", "", "", "");
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Changing the order on only one
     * side would shift values into the wrong fields.
     */
    protected Address(Parcel in) {
        addressLine1 = in.readString();
        addressLine2 = in.readString();
        city = in.readString();
        state = in.readString();
        postalCode = in.readString();
        country = in.readString();
    }

    public Address(String addressLine1, String addressLine2, String city, String state, String postalCode) {
        this.addressLine1 = addressLine1;
        this.addressLine2 = addressLine2;
        this.city = city;
        this.state = state;
        this.postalCode = postalCode;
    }

    public Address(String addressLine1, String addressLine2, String city, String state, String postalCode, String country) {
        this(addressLine1, addressLine2, city, state, postalCode);
        this.country = country;
    }

    // Falls back to the street1 & street2 keys when addressLine1 & addressLine2 are missing or empty.
    public Address(JSONObject addressJsonObj, String defVal) {
        // addressJsonObj must be non-null, because keyExists calls isNull on it. Example:
        // {"addressLine1":"","street1":"12 Main"} fails keyExists for addressLine1, so defVal is
        // used first; that equals defVal, so street1 gives "12 Main".
        this.addressLine1 = keyExists(addressJsonObj, "addressLine1") ? addressJsonObj.optString("addressLine1") : defVal;
        // This compares with defVal rather than re-checking the key. So a real addressLine1 equal
        // to defVal also triggers the street1 lookup.
        if(addressLine1.equals(defVal))
            this.addressLine1 = keyExists(addressJsonObj, "street1") ? addressJsonObj.optString("street1") : defVal;
        this.addressLine2 = keyExists(addressJsonObj, "addressLine2") ? addressJsonObj.optString("addressLine2") : defVal;
        if(addressLine2.equals(defVal))
            this.addressLine2 = keyExists(addressJsonObj, "street2") ? addressJsonObj.optString("street2") : defVal;
        this.city = keyExists(addressJsonObj, "city") ? addressJsonObj.optString("city") : defVal;
        this.state = keyExists(addressJsonObj, "state") ? addressJsonObj.optString("state") : defVal;
        this.postalCode = keyExists(addressJsonObj, "postalCode") ? addressJsonObj.optString("postalCode") : defVal;
        this.country = keyExists(addressJsonObj, "country") ? addressJsonObj.optString("country") : defVal;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * addressLine2 is left out. State and postal code are added only when city is set, with no
     * empty check. Example: "12 Main", "Omaha", "NE", "68101" gives "12 Main\nOmaha, NE 68101",
     * while an empty state gives "Omaha,  68101".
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

    public String getAddressLine1() {
        return addressLine1;
    }

    public String getAddressLine2() {
        return addressLine2;
    }

    public String getAddressLines() {
        StringBuilder sb = new StringBuilder("");
        if (!addressLine1.isEmpty()) {
            sb.append(addressLine1);
            if (!addressLine2.isEmpty()) {
                sb.append("\n");
                sb.append(addressLine2);
            }
        }
        return sb.toString();
    }

    public String getCity() {
        return city;
    }

    /**
     * Adds the comma only when both parts are present. Example: city "Omaha" with an empty state
     * gives "Omaha"; both empty gives "".
     */
    public String getCityState() {
        StringBuilder sb = new StringBuilder("");
        if (!city.equals("") && !state.equals("")) {
            sb.append(city);
            sb.append(", ");
            sb.append(state);
        } else if (!city.equals("")) {
            sb.append(city);
        } else if (!state.equals("")) {
            sb.append(state);
        }
        return sb.toString();
    }

    /**
     * Each separator is added only when a part appears on both sides of it. Example: city "Omaha",
     * state "", zip "68101" adds "Omaha", then "," because the zip is set, then " 68101", giving
     * "Omaha, 68101". An empty city with "NE" and "68101" gives "NE 68101".
     */
    public String getCityStateZip() {

        StringBuilder addressStringBuilder = new StringBuilder();

        if (!city.isEmpty()) {
            addressStringBuilder.append(city);
            if (!state.isEmpty() || !postalCode.isEmpty())
                addressStringBuilder.append(",");
        }
        if (!state.isEmpty()) {
            if (!city.isEmpty())
                addressStringBuilder.append(" ");
            addressStringBuilder.append(state);
        }
        if (!postalCode.isEmpty()) {
            if (!city.isEmpty() || !state.isEmpty())
                addressStringBuilder.append(" ");
            addressStringBuilder.append(postalCode);
        }

        return addressStringBuilder.toString();
    }

    public String getCountry() {
        return country;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public String getState() {
        return state;
    }

    /**
     * Writes the lines under street1/street2, not addressLine1/2. The JSON constructor falls back
     * to those keys, so the output reads back in. Returns null if any put throws JSONException.
     */
    @Override
    public JSONObject jsonObject() {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("street1", addressLine1);
            jsonObject.put("street2", addressLine2);
            jsonObject.put("city", city);
            jsonObject.put("state", state);
            jsonObject.put("postalCode", postalCode);
            jsonObject.put("country", country);

            return jsonObject;
        } catch (JSONException e) {
        }

        return null;
    }

    @Override
    public boolean keyExists(JSONObject jsonObject, String key) {
        return !jsonObject.isNull(key) && !jsonObject.optString(key, "").equals("");
    }

    public void setAddressLine1(String addressLine1) {
        this.addressLine1 = addressLine1;
    }

    public void setAddressLine2(String addressLine2) {
        this.addressLine2 = addressLine2;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public void setState(String state) {
        this.state = state;
    }

    /**
     * Must stay in step with the Parcel constructor's read order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(addressLine1);
        dest.writeString(addressLine2);
        dest.writeString(city);
        dest.writeString(state);
        dest.writeString(postalCode);
        dest.writeString(country);
    }
}

/*
 * Parcelable holder for a paperwork status: display text, a color string and a scannable flag. It
 * is built either from a JSON object, with keyExists choosing an empty-string default, or from a
 * Parcel written by writeToParcel in the order text, color, scannable.
 */
package com.quanelio.drivewerner.model.loads;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class Paperwork implements Parcelable {
    public static final String DEFAULT_VALUE = "";

    static final String KEY_COLOR = "color";
    static final String KEY_SCANNABLE = "scannable";
    static final String KEY_TEXT = "text";
    private String color;

    private String text;
    private boolean scannable;

    public Paperwork(Parcel in) {
        text = in.readString();
        color = in.readString();
        scannable = in.readByte() != 0;
    }

    public Paperwork(JSONObject jsonObject) {
        this.text = keyExists(jsonObject, KEY_TEXT) ? jsonObject.optString(KEY_TEXT) : DEFAULT_VALUE;
        this.color = keyExists(jsonObject, KEY_COLOR) ? jsonObject.optString(KEY_COLOR) : DEFAULT_VALUE;
        // Scannable is true only when the key is present and optBoolean reads true. That accepts a
        // boolean true or the string "true" in any case; anything else, such as the number 1,
        // gives false.
        this.scannable = keyExists(jsonObject, KEY_SCANNABLE) && jsonObject.optBoolean(KEY_SCANNABLE);
    }

    public static final Creator<Paperwork> CREATOR = new Creator<Paperwork>() {
        @Override
        public Paperwork createFromParcel(Parcel in) {
            return new Paperwork(in);
        }

        @Override
        public Paperwork[] newArray(int size) {
            return new Paperwork[size];
        }
    };

    public String getColor() {
        return color;
    }

    public String getText() {
        return text;
    }

    public boolean isScannable() {
        return scannable;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Absent keys, null values and values whose string form is empty all count as missing.
     */
    public boolean keyExists(JSONObject item, String key) {
        if (item.isNull(key)) {
            return false;
        }

        String value = item.optString(key, DEFAULT_VALUE);

        return !value.equals(DEFAULT_VALUE);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(text);
        dest.writeString(color);
        dest.writeByte((byte) (scannable ? 1 : 0));
    }
}

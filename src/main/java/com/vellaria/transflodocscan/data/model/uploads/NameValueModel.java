/*
 * Pairs a name with a value as a Parcelable, with value-based equality, hashing and copying;
 * UploadDocModel extends it and writes its own extra field after these two strings.
 */
package com.vellaria.transflodocscan.data.model.uploads;

import android.os.Parcel;
import android.os.Parcelable;

public class NameValueModel implements Parcelable {

    public static Creator<NameValueModel> CREATOR = new Creator<NameValueModel>() {
        @Override
        public NameValueModel createFromParcel(Parcel source) {
            return new NameValueModel(source);
        }

        @Override
        public NameValueModel[] newArray(int size) {
            return new NameValueModel[size];
        }
    };
    protected String name;
    protected String value;

    public NameValueModel() {}

    /**
     * Protected so a subclass can read name and value first and then continue with its own data
     * from the same parcel.
     */
    protected NameValueModel(final Parcel source) {
        name = source.readString();
        value = source.readString();
    }

    public NameValueModel(String name, String value) {
        this.name = name;
        this.value = value;
    }

    @Override
    public NameValueModel clone() {
        // Both fields are strings, so a new instance holding the same references is a full copy.
        return new NameValueModel(this.name, this.value);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(final Object o) {
        if (o == null) return false;
        if (this == o) return true;
        if (!(o instanceof NameValueModel)) return false;

        final NameValueModel item = (NameValueModel) o;
        // Two pairs are equal when both names and both values are equal or both null; for example
        // (null, "a") equals (null, "a") but not ("", "a").
        return (this.name == null ? item.name == null : this.name.equals(item.name))
                && (this.value == null ? item.value == null : this.value.equals(item.value));
    }

    /**
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * @return the value
     */
    public String getValue() {
        return value;
    }

    @Override
    public int hashCode() {
        // Consistent with equals: null parts count as 0, so (null, null) hashes to 0 and ("a",
        // null) to "a".hashCode() * 31.
        return (this.name == null ? 0 : this.name.hashCode()) * 31
                + (this.value == null ? 0 : this.value.hashCode());
    }

    /**
     * @param name the name to set
     */
    public NameValueModel setName(String name) {
        this.name = name;
        return this;
    }

    /**
     * @param value the value to set
     */
    public NameValueModel setValue(String value) {
        this.value = value;
        return this;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Name first, then value; the parcel constructor and UploadDocModel both depend on this
        // order.
        dest.writeString(name);
        dest.writeString(value);
    }

}

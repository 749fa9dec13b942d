/*
 * Holds one form field's definition and current entry (identity, data type, default and entered
 * value, display order, length limits, required and read-only flags) and carries it between
 * Android components as a Parcelable. The parcel constructor and writeToParcel must list the
 * fields in the same order, and FieldConfigModel reuses that constructor, so any new field has to
 * be added to both methods at the same position. Setters return this so calls can be chained.
 */
package com.vellaria.transflodocscan.data.model.fields;

import android.os.Parcel;
import android.os.Parcelable;

public class FieldModel implements Parcelable {

    /**
     * Android looks up this static CREATOR to rebuild FieldModel instances from a parcel;
     * FieldConfigModel declares its own so that the subclass type is created.
     */
    public static Creator<FieldModel> CREATOR = new Creator<FieldModel>() {
        @Override
        public FieldModel createFromParcel(Parcel source) {
            return new FieldModel(source);
        }

        @Override
        public FieldModel[] newArray(int size) {
            return new FieldModel[size];
        }
    };

    protected String id;
    protected String name;
    protected String dataType;
    protected String defaultValue;
    protected String value;
    protected int order;
    protected boolean required;
    protected int maxLength;
    protected int minLength;
    protected String registrationField;
    protected String intention;
    protected String usageType;
    protected boolean readOnlyIfPrepopulated;

    public FieldModel() {
    }

    /**
     * Reads values in exactly the order writeToParcel writes them, which differs from the field
     * declaration order: the three ints come before the last three strings, and the two flags come
     * last.
     */
    protected FieldModel(Parcel in) {
        id = in.readString();
        name = in.readString();
        dataType = in.readString();
        defaultValue = in.readString();
        value = in.readString();
        order = in.readInt();
        maxLength = in.readInt();
        minLength = in.readInt();
        registrationField = in.readString();
        intention = in.readString();
        usageType = in.readString();
        // Booleans travel as single bytes, 1 for true and 0 for false; any non-zero byte reads
        // back as true.
        required = in.readByte() != 0;
        readOnlyIfPrepopulated = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(dataType);
        dest.writeString(defaultValue);
        dest.writeString(value);
        dest.writeInt(order);
        dest.writeInt(maxLength);
        dest.writeInt(minLength);
        dest.writeString(registrationField);
        dest.writeString(intention);
        dest.writeString(usageType);
        dest.writeByte(required ? (byte) 1 : 0);
        dest.writeByte(readOnlyIfPrepopulated ? (byte) 1 : 0);
    }

    public String getDataType() {
        return dataType;
    }

    public String getDefaultValue() {
        // A missing default comes back as an empty string so callers can use it without a null
        // check; getValue has no such substitution and can return null.
        return defaultValue == null ?  "" : defaultValue;
    }

    public String getId() {
        return id;
    }

    public String getIntention() {
        return intention;
    }

    public int getMaxLength() {
        return maxLength;
    }

    public int getMinLength() {
        return minLength;
    }

    public String getName() {
        return name;
    }

    public int getOrder() {
        return order;
    }

    public String getRegistrationField() {
        return registrationField;
    }

    public String getUsageType() {
        return usageType;
    }

    public String getValue() {
        return value;
    }

    public boolean isReadOnlyIfPrepopulated() {
        return readOnlyIfPrepopulated;
    }

    public boolean isRequired() {
        return required;
    }

    /**
     * Each setter returns FieldModel, so a chain started on a FieldConfigModel yields the base
     * type.
     */
    public FieldModel setDataType(String dataType) {
        this.dataType = dataType;
        return this;
    }

    public FieldModel setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
        return this;
    }

    public FieldModel setId(String id) {
        this.id = id;
        return this;
    }

    public FieldModel setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        return this;
    }

    public FieldModel setMinLength(int minLength) {
        this.minLength = minLength;
        return this;
    }

    public FieldModel setName(String name) {
        this.name = name;
        return this;
    }

    public FieldModel setOrder(int order) {
        this.order = order;
        return this;
    }

    public FieldModel setReadOnlyIfPrepopulated(boolean readOnlyIfPrepopulated) {
        this.readOnlyIfPrepopulated = readOnlyIfPrepopulated;
        return this;
    }

    public FieldModel setRequired(boolean required) {
        this.required = required;
        return this;
    }

    public FieldModel setValue(String value) {
        this.value = value;
        return this;
    }
}

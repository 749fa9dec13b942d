/*
 * Holds one form field's definition and its current value in a mutable object. It is built from a
 * FieldModel or FieldConfigModel, duplicated with clone and passed between Android components as a
 * Parcelable. The Parcel constructor and writeToParcel share one fixed field order that must stay
 * in step. Values leave the class as an IdValueModel or a NameValueModel, and the latter refuses a
 * required field with an empty value. Setters return the instance so calls can be chained.
 */
package com.vellaria.transflodocscan.data.model.helpers;

import android.os.Parcel;
import android.os.Parcelable;

import com.vellaria.transflodocscan.data.model.IdValueModel;
import com.vellaria.transflodocscan.data.model.fields.FieldConfigModel;
import com.vellaria.transflodocscan.data.model.fields.FieldModel;
import com.vellaria.transflodocscan.data.model.uploads.NameValueModel;
import com.vellaria.transflodocscan.util.StringUtils;

import java.io.Serializable;

public class FieldHelper implements Parcelable, Serializable {

    /**
     * Mixed-case intention names; getIntention returns its field unchanged, unlike getUsageType.
     */
    public static final String INTENTION_BARCODE = "Barcode";
    public static final String INTENTION_BOOLEAN = "Boolean";

    /**
     * Lowercase usage types, matching what getUsageType returns after it lowercases the stored
     * value.
     */
    public static final String USAGE_TYPE_BOL_NUMBER = "bolnumber";
    public static final String USAGE_TYPE_DRIVER_ID = "driverid";
    public static final String USAGE_TYPE_LOAD_NUMBER = "loadnumber";
    public static final String USAGE_TYPE_DESTINATION_ZIP_CODE = "zipcode";

    private String mFieldId;
    private String mFieldName;
    private String mFieldValue;
    private String mDataType;
    private String mDefaultValue;
    private int mOrder;
    private int mMaxLength;
    private int mMinLength;
    private boolean mIsRequired;

    private String mIntention;
    private String mUsageType;
    private String mRegistrationField;

    /**
     * readOnlyIfPrepopulated comes from the model. prePopulated starts false when built from a
     * model and is otherwise only carried over by clone and parceling.
     */
    private boolean readOnlyIfPrepopulated;
    private boolean prePopulated = false;

    /**
     * Leaves every string null and every number 0; clone fills the fields directly afterwards.
     */
    public FieldHelper() {

    }

    /**
     * Copies every attribute from the model, and prePopulated is reset to false whatever the
     * source.
     */
    public FieldHelper(FieldModel field) {
        mFieldId = field.getId();
        mFieldName = field.getName();
        mDataType = field.getDataType();
        mDefaultValue = field.getDefaultValue();
        mFieldValue = field.getValue();

        mOrder = field.getOrder();
        mMaxLength = field.getMaxLength();
        mMinLength = field.getMinLength();
        mRegistrationField = field.getRegistrationField();
        mIntention = field.getIntention();
        mUsageType = field.getUsageType();
        mIsRequired = field.isRequired();

        readOnlyIfPrepopulated = field.isReadOnlyIfPrepopulated();
        prePopulated = false;
    }

    public FieldHelper(FieldConfigModel field) {
        // The cast selects the FieldModel constructor. Without it, this call would resolve to this
        // same constructor and invoke itself, which the compiler rejects.
        this((FieldModel) field);
    }

    /**
     * Reads values in exactly the order writeToParcel writes them; a mismatch would shift every
     * later value into the wrong field. Each boolean was written as one byte, so any nonzero byte
     * reads as true.
     */
    private FieldHelper(Parcel in) {
        mFieldId = in.readString();
        mFieldName = in.readString();
        mFieldValue = in.readString();
        mDataType = in.readString();
        mDefaultValue = in.readString();
        mOrder = in.readInt();
        mMaxLength = in.readInt();
        mMinLength = in.readInt();
        mRegistrationField = in.readString();
        mIntention = in.readString();
        mUsageType = in.readString();
        mIsRequired = in.readByte() != 0;
        readOnlyIfPrepopulated = in.readByte() != 0;
        prePopulated = in.readByte() != 0;
    }

    @Override
    public FieldHelper clone() {
        FieldHelper newCopy = new FieldHelper();

        newCopy.mFieldId = mFieldId;
        newCopy.mFieldName = mFieldName;
        newCopy.mDataType = mDataType;
        newCopy.mDefaultValue = mDefaultValue;
        newCopy.mFieldValue = mFieldValue;

        newCopy.mOrder = mOrder;
        newCopy.mMaxLength = mMaxLength;
        newCopy.mMinLength = mMinLength;
        newCopy.mRegistrationField = mRegistrationField;
        newCopy.mIntention = mIntention;
        newCopy.mUsageType = mUsageType;
        newCopy.mIsRequired = mIsRequired;

        newCopy.readOnlyIfPrepopulated = readOnlyIfPrepopulated;
        newCopy.prePopulated = prePopulated;

        return newCopy;
    }

    public String getDataType() {
        return mDataType;
    }

    public String getDefaultValue() {
        return mDefaultValue;
    }

    public String getFieldId() {
        return mFieldId;
    }

    public String getFieldName() {
        return mFieldName;
    }

    public String getFieldValue() {
        return mFieldValue;
    }

    /**
     * Returns model with the id and the value of the field
     *
     * @return IdValueModel For the field
     */
    public IdValueModel getFieldValueModel() {
        // There is no required-value check here, unlike getNameValueModel, so the value may be
        // null or empty.
        return new IdValueModel(mFieldId, mFieldValue);
    }

    public String getIntention() {
        return mIntention;
    }

    public int getMaxLength() {
        return mMaxLength;
    }

    public int getMinLength() {
        return mMinLength;
    }

    public NameValueModel getNameValueModel() {
        // A required field whose value StringUtils.isEmpty reports as empty throws instead of
        // producing a model. Optional fields pass through with whatever value they hold.
        if (mIsRequired && StringUtils.isEmpty(mFieldValue)) {
            throw new IllegalStateException("Value of the field is empty!");
        }

        return new NameValueModel(mFieldId, mFieldValue);
    }

    public boolean isReadOnlyIfPrepopulated() {
        return readOnlyIfPrepopulated;
    }

    public int getOrder() {
        return mOrder;
    }

    public String getUsageType() {
        // Null becomes "none" and anything else is lowercased, so a stored "BolNumber" yields
        // "bolnumber" and equals USAGE_TYPE_BOL_NUMBER.
        return mUsageType == null ? "none" : mUsageType.toLowerCase();
    }

    public String getmRegistrationField() {
        return mRegistrationField;
    }

    public boolean isRequired() {
        return mIsRequired;
    }

    public FieldHelper setDataType(String dataType) {
        mDataType = dataType;
        return this;
    }

    public FieldHelper setDefaultValue(String defaultValue) {
        mDefaultValue = defaultValue;
        return this;
    }

    public FieldHelper setFieldId(String fieldId) {
        mFieldId = fieldId;
        return this;
    }

    public FieldHelper setFieldName(String fieldName) {
        mFieldName = fieldName;
        return this;
    }

    public FieldHelper setFieldValue(String fieldValue) {
        mFieldValue = fieldValue;
        return this;
    }

    public FieldHelper setIntention(String intention) {
        mIntention = intention;
        return this;
    }

    public FieldHelper setMaxLength(int maxLength) {
        mMaxLength = maxLength;
        return this;
    }

    public FieldHelper setMinLength(int minLength) {
        mMinLength = minLength;
        return this;
    }

    public FieldHelper setOrder(int order) {
        mOrder = order;
        return this;
    }

    public FieldHelper setRequired(boolean required) {
        mIsRequired = required;
        return this;
    }

    public FieldHelper setUsageType(String usageType) {
        mUsageType = usageType;
        return this;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This field order is the contract the Parcel constructor reads back. A new field must go
        // at the same position in both.
        dest.writeString(mFieldId);
        dest.writeString(mFieldName);
        dest.writeString(mFieldValue);
        dest.writeString(mDataType);
        dest.writeString(mDefaultValue);
        dest.writeInt(mOrder);
        dest.writeInt(mMaxLength);
        dest.writeInt(mMinLength);
        dest.writeString(mRegistrationField);
        dest.writeString(mIntention);
        dest.writeString(mUsageType);
        // Booleans go out as single bytes, 1 for true and 0 for false.
        dest.writeByte((byte) (mIsRequired ? 1 : 0));
        dest.writeByte((byte) (readOnlyIfPrepopulated ? 1 : 0));
        dest.writeByte((byte) (prePopulated ? 1 : 0));
    }

    /**
     * Android uses this to rebuild instances from a Parcel through the private constructor and to
     * allocate typed arrays.
     */
    public static Creator<FieldHelper> CREATOR = new Creator<FieldHelper>() {

        @Override
        public FieldHelper createFromParcel(Parcel source) {
            return new FieldHelper(source);
        }

        @Override
        public FieldHelper[] newArray(int size) {
            return new FieldHelper[size];
        }
    };
}

/*
 * Describes one captured page of a batch: its display name and value, its type (photo or
 * document), file paths for the original, cropped and bitonal images, a thumbnail Uri and a
 * sharpness score. It is passed between components as a Parcelable, copied with clone, and turned
 * into an upload record by getUploadDocModel, which sends the bitonal path. BatchHelper.invalidate
 * calls invalidate on each page, which rebuilds the name from the type and clears the value.
 */
package com.vellaria.transflodocscan.data.model.helpers;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.vellaria.transflodocscan.data.model.uploads.UploadDocModel;

public class BatchDocHelper implements Parcelable {

    /**
     * These strings serve both as type values and as names that invalidate can produce, which is
     * why getUploadDocModel treats a name equal to either one as unnamed.
     */
    public static final String TYPE_PHOTO = "Photo";
    public static final String TYPE_DOCUMENT = "Document";

    private String mName;
    private String mValue;
    private String mType;
    private String mOriginalPath;
    private String mCroppedPath;
    private String mBitonalPath;
    private Uri mThumbUri;
    private int mSharpness;

    public static Creator<BatchDocHelper> CREATOR = new Creator<BatchDocHelper>() {
        @Override
        public BatchDocHelper createFromParcel(Parcel source) {
            return new BatchDocHelper(source);
        }

        @Override
        public BatchDocHelper[] newArray(int size) {
            return new BatchDocHelper[size];
        }
    };

    public BatchDocHelper() {

    }

    /**
     * Reads in the same order writeToParcel writes; the Uri needs a class loader because it is
     * read back as a Parcelable.
     */
    private BatchDocHelper(Parcel in) {
        mName = in.readString();
        mValue = in.readString();
        mType = in.readString();
        mOriginalPath = in.readString();
        mCroppedPath = in.readString();
        mBitonalPath = in.readString();
        mThumbUri = in.readParcelable(Uri.class.getClassLoader());
        mSharpness = in.readInt();
    }

    public BatchDocHelper(String name, String value, String type) {
        mName = name;
        mValue = value;
        mType = type;
    }

    /**
     * Strings are immutable, so they are shared, while the thumbnail Uri is rebuilt from its
     * string form so the copy holds its own Uri object; a null Uri stays null.
     */
    @Override
    public BatchDocHelper clone() {
        BatchDocHelper clone = new BatchDocHelper(mName, mValue, mType);
        clone.mOriginalPath = mOriginalPath;
        clone.mCroppedPath = mCroppedPath;
        clone.mBitonalPath = mBitonalPath;
        if(mThumbUri != null) {
            clone.mThumbUri = Uri.parse(mThumbUri.toString());
        }
        clone.mSharpness = mSharpness;

        return clone;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mName);
        dest.writeString(mValue);
        dest.writeString(mType);
        dest.writeString(mOriginalPath);
        dest.writeString(mCroppedPath);
        dest.writeString(mBitonalPath);
        dest.writeParcelable(mThumbUri, 0);
        dest.writeInt(mSharpness);
    }

    /**
     * Two helpers are equal when all paths, name, type, value and thumbnail Uri match, with null
     * matching only null.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof BatchDocHelper)) return false;

        BatchDocHelper other = (BatchDocHelper) o;

        return (mBitonalPath != null ? mBitonalPath.equals(other.mBitonalPath) : other.mBitonalPath == null)
                && (mCroppedPath != null ? mCroppedPath.equals(other.mCroppedPath) : other.mCroppedPath == null)
                && (mName != null ? mName.equals(other.mName) : other.mName == null)
                && (mOriginalPath != null ? mOriginalPath.equals(other.mOriginalPath) : other.mOriginalPath == null)
                && (mType != null ? mType.equals(other.mType) : other.mType == null)
                && (mValue != null ? mValue.equals(other.mValue) : other.mValue == null)
                && (mThumbUri != null ? mThumbUri.equals(other.mThumbUri) : other.mThumbUri == null);

    }

    /**
     * Uses the same fields as equals, so sharpness is left out.
     */
    @Override
    public int hashCode() {
        // Standard 31-multiplier combination, with 0 standing in for any null field.
        int result = mBitonalPath != null ? mBitonalPath.hashCode() : 0;
        result = 31 * result + (mCroppedPath != null ? mCroppedPath.hashCode() : 0);
        result = 31 * result + (mName != null ? mName.hashCode() : 0);
        result = 31 * result + (mOriginalPath != null ? mOriginalPath.hashCode() : 0);
        result = 31 * result + (mType != null ? mType.hashCode() : 0);
        result = 31 * result + (mValue != null ? mValue.hashCode() : 0);
        result = 31 * result + (mThumbUri != null ? mThumbUri.hashCode() : 0);
        return result;
    }

    public String getBitonalPath() {
        return mBitonalPath;
    }

    public String getCroppedPath() {
        return mCroppedPath;
    }

    public String getName() {
        return mName;
    }

    public String getOriginalPath() {
        return mOriginalPath;
    }

    public Uri getThumbUri() {
        return mThumbUri;
    }

    public String getType() {
        return mType;
    }

    public UploadDocModel getUploadDocModel() {
        // A name equal to "Photo" or "Document" counts as no name and is sent empty; any other
        // name, such as "Invoice", is sent as is.
        String name = (TYPE_PHOTO.equals(mName) || TYPE_DOCUMENT.equals(mName)) ? "" : mName;
        return new UploadDocModel(mBitonalPath, name, mType);
    }

    public String getValue() {
        return mValue;
    }

    public int getmSharpness() {
        return mSharpness;
    }

    public void invalidate() {
        // Requires a non-null type of at least one character, otherwise substring or the call on
        // null throws. For example, a type of "DOCUMENT" gives the name "Document" and "photo"
        // gives "Photo", matching the TYPE constants, so the page then uploads with an empty name.
        mName = mType.substring(0, 1).toUpperCase() + mType.substring(1).toLowerCase();
        mValue = null;
    }

    public void setBitonalPath(String path) {
        mBitonalPath = path;
    }

    public void setCroppedPath(String path) {
        mCroppedPath = path;
    }

    public BatchDocHelper setName(String name) {
        mName = name;
        return this;
    }

    public void setOriginalPath(String path) {
        mOriginalPath = path;
    }

    public BatchDocHelper setThumbUri(Uri uri) {
        mThumbUri = uri;
        return this;
    }

    public BatchDocHelper setType(String type) {
        mType = type;
        return this;
    }

    public BatchDocHelper setValue(String value) {
        mValue = value;
        return this;
    }

    public void setmSharpness(int mSharpness) {
        this.mSharpness = mSharpness;
    }
}

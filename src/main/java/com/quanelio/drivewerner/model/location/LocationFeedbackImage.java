/*
 * Wraps raw image bytes with their MIME type so an image can be passed between Android components
 * as a Parcelable.
 */
package com.quanelio.drivewerner.model.location;

import android.os.Parcel;
import android.os.Parcelable;

import com.quanelio.drivewerner.model.BaseModel;

public class LocationFeedbackImage extends BaseModel implements Parcelable {

    byte[] image;
    String mimeType;

    /**
     * Stores the caller's array itself, so later changes to that array show through getImage.
     */
    public LocationFeedbackImage(byte[] image, String mimeType) {
        this.image = image;
        this.mimeType = mimeType;
    }

    /**
     * createByteArray reads the length-prefixed array that writeByteArray wrote; both sides must
     * keep the bytes before the MIME type.
     */
    protected LocationFeedbackImage(Parcel in) {
        this.image = in.createByteArray();
        this.mimeType = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByteArray(this.image);
        dest.writeString(this.mimeType);
    }

    public static final Creator<LocationFeedbackImage> CREATOR = new Creator<LocationFeedbackImage>() {
        @Override
        public LocationFeedbackImage createFromParcel(Parcel in) {
            return new LocationFeedbackImage(in);
        }

        @Override
        public LocationFeedbackImage[] newArray(int size) {
            return new LocationFeedbackImage[size];
        }
    };

    public byte[] getImage() {
        return image;
    }

    public String getMimeType() {
        return mimeType;
    }
}

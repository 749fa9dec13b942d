/*
 * Both URLs are copied field by field in the copy constructor and through a Parcel. The Parcel
 * constructor must read in the order writeToParcel writes, url first, or the two strings swap.
 */
package com.quanelio.drivewerner.model.inspection;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An image attached to a checklist task: the full image and its thumbnail (from the checklist JSON).
 */
public class Media implements Parcelable {
    public String url;
    public String thumbnailUrl;

    public Media() {
    }

    /**
     * Strings are immutable, so changing either copy's fields leaves the other unchanged.
     */
    public Media(Media other) {
        url = other.url;
        thumbnailUrl = other.thumbnailUrl;
    }

    protected Media(Parcel in) {
        url = in.readString();
        thumbnailUrl = in.readString();
    }

    public static final Creator<Media> CREATOR = new Creator<Media>() {
        @Override
        public Media createFromParcel(Parcel in) {
            return new Media(in);
        }

        @Override
        public Media[] newArray(int size) {
            return new Media[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeString(thumbnailUrl);
    }
}

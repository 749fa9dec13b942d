/*
 * Carries a title, a subtitle and an integer type through Parcels. The type is meant to be one of
 * the four TYPE constants declared here.
 */
package com.quanelio.drivewerner.model.messages;

import android.os.Parcel;
import android.os.Parcelable;

public class MessageContactItem implements Parcelable {
    /**
     * The constructor takes any int and does not check it, so type is not held to these four
     * values from 0 to 3.
     */
    public static final int TYPE_ADD_EMAIL = 2;
    public static final int TYPE_ADD_PHONE = 3;
    public static final int TYPE_EMAIL = 0;
    public static final int TYPE_PHONE = 1;

    public static final Parcelable.Creator<MessageContactItem> CREATOR = new Parcelable.Creator<MessageContactItem>() {
        public MessageContactItem createFromParcel(Parcel in) {
            return new MessageContactItem(in);
        }

        public MessageContactItem[] newArray(int size) {
            return new MessageContactItem[size];
        }
    };
    /**
     * These fields are package-private, so other classes in this package can read or set them
     * directly without the getters.
     */
    String subtitle;
    String title;
    int type;

    /**
     * Reads title, subtitle and type in the same order that writeToParcel writes them.
     */
    protected MessageContactItem(Parcel in) {
        title = in.readString();
        subtitle = in.readString();
        type = in.readInt();
    }

    public MessageContactItem(String title, String subtitle, int type) {
        this.title = title;
        this.subtitle = subtitle;
        this.type = type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(subtitle);
        dest.writeInt(type);
    }
}

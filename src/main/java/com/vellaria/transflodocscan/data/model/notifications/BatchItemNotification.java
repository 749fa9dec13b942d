/*
 * Stores per-image data for a batch notification: a unique ID, an encoding string, a size and a
 * sharpness value. It can be built empty and filled through setters, built with all four values at
 * once, or rebuilt from a Parcel. BatchNotificationModel carries a list of these as its item data.
 */
package com.vellaria.transflodocscan.data.model.notifications;

import android.os.Parcel;
import android.os.Parcelable;

public class BatchItemNotification implements Parcelable {
    public static final Parcelable.Creator<BatchItemNotification> CREATOR = new Parcelable.Creator<BatchItemNotification>() {
        @Override
        public BatchItemNotification createFromParcel(Parcel source) {
            return new BatchItemNotification(source);
        }

        @Override
        public BatchItemNotification[] newArray(int size) {
            return new BatchItemNotification[size];
        }
    };

    private String uniqueID;
    private String encoding;
    private long size;
    private int sharpness;

    public BatchItemNotification() {
    }

    /**
     * Reads string, string, long, int, the same types and order writeToParcel uses. Reading size
     * with a different width would misplace the sharpness read that follows.
     */
    protected BatchItemNotification(Parcel in) {
        this.uniqueID = in.readString();
        this.encoding = in.readString();
        this.size = in.readLong();
        this.sharpness = in.readInt();
    }

    public BatchItemNotification(String uniqueID, String encoding, long size, int sharpness) {
        this.uniqueID = uniqueID;
        this.encoding = encoding;
        this.size = size;
        this.sharpness = sharpness;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getEncoding() {
        return encoding;
    }

    public int getSharpness() {
        return sharpness;
    }

    public long getSize() {
        return size;
    }

    public String getUniqueID() {
        return uniqueID;
    }

    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

    public void setSharpness(int sharpness) {
        this.sharpness = sharpness;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setUniqueID(String uniqueID) {
        this.uniqueID = uniqueID;
    }

    /**
     * size goes out as a long and sharpness as an int; the constructor's readLong and readInt must
     * keep these same widths and order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.uniqueID);
        dest.writeString(this.encoding);
        dest.writeLong(this.size);
        dest.writeInt(this.sharpness);
    }
}

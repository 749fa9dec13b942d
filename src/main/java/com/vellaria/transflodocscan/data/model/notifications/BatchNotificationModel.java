/*
 * Wraps a NotificationModel with batch upload details: a confirmation viewer string, total size,
 * duration, image count, a timestamp field and a list of BatchItemNotification entries. The nested
 * notification is parceled with writeParcelable and read back with NotificationModel's class
 * loader. The item list is a typed list read through BatchItemNotification.CREATOR. getTimestamp
 * does not return the stored timestamp field; it parses the wrapped notification's timestamp
 * string with DateFormatter and falls back to 0.
 */
package com.vellaria.transflodocscan.data.model.notifications;

import android.os.Parcel;
import android.os.Parcelable;

import com.vellaria.transflodocscan.util.DateFormatter;

import java.util.ArrayList;
import java.util.List;

public class BatchNotificationModel implements Parcelable {
    public static final Parcelable.Creator<BatchNotificationModel> CREATOR = new Parcelable.Creator<BatchNotificationModel>() {
        @Override
        public BatchNotificationModel createFromParcel(Parcel source) {
            return new BatchNotificationModel(source);
        }

        @Override
        public BatchNotificationModel[] newArray(int size) {
            return new BatchNotificationModel[size];
        }
    };

    private NotificationModel notification;
    private String confirmationViewer;
    private long size;
    private long duration;
    private int numberOfImages;
    private long timestamp;

    private List<BatchItemNotification> itemData = new ArrayList<>();

    public BatchNotificationModel() {
    }

    protected BatchNotificationModel(Parcel in) {
        // NotificationModel's class loader lets the nested Parcelable's class be resolved. This
        // read comes first because writeToParcel writes the notification first.
        this.notification = in.readParcelable(NotificationModel.class.getClassLoader());
        this.confirmationViewer = in.readString();
        this.size = in.readLong();
        this.duration = in.readLong();
        this.numberOfImages = in.readInt();
        this.timestamp = in.readLong();
        // Fills the list created by the field initializer with items in the order they were
        // written.
        in.readTypedList(this.itemData, BatchItemNotification.CREATOR);
    }

    /**
     * Only the notification is set; the numeric fields start at 0 and itemData starts as an empty
     * list.
     */
    public BatchNotificationModel(NotificationModel notif) {
        this.notification = notif;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getConfirmationViewer() {
        return confirmationViewer;
    }

    /**
     * The stored long is widened to double on return; for example, a stored 1500 comes back as
     * 1500.0.
     */
    public double getDuration() {
        return duration;
    }

    public List<BatchItemNotification> getItemData() {
        return itemData;
    }

    public NotificationModel getNotification() {
        return notification;
    }

    public int getNumberOfImages() {
        return numberOfImages;
    }

    public long getSize() {
        return size;
    }

    /**
     * Returns the getTime value of the date parsed from the notification's timestamp string. A
     * null notification, or any exception during parsing such as a null or unparseable string,
     * gives 0. So 0 stands for both a missing time and an unreadable one.
     */
    public long getTimestamp() {
        if (notification == null) {
            return 0;
        } else {
            try {
                return DateFormatter.formatUploadResponseDate(notification.getTimeStamp()).getTime();

            } catch (Exception e) {
                return 0;
            }
        }

    }

    public void setConfirmationViewer(String confirmationViewer) {
        this.confirmationViewer = confirmationViewer;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    /**
     * The given list is stored by reference and later written as is by writeToParcel.
     */
    public void setItemData(List<BatchItemNotification> itemData) {
        this.itemData = itemData;
    }

    public void setNotification(NotificationModel notification) {
        this.notification = notification;
    }

    public void setNumberOfImages(int numberOfImages) {
        this.numberOfImages = numberOfImages;
    }

    public void setSize(long size) {
        this.size = size;
    }

    /**
     * The stored timestamp field travels in the parcel even though getTimestamp computes its value
     * from the notification instead.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.notification, flags);
        dest.writeString(this.confirmationViewer);
        dest.writeLong(this.size);
        dest.writeLong(this.duration);
        dest.writeInt(this.numberOfImages);
        dest.writeLong(this.timestamp);
        dest.writeTypedList(this.itemData);
    }
}

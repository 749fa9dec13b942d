/*
 * Holds one notification's ID, recipient ID, title, object ID, object type, received timestamp
 * string and HTML message body. It can be built with all seven strings, built empty and filled
 * through setters, or rebuilt from a Parcel. BatchNotificationModel parses its timestamp string
 * into a time value.
 */
package com.vellaria.transflodocscan.data.model.notifications;

import android.os.Parcel;
import android.os.Parcelable;

public class NotificationModel implements Parcelable {
    public static Creator<NotificationModel> CREATOR = new Creator<NotificationModel>() {
        @Override
        public NotificationModel createFromParcel(Parcel source) {
            return new NotificationModel(source);
        }

        @Override
        public NotificationModel[] newArray(int size) {
            return new NotificationModel[size];
        }
    };

    public NotificationModel() {

    }

    /**
     * Reads the seven strings in exactly the order writeToParcel writes them.
     */
    private NotificationModel(Parcel in) {
        this.notificationId = in.readString();
        this.recipientId = in.readString();
        this.title = in.readString();
        this.objectId = in.readString();
        this.objectType = in.readString();
        this.timeStamp = in.readString();
        this.messageHtml = in.readString();
    }

    /**
     * The receivedTimestamp argument is stored as timeStamp, the string that
     * BatchNotificationModel.getTimestamp later parses.
     */
    public NotificationModel(String notificationID, String recipientID, String title, String objectID, String objectType, String receivedTimestamp, String messageHTML) {
        this.notificationId = notificationID;
        this.recipientId = recipientID;
        this.title = title;
        this.objectId = objectID;
        this.objectType = objectType;
        this.timeStamp = receivedTimestamp;
        this.messageHtml = messageHTML;
    }

    private String notificationId;
    private String recipientId;
    private String title;
    private String objectId;
    private String objectType;
    private String timeStamp;
    private String messageHtml;

    @Override
    public int describeContents() {
        return 0;
    }

    public String getObjectId() {
        return objectId;
    }

    public String getRecipientId() {
        return recipientId;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public String getTitle() {
        return title;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    /**
     * The parameter is named deviceId, but its value is stored as the recipient ID.
     */
    public void setRecipientId(String deviceId) {
        this.recipientId = deviceId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Includes only title, messageHtml and notificationId; title and messageHtml are wrapped in
     * single quotes, while notificationId is printed without them.
     */
    @Override
    public String toString() {
        return "NotificationModel{" +
                "title='" + title + '\'' +
                ", messageHtml='" + messageHtml + '\'' +
                ", notificationId=" + notificationId +
                '}';
    }

    /**
     * All seven fields are written as strings in the order the private Parcel constructor reads
     * them.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.notificationId);
        dest.writeString(this.recipientId);
        dest.writeString(this.title);
        dest.writeString(this.objectId);
        dest.writeString(this.objectType);
        dest.writeString(this.timeStamp);
        dest.writeString(this.messageHtml);
    }

}

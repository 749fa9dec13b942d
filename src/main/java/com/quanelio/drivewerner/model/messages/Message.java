/*
 * Holds one message of a thread and builds it either from a JSON object or from a Parcel, then
 * writes it back to a Parcel so it can move between Android components. The JSON constructor reads
 * the scalar fields with opt getters and then builds a MessageAttachment for each entry of the
 * attachments array. The Parcel constructor and writeToParcel must read and write the fields in
 * the same order, with the attachment list last. Parcel uses CREATOR to rebuild instances.
 */
package com.quanelio.drivewerner.model.messages;

import android.os.Parcel;
import android.os.Parcelable;

import com.quanelio.drivewerner.helper.WLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Message implements Parcelable {
    public static final String TAG = WLog.makeLogTag(Message.class);

    /**
     * Parcelable requires this creator, and Parcel calls it to rebuild a Message from the bytes
     * that writeToParcel wrote.
     */
    public static final Parcelable.Creator<Message> CREATOR = new Parcelable.Creator<Message>() {

        public Message createFromParcel(Parcel in) {
            return new Message(in);
        }

        public Message[] newArray(int size) {
            return new Message[size];
        }
    };
    private long messageId;
    private String submittedBy;
    private String body;
    private boolean messageRead;
    /**
     * The list starts empty so the JSON constructor can append to it, and a message with no
     * attachments key still gets an empty list instead of null.
     */
    private List<MessageAttachment> messageAttachments = new ArrayList<>();
    private String createdBy;
    private String createdDate;

    protected Message(Parcel in) {
        messageId = in.readLong();
        submittedBy = in.readString();
        body = in.readString();
        // A byte of 0 means false and any other value means true, which matches the 1 or 0 that
        // writeToParcel writes.
        messageRead = in.readByte() != 0;
        createdBy = in.readString();
        createdDate = in.readString();
        messageAttachments = in.createTypedArrayList(MessageAttachment.CREATOR);
    }

    public Message(JSONObject message) {
        // Missing keys fall back to defaults: 0 for the id, false for the read flag and an empty
        // string for each text field.
        messageId = message.optLong("messageId");
        submittedBy = message.optString("submittedBy");
        body = message.optString("body");
        messageRead = message.optBoolean("messageRead");
        createdBy = message.optString("createdBy");
        createdDate = message.optString("createdDate");

        if(message.has("messageAttachments")) {
            try {
                // If an element is not a JSON object, getJSONObject throws and the loop stops. The
                // attachments added before that element are kept, and the error is only logged.
                JSONArray arr = message.getJSONArray("messageAttachments");
                for(int i = 0; i < arr.length(); i++) {
                    JSONObject obj = arr.getJSONObject(i);
                    MessageAttachment attachment = new MessageAttachment(obj);
                    messageAttachments.add(attachment);
                }

            } catch(JSONException e) {
                WLog.e(TAG, "Error parsing JSON", e);
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getBody() {
        return body;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public List<MessageAttachment> getMessageAttachments() {
        return messageAttachments;
    }

    public long getMessageId() {
        return messageId;
    }

    public String getSubmittedBy() {
        return submittedBy;
    }

    public boolean isMessageRead() {
        return messageRead;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

    public void setMessageAttachments(List<MessageAttachment> messageAttachments) {
        this.messageAttachments = messageAttachments;
    }

    public void setMessageId(long messageId) {
        this.messageId = messageId;
    }

    public void setMessageRead(boolean messageRead) {
        this.messageRead = messageRead;
    }

    public void setSubmittedBy(String submitedBy) {
        this.submittedBy = submitedBy;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(messageId);
        dest.writeString(submittedBy);
        dest.writeString(body);
        dest.writeByte((byte) (messageRead ? 1 : 0));
        dest.writeString(createdBy);
        dest.writeString(createdDate);
        // The list is written last because the Parcel constructor reads it after createdDate.
        dest.writeTypedList(messageAttachments);
    }
}

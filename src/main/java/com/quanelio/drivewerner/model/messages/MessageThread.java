/*
 * Represents a conversation thread: its header fields, its read and reply flags, and the Message
 * objects it holds. The JSON constructor reads the header with opt getters, builds one Message for
 * each entry of the messages array and works out attachmentCount. The Parcel constructor and
 * writeToParcel mirror each other field for field, with the nested messages last. compareTo orders
 * threads by their date strings, and MessageResponseList uses it to sort a page.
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

public class MessageThread implements Comparable<MessageThread>, Parcelable {
    public static final String TAG = WLog.makeLogTag(MessageThread.class);

    /**
     * Parcelable requires this creator, and Parcel calls it to rebuild a MessageThread from the
     * bytes that writeToParcel wrote.
     */
    public static final Parcelable.Creator<MessageThread> CREATOR = new Parcelable.Creator<MessageThread>() {

        public MessageThread createFromParcel(Parcel in) {
            return new MessageThread(in);
        }

        public MessageThread[] newArray(int size) {
            return new MessageThread[size];
        }
    };

    private int attachmentCount;
    private String author;
    private String authorGuid;
    private boolean canReply;
    private String createdBy;
    private String createdDate;
    private long employeeNumber;
    private String fromId;
    /**
     * This flag is filled from the JSON key isDriverRead, not from isRead.
     */
    private boolean isRead;
    /**
     * The list starts empty, so a thread with no messages key has an empty list instead of null.
     */
    private List<Message> messages = new ArrayList<>();
    private long parentThreadId;
    private int routingType;
    private String subject;
    private long threadId;
    private long tractorNumber;
    private String updatedDate;
    private boolean watchThread;

    /**
     * Reads the fields in exactly the order writeToParcel writes them, ending with the Message
     * list. Reordering one side without the other shifts every later value.
     */
    protected MessageThread(Parcel in) {
        threadId = in.readLong();
        routingType = in.readInt();
        fromId = in.readString();
        author = in.readString();
        authorGuid = in.readString();
        employeeNumber = in.readLong();
        tractorNumber = in.readLong();
        subject = in.readString();
        parentThreadId = in.readLong();
        createdBy = in.readString();
        createdDate = in.readString();
        // The flags are stored as bytes in the order watchThread, canReply, isRead, and any
        // non-zero byte reads back as true.
        watchThread = in.readByte() != 0;
        canReply = in.readByte() != 0;
        isRead = in.readByte() != 0;
        attachmentCount = in.readInt();
        updatedDate = in.readString();
        messages = in.createTypedArrayList(Message.CREATOR);
    }

    public MessageThread(JSONObject thread) {
        // Missing keys leave numbers at 0, flags at false and text fields as empty strings.
        // attachmentCount is also 0 when it is absent.
        isRead = thread.optBoolean("isDriverRead");
        canReply = thread.optBoolean("canReply");
        threadId = thread.optLong("threadId");
        routingType = thread.optInt("routingType");
        fromId = thread.optString("fromId");
        author = thread.optString("author");
        authorGuid = thread.optString("authorGuid");
        employeeNumber = thread.optLong("employeeNumber");
        tractorNumber = thread.optLong("tractorNumber");
        subject = thread.optString("subject");
        parentThreadId = thread.optLong("parentThreadId");
        createdBy = thread.optString("createdBy");
        createdDate = thread.optString("createdDate");
        watchThread = thread.optBoolean("watchThread");
        updatedDate = thread.optString("updatedDate");
        attachmentCount = thread.optInt("attachmentCount", 0);
        // This becomes true when any parsed message has at least one attachment, and it is used
        // after the loop to adjust attachmentCount.
        boolean hasAttachedMessages = false;

        if(thread.has("messages")) {
            try {
                JSONArray arr = thread.getJSONArray("messages");
                for(int i = 0; i < arr.length(); i++) {
                    // An element that is not a JSON object makes getJSONObject throw and the loop
                    // stops. The messages parsed before it are kept, and hasAttachedMessages
                    // reflects only those messages.
                    JSONObject msgObj = arr.getJSONObject(i);
                    Message message = new Message(msgObj);
                    messages.add(message);
                    if(message.getMessageAttachments() != null && message.getMessageAttachments().size() > 0) {
                        hasAttachedMessages = true;
                    }
                }
            } catch(JSONException e) {
                WLog.e(TAG, "Error parsing JSON", e);
            }
        }

        // Report at least one attachment when any message carries attachments
        if(attachmentCount == 0 && hasAttachedMessages) {
            // For example, if attachmentCount is absent it is 0, and if the second of two messages
            // holds three attachments, the count becomes 1, not 3. A count of 4 given in the JSON
            // is left as 4.
            attachmentCount = 1;
        }
    }

    public boolean canReply() {
        return canReply;
    }

    @Override
    public int compareTo(MessageThread another) {
        // updatedDate comes first, and createdDate is used only when updatedDate is null. An empty
        // updatedDate string is still used as it is.
        String myDate = updatedDate == null ? createdDate : updatedDate;
        String theirDate = another.updatedDate == null ? another.createdDate : another.updatedDate;
        // If either side has no date, the two threads compare as equal, so their order after a
        // sort depends on the sort's stability.
        if(myDate == null || theirDate == null) {
            return 0;
        } else {
            // This is a plain String comparison done character by character, so "10:05" sorts
            // after "09:59" because '1' is greater than '0'. Date strings sort in time order only
            // if they all share one fixed-width format.
            return myDate.compareTo(theirDate);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getAttachmentCount() {
        return attachmentCount;
    }

    public String getAuthor() {
        return author;
    }

    public String getAuthorGuid() {
        return authorGuid;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public long getEmployeeNumber() {
        return employeeNumber;
    }

    public String getFromId() {
        return fromId;
    }

    public List<Message> getMessages() {
        return messages;
    }

    public long getParentThreadId() {
        return parentThreadId;
    }

    public int getRoutingType() {
        return routingType;
    }

    public String getSubject() {
        return subject;
    }

    public long getThreadId() {
        return threadId;
    }

    public long getTractorNumber() {
        return tractorNumber;
    }

    public String getUpdatedDate() {
        return updatedDate;
    }

    public boolean isRead() {
        return isRead;
    }

    public boolean isWatchThread() {
        return watchThread;
    }

    public void setAttachmentCount(int attachmentCount) {
        this.attachmentCount = attachmentCount;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setAuthorGuid(String authorGuid) {
        this.authorGuid = authorGuid;
    }

    public void setCanReply(boolean canReply) {
        this.canReply = canReply;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

    public void setEmployeeNumber(long employeeNumber) {
        this.employeeNumber = employeeNumber;
    }

    public void setFromId(String fromId) {
        this.fromId = fromId;
    }

    public void setMessages(List<Message> messages) {
        this.messages = messages;
    }

    public void setParentThreadId(long parentThreadId) {
        this.parentThreadId = parentThreadId;
    }

    /**
     * Sets the same flag that the JSON constructor reads from isDriverRead.
     */
    public void setRead(boolean read) {
        isRead = read;
    }

    public void setRoutingType(int routingType) {
        this.routingType = routingType;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setThreadId(long threadId) {
        this.threadId = threadId;
    }

    public void setTractorNumber(long tractorNumber) {
        this.tractorNumber = tractorNumber;
    }

    public void setUpdatedDate(String updatedDate) {
        this.updatedDate = updatedDate;
    }

    public void setWatchThread(boolean watchThread) {
        this.watchThread = watchThread;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(threadId);
        dest.writeInt(routingType);
        dest.writeString(fromId);
        dest.writeString(author);
        dest.writeString(authorGuid);
        dest.writeLong(employeeNumber);
        dest.writeLong(tractorNumber);
        dest.writeString(subject);
        dest.writeLong(parentThreadId);
        dest.writeString(createdBy);
        dest.writeString(createdDate);
        dest.writeByte((byte) (watchThread ? 1 : 0));
        dest.writeByte((byte) (canReply ? 1 : 0));
        dest.writeByte((byte) (isRead ? 1 : 0));
        dest.writeInt(attachmentCount);
        dest.writeString(updatedDate);
        // The messages go last, each written by Message.writeToParcel, to match
        // createTypedArrayList(Message.CREATOR) in the Parcel constructor.
        dest.writeTypedList(messages);
    }
}

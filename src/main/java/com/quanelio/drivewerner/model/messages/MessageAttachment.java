/*
 * Describes one file attached to a message and fills it from a JSON object, then passes it through
 * Parcels. After construction no setter changes the nine fields. The Parcel constructor reads them
 * in the same order that writeToParcel writes them, from fileName to fileSize, and that order
 * differs from the order the fields are declared in.
 */
package com.quanelio.drivewerner.model.messages;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class MessageAttachment implements Parcelable {
    public static final Parcelable.Creator<MessageAttachment> CREATOR = new Parcelable.Creator<MessageAttachment>() {

        public MessageAttachment createFromParcel(Parcel in) {
            return new MessageAttachment(in);
        }

        public MessageAttachment[] newArray(int size) {
            return new MessageAttachment[size];
        }
    };
    private String attachmentLink;
    private String fileName;
    private String fileSize;
    private String fileStream;
    private String fileType;
    private boolean isDirectory;
    private int parentLevel;
    private String parentPath;
    private String streamId;

    /**
     * The reads here must stay in step with writeToParcel. A new field must go in at the same
     * position on both sides, or every later value shifts.
     */
    protected MessageAttachment(Parcel in) {
        fileName = in.readString();
        fileStream = in.readString();
        fileType = in.readString();
        // A non-zero byte means true, because writeToParcel writes 1 or 0.
        isDirectory = in.readByte() != 0;
        parentLevel = in.readInt();
        parentPath = in.readString();
        streamId = in.readString();
        attachmentLink = in.readString();
        fileSize = in.readString();
    }

    /**
     * Absent keys become empty strings, with false for isDirectory and 0 for parentLevel. fileSize
     * stays as text and is not parsed into a number.
     */
    public MessageAttachment(JSONObject attachment) {
        fileName = attachment.optString("fileName");
        fileStream = attachment.optString("fileStream");
        fileType = attachment.optString("fileType");
        isDirectory = attachment.optBoolean("isDirectory");
        parentLevel = attachment.optInt("parentLevel");
        parentPath = attachment.optString("parentPath");
        streamId = attachment.optString("streamId");
        attachmentLink = attachment.optString("attachmentLink");
        fileSize = attachment.optString("fileSize");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getAttachmentLink() {
        return attachmentLink;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFileSize() {
        return fileSize;
    }

    public String getFileStream() {
        return fileStream;
    }

    public String getFileType() {
        return fileType;
    }

    public int getParentLevel() {
        return parentLevel;
    }

    public String getParentPath() {
        return parentPath;
    }

    public String getStreamId() {
        return streamId;
    }

    public boolean isDirectory() {
        return isDirectory;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(fileName);
        dest.writeString(fileStream);
        dest.writeString(fileType);
        // The boolean takes up a single byte because the Parcel constructor reads it back with
        // readByte.
        dest.writeByte((byte) (isDirectory ? 1 : 0));
        dest.writeInt(parentLevel);
        dest.writeString(parentPath);
        dest.writeString(streamId);
        dest.writeString(attachmentLink);
        dest.writeString(fileSize);
    }
}

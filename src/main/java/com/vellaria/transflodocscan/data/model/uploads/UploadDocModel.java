/*
 * Describes one document to upload, keeping the file name and guid in the inherited name and value
 * and adding a document type that is written to the parcel after them.
 */
package com.vellaria.transflodocscan.data.model.uploads;

import android.os.Parcel;
import android.os.Parcelable;

public class UploadDocModel extends NameValueModel implements Parcelable {

    public static Creator<UploadDocModel> CREATOR = new Creator<UploadDocModel>() {
        @Override
        public UploadDocModel createFromParcel(Parcel source) {
            return new UploadDocModel(source);
        }

        @Override
        public UploadDocModel[] newArray(int size) {
            return new UploadDocModel[size];
        }
    };
    private String type;

    private UploadDocModel(final Parcel source) {
        // Reads name and value through the parent, then the type, matching writeToParcel.
        super(source);
        type = source.readString();
    }

    public UploadDocModel(String fileName, String guid, String type) {
        super(fileName, guid);
        this.type = type;
    }

    @Override
    public UploadDocModel clone() {
        // Passes name as the file name and value as the guid, the same mapping the public
        // constructor uses.
        return new UploadDocModel(getName(), getValue(), type);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (!super.equals(o)) return false;
        if (!(o instanceof UploadDocModel)) return true;

        UploadDocModel item = (UploadDocModel) o;
        return type == null ? item.type == null : type.equals(item.type);
    }

    /**
     * @return the type
     */
    public String getType() {
        return type;
    }

    /**
     * @param type the type to set
     */
    public UploadDocModel setType(String type) {
        this.type = type;
        return this;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parent strings first, then type; reversing this would misread every parcel.
        super.writeToParcel(dest, flags);
        dest.writeString(type);
    }
}

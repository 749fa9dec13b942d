/*
 * Parcelable model of one inspection task: its position, name, help text lines, media, a
 * MultiStateType and an expanded flag for the help text. The Parcel constructor and writeToParcel
 * share one field order, so a new field must go in the same place in both. The
 * multiStateChangeListener field is never written to the parcel, so a restored task has it null.
 * getHelpTextBulleted passes the help lines to StringUtils.getBulletedList.
 */
package com.quanelio.drivewerner.model.inspection;

import android.os.Parcel;
import android.os.Parcelable;

import com.quanelio.drivewerner.helper.StringUtils;
import com.quanelio.drivewerner.view.MultiStateChangeListener;
import com.quanelio.drivewerner.view.MultiStateType;

import java.util.Arrays;
import java.util.List;

public class InspectionSectionTask implements Parcelable {
    public int position;
    public String name;
    private String[] helpText;
    public List<Media> media;
    public MultiStateType multiStateType;
    public MultiStateChangeListener multiStateChangeListener;
    public boolean isHelpTextExpanded;

    protected InspectionSectionTask(Parcel in) {
        position = in.readInt();
        name = in.readString();
        helpText = in.createStringArray();
        media = in.createTypedArrayList(Media.CREATOR);
        multiStateType = in.readParcelable(MultiStateType.class.getClassLoader());
        // The boolean is stored as one byte, 1 for true and 0 for false, to match writeToParcel.
        isHelpTextExpanded = in.readByte() != 0;
    }

    public static final Creator<InspectionSectionTask> CREATOR = new Creator<InspectionSectionTask>() {
        @Override
        public InspectionSectionTask createFromParcel(Parcel in) {
            return new InspectionSectionTask(in);
        }

        @Override
        public InspectionSectionTask[] newArray(int size) {
            return new InspectionSectionTask[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public String getHelpTextBulleted() {
        return StringUtils.getBulletedList(Arrays.asList(helpText));
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(position);
        dest.writeString(name);
        dest.writeStringArray(helpText);
        dest.writeTypedList(media);
        dest.writeParcelable(multiStateType, flags);
        dest.writeByte((byte) (isHelpTextExpanded ? 1 : 0));
    }
}

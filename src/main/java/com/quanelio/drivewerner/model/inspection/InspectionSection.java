/*
 * Parcelable holder for a titled list of InspectionSectionTask objects. The Parcel constructor and
 * writeToParcel handle the same two fields in the same order, title then tasks. The task list goes
 * through InspectionSectionTask.CREATOR, so each task rebuilds itself from the parcel.
 */
package com.quanelio.drivewerner.model.inspection;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class InspectionSection implements Parcelable {
    public String title;
    public List<InspectionSectionTask> tasks;

    protected InspectionSection(Parcel in) {
        title = in.readString();
        // createTypedArrayList builds a new list, or returns null if writeToParcel wrote a null
        // list.
        tasks = in.createTypedArrayList(InspectionSectionTask.CREATOR);
    }

    public static final Creator<InspectionSection> CREATOR = new Creator<InspectionSection>() {
        @Override
        public InspectionSection createFromParcel(Parcel in) {
            return new InspectionSection(in);
        }

        @Override
        public InspectionSection[] newArray(int size) {
            return new InspectionSection[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeTypedList(tasks);
    }
}

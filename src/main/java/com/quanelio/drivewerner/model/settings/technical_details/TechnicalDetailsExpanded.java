/*
 * Technical-details entry that adds expand and submit texts and a click listener to the one-value
 * entry it extends. Parcelling writes the parent's fields first and then the two texts, and the
 * Parcel constructor reads them back in the same order. The listener is never written, so an
 * instance rebuilt through CREATOR has a null listener until setOnClickListener is called again.
 */
package com.quanelio.drivewerner.model.settings.technical_details;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

public class TechnicalDetailsExpanded extends TechnicalDetailsOneValue implements Parcelable {
    String expandText;
    String submitText;
    View.OnClickListener onClickListener;

    public static final Creator<TechnicalDetailsExpanded> CREATOR = new Creator<TechnicalDetailsExpanded>() {
        @Override
        public TechnicalDetailsExpanded createFromParcel(Parcel in) {
            return new TechnicalDetailsExpanded(in);
        }

        @Override
        public TechnicalDetailsExpanded[] newArray(int size) {
            return new TechnicalDetailsExpanded[size];
        }
    };

    /**
     * Must call super first and read expandText before submitText, matching the write order in
     * writeToParcel, or the strings land in the wrong fields.
     */
    protected TechnicalDetailsExpanded(Parcel in) {
        super(in);
        expandText = in.readString();
        submitText = in.readString();
    }

    public TechnicalDetailsExpanded(String name, String information, String expandText, String submitText, View.OnClickListener onClickListener) {
        super(name, information);
        this.expandText = expandText;
        this.submitText = submitText;
        this.onClickListener = onClickListener;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getExpandText() {
        return expandText;
    }

    @Override
	public int getItemType() {
		return 2;
	}

    public View.OnClickListener getOnClickListener() {
        return onClickListener;
    }

    public String getSubmitText() {
        return submitText;
    }

    public void setExpandText(String expandText) {
        this.expandText = expandText;
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public void setSubmitText(String submitText) {
        this.submitText = submitText;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(expandText);
        dest.writeString(submitText);
    }
}

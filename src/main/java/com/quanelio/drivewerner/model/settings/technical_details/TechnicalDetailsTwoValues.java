/*
 * Technical-details entry that adds a second string to the one-value entry it extends. It is
 * parcelled by writing the parent's fields and then value2, and read back through CREATOR in the
 * same order.
 */
package com.quanelio.drivewerner.model.settings.technical_details;

import android.os.Parcel;
import android.os.Parcelable;

public class TechnicalDetailsTwoValues extends TechnicalDetailsOneValue implements Parcelable {
	String value2;

	public static final Creator<TechnicalDetailsTwoValues> CREATOR = new Creator<TechnicalDetailsTwoValues>() {
		@Override
		public TechnicalDetailsTwoValues createFromParcel(Parcel in) {
			return new TechnicalDetailsTwoValues(in);
		}

		@Override
		public TechnicalDetailsTwoValues[] newArray(int size) {
			return new TechnicalDetailsTwoValues[size];
		}
	};

	/**
	 * value2 is read only after super has consumed the parent's fields, matching writeToParcel.
	 */
	protected TechnicalDetailsTwoValues(Parcel in) {
		super(in);
		value2 = in.readString();
	}

	public TechnicalDetailsTwoValues(String name, String information, String value2) {
		super(name, information);
		this.value2 = value2;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public int getItemType() {
		return 1;
	}

	public String getValue2() {
		return value2;
	}

	public void setValue2(String value2) {
		this.value2 = value2;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(value2);
	}
}

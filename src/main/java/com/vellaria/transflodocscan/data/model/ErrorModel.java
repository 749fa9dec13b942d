/*
 * Holds a single error string and carries it across Android Parcels; the only constructor reads
 * from a Parcel, so instances come from CREATOR.
 */
package com.vellaria.transflodocscan.data.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ErrorModel implements Parcelable
{
	private String error;

	// region Parcelable

	private ErrorModel(Parcel in)
	{
		error = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		// Writes the one field that the Parcel constructor reads back; a null string round-trips
		// as null.
		dest.writeString(error);
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	public static Creator<ErrorModel> CREATOR = new Creator<ErrorModel>()
	{
		@Override
		public ErrorModel createFromParcel(Parcel source)
		{
			return new ErrorModel(source);
		}

		@Override
		public ErrorModel[] newArray(int size)
		{
			return new ErrorModel[size];
		}
	};

	// endregion

	public String getError()
	{
		return error;
	}
}

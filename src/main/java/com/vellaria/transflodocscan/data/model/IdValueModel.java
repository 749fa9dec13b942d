/*
 * Pairs an id string with a value string, parcels both in id-then-value order, and offers chained
 * setters and a copying clone.
 */
package com.vellaria.transflodocscan.data.model;

import android.os.Parcel;
import android.os.Parcelable;

public class IdValueModel implements Parcelable
{
	private String id;
	private String value;

	public IdValueModel(String id, String value)
	{
		this.id = id;
		this.value = value;
	}

	// region Parcelable

	private IdValueModel(Parcel in)
	{
		id = in.readString();
		value = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeString(id);
		dest.writeString(value);
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	public static Creator<IdValueModel> CREATOR = new Creator<IdValueModel>()
	{
		@Override
		public IdValueModel createFromParcel(Parcel source)
		{
			return new IdValueModel(source);
		}

		@Override
		public IdValueModel[] newArray(int size)
		{
			return new IdValueModel[size];
		}
	};

	// endregion

	@Override
	public IdValueModel clone()
	{
		// Builds a new instance from the same two string references; since strings are immutable,
		// the copy and the original then change independently through their setters.
		return new IdValueModel(id, value);
	}

	public String getId()
	{
		return id;
	}

	public String getValue()
	{
		return value;
	}

	/**
	 * Returns this so calls can be chained, e.g. model.setId(a).setValue(b).
	 */
	public IdValueModel setId(String id)
	{
		this.id = id;
		return this;
	}

	public IdValueModel setValue(String value)
	{
		this.value = value;
		return this;
	}
}

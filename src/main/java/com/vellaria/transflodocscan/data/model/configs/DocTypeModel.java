/*
 * Describes a document type by id, name and a required flag, with parcelling, a field-by-field
 * clone and equality by id only. Id and name default to empty strings, and required defaults to
 * false.
 */
package com.vellaria.transflodocscan.data.model.configs;

import android.os.Parcel;
import android.os.Parcelable;

public class DocTypeModel implements Parcelable
{
	private String id = "";
	private String name = "";
	private boolean required = false;

	public DocTypeModel()
	{
	}

	public DocTypeModel(String id, String name)
	{
		this.id = id;
		this.name = name;
	}

	// region Parcelable

	private DocTypeModel(Parcel in)
	{
		id = in.readString();
		name = in.readString();
		// Required is read last, as one byte where nonzero means true, matching the order
		// writeToParcel uses.
		required = in.readByte() != 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeString(id);
		dest.writeString(name);
		dest.writeByte((byte)(required ? 1 : 0));
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	public static Creator<DocTypeModel> CREATOR = new Creator<DocTypeModel>()
	{
		@Override
		public DocTypeModel createFromParcel(Parcel source)
		{
			return new DocTypeModel(source);
		}

		@Override
		public DocTypeModel[] newArray(int size)
		{
			return new DocTypeModel[size];
		}
	};

	// endregion

	@Override
	public boolean equals(Object obj)
	{
		// Compares only ids and ignores case by upper-casing both: ids "bol" and "BOL" are equal
		// even when names or required flags differ.
		return id.toUpperCase().equals(((DocTypeModel)obj).getId().toUpperCase());
	}

	@Override
	public DocTypeModel clone()
	{
		// Copies all three fields, including required, which the two-argument constructor cannot
		// set.
		DocTypeModel clone = new DocTypeModel();
		clone.id = this.id;
		clone.name = this.name;
		clone.required = this.required;

		return clone;
	}

	public String getId()
	{
		return id;
	}

	public String getName()
	{
		return name;
	}

	public boolean isRequired()
	{
		return required;
	}

	public void setRequired(boolean required)
	{
		this.required = required;
	}
}

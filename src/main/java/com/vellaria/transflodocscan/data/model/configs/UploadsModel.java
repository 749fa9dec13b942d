/*
 * Describes one upload configuration: display texts, three boolean flags, a list of field configs
 * and two lists of document types, one for documents and one for photos. Instances come from a
 * Parcel, and the list fields start empty through their initializers so the Parcel constructor can
 * fill them directly. Getters return the live lists, and setFields and setName replace values
 * after creation.
 */
package com.vellaria.transflodocscan.data.model.configs;

import android.os.Parcel;
import android.os.Parcelable;

import com.vellaria.transflodocscan.data.model.fields.FieldConfigModel;

import java.util.ArrayList;
import java.util.List;

public class UploadsModel implements Parcelable
{
	private String name;
	private String scanningInstructions;
	private String description;
	private boolean dataOnly;
	private boolean showInHomeScreen;
	private boolean showInLoadEvents;
	private List<FieldConfigModel> fields = new ArrayList<>();
	private List<DocTypeModel> docTypes = new ArrayList<>();
	private List<DocTypeModel> photoTypes = new ArrayList<>();

	// region Parcelable

	private UploadsModel(Parcel in)
	{
		name = in.readString();
		scanningInstructions = in.readString();
		description = in.readString();
		// Each flag is one byte, 1 or 0, and reads as true when nonzero; the three bytes must stay
		// in the order writeToParcel writes them.
		dataOnly = in.readByte() != 0;
		showInHomeScreen = in.readByte() != 0;
		showInLoadEvents = in.readByte() != 0;

		// readTypedList fills the lists already created by the field initializers; docTypes and
		// photoTypes share the DocTypeModel CREATOR and are told apart only by their position in
		// the Parcel.
		in.readTypedList(fields, FieldConfigModel.CREATOR);
		in.readTypedList(docTypes, DocTypeModel.CREATOR);
		in.readTypedList(photoTypes, DocTypeModel.CREATOR);
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeString(name);
		dest.writeString(scanningInstructions);
		dest.writeString(description);
		dest.writeByte((byte)(dataOnly ? 1 : 0));
		dest.writeByte((byte)(showInHomeScreen ? 1 : 0));
		dest.writeByte((byte)(showInLoadEvents ? 1 : 0));
		dest.writeTypedList(fields);
		dest.writeTypedList(docTypes);
		dest.writeTypedList(photoTypes);
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	public static Creator<UploadsModel> CREATOR = new Creator<UploadsModel>()
	{
		@Override
		public UploadsModel createFromParcel(Parcel source)
		{
			return new UploadsModel(source);
		}

		@Override
		public UploadsModel[] newArray(int size)
		{
			return new UploadsModel[size];
		}
	};

	// endregion

	public String getDescription()
	{
		return description;
	}

	public List<DocTypeModel> getDocTypes()
	{
		return docTypes;
	}

	public List<FieldConfigModel> getFields()
	{
		return fields;
	}

	public String getName()
	{
		return name;
	}

	public List<DocTypeModel> getPhotoTypes()
	{
		return photoTypes;
	}

	public String getScanningInstructions()
	{
		return scanningInstructions;
	}

	public boolean isDataOnly()
	{
		return dataOnly;
	}

	public boolean isShowInHomeScreen()
	{
		return showInHomeScreen;
	}

	public boolean isShowInLoadEvents()
	{
		return showInLoadEvents;
	}

    public void setFields(List<FieldConfigModel> fields)
    {
        // Stores the caller's list reference rather than a copy, so later changes to that list
        // show up here.
        this.fields = fields;
    }

    public void setName(String name)
    {
        this.name = name;
    }
}

/*
 * Holds how a menu item looks: a header flag, a template id, an icon template, display text, and
 * thumbnail and icon URLs, parcelled in that order. Only the text has a getter.
 */
package com.vellaria.transflodocscan.data.model.configs.homescreen;

import android.os.Parcel;
import android.os.Parcelable;

public class MenuItemStyleAttributeModel implements Parcelable
{
	private boolean header;
	private String templateId;
	private String iconTemplate;
	private String text;
	private String thumbnailUrl;
	private String iconUrl;

	private MenuItemStyleAttributeModel(Parcel in)
	{
		// The header flag travels first as one byte; writeToParcel writes 1 or 0, and only 1 reads
		// back as true.
		header = in.readByte() == 1;
		templateId = in.readString();
		iconTemplate = in.readString();
		text = in.readString();
		thumbnailUrl = in.readString();
		iconUrl = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		// Must keep the same field order as the Parcel constructor, or every later string would be
		// read into the wrong field.
		dest.writeByte(header ? (byte)1 : (byte)0);
		dest.writeString(templateId);
		dest.writeString(iconTemplate);
		dest.writeString(text);
		dest.writeString(thumbnailUrl);
		dest.writeString(iconUrl);
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	public static Creator<MenuItemStyleAttributeModel> CREATOR = new Creator<MenuItemStyleAttributeModel>()
	{
		@Override
		public MenuItemStyleAttributeModel createFromParcel(Parcel in)
		{
			return new MenuItemStyleAttributeModel(in);
		}

		@Override
		public MenuItemStyleAttributeModel[] newArray(int size)
		{
			return new MenuItemStyleAttributeModel[size];
		}
	};

	public String getText()
	{
		return text;
	}
}

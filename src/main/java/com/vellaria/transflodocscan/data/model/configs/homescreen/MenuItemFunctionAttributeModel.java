/*
 * Holds what a menu item does: a URL with a login flag and HTML element ids, a nested menu, a
 * notification type, a division, a video id and a title. It is carried across Parcels field by
 * field, and only the menu, the title and the URL have getters.
 */
package com.vellaria.transflodocscan.data.model.configs.homescreen;

import android.os.Parcel;
import android.os.Parcelable;

public class MenuItemFunctionAttributeModel implements Parcelable
{
	private String url;
	private boolean login = false;
	private String htmlUserElementId;
	private String htmlPasswordElementId;
	private String htmlSubmitButtonId;
	private String htmlSubmitFormId;
	private MenuConfigModel menu;
	private String notificationType;
	private String division;
	private String youTubeId;
	private String title;

	private MenuItemFunctionAttributeModel(Parcel in)
	{
		url = in.readString();
		// The login flag is one byte and reads true only for 1; it sits second, after the URL, in
		// both the read and the write order.
		login = in.readByte() == 1;
		htmlUserElementId = in.readString();
		htmlPasswordElementId = in.readString();
		htmlSubmitButtonId = in.readString();
		htmlSubmitFormId = in.readString();
		// The nested menu is itself a MenuConfigModel, so reading it recurses into its items and
		// their attributes; a null menu is written and read back as null.
		menu = in.readParcelable(MenuConfigModel.class.getClassLoader());
		notificationType = in.readString();
		division = in.readString();
		youTubeId = in.readString();
		title = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeString(url);
		dest.writeByte(login ? (byte)1 : (byte)0);
		dest.writeString(htmlUserElementId);
		dest.writeString(htmlPasswordElementId);
		dest.writeString(htmlSubmitButtonId);
		dest.writeString(htmlSubmitFormId);
		dest.writeParcelable(menu, 0);
		dest.writeString(notificationType);
		dest.writeString(division);
		dest.writeString(youTubeId);
		dest.writeString(title);
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	public static Creator<MenuItemFunctionAttributeModel> CREATOR = new Creator<MenuItemFunctionAttributeModel>()
	{
		@Override
		public MenuItemFunctionAttributeModel createFromParcel(Parcel in)
		{
			return new MenuItemFunctionAttributeModel(in);
		}

		@Override
		public MenuItemFunctionAttributeModel[] newArray(int size)
		{
			return new MenuItemFunctionAttributeModel[size];
		}
	};

	public MenuConfigModel getMenu()
	{
		return menu;
	}

	public String getTitle()
	{
		return title;
	}

	public String getUrl()
	{
		return url;
	}
}

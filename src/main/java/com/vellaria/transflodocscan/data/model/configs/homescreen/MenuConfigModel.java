/*
 * Describes a menu, made of a logo flag, a list of menu items and a title, carried across Parcels
 * as a byte, a typed list and a string in that order.
 */
package com.vellaria.transflodocscan.data.model.configs.homescreen;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class MenuConfigModel implements Parcelable
{
	private Boolean logoVisible;
	/**
	 * Starts empty so the Parcel constructor can fill it through readTypedList.
	 */
	private List<MenuItemConfigModel> items = new ArrayList<>();
	private String menuTitle;


	private MenuConfigModel(Parcel in)
	{
		// Only a byte of exactly 1 reads as true; writeToParcel writes only 1 or 0.
		logoVisible = in.readByte() == 1;
		in.readTypedList(items, MenuItemConfigModel.CREATOR);
		menuTitle = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeByte(logoVisible ? (byte)1 : (byte)0);
		dest.writeTypedList(items);
		dest.writeString(menuTitle);
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	public static Creator<MenuConfigModel> CREATOR = new Creator<MenuConfigModel>()
	{
		@Override
		public MenuConfigModel createFromParcel(Parcel in)
		{
			return new MenuConfigModel(in);
		}

		@Override
		public MenuConfigModel[] newArray(int size)
		{
			return new MenuConfigModel[size];
		}
	};
}

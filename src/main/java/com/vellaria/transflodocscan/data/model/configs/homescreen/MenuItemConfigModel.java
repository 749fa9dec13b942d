/*
 * Describes one menu item as a style class with style attributes and a function class with
 * function attributes, parcelled in that alternating order. The function attributes can hold a
 * nested menu, so parcelling one item can recurse through further menus and their items.
 */
package com.vellaria.transflodocscan.data.model.configs.homescreen;

import android.os.Parcel;
import android.os.Parcelable;

public class MenuItemConfigModel implements Parcelable
{
	private String styleClass;
	private MenuItemStyleAttributeModel styleAttributes;
	private String functionClass;
	private MenuItemFunctionAttributeModel functionAttributes;


	private MenuItemConfigModel(Parcel in)
	{
		styleClass = in.readString();
		// Each nested attribute object is read with its own class's loader, matching the
		// writeParcelable calls that store their class names.
		styleAttributes = in.readParcelable(MenuItemStyleAttributeModel.class.getClassLoader());
		functionClass = in.readString();
		functionAttributes = in.readParcelable(MenuItemFunctionAttributeModel.class.getClassLoader());
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeString(styleClass);
		dest.writeParcelable(styleAttributes, 0);
		dest.writeString(functionClass);
		dest.writeParcelable(functionAttributes, 0);
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	public static Creator<MenuItemConfigModel> CREATOR = new Creator<MenuItemConfigModel>()
	{
		@Override
		public MenuItemConfigModel createFromParcel(Parcel in)
		{
			return new MenuItemConfigModel(in);
		}

		@Override
		public MenuItemConfigModel[] newArray(int size)
		{
			return new MenuItemConfigModel[size];
		}
	};
}

/*
 * Wraps one ConfigModel so it can be parcelled as a nested object; the only constructor reads from
 * a Parcel.
 */
package com.vellaria.transflodocscan.data.model.configs;

import android.os.Parcel;
import android.os.Parcelable;

public class ConfigWrapper implements Parcelable
{
	private ConfigModel config;

	// region Parcelable

	private ConfigWrapper(Parcel in)
	{
		// readParcelable needs ConfigModel's class loader to rebuild the nested object that
		// writeParcelable stored along with its class name; a null config comes back as null.
		config = in.readParcelable(ConfigModel.class.getClassLoader());
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeParcelable(config, 0);
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	public static Creator<ConfigWrapper> CREATOR = new Creator<ConfigWrapper>()
	{
		@Override
		public ConfigWrapper createFromParcel(Parcel source)
		{
			return new ConfigWrapper(source);
		}

		@Override
		public ConfigWrapper[] newArray(int size)
		{
			return new ConfigWrapper[size];
		}
	};

	// endregion

	public ConfigModel getConfig()
	{
		return config;
	}
}

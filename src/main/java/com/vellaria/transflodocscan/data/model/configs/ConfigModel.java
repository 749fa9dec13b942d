/*
 * Holds a configuration hash, a viewer URL, a list of recipient configs and a list of id/value
 * behavior entries, and parcels them in that order. The public constructor starts with two empty
 * lists, while the Parcel constructor rebuilds both lists by filling fresh ones through the
 * element types' CREATORs. Getters hand out the live lists, so edits made by callers change this
 * object.
 */
package com.vellaria.transflodocscan.data.model.configs;

import android.os.Parcel;
import android.os.Parcelable;

import com.vellaria.transflodocscan.data.model.IdValueModel;
import com.vellaria.transflodocscan.data.model.recipients.RecipientConfigModel;

import java.util.ArrayList;
import java.util.List;

public class ConfigModel implements Parcelable
{
	private String hash;
	private String viewerURL;
	private List<RecipientConfigModel> recipients;
	private List<IdValueModel> behavior;

	public ConfigModel()
	{
		recipients = new ArrayList<>();
		behavior = new ArrayList<>();
	}

	// region Parcelable

	private ConfigModel(Parcel in)
	{
		hash = in.readString();
		viewerURL = in.readString();

		// The Parcel constructor does not run the public one, so the lists are created here before
		// readTypedList fills them in place.
		if(recipients == null)
		{
			recipients = new ArrayList<>();
		}

		if(behavior == null)
		{
			behavior = new ArrayList<>();
		}

		in.readTypedList(recipients, RecipientConfigModel.CREATOR);
		in.readTypedList(behavior, IdValueModel.CREATOR);
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeString(hash);
		dest.writeString(viewerURL);
		dest.writeTypedList(recipients);
		dest.writeTypedList(behavior);
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	public static Creator<ConfigModel> CREATOR = new Creator<ConfigModel>()
	{
		@Override
		public ConfigModel createFromParcel(Parcel source)
		{
			return new ConfigModel(source);
		}

		@Override
		public ConfigModel[] newArray(int size)
		{
			return new ConfigModel[size];
		}
	};

	// endregion

	public List<IdValueModel> getBehavior()
	{
		return behavior;
	}

	public List<RecipientConfigModel> getRecipients()
	{
		return recipients;
	}
}

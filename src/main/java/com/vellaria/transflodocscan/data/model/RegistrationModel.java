/*
 * Carries the outcome of a registration call, a confirmation flag, an authorization token and an
 * error string, across Parcels; instances are created only by reading a Parcel.
 */
package com.vellaria.transflodocscan.data.model;

import android.os.Parcel;
import android.os.Parcelable;

public class RegistrationModel implements Parcelable
{
	private boolean emailConfirmationRequired;
	private String authorizationToken;
	private String error;

	// region Parcelable

	private RegistrationModel(Parcel in)
	{
		// The boolean travels as one byte: writeToParcel stores 1 or 0, and any nonzero byte reads
		// back as true.
		emailConfirmationRequired = in.readByte() != 0;
		authorizationToken = in.readString();
		error = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		// Write order must stay flag, token, error to match the reading constructor.
		dest.writeByte((byte)(emailConfirmationRequired ? 1 : 0));
		dest.writeString(authorizationToken);
		dest.writeString(error);
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	public static Creator<RegistrationModel> CREATOR = new Creator<RegistrationModel>()
	{
		@Override
		public RegistrationModel createFromParcel(Parcel source)
		{
			return new RegistrationModel(source);
		}

		@Override
		public RegistrationModel[] newArray(int size)
		{
			return new RegistrationModel[size];
		}
	};

	// endregion

	public String getAuthorizationToken()
	{
		return authorizationToken;
	}

	public String getError()
	{
		return error;
	}
}

/*
 * Holds the outcome of an authentication call: a success flag, a token, a message and a user type.
 * The values are read from a JSON reply and passed between Android components as a Parcelable.
 * Both constructors fill the same four fields, and the Parcel constructor must read them in
 * exactly the order writeToParcel writes them.
 */
package com.quanelio.drivewerner.network.api.account;

import android.os.Parcel;
import android.os.Parcelable;

import com.quanelio.drivewerner.helper.WLog;
import com.quanelio.drivewerner.model.UserType;

import org.json.JSONObject;

public class LoginResponse implements Parcelable
{
	private static final String TAG = WLog.makeLogTag(LoginResponse.class);

	private boolean success;
	private String token;
	private String message;
	private UserType userType;


	public LoginResponse(JSONObject jo)
	{
		// optBoolean gives false and optString gives "" for a missing key, so a sparse reply still
		// builds.
		success = jo.optBoolean("success");
		token = jo.optString("token");
		message = jo.optString("message");
		// Chosen by ordinal: a missing key gives 0 and picks the first UserType constant, and 2
		// picks the third. Any int outside the enum's range throws ArrayIndexOutOfBoundsException.
		userType = UserType.values()[jo.optInt("userType")];
	}


	public String getMessage()
	{
		return message;
	}


	public String getToken()
	{
		return token;
	}


	public UserType getUserType()
	{
		return userType;
	}


	public boolean isSuccess()
	{
		return success;
	}

	// ******************************************************************************
	// PARCELABLE SUPPORT
	// ******************************************************************************

	public static final Parcelable.Creator<LoginResponse> CREATOR = new Parcelable.Creator<LoginResponse>()
	{
		@Override
		public LoginResponse createFromParcel(Parcel in)
		{
			return new LoginResponse(in);
		}


		@Override
		public LoginResponse[] newArray(int size)
		{
			return new LoginResponse[size];
		}

	};


	protected LoginResponse(Parcel in)
	{
		// Any nonzero byte reads as true, matching the 1 or 0 that writeToParcel writes.
		this.success = in.readByte() != 0;
		this.token = in.readString();
		this.message = in.readString();
		// Read order, success then token then message then userType, must stay in step with
		// writeToParcel, or fields land in the wrong slots.
		this.userType = (UserType) in.readSerializable();
	}


	@Override
	public int describeContents()
	{
		return 0;
	}


	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeByte((byte) (success ? 1 : 0));
		dest.writeString(token);
		dest.writeString(message);
		// The enum is written as a Serializable, which readSerializable in the Parcel constructor
		// casts back.
		dest.writeSerializable(userType);
	}
}

/*
 * Carries a named validation result: a name, an error string and a list of name/value data
 * entries. These are marshalled through a Parcel in the order name, error, then the list. No
 * public constructor is declared, so the Parcel constructor is the only declared way to create an
 * instance, and setters replace each value afterwards.
 */
package com.vellaria.transflodocscan.data.model.recipients;

import android.os.Parcel;
import android.os.Parcelable;

import com.vellaria.transflodocscan.data.model.uploads.NameValueModel;

import java.util.ArrayList;
import java.util.List;

public class RecipientValidationResponseModel implements Parcelable {

  public static Creator<RecipientValidationResponseModel> CREATOR = new Creator<RecipientValidationResponseModel>() {
    @Override
    public RecipientValidationResponseModel createFromParcel(Parcel in) {
      return new RecipientValidationResponseModel(in);
    }

    @Override
    public RecipientValidationResponseModel[] newArray(int size) {
      return new RecipientValidationResponseModel[size];
    }
  };
  private List<NameValueModel> data;
  private String error;
  private String name;

  /**
   * Creates the list before reading because readTypedList fills an existing list. The list is read
   * last, although it is created first, to match the order writeToParcel uses.
   */
  protected RecipientValidationResponseModel(Parcel in) {
    data = new ArrayList<>();
    name  = in.readString();
    error = in.readString();
    in.readTypedList(data, NameValueModel.CREATOR);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  public List<NameValueModel> getData() {
    return data;
  }

  public String getError() {
    return error;
  }

  public String getName() {
    return name;
  }

  public void setData(List<NameValueModel> data) {
    this.data = data;
  }

  public void setError(String error) {
    this.error = error;
  }

  public void setName(String name) {
    this.name = name;
  }

  /**
   * writeTypedList omits class names, so the constructor must pass NameValueModel.CREATOR. A null
   * name or error is written as a null string and read back as null.
   */
  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(name);
    dest.writeString(error);
    dest.writeTypedList(data);
  }
}

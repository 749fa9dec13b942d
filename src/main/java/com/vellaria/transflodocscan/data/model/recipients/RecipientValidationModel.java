/*
 * Holds a list of id/value fields together with a user, and marshals both through a Parcel with
 * the typed list first and the user second. The no-argument constructor starts with an empty list
 * and a new UserModel, so addField can be called straight away. RecipientRegistrationModel extends
 * this class and relies on this read and write order.
 */
package com.vellaria.transflodocscan.data.model.recipients;

import android.os.Parcel;
import android.os.Parcelable;

import com.vellaria.transflodocscan.data.model.IdValueModel;
import com.vellaria.transflodocscan.data.model.user.UserModel;

import java.util.ArrayList;
import java.util.List;

public class RecipientValidationModel implements Parcelable {

  public static Creator<RecipientValidationModel> CREATOR = new Creator<RecipientValidationModel>() {
    @Override
    public RecipientValidationModel createFromParcel(Parcel in) {
      return new RecipientValidationModel(in);
    }

    @Override
    public RecipientValidationModel[] newArray(int size) {
      return new RecipientValidationModel[size];
    }
  };
  private List<IdValueModel> fields;
  private UserModel user;

  public RecipientValidationModel() {
    this.user   = new UserModel();
    this.fields = new ArrayList<>();
  }

  /**
   * Protected so a subclass can read these two values before its own. The user comes back null if
   * a null user was written.
   */
  protected RecipientValidationModel(Parcel in) {
    fields = new ArrayList<>();
    in.readTypedList(fields, IdValueModel.CREATOR);
    user    = in.readParcelable(UserModel.class.getClassLoader());
  }

  public void addField(IdValueModel field) {
      this.fields.add(field);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  public List<IdValueModel> getFields() {
    return fields;
  }

  public UserModel getUser() {
    return user;
  }

  /**
   * Stores the given list itself, so later addField calls add to the caller's list.
   */
  public void setFields(List<IdValueModel> fields) {
    this.fields = fields;
  }

  public void setUser(UserModel user) {
    this.user = user;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // The typed list is written without class names, so the constructor reads it with
    // IdValueModel.CREATOR; the user follows with its class name.
    dest.writeTypedList(fields);
    dest.writeParcelable(user,  0);
  }
}

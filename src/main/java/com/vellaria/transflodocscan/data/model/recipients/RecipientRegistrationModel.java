/*
 * Extends the recipient validation payload, a list of id/value fields and a user, with a recipient
 * id and a default flag, and carries all of it through a Parcel. The parent's data comes first in
 * the parcel and this class's two values follow. Both the Parcel constructor and writeToParcel
 * must keep that split.
 */
package com.vellaria.transflodocscan.data.model.recipients;

import android.os.Parcel;

public class RecipientRegistrationModel extends RecipientValidationModel {

  /**
   * Declared here so a parcel holding this type is rebuilt as the subclass, not as a bare
   * RecipientValidationModel.
   */
  public static Creator<RecipientRegistrationModel> CREATOR = new Creator<RecipientRegistrationModel>() {
    @Override
    public RecipientRegistrationModel createFromParcel(Parcel in) {
      return new RecipientRegistrationModel(in);
    }

    @Override
    public RecipientRegistrationModel[] newArray(int size) {
      return new RecipientRegistrationModel[size];
    }
  };
  private String recipientId;
  private boolean isDefault;

  /**
   * The parent reads its list and user first, leaving the stream positioned at the id string.
   */
  protected RecipientRegistrationModel(Parcel in) {
    super(in);
    recipientId = in.readString();
    isDefault   = in.readByte() != 0;
  }

  /**
   * The implicit super() call gives the instance an empty field list and a new UserModel before
   * the id and flag are stored.
   */
  public RecipientRegistrationModel(String recipientId, boolean isDefault) {
    this.recipientId  = recipientId;
    this.isDefault    = isDefault;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  public String getRecipientId() {
    return recipientId;
  }

  public boolean isDefault() {
    return isDefault;
  }

  public RecipientRegistrationModel setDefault(boolean bool) {
    isDefault = bool;
    return this;
  }

  public RecipientRegistrationModel setRecipientId(String recipientId) {
    this.recipientId = recipientId;
    return this;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // Parent data first, matching the read order of the parcel constructor.
    super.writeToParcel(dest, flags);
    dest.writeString(recipientId);
    dest.writeByte((byte) (isDefault ? 1 : 0));
  }
}

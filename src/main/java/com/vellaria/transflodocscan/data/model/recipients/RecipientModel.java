/*
 * Represents a recipient with an id, name, type, two flags and a list of FieldModel entries, and
 * can be sent through an Android Parcel. Setters return the instance so several of them can be
 * chained, and addField appends to whichever list is currently held.
 */
package com.vellaria.transflodocscan.data.model.recipients;

import android.os.Parcel;
import android.os.Parcelable;

import com.vellaria.transflodocscan.data.model.fields.FieldModel;

import java.util.ArrayList;
import java.util.List;

public class RecipientModel implements Parcelable {

  public static Creator<RecipientModel> CREATOR = new Creator<RecipientModel>() {
    @Override
    public RecipientModel createFromParcel(Parcel in) {
      return new RecipientModel(in);
    }

    @Override
    public RecipientModel[] newArray(int size) {
      return new RecipientModel[size];
    }
  };
  /**
   * Initialised here so addField works at once and the Parcel constructor has a list for
   * readTypedList to fill.
   */
  private List<FieldModel> fields = new ArrayList<>();
  private String recipientId;
  private String name;
  private String recipientType;
  private boolean isDefault;
  private boolean performRegistrationValidation;

  /**
   * Reads id, name, type, the default flag, the validation flag, then fields, in the same order
   * writeToParcel writes them.
   */
  private RecipientModel(Parcel in) {
    recipientId = in.readString();
    name      = in.readString();
    recipientType     = in.readString();
    isDefault = in.readByte() != 0;
    performRegistrationValidation = in.readByte() != 0;
    in.readTypedList(fields, FieldModel.CREATOR);
  }

  /**
   * Appends to the current list, which after setFields is the caller's own list, so the caller
   * sees the addition too.
   */
  public RecipientModel addField(FieldModel field) {
      this.fields.add(field);
      return this;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  public List<FieldModel> getFields() {
    return fields;
  }

  public String getName() {
    return name;
  }

  public String getRecipientId() {
    return recipientId;
  }
  public String getRecipientType() {
    return recipientType;
  }

  public boolean isDefault() {
    return isDefault;
  }

  public boolean isPerformRegistrationValidationEnabled() {
    return performRegistrationValidation;
  }

  public RecipientModel setDefault(boolean bool) {
    isDefault = bool;
    return this;
  }

  /**
   * Replaces the list reference rather than copying it, so later addField calls and changes made
   * by the caller affect the same list.
   */
  public RecipientModel setFields(ArrayList<FieldModel> fields) {
    this.fields = fields;
    return this;
  }

  public RecipientModel setName(String name) {
    this.name = name;
    return this;
  }

  public RecipientModel setPerformRegistrationValidation(boolean bool) {
    performRegistrationValidation = bool;
    return this;
  }

  public RecipientModel setRecipientId(String recipientId) {
    this.recipientId = recipientId;
    return this;
  }
  public RecipientModel setRecipientType(String recipientType) {
    this.recipientType = recipientType;
    return this;
  }

  /**
   * Lists the id, name, type, default flag and fields, each FieldModel shown through its own
   * toString. The registration-validation flag is not part of the output.
   */
  @Override
  public String toString() {
    return "RecipientModel{" +
      "recipientId='" + recipientId + '\'' +
      ", name='" + name + '\'' +
      ", recipientType='" + recipientType + '\'' +
      ", isDefault=" + isDefault +
      ", fields=" + fields +
      '}';
  }

  /**
   * Order must match the Parcel constructor: three strings, two flag bytes, then the typed field
   * list.
   */
  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(recipientId);
    dest.writeString(name);
    dest.writeString(recipientType);
    dest.writeByte((byte) (isDefault ? 1 : 0));
    dest.writeByte((byte) (performRegistrationValidation ? 1 : 0));
    dest.writeTypedList(fields);
  }
}

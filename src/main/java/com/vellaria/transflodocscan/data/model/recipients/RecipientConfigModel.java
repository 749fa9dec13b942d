/*
 * Describes one recipient's configuration: identity strings, two flags, a FeaturesModel of enabled
 * features, upload settings for several kinds of upload, a list of photo-scan upload settings and
 * a menu configuration. The only declared constructor is private and reads a Parcel, and the class
 * exposes getters but no setters. writeToParcel and that constructor must keep the same field
 * order, or nested objects are decoded from the wrong bytes.
 */
package com.vellaria.transflodocscan.data.model.recipients;

import android.os.Parcel;
import android.os.Parcelable;

import com.vellaria.transflodocscan.data.model.configs.UploadsModel;
import com.vellaria.transflodocscan.data.model.configs.homescreen.MenuConfigModel;

import java.util.ArrayList;
import java.util.List;

public class RecipientConfigModel implements Parcelable {

  /**
   * Used by readParcelable and createFromParcel callers to rebuild a configuration; newArray only
   * allocates an array of nulls.
   */
  public static Creator<RecipientConfigModel> CREATOR = new Creator<RecipientConfigModel>() {
    @Override
    public RecipientConfigModel createFromParcel(Parcel in) {
      return new RecipientConfigModel(in);
    }

    @Override
    public RecipientConfigModel[] newArray(int size) {
      return new RecipientConfigModel[size];
    }
  };
  private FeaturesModel features;
  private String recipientId;
  private String logoURL;
  private String name;
  private String recipientType;
  private UploadsModel accidents;
  private UploadsModel claims;
  private UploadsModel documents;
  private UploadsModel remoteDelivery;
  private List<UploadsModel> photoScan;
  private MenuConfigModel menuConfiguration;
  private boolean isDefault;
  private boolean performRegistrationValidation;

  /**
   * Reads four strings, two flag bytes, five nested parcelables, the photo-scan list and the menu,
   * mirroring writeToParcel step by step.
   */
  private RecipientConfigModel(Parcel in) {
    recipientId                   = in.readString();
    logoURL                       = in.readString();
    name                          = in.readString();
    recipientType                 = in.readString();
    isDefault                     = in.readByte() != 0;
    performRegistrationValidation = in.readByte() != 0;
    // Each nested object is decoded with its own class's loader so readParcelable can find its
    // CREATOR. A null written by writeParcelable comes back as null, so getFeatures and the upload
    // getters can return null.
    features                      = in.readParcelable(FeaturesModel.class.getClassLoader());
    documents                     = in.readParcelable(UploadsModel.class.getClassLoader());
    accidents                     = in.readParcelable(UploadsModel.class.getClassLoader());
    claims                        = in.readParcelable(UploadsModel.class.getClassLoader());
    remoteDelivery                = in.readParcelable(UploadsModel.class.getClassLoader());
    // The list must exist before readTypedList fills it, so photoScan is non-null after
    // unparcelling, though it may be empty.
    photoScan                     = new ArrayList<>();
    in.readTypedList(photoScan, UploadsModel.CREATOR);
    menuConfiguration             = in.readParcelable(MenuConfigModel.class.getClassLoader());
  }

  @Override
  public int describeContents() {
    return 0;
  }

  public UploadsModel getDocuments() {
    return documents;
  }

  public FeaturesModel getFeatures() {
    return features;
  }

  public String getLogoURL() {
    return logoURL;
  }

  public MenuConfigModel getMenuConfiguration() {
    return menuConfiguration;
  }

  public String getName() {
    return name;
  }

  public List<UploadsModel> getPhotoScan() {
    return photoScan;
  }

  public String getRecipientId() {
    return recipientId;
  }

  public String getRecipientType() {
    return recipientType;
  }

  public UploadsModel getRemoteDelivery() {
    return remoteDelivery;
  }

  public boolean isDefault() {
    return isDefault;
  }

  public boolean isPerformRegistrationValidationEnabled() {
    return performRegistrationValidation;
  }

  /**
   * writeParcelable records each nested object's class name before its data, which the read side
   * uses to find the matching CREATOR. Passing 0 requests no special write flags.
   */
  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(recipientId);
    dest.writeString(logoURL);
    dest.writeString(name);
    dest.writeString(recipientType);
    dest.writeByte((byte) (isDefault                      ? 1 : 0));
    dest.writeByte((byte) (performRegistrationValidation  ? 1 : 0));
    dest.writeParcelable(features,                  0);
    dest.writeParcelable(documents,                 0);
    dest.writeParcelable(accidents,                 0);
    dest.writeParcelable(claims,                    0);
    dest.writeParcelable(remoteDelivery,            0);
    // Writes the element count and then each UploadsModel without a class name, which is why the
    // constructor must pass UploadsModel.CREATOR explicitly.
    dest.writeTypedList(photoScan);
    dest.writeParcelable(menuConfiguration,         0);
  }
}

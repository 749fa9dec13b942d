/*
 * Holds one recipient's settings in a mutable, parcelable form. It can be built from a
 * RecipientModel, brought up to date from a RecipientConfigModel through append, or rebuilt from a
 * Parcel. Upload settings for documents, remote delivery and photo scan are kept as UploadHelper
 * objects, each tagged with its purpose. Registration fields are turned into validation or
 * registration payloads to send on. Equality and hashing rest on the recipient id alone, sorting
 * puts default recipients first, and an optional listener hears when setDefault turns the
 * recipient default.
 */
package com.vellaria.transflodocscan.data.model.helpers;

import android.os.Parcel;
import android.os.Parcelable;

import com.vellaria.transflodocscan.data.model.configs.UploadsModel;
import com.vellaria.transflodocscan.data.model.configs.homescreen.MenuConfigModel;
import com.vellaria.transflodocscan.data.model.fields.FieldModel;
import com.vellaria.transflodocscan.data.model.recipients.FeaturesModel;
import com.vellaria.transflodocscan.data.model.recipients.RecipientConfigModel;
import com.vellaria.transflodocscan.data.model.recipients.RecipientModel;
import com.vellaria.transflodocscan.data.model.recipients.RecipientRegistrationModel;
import com.vellaria.transflodocscan.data.model.recipients.RecipientValidationModel;
import com.vellaria.transflodocscan.data.model.user.UserModel;
import com.vellaria.transflodocscan.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"SameParameterValue", "WeakerAccess"})
public class RecipientHelper implements Parcelable, Comparable<RecipientHelper>, IsDefault {
  public static final String RECIPIENT_TYPE_FLEET = "Fleet";
  public static final String RECIPIENT_TYPE_BROKER = "Broker";
  
  // Rebuilds instances through the private Parcel constructor, which reads values back in the
  // order writeToParcel wrote them.
  public static Creator<RecipientHelper> CREATOR = new Creator<RecipientHelper>() {
    @Override public RecipientHelper createFromParcel(Parcel source) {
      return new RecipientHelper(source);
    }
    @Override public RecipientHelper[] newArray(int size) {
      return new RecipientHelper[size];
    }
  };

  private String mRecipientId;
  private String mRecipientName;
  private String mRecipientType;
  private boolean mIsDefault = false;
  private boolean mPerformRegistrationValidation = false;
  private boolean mRemoteRegistered = false;
  private String mLogoUrl;
  private List<FieldHelper> mRegistrationFields = new ArrayList<>();
  private UploadHelper mDocuments = null;
  private UploadHelper mRemoteDelivery = null;
  private List<UploadHelper> mPhotoScan = new ArrayList<>();
  private FeaturesModel mFeatures;
  private MenuConfigModel menuConfiguration = null;
  
  // Not written to the Parcel, so a recipient restored from a Parcel has no listener until one is
  // set; clone hands the same listener to the copy.
  private OnDefaultStateChangeCallbacks mListener;
  
  // Reads in exactly the order writeToParcel writes. Moving, adding or removing a value on one
  // side only shifts every value read after it.
  private RecipientHelper(Parcel in) {
    mRegistrationFields = new ArrayList<>();
    mRecipientId = in.readString();
    mRecipientName = in.readString();
    mRecipientType = in.readString();
    mIsDefault = in.readByte() != 0;
    mPerformRegistrationValidation = in.readByte() != 0;
    mRemoteRegistered = in.readByte() != 0;
    mLogoUrl = in.readString();
    in.readTypedList(mRegistrationFields, FieldHelper.CREATOR);
    mDocuments = in.readParcelable(UploadHelper.class.getClassLoader());
    mRemoteDelivery = in.readParcelable(UploadHelper.class.getClassLoader());
    in.readTypedList(mPhotoScan, UploadHelper.CREATOR);
    mFeatures = in.readParcelable(FeaturesModel.class.getClassLoader());
    menuConfiguration = in.readParcelable(MenuConfigModel.class.getClassLoader());
  }
  
  // The write order must match the Parcel constructor. The listener is left out on purpose of the
  // format, as it cannot be parceled.
  @Override public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(mRecipientId);
    dest.writeString(mRecipientName);
    dest.writeString(mRecipientType);
    dest.writeByte(mIsDefault ? (byte) 1 : 0);
    dest.writeByte(mPerformRegistrationValidation ? (byte) 1 : 0);
    dest.writeByte(mRemoteRegistered ? (byte) 1 : 0);
    dest.writeString(mLogoUrl);
    dest.writeTypedList(mRegistrationFields);
    dest.writeParcelable(mDocuments, 0);
    dest.writeParcelable(mRemoteDelivery, 0);
    dest.writeTypedList(mPhotoScan);
    dest.writeParcelable(mFeatures, 0);
    dest.writeParcelable(menuConfiguration, 0);
  }
  @Override public int describeContents() { return 0; }
  
  public RecipientHelper(String recipientId) {
    mDocuments = null;
    mRemoteDelivery = null;
    mPhotoScan = new ArrayList<>();
    menuConfiguration = null;
    this.mRecipientId = recipientId;
  }
  
  public RecipientHelper() {
    mDocuments = null;
    mRemoteDelivery = null;
    mPhotoScan = new ArrayList<>();
    menuConfiguration = null;
  }
  
  // Copies the id, name, type, default flag, validation flag and registration fields. Logo,
  // uploads, features and menu config stay unset until append or a setter fills them.
  // recipient.getFields() must be non-null.
  public RecipientHelper(RecipientModel recipient) {
    this();
    this.mRecipientId = recipient.getRecipientId();
    this.mRecipientName = recipient.getName();
    this.mRecipientType = recipient.getRecipientType();
    this.mIsDefault = recipient.isDefault();
    this.mPerformRegistrationValidation = recipient.isPerformRegistrationValidationEnabled();
    
    for (FieldModel field : recipient.getFields()) {
      mRegistrationFields.add(new FieldHelper(field));
    }
  }
  
  // The default flag from the model is assigned directly, so the listener is not called during
  // construction.
  public RecipientHelper(RecipientModel recipient, OnDefaultStateChangeCallbacks listener) {
    this(recipient);
    this.mListener = listener;
  }
  
  // For example, name "North" and id "7" give "North (7)". A null part appears as "null" through
  // string concatenation.
  public static String buildRecipientFullName(String recipientName, String recipientId) {
    return recipientName + " (" + recipientId + ")";
  }
  
  // A null recipient gives "" instead of failing.
  public static String buildRecipientFullName(RecipientHelper recipient) {
    if(recipient != null) {
      return buildRecipientFullName(recipient.getRecipientName(), recipient.getRecipientId());
    }
    
    return "";
  }
  
  public boolean isDefault() { return mIsDefault; }
  public boolean ismRemoteRegistered() { return mRemoteRegistered; }
  public boolean isPerformRegistrationValidationEnabled() { return mPerformRegistrationValidation; }
  public List<FieldHelper> getRegistrationFields() { return mRegistrationFields; }
  public String getLogoUrl() {
    // Gives "" whenever StringUtils.isEmpty reports the stored URL as empty.
    return StringUtils.isEmpty(mLogoUrl) ? "" : mLogoUrl;
  }
  public UploadHelper getDocuments() { return mDocuments; }
  public List<UploadHelper> getPhotoScan() { return mPhotoScan; }
  public FeaturesModel getFeatures() { return mFeatures; }
  public MenuConfigModel getMenuConfiguration(){return menuConfiguration;}

  public String getRecipientId() { return mRecipientId; }
  public String getRecipientName() { return mRecipientName; }
  public String getRecipientType() { return mRecipientType; }
  public void setMenuConfiguration(MenuConfigModel configuration){this.menuConfiguration=configuration;}
  
  // A null argument is ignored and the previous value kept. Otherwise the caller's object is
  // stored by reference and its uploadFor is overwritten with FOR_DOCUMENTS, which changes the
  // caller's object too.
  public void setDocuments(UploadHelper documents) {
    if(documents != null) {
      this.mDocuments = documents;
      this.mDocuments.setUploadFor(UploadHelper.FOR_DOCUMENTS);
    }
  }
  
  // Wraps the config model in a new UploadHelper already tagged for documents; null is ignored.
  public void setDocuments(UploadsModel documents) {
    if(documents != null) {
      this.mDocuments = new UploadHelper(UploadHelper.FOR_DOCUMENTS, documents);
    }
  }

  // Same rule as setDocuments: null is ignored, and the stored object is retagged in place as
  // FOR_REMOTE_DELIVERY.
  public void setRemoteDelivery(UploadHelper remoteDelivery) {
    if(remoteDelivery != null) {
      this.mRemoteDelivery = remoteDelivery;
      this.mRemoteDelivery.setUploadFor(UploadHelper.FOR_REMOTE_DELIVERY);
    }
  }
  
  /**
   * Sets the default flag and notifies the listener when the recipient becomes default
   * @param aDefault The default value
   */
  public void setDefault(boolean aDefault) {
    boolean oldValue = this.mIsDefault;
    this.mIsDefault = aDefault;
    
    // The callback fires only on a false-to-true change while a listener is set. Setting true
    // again, or setting false, never notifies.
    if( (oldValue != aDefault) && aDefault && mListener != null) {
      mListener.onDefaultStateChanged(this.mRecipientId);
    }
  }
  
  public void setRemoteRegistered(boolean remoteRegistered) {
    mRemoteRegistered = remoteRegistered;
  }
  
  public void setPerformRegistrationValidation(boolean performValidation) {
    this.mPerformRegistrationValidation = performValidation;
  }
  
  public void addRegistrationField(FieldHelper mRegistrationField) {
    this.mRegistrationFields.add(mRegistrationField);
  }
  
  public void setRegistrationFields(List<FieldHelper> fields) {
    // Stores the caller's list by reference, so later addRegistrationField calls add to that same
    // list.
    mRegistrationFields = fields;
  }
  
  public void setLogoUrl(String mLogoUrl) { this.mLogoUrl = mLogoUrl; }
  
  // The setters for id, name and type return this so calls can be chained.
  public RecipientHelper setRecipientId(String recipientId) {
    this.mRecipientId = recipientId;
    return this;
  }
  
  public RecipientHelper setRecipientName(String recipientName) {
    this.mRecipientName = recipientName;
    return this;
  }
  
  public RecipientHelper setRecipientType(String recipientType) {
    this.mRecipientType = recipientType;
    return this;
  }
  
  // A null list is ignored. Otherwise the list is kept by reference and every element is retagged
  // FOR_PHOTO_SCAN.
  public void setPhotoScan(List<UploadHelper> photoScan) {
    if(photoScan != null) {
      this.mPhotoScan = photoScan;
      
      for (UploadHelper photos : this.mPhotoScan) {
        photos.setUploadFor(UploadHelper.FOR_PHOTO_SCAN);
      }
    }
  }
  
  public void setFeatures(FeaturesModel mFeatures) {
    this.mFeatures = mFeatures;
  }
  
  public void setOnDefaultStateChangeListener(OnDefaultStateChangeCallbacks listener) {
    this.mListener = listener;
  }
  
  interface OnDefaultStateChangeCallbacks {
    void onDefaultStateChanged(String recipientId);
  }
  
  /**
   * Deep copy of the recipient; the listener is shared with the copy
   */
  public RecipientHelper clone() {
    RecipientHelper clone = new RecipientHelper();
    clone.setRecipientId(mRecipientId);
    clone.setRecipientName(mRecipientName);
    clone.setRecipientType(mRecipientType);
    clone.setDefault(mIsDefault);
    clone.setPerformRegistrationValidation(mPerformRegistrationValidation);
    clone.setRemoteRegistered(mRemoteRegistered);
    clone.setLogoUrl(mLogoUrl);
  
    for (FieldHelper field : mRegistrationFields) {
      clone.addRegistrationField(field.clone());
    }
  
    if(mDocuments != null) {
      clone.setDocuments(mDocuments.clone());
    }
  
    if(mRemoteDelivery != null) {
      clone.setRemoteDelivery(mRemoteDelivery.clone());
    }
  
    // For an empty source list the copy keeps the fresh empty list from the no-arg constructor.
    if(mPhotoScan != null && mPhotoScan.size() > 0) {
      List<UploadHelper> photoScan = new ArrayList<>();
      
      for (UploadHelper photoScanHelper : mPhotoScan) {
        photoScan.add(photoScanHelper.clone());
      }
      
      clone.setPhotoScan(photoScan);
    }
  
    if(mFeatures != null) {
      // Features are rebuilt flag by flag so the copy does not share the source object. Only the
      // ten flags read here are carried over.
      clone.setFeatures(
          new FeaturesModel()
            .setDocScan(mFeatures.canScanDocs())
            .setAccidents(mFeatures.canCreateAccidents())
            .setClaims(mFeatures.canCreateClaims())
            .setLoads(mFeatures.canSeeLoads())
            .setMessaging(mFeatures.canMessaging())
            .setDeals(mFeatures.canSeeDeals())
            .setSettlements(mFeatures.canSettlements())
            .setPassengerUnlock(mFeatures.canPassengerUnlock())
            .setRemoteDelivery(mFeatures.canRemoteDelivery())
            .setIntegrationIndexValidation(mFeatures.canIntegrationIndexValidation())
      );
    }
    
    // The menu configuration is shared by reference, not copied.
    clone.setMenuConfiguration(menuConfiguration);
    clone.setOnDefaultStateChangeListener(mListener);
    return clone;
  }
  
  // Overwrites local settings with the remote config; a null config does nothing. The id and
  // registration fields are left alone, and mIsDefault is assigned directly, so no listener is
  // called. Documents and remote delivery are replaced only when the remote config supplies them,
  // while features and menu config are always taken as given, even null.
  public void append(RecipientConfigModel remoteRecipient) {
    if(remoteRecipient == null) {return;}
    
    this.mRecipientName = remoteRecipient.getName();
    this.mRecipientType = remoteRecipient.getRecipientType();
    this.mLogoUrl = remoteRecipient.getLogoURL();
    this.mPerformRegistrationValidation = remoteRecipient.isPerformRegistrationValidationEnabled();
    this.mIsDefault = remoteRecipient.isDefault();
    this.mFeatures = remoteRecipient.getFeatures();
    
    if(remoteRecipient.getDocuments() != null) {
      this.mDocuments = new UploadHelper(UploadHelper.FOR_DOCUMENTS, remoteRecipient.getDocuments());
    }
    
    if(remoteRecipient.getRemoteDelivery() != null) {
      this.mRemoteDelivery = new UploadHelper(UploadHelper.FOR_REMOTE_DELIVERY, remoteRecipient.getRemoteDelivery());
    }
  
    if(
        remoteRecipient.getPhotoScan() != null
            && remoteRecipient.getPhotoScan().size() > 0
            ) {
      // Clears in place. If the list came from setPhotoScan, the caller's list is emptied and
      // refilled as well.
      mPhotoScan.clear();
      for (UploadsModel photoModel : remoteRecipient.getPhotoScan()) {
        mPhotoScan.add(new UploadHelper(UploadHelper.FOR_PHOTO_SCAN, photoModel));
      }
    }
    else {
      // With no remote photo-scan entries the local list is emptied rather than kept.
      if(mPhotoScan != null) {
        mPhotoScan.clear();
      }
    }
    
    this.menuConfiguration = remoteRecipient.getMenuConfiguration();
  }
  
  
  // A default recipient sorts first. This returns -1 when only this recipient is default, and 1
  // when only o is default. Two non-default recipients order by id; two default ones compare equal.
  @Override public int compareTo(RecipientHelper o) {
    if(this.isDefault() && ! o.isDefault()) {
      return -1;
    }
    else if(! this.isDefault() && o.isDefault()) {
      return 1;
    }
    else if(! this.isDefault() && ! o.isDefault()) {
      // Non-default recipients order by String.compareTo on their ids, which is lexicographic, so
      // id "10" sorts before "9".
      return this.getRecipientId().compareTo(o.getRecipientId());
    }
    
    return 0;
  }
  
  // Uses only the id, matching equals. Changing the id through setRecipientId while the object
  // sits in a hash-based collection makes it unfindable there.
  @Override public int hashCode() {
    return this.mRecipientId.hashCode();
  }
  
  @Override public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
  
    // Requires the exact class, so an instance of any subclass is never equal to a
    // RecipientHelper.
    if (obj == null || RecipientHelper.class != obj.getClass()) {
      return false;
    }
  
    RecipientHelper that = (RecipientHelper) obj;
    
    return (this.mRecipientId.equals(that.mRecipientId));
  }
  
  @Override public boolean isDefaultRecipient() {
    return isDefault();
  }
  
  // Collects each registration field's value in list order, plus a new UserModel holding the
  // user's email, first name, last name and phone. user must be non-null.
  public RecipientValidationModel getValidationModel(UserHelper user) {
    RecipientValidationModel validationModel = new RecipientValidationModel();
  
    for (FieldHelper mRegistrationField : mRegistrationFields) {
      validationModel.addField(mRegistrationField.getFieldValueModel());
    }
  
    UserModel userInfoModel = new UserModel();
    userInfoModel.setEmail(user.getEmail());
    userInfoModel.setFirstName(user.getFirstName());
    userInfoModel.setPhone(user.getPhone());
    userInfoModel.setLastName(user.getLastName());
  
    validationModel.setUser(userInfoModel);
    return validationModel;
  }
  
  // Carries the id and the current default flag, plus each registration field's value in list
  // order.
  public RecipientRegistrationModel getRecipientRegistrationModel() {
    RecipientRegistrationModel registration = new RecipientRegistrationModel(
        this.mRecipientId,
        this.mIsDefault
    );
    
    for (FieldHelper field : mRegistrationFields) {
      registration.addField(field.getFieldValueModel());
    }
    
    return registration;
  }
}

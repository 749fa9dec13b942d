/*
 * Holds one upload configuration: name, description, scanning instructions, three display flags,
 * input fields, and document and photo types, plus a tag for whether it serves documents, remote
 * delivery or photo scan. Instances come from an UploadsModel, from a Parcel, or from clone, and
 * RecipientHelper sets the tag through setUploadFor. Config fields are wrapped as FieldHelper
 * objects, while doc and photo type lists are taken from the model by reference.
 */
package com.vellaria.transflodocscan.data.model.helpers;

import android.os.Parcel;
import android.os.Parcelable;

import com.vellaria.transflodocscan.data.model.configs.DocTypeModel;
import com.vellaria.transflodocscan.data.model.configs.UploadsModel;
import com.vellaria.transflodocscan.data.model.fields.FieldConfigModel;

import java.util.ArrayList;
import java.util.List;

public class UploadHelper implements Parcelable {
  /**
   * These three values are what setUploadFor and the constructors store in mUploadFor.
   */
  public static final String FOR_PHOTO_SCAN = "photoscan";
  public static final String FOR_DOCUMENTS = "documents";
  public static final String FOR_REMOTE_DELIVERY = "remote_delivery";
  
  public static Creator<UploadHelper> CREATOR = new Creator<UploadHelper>() {
    @Override public UploadHelper createFromParcel(Parcel source) {
      return new UploadHelper(source);
    }
    @Override public UploadHelper[] newArray(int size) {
      return new UploadHelper[size];
    }
  };
  
  private String mUploadName;
  private String scanningInstructions;
  private String mUploadDescription;
  private boolean mDataOnly;
  private boolean mShowInHomeScreen;
  private boolean mShowInLoadEvents;
  private List<FieldHelper> mFields;
  private List<DocTypeModel> mDocTypes;
  private String mUploadFor;
  private List<DocTypeModel> mPhotoTypes;
  
  /**
   * The lists are created first because readTypedList fills an existing list. The read order must
   * mirror writeToParcel exactly.
   */
  private UploadHelper(Parcel in) {
    mFields = new ArrayList<>();
    mDocTypes = new ArrayList<>();
    mPhotoTypes = new ArrayList<>();
    
    mUploadName = in.readString();
    scanningInstructions = in.readString();
    mUploadDescription = in.readString();
    mDataOnly = in.readByte() != 0;
    mShowInHomeScreen = in.readByte() != 0;
    mShowInLoadEvents = in.readByte() != 0;
    mUploadFor = in.readString();
    in.readTypedList(mFields, FieldHelper.CREATOR);
    in.readTypedList(mDocTypes, DocTypeModel.CREATOR);
    in.readTypedList(mPhotoTypes, DocTypeModel.CREATOR);
  }
  
  /**
   * Any change to this order must be made in the Parcel constructor too.
   */
  @Override public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(mUploadName);
    dest.writeString(scanningInstructions);
    dest.writeString(mUploadDescription);
    dest.writeByte(mDataOnly ? (byte) 1 : 0);
    dest.writeByte(mShowInHomeScreen ? (byte) 1 : 0);
    dest.writeByte(mShowInLoadEvents ? (byte) 1 : 0);
    dest.writeString(mUploadFor);
    dest.writeTypedList(mFields);
    dest.writeTypedList(mDocTypes);
    dest.writeTypedList(mPhotoTypes);
  }
  @Override public int describeContents() { return 0; }
  
  public UploadHelper() {
    mFields = new ArrayList<>();
    mDocTypes = new ArrayList<>();
    mPhotoTypes = new ArrayList<>();
  }
  
  /**
   * With a null model, strings become "", flags false, and fields and doc types empty lists, while
   * photo types stay null. With a model, the doc and photo type lists are shared with it, and each
   * config field is wrapped in a new FieldHelper.
   */
  public UploadHelper(String uploadFor, UploadsModel uploadsModel) {
    this.mUploadFor = uploadFor;
    
    if(uploadsModel == null) {
      this.mUploadName = "";
      this.mUploadDescription = "";
      this.scanningInstructions = "";
      this.mDataOnly = false;
      this.mShowInHomeScreen = false;
      this.mShowInLoadEvents = false;
      mFields = new ArrayList<>();
      mDocTypes = new ArrayList<>();
    } else {
      this.mUploadName = uploadsModel.getName();
      this.scanningInstructions = uploadsModel.getScanningInstructions();
      this.mUploadDescription = uploadsModel.getDescription();
      this.mDataOnly = uploadsModel.isDataOnly();
      this.mShowInHomeScreen = uploadsModel.isShowInHomeScreen();
      this.mShowInLoadEvents = uploadsModel.isShowInLoadEvents();
      this.mDocTypes = uploadsModel.getDocTypes();
      this.mPhotoTypes = uploadsModel.getPhotoTypes();
    
      List<FieldConfigModel> fields = uploadsModel.getFields();
      // Sized to the source so adding every field needs no regrowth. getFields() must be non-null.
      mFields = new ArrayList<>(fields.size());
    
      for (FieldConfigModel field : fields) {
        addField(field);
      }
    }
  }
  
  public List<FieldHelper> getFields() { return mFields; }
  public String getmUploadName() { return mUploadName; }
  public String getScanningInstructions() { return scanningInstructions; }
  public String getmUploadDescription() { return mUploadDescription; }
  public boolean isDataOnly() { return mDataOnly; }

  public void setUploadFor(String uploadFor) {this.mUploadFor = uploadFor;}
  
  public List<DocTypeModel> getDocTypes() { return mDocTypes; }
  
  /**
   * Stores the caller's list by reference; later addField calls go into that list.
   */
  public void setFields(List<FieldHelper> mFields) {
    this.mFields = mFields;
  }
  
  public void addField(FieldConfigModel field) {
    mFields.add(new FieldHelper(field));
  }
  
  public void addField(FieldHelper field) {
    mFields.add(field);
  }
  
  /**
   * When mDocTypes is null, which happens if the model gave no doc types, the type is silently
   * dropped.
   */
  public void  addDocType(DocTypeModel docType) {
    if(this.mDocTypes != null) {
      this.mDocTypes.add(docType);
    }
  }
  
  public List<DocTypeModel> getPhotoTypes() {
    return mPhotoTypes;
  }
  
  /**
   * The copy starts with empty lists from the no-arg constructor, so null source lists give empty
   * lists. Doc and photo types are rebuilt from id and name only. Each field is cloned.
   */
  public UploadHelper clone() {
    UploadHelper clone = new UploadHelper();
    clone.mUploadName = this.mUploadName;
    clone.scanningInstructions = this.scanningInstructions;
    clone.mUploadDescription = this.mUploadDescription;
    // The tag is copied, though RecipientHelper's setters retag the copy anyway when it is stored.
    clone.mUploadFor = this.mUploadFor;
    clone.mDataOnly = this.mDataOnly;
    clone.mShowInHomeScreen = this.mShowInHomeScreen;
    clone.mShowInLoadEvents = this.mShowInLoadEvents;
    
    if(this.mDocTypes != null){
      for (DocTypeModel docType : this.mDocTypes) {
        clone.addDocType(new DocTypeModel(docType.getId(), docType.getName()));
      }
    }
    
    if(this.mPhotoTypes != null){
      for (DocTypeModel photoType : this.mPhotoTypes) {
        // Writes straight into the copy's list because there is no add method for photo types.
        // That list is non-null, coming from the no-arg constructor.
        clone.mPhotoTypes.add(new DocTypeModel(photoType.getId(), photoType.getName()));
      }
    }
    
    if(mFields != null) {
      for (FieldHelper field : mFields) {
        // Each field is copied through FieldHelper.clone, so editing a field on the copy leaves
        // the source untouched.
        clone.addField(field.clone());
      }
    }
    
    return clone;
  }
}

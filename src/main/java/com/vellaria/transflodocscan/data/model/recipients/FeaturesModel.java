/*
 * Holds a set of on/off feature flags and carries them across Android Parcels. Each flag is read
 * through an accessor and changed through a setter that returns the same instance, so setters can
 * be chained, as in new FeaturesModel().setDocScan(true).setLoads(true). Marshalling writes one
 * byte per flag in a fixed order, and the private Parcel constructor reads them back in that same
 * order. Reordering one side alone shifts every later flag onto the wrong field.
 */
package com.vellaria.transflodocscan.data.model.recipients;

import android.os.Parcel;
import android.os.Parcelable;

public class FeaturesModel implements Parcelable {

  /**
   * The Parcel framework uses this to rebuild instances, for example when RecipientConfigModel
   * calls readParcelable for its features. newArray only allocates an array of nulls of the
   * requested size.
   */
  public static Creator<FeaturesModel> CREATOR = new Creator<FeaturesModel>() {
    @Override
    public FeaturesModel createFromParcel(Parcel in) {
      return new FeaturesModel(in);
    }

    @Override
    public FeaturesModel[] newArray(int size) {
      return new FeaturesModel[size];
    }
  };
  /**
   * Every flag is false on an instance made with the public constructor; backgroundTracking gets
   * the same false from the language default for boolean fields.
   */
  private boolean accidents = false;
  private boolean allowPhotosWithDocuments = false;
  private boolean backgroundTracking;
  private boolean claims = false;
  private boolean deals = false;
  private boolean docScan = false;
  private boolean integrationAppLock = false;
  private boolean integrationIndexValidation = false;
  private boolean loads = false;
  private boolean messaging = false;
  private boolean passengerUnlock = false;
  private boolean remoteDelivery = false;
  private boolean requireLocationServices = false;
  private boolean settlements = false;

  public FeaturesModel() {
  }

  /**
   * Reads fourteen bytes, one per flag, in exactly the order writeToParcel writes them. Any
   * non-zero byte counts as true, so a byte of 1 or of 5 both give true, and only 0 gives false.
   */
  private FeaturesModel(Parcel in) {
    docScan                   = in.readByte() != 0;
    accidents                 = in.readByte() != 0;
    claims                    = in.readByte() != 0;
    allowPhotosWithDocuments  = in.readByte() != 0;
    loads                     = in.readByte() != 0;
    messaging                 = in.readByte() != 0;
    deals                     = in.readByte() != 0;
    backgroundTracking        = in.readByte() != 0;
    settlements               = in.readByte() != 0;
    passengerUnlock           = in.readByte() != 0;
    requireLocationServices   = in.readByte() != 0;
    integrationAppLock        = in.readByte() != 0;
    remoteDelivery            = in.readByte() != 0;
    integrationIndexValidation     = in.readByte() != 0;
  }

  public boolean canAllowIntegrationAppLock() {
    return integrationAppLock;
  }

  public boolean canAllowPhotosWithDocuments() {
    return allowPhotosWithDocuments;
  }

  public boolean canCreateAccidents() {
    return accidents;
  }

  public boolean canCreateClaims() {
    return claims;
  }

  public boolean canIntegrationIndexValidation() {
    return integrationIndexValidation;
  }

  public boolean canMessaging() {
    return messaging;
  }

  public boolean canPassengerUnlock() {
    return passengerUnlock;
  }

  public boolean canRemoteDelivery() {
    return remoteDelivery;
  }

  public boolean canRequireLocationServices() {
    return requireLocationServices;
  }

  public boolean canScanDocs() {
    return docScan;
  }

  public boolean canSeeDeals() {
    return deals;
  }

  public boolean canSeeLoads() {
    return loads;
  }

  public boolean canSettlements() {
    return settlements;
  }

  /**
   * Returns 0 because no field holds a file descriptor or other special object.
   */
  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * Each setter stores the value and returns this, which lets a caller change several flags in one
   * expression.
   */
  public FeaturesModel setAccidents(boolean bool) {
    accidents = bool;
    return this;
  }

  /**
   * Sets the integrationAppLock field, which canAllowIntegrationAppLock returns, so the setter and
   * getter names differ from the field they share.
   */
  public FeaturesModel setAllowIntegrationAppLock(boolean bool) {
    integrationAppLock = bool;
    return this;
  }

  public FeaturesModel setAllowPhotosWithDocuments(boolean bool) {
    allowPhotosWithDocuments = bool;
    return this;
  }

  public FeaturesModel setClaims(boolean bool) {
    claims = bool;
    return this;
  }

  public FeaturesModel setDeals(boolean bool) {
    deals = bool;
    return this;
  }

  public FeaturesModel setDocScan(boolean bool) {
    docScan = bool;
    return this;
  }

  public FeaturesModel setIntegrationIndexValidation(boolean bool) {
    integrationIndexValidation = bool;
    return this;
  }

  public FeaturesModel setLoads(boolean bool) {
    loads = bool;
    return this;
  }

  public FeaturesModel setMessaging(boolean bool) {
    messaging = bool;
    return this;
  }

  public FeaturesModel setPassengerUnlock(boolean bool) {
    passengerUnlock = bool;
    return this;
  }

  public FeaturesModel setRemoteDelivery(boolean bool) {
    remoteDelivery = bool;
    return this;
  }

  public FeaturesModel setRequireLocationServices(boolean bool) {
    requireLocationServices = bool;
    return this;
  }

  public FeaturesModel setSettlements(boolean bool) {
    settlements = bool;
    return this;
  }

  /**
   * Writes each flag as a single byte, 1 for true and 0 for false, so the whole flag set always
   * takes fourteen bytes. The flags argument is not consulted.
   */
  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeByte((byte) (docScan                  ? 1 : 0));
    dest.writeByte((byte) (accidents                ? 1 : 0));
    dest.writeByte((byte) (claims                   ? 1 : 0));
    dest.writeByte((byte) (allowPhotosWithDocuments ? 1 : 0));
    dest.writeByte((byte) (loads                    ? 1 : 0));
    dest.writeByte((byte) (messaging                ? 1 : 0));
    dest.writeByte((byte) (deals                    ? 1 : 0));
    dest.writeByte((byte) (backgroundTracking       ? 1 : 0));
    dest.writeByte((byte) (settlements              ? 1 : 0));
    dest.writeByte((byte) (passengerUnlock          ? 1 : 0));
    dest.writeByte((byte) (requireLocationServices  ? 1 : 0));
    dest.writeByte((byte) (integrationAppLock       ? 1 : 0));
    dest.writeByte((byte) (remoteDelivery           ? 1 : 0));
    dest.writeByte((byte) (integrationIndexValidation    ? 1 : 0));
  }
}

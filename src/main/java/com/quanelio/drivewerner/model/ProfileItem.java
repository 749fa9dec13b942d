/*
 * Describes one row of a list. rowType takes one of the ROW_TYPE_ codes, and each constructor
 * fills only the fields its kind of row uses. A header has just a label, a key/value row has
 * label, value and editable flag, an emergency row adds a relation, and a contact row holds a
 * Contact. The photo, award and click listener are set only through setters, and internationalCode
 * only through the six-argument constructor, which is the only place it is assigned. Fields a
 * constructor skips stay null, except subtitle, which starts empty.
 */
package com.quanelio.drivewerner.model;

import android.graphics.Bitmap;
import android.view.View;

import com.quanelio.drivewerner.model.profile.ProfileAward;

public class ProfileItem {

    /**
     * Row type codes 0 to 10. They must stay distinct for code that selects a layout from rowType
     * to tell rows apart.
     */
    public static final int ROW_TYPE_HEADER = 0;
    public static final int ROW_TYPE_FIRST_HEADER = 1;
    public static final int ROW_TYPE_KEY_VALUE = 2;
    public static final int ROW_TYPE_BUTTON = 3;
    public static final int ROW_TYPE_CONTACT = 4;
    public static final int ROW_TYPE_HINT = 5;
    public static final int ROW_TYPE_NOTIFICATION_OPTIONS = 6;
    public static final int ROW_TYPE_EMERGENCY_CONTACT = 7;
    public static final int ROW_TYPE_PROFILE_PHOTO_HEADER = 8;
    public static final int ROW_TYPE_FLEET_MANAGER_CONTACT = 9;
    public static final int ROW_TYPE_USER_PHONE_NUMBER = 10;

    private String label;
    private String value;
    private boolean editable;
    private String emergencyRelation;
    private int rowType;
    private Contact contact;
    private Bitmap photo;
    private View.OnClickListener onClickListener;
    private ProfileAward award;
    /**
     * Starts empty, so getSubtitle returns null only when null is passed in explicitly.
     */
    private String subtitle = "";
    private String internationalCode;

    /**
     * Header row: the value is the empty string rather than null, and the row cannot be edited.
     */
    public ProfileItem(String label) {
        this.label = label;
        this.value = "";
        editable = false;
        this.rowType = ROW_TYPE_HEADER;
    }

    /**
     * Like the header constructor, but the caller chooses the row type. The value is still empty.
     */
    public ProfileItem(String label, int rowType) {
        this.label = label;
        this.value = "";
        editable = false;
        this.rowType = rowType;
    }

    /**
     * editable is not set here, so it keeps the boolean default of false. internationalCode stays
     * null.
     */
    public ProfileItem(String label, String value, String emergencyRelation, int rowType) {
        this.label = label;
        this.rowType = rowType;
        this.value = value;
        this.emergencyRelation = emergencyRelation;
    }

    public ProfileItem(String label, String value, boolean editable, int rowType) {
        this.label = label;
        this.value = value;
        this.editable = editable;
        this.rowType = rowType;
    }

    /**
     * Chains to the four-argument constructor, then adds subtitle and internationalCode. This is
     * the only way internationalCode gets a value, since it has no setter.
     */
    public ProfileItem(String label, String value, boolean editable, int rowType, String subtitle, String internationalCode) {
        this(label, value, editable, rowType);
        this.subtitle = subtitle;
        this.internationalCode = internationalCode;
    }

    /**
     * label and value stay null here, not empty, so code that reads them for contact rows must
     * handle null.
     */
    public ProfileItem(Contact contact, int rowType) {
        editable = false;
        this.contact = contact;
        this.rowType = rowType;
    }

    public ProfileAward getAward() {
        return award;
    }

    public Contact getContact() {
        return contact;
    }

    public String getEmergencyRelation() {
        return emergencyRelation;
    }

    public String getInternationalCode() {
        return internationalCode;
    }

    public String getLabel() {
        return label;
    }

    public View.OnClickListener getOnClickListener() {
        return onClickListener;
    }

    public Bitmap getPhoto() {
        return photo;
    }

    public int getRowType() {
        return rowType;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getValue() {
        return value;
    }

    public boolean isEditable() {
        return editable;
    }

    public void setAward(ProfileAward award) {
        this.award = award;
    }

    public void setContact(Contact contact) {
        this.contact = contact;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public void setEmergencyRelation(String emergencyRelation) {
        this.emergencyRelation = emergencyRelation;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * Stores the listener as given, so the item keeps a reference to it.
     */
    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public void setPhoto(Bitmap photo) {
        this.photo = photo;
    }

    public void setRowType(int rowType) {
        this.rowType = rowType;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setValue(String value) {
        this.value = value;
    }

}

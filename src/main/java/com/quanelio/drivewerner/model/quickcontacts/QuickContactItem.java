/*
 * Models one row of a quick-contacts list, where the ItemType decides which string fields a row
 * fills and how it is shown. Each constructor builds one kind of row: a header, a call option, a
 * terminal with zero, one or two liaisons, or a bare typed row. Getters expose the fields, and the
 * phone number is also available formatted. The object is Parcelable, so writeToParcel and the
 * Parcel constructor must write and read the same fields in the same order.
 */
package com.quanelio.drivewerner.model.quickcontacts;

import android.os.Parcel;
import android.os.Parcelable;

import com.quanelio.drivewerner.helper.StringUtils;

public class QuickContactItem implements Parcelable {

    /**
     * Values travel through a Parcel by ordinal, so reordering or inserting constants changes what
     * an already written parcel decodes to.
     */
    public enum ItemType {
        CONTACT,
        EMERGENCY,
        HEADER,
        DIVIDER,
        CONTACT_CALL,
        VIEW_TERMINAL_MAP,
        TERMINAL,
        DEPARTMENT,
        BUTTON,
        EMPTY
    }

    String label;
    String name;
    String address;
    String number;
    String contactAddress;
    String liaisonName;
    String liaisonName2;
    String liaisonPhone;
    String liaisonPhone2;
    /**
     * Starts true, so every constructor except the call-option one leaves rows clickable.
     */
    boolean clickable = true;
    /**
     * No constructor sets this; only setSecondLiaisonNumber or unparcelling fills it.
     */
    String secondLiaisonNumber;
    /**
     * Among the constructors, only the call-option one sets this true; terminals, headers and bare
     * typed rows leave it false.
     */
    boolean showNumber;
    boolean expanded;
    ItemType type;

    public static final Creator<QuickContactItem> CREATOR = new Creator<QuickContactItem>() {
        @Override
        public QuickContactItem createFromParcel(Parcel in) {
            return new QuickContactItem(in);
        }

        @Override
        public QuickContactItem[] newArray(int size) {
            return new QuickContactItem[size];
        }
    };

    protected QuickContactItem(Parcel in) {
        label = in.readString();
        name = in.readString();
        address = in.readString();
        number = in.readString();
        contactAddress = in.readString();
        liaisonName = in.readString();
        liaisonName2 = in.readString();
        liaisonPhone = in.readString();
        liaisonPhone2 = in.readString();
        // Each boolean travels as a single byte, and any non-zero byte reads as true, matching the
        // 1 or 0 that writeToParcel writes.
        clickable = in.readByte() != 0;
        secondLiaisonNumber = in.readString();
        showNumber = in.readByte() != 0;
        expanded = in.readByte() != 0;
        int typeOrdinal = in.readInt();
        // -1 marks a null type; any other value indexes ItemType.values(), so an ordinal written
        // under a different constant order gives the wrong type or throws
        // ArrayIndexOutOfBoundsException.
        type = typeOrdinal == -1 ? null : ItemType.values()[typeOrdinal];
    }

    /**
     * Used to hold still data
     *
     * @param type      of list item (CONTACT, DIVIDER, etc)
     */
    public QuickContactItem(ItemType type) {
        // label is set to empty rather than left null; every other string stays null.
        this.label = "";
        this.type = type;
    }

    /**
     * Creates a collapsed header
     *
     * @param label     to use
     */
    public QuickContactItem(String label) {
        this(label, false);
    }

    /**
     * Creates a call option
     *
     * @param label     to use
     * @param number    to call
     * @param type      (CONTACT_CALL, etc)
     */
    public QuickContactItem(String label, String number, ItemType type) {
        this.label = label;
        this.type = type;
        clickable = false;
        showNumber = true;
        // The number argument lands in a different field depending on type: BUTTON, CONTACT_CALL,
        // DEPARTMENT and EMERGENCY keep it as number and become clickable; VIEW_TERMINAL_MAP
        // stores it as address and CONTACT as name, and both stay unclickable; any other type
        // drops it. For example, ("Map", "12 Main St", VIEW_TERMINAL_MAP) gives address "12 Main
        // St", a null number and clickable false. A null type throws NullPointerException at the
        // switch.
        switch (type) {
            case BUTTON:
            case CONTACT_CALL:
            case DEPARTMENT:
            case EMERGENCY:
                this.number = number;
                clickable = true;
                break;
            case VIEW_TERMINAL_MAP:
                this.address = number;
                break;
            case CONTACT:
                this.name = number;
                break;
            default:
                break;
        }
    }

    // Terminal with just one liaison
    public QuickContactItem(String name, String number, String liaisonName, String liaisonPhone, String address) {
        this.label = name;
        this.number = number;
        this.contactAddress = address;
        this.liaisonName = liaisonName;
        this.liaisonPhone = liaisonPhone;
        // Terminal rows hide the number and stay clickable through the field default.
        showNumber = false;
        type = ItemType.TERMINAL;
    }

    // Terminal with 2 liaisons
    public QuickContactItem(String name, String number, String liaisonName,
                            String liaisonPhone, String liaisonName2, String liaisonPhone2, String address) {
        // Builds the single-liaison terminal first, then adds the second liaison on top.
        this(name, number, liaisonName, liaisonPhone, address);
        this.liaisonName2 = liaisonName2;
        this.liaisonPhone2 = liaisonPhone2;
    }

    // Header
    public QuickContactItem(String label, boolean expanded) {
        this.label = label;
        this.expanded = expanded;
        type = ItemType.HEADER;
    }

    // Terminal without liaison
    public QuickContactItem(String name, String number, String address) {
        // Same as the single-liaison terminal but with the liaison fields left null; showNumber
        // keeps its false default.
        this.label = name;
        this.number = number;
        this.contactAddress = address;
        type = ItemType.TERMINAL;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(label);
        dest.writeString(name);
        dest.writeString(address);
        dest.writeString(number);
        dest.writeString(contactAddress);
        dest.writeString(liaisonName);
        dest.writeString(liaisonName2);
        dest.writeString(liaisonPhone);
        dest.writeString(liaisonPhone2);
        dest.writeByte((byte) (clickable ? 1 : 0));
        dest.writeString(secondLiaisonNumber);
        dest.writeByte((byte) (showNumber ? 1 : 0));
        dest.writeByte((byte) (expanded ? 1 : 0));
        // Fields are written in exactly the order the Parcel constructor reads them, so any new
        // field needs the same position in both.
        dest.writeInt(type == null ? -1 : type.ordinal());
    }

    public String getAddress() {
        return address;
    }

    public String getContactAddress() {
        return contactAddress;
    }

    public String getFormattedNumber() {
        // The raw number is stored unchanged, and formatting runs through StringUtils on each
        // call.
        return StringUtils.formatPhoneNumber(number);
    }

    public String getLabel() {
        return label;
    }

    public String getLiaisonName() {
        return liaisonName;
    }

    public String getLiaisonName2() {
        return liaisonName2;
    }

    public String getLiaisonPhone() {
        return liaisonPhone;
    }

    public String getLiaisonPhone2() {
        return liaisonPhone2;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }

    public String getSecondLiaisonNumber() {
        return secondLiaisonNumber;
    }

    public ItemType getType() {
        return type;
    }

    public boolean isClickable() {
        return clickable;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setLiaisonName(String liaisonName) {
        this.liaisonName = liaisonName;
    }

    public void setLiaisonName2(String liaisonName2) {
        this.liaisonName2 = liaisonName2;
    }

    public void setLiaisonPhone(String liaisonPhone) {
        this.liaisonPhone = liaisonPhone;
    }

    public void setLiaisonPhone2(String liaisonPhone2) {
        this.liaisonPhone2 = liaisonPhone2;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setSecondLiaisonNumber(String secondLiaisonNumber) {
        this.secondLiaisonNumber = secondLiaisonNumber;
    }

    public void setType(ItemType type) {
        this.type = type;
    }

    public boolean shouldShowNumber() {
        return showNumber;
    }
}

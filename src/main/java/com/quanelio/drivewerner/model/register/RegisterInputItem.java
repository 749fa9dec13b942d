/*
 * Holds the state of one entry in a registration form: its ItemType, placeholder, current text and
 * a warning flag, each read and changed through plain getters and setters, with shouldShowWarning
 * reading the flag.
 */
package com.quanelio.drivewerner.model.register;

public class RegisterInputItem {

    ItemType itemType;

    String placeholder;

    /**
     * The empty default is replaced by the constructor argument, so text holds whatever the caller
     * passed, including null.
     */
    String text = "";

    /**
     * Starts false on every new item and changes only through setShowWarning.
     */
    boolean showWarning = false;

    public RegisterInputItem(ItemType itemType, String placeholder, String text) {
        this.itemType = itemType;
        this.placeholder = placeholder;
        this.text = text;
    }

    public ItemType getItemType() {
        return itemType;
    }

    public String getPlaceholder() {
        return placeholder;
    }

    public String getText() {
        return text;
    }

    public void setItemType(ItemType itemType) {
        this.itemType = itemType;
    }

    public void setPlaceholder(String placeholder) {
        this.placeholder = placeholder;
    }

    public void setShowWarning(boolean showWarning) {
        this.showWarning = showWarning;
    }

    public void setText(String text) {
        this.text = text;
    }

    public boolean shouldShowWarning() {
        return showWarning;
    }

    public enum ItemType {
        NORMAL, EMAIL, PASSWORD, BUTTON, PHONE, HEADER, FOOTER
    }

}

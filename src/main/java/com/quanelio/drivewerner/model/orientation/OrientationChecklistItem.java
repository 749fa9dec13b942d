/*
 * One row of the orientation checklist. A CHECK row carries a title, subtitle, tag and a checked
 * flag that can be changed. A HEADER or FOOTER row carries only a title and its type.
 */
package com.quanelio.drivewerner.model.orientation;

public class OrientationChecklistItem {

    public enum ItemType {
        CHECK, HEADER, FOOTER
    }

    String title, subtitle, tag;
    ItemType type;
    boolean isChecked;

    /**
     * Leaves subtitle and tag null and isChecked false. The type is stored as passed, with no
     * check.
     */
    public OrientationChecklistItem(String title, ItemType type) {
        this.title = title;
        this.type = type;
    }

    /**
     * This constructor always makes a CHECK row.
     */
    public OrientationChecklistItem(String title, String subtitle, boolean isChecked, String tag) {
        this.title = title;
        this.subtitle = subtitle;
        this.isChecked = isChecked;
        this.tag = tag;
        this.type = ItemType.CHECK;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getTag() {
        return tag;
    }

    public String getTitle() {
        return title;
    }

    public ItemType getType() {
        return type;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setIsChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }
}

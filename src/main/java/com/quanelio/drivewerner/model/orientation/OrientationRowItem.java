/*
 * A mutable display row made of a text label and value plus two plain ints, an image id and a row
 * type, each stored and returned as given.
 */
package com.quanelio.drivewerner.model.orientation;

public class OrientationRowItem {

    private int imageId;
    private String label;
    private int rowType;
    private String value;

    /**
     * The two int parameters cannot be told apart by type, so argument order matters: imageId
     * comes before rowType.
     */
    public OrientationRowItem(String label, String value, int imageId, int rowType) {
        this.label = label;
        this.value = value;
        this.imageId = imageId;
        this.rowType = rowType;
    }

    public int getImageId() {
        return imageId;
    }

    public String getLabel() {
        return label;
    }

    public int getRowType() {
        return rowType;
    }

    public String getValue() {
        return value;
    }

    public void setImageId(int imageId) {
        this.imageId = imageId;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setRowType(int rowType) {
        this.rowType = rowType;
    }

    public void setValue(String value) {
        this.value = value;
    }
}

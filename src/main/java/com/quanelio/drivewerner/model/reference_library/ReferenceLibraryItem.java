/*
 * Holds one row of the reference library section list: a label, plus the document count as text
 * and a section id for section rows.
 */
package com.quanelio.drivewerner.model.reference_library;

//data class
public class ReferenceLibraryItem {

    //constant variables
    public static final int ROW_TYPE_FIRST_HEADER = 1;
    public static final int ROW_TYPE_KEY_VALUE = 2;
    /**
     * Private, so code outside this class can change it only through setRowType.
     */
    private int rowType;
    private String label;
    /**
     * Held as a String, so a caller that needs the count as a number has to parse it.
     */
    private String numberOfDocuments;
    private String sectionId;

    public ReferenceLibraryItem(String name, String numberOfReferenceDocuments, String sectionId) {
        this.label = name;
        this.numberOfDocuments = numberOfReferenceDocuments;
        this.sectionId = sectionId;
        // Both constructors make key-value rows, so a header row needs setRowType.
        this.rowType = ROW_TYPE_KEY_VALUE;
    }

    /**
     * The count and section id stay null, so this constructor suits rows that carry only a label.
     */
    public ReferenceLibraryItem(String name) {
        this.label = name;
        this.rowType = ROW_TYPE_KEY_VALUE;
    }


    //getters


    public String getLabel() {
        return label;
    }

    public String getNumberOfDocuments() {
        return numberOfDocuments;
    }

    public int getRowType() {
        return rowType;
    }

    public String getSectionId() {
        return sectionId;
    }


    //setters


    public void setLabel(String label) {
        this.label = label;
    }

    public void setNumberOfDocuments(String numberOfDocuments) {
        this.numberOfDocuments = numberOfDocuments;
    }

    public void setRowType(int rowType) {
        this.rowType = rowType;
    }

    public void setSectionId(String sectionId) {
        this.sectionId = sectionId;
    }

}

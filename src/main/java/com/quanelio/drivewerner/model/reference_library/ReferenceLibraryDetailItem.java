/*
 * Holds one row of a reference library section listing. A row is either a titled row, such as a
 * header or hint, built from a name and a row type, or a document row carrying the document's
 * name, link, file type, size and update date.
 */
package com.quanelio.drivewerner.model.reference_library;

//data class
public class ReferenceLibraryDetailItem {

    //constant variables
    public final static int ROW_TYPE_FIRST_HEADER = 1;
    /**
     * Neither constructor assigns this value; only setRowType can.
     */
    public final static int ROW_TYPE_KEY_VALUE = 2;
    public final static int ROW_TYPE_HINT = 3;

    //vars
    int rowType;
    String name;
    String referenceName;
    String link;
    String fileType;
    String size;
    String updatedDate;

    /**
     * Leaves name null and rowType at the int default 0, which matches none of the ROW_TYPE
     * constants until setRowType is called.
     */
    public ReferenceLibraryDetailItem(String referenceName, String link, String fileType, String size, String updatedDate) {
        this.referenceName = referenceName;
        this.link = link;
        this.fileType = fileType;
        this.size = size;
        this.updatedDate = updatedDate;
    }

    /**
     * Document fields stay null here; the response class uses this constructor for header and hint
     * rows.
     */
    public ReferenceLibraryDetailItem(String name, int rowType) {
        this.name = name;
        this.rowType = rowType;
    }



    //getters


    public String getFileType() {
        return fileType;
    }

    public String getLink() {
        return link;
    }

    public String getName() {
        return name;
    }

    public String getReferenceName() {
        return referenceName;
    }

    public int getRowType() {
        return rowType;
    }

    public String getSize() {
        return size;
    }

    public String getUpdatedDate() {
        return updatedDate;
    }


    //setters


    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setReferenceName(String referenceName) {
        this.referenceName = referenceName;
    }

    public void setRowType(int rowType) {
        this.rowType = rowType;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public void setUpdatedDate(String updatedDate) {
        this.updatedDate = updatedDate;
    }

}

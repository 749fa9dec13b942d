package com.vellaria.transflodocscan.api.entity;

/**
 * This class maintains information for a document image
 */
public class PTCDocumentInfo {

    /**
     * Both fields stay null with the no-argument constructor; no check is made that the path
     * exists.
     */
    private String docPath;
    private String docType;

    public PTCDocumentInfo() {
    }

    public PTCDocumentInfo(String docPath, String docType) {
        this.docPath = docPath;
        this.docType = docType;
    }

    /**
     * Get the path to the picture image file
     */
    public String getDocPath() {
        return docPath;
    }

    /**
     * Get the type of document
     */
    public String getDocType() {
        return docType;
    }

    /**
     * Set the path to the picture image file
     */
    public void setDocPath(String newValue) {
        docPath = newValue;
    }

    /**
     * Set the type of document
     */
    public void setDocType(String newValue) {
        docType = newValue;
    }

}

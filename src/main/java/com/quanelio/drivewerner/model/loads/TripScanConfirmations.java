/*
 * Groups scanned documents under one trip's name and ID; it is a plain holder and is not
 * Parcelable.
 */
package com.quanelio.drivewerner.model.loads;

import java.util.ArrayList;
import java.util.List;

public class TripScanConfirmations {

    private String tripName;
    private String tripID;
    private List<Document> documentsList;

    public TripScanConfirmations() {
        documentsList = new ArrayList<>();
        tripID = "";
        tripName = "";
    }

    /**
     * Seeds the list with the given document and takes the trip ID from that document, so document
     * must be non-null.
     */
    public TripScanConfirmations(String tripName, Document document) {
        documentsList = new ArrayList<>();
        this.tripName = tripName;
        this.tripID = document.getTripID();
        this.documentsList.add(document);
    }

    /**
     * Returns the live list, so adding to it changes this object's contents.
     */
    public List<Document> getDocumentsList() {
        return documentsList;
    }

    public String getTripID() {
        return tripID;
    }

    public String getTripName() {
        return tripName;
    }

    public void setDocumentsList(List<Document> documentsList) {
        this.documentsList = documentsList;
    }

    public void setTripID(String tripID) {
        this.tripID = tripID;
    }

    public void setTripName(String tripName) {
        this.tripName = tripName;
    }
}

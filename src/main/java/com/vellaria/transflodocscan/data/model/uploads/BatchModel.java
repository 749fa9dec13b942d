/*
 * Holds one upload batch: an id, the recipient, timing strings, a batch type, a location, two
 * lists of name/value fields and the documents to send, and moves it between Android components
 * through a Parcel. The public constructors give a fresh random transaction id and empty lists,
 * while the private Parcel constructor rebuilds an instance by reading fields in exactly the order
 * writeToParcel writes them. Adding or setting documents keeps pageCount equal to the document
 * count, and clone builds a deep copy by cloning each field and document into a new instance.
 */
package com.vellaria.transflodocscan.data.model.uploads;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class BatchModel implements Parcelable {

    /**
     * Used by the Parcel framework to rebuild batches; createFromParcel defers to the private
     * constructor, so any change to the write order must be mirrored there.
     */
    public static Creator<BatchModel> CREATOR = new Creator<BatchModel>() {
        @Override
        public BatchModel createFromParcel(Parcel source) {
            return new BatchModel(source);
        }

        @Override
        public BatchModel[] newArray(int size) {
            return new BatchModel[size];
        }
    };

    private String                  transactionId;
    private String                  recipientId;
    /**
     * Callers do not set this directly; addDocument and setDocuments recompute it from the size of
     * the documents list, so after three addDocument calls it is 3.
     */
    private int                     pageCount;
    private String                  startDateTime;
    private String                  completionDateTime;
    private String                  batchType;
    /**
     * Stays 0.0 unless the chained setters are called, and that zero is also what goes into the
     * parcel.
     */
    private double                  locationLatitude   = 0.0;
    private double                  locationLongitude  = 0.0;
    private String                  originDivisionId;
    private List<NameValueModel>    RecipientFields;
    private List<NameValueModel>    MetaFields;
    private List<UploadDocModel>    documents;

    public BatchModel() {
        // Every batch built this way gets its own random id; only clone and the parcel constructor
        // carry an existing id over.
        transactionId = UUID.randomUUID().toString();
        this.RecipientFields = new ArrayList<>();
        this.MetaFields = new ArrayList<>();
        this.documents = new ArrayList<>();
        this.originDivisionId = null;
    }

    private BatchModel(final Parcel source) {
        // The lists must exist before readTypedList, which fills a given list rather than creating
        // one.
        this.RecipientFields = new ArrayList<>();
        this.MetaFields = new ArrayList<>();
        this.documents = new ArrayList<>();

        // Read order must match writeToParcel exactly: five strings around the int page count, the
        // two doubles, then three typed lists and finally originDivisionId.
        transactionId = source.readString();
        recipientId = source.readString();
        pageCount = source.readInt();
        startDateTime = source.readString();
        completionDateTime = source.readString();
        batchType = source.readString();
        locationLatitude = source.readDouble();
        locationLongitude = source.readDouble();
        source.readTypedList(this.RecipientFields, NameValueModel.CREATOR);
        source.readTypedList(this.MetaFields, NameValueModel.CREATOR);
        source.readTypedList(this.documents, UploadDocModel.CREATOR);
        originDivisionId = source.readString();
    }

    /**
     * Delegates to the no-arg constructor first so the id and lists are set up before the
     * recipient is stored.
     */
    public BatchModel(String recipientId) {
        this();
        this.recipientId = recipientId;
    }

    public void addDocument(UploadDocModel document) {
        this.documents.add(document);
        // pageCount follows the list size, so a document added twice counts as two pages.
        this.pageCount = this.documents.size();
    }

    public void addField(NameValueModel field) {
        RecipientFields.add(field);
    }

    public void addMetaField(NameValueModel field) {
        MetaFields.add(field);
    }

    @Override
    public BatchModel clone() {
        // Starting from the default constructor gives fresh lists; its random id is overwritten on
        // the next line so the copy keeps the same transaction id.
        BatchModel clone = new BatchModel();
        clone.transactionId = this.transactionId;
        clone.recipientId   = this.recipientId;
        clone.pageCount     = this.pageCount;
        clone.startDateTime = this.startDateTime;
        clone.completionDateTime = this.completionDateTime;
        clone.batchType     = this.batchType;
        clone.locationLatitude = this.locationLatitude;
        clone.locationLongitude = this.locationLongitude;

        // The lists can be null here because setFields, setMetaFields and setDocuments accept
        // null; the copy then keeps its own empty list instead.
        if (this.RecipientFields != null) {
            for (NameValueModel nvm : this.RecipientFields) {
                clone.addField(nvm.clone());
            }
        }

        if (this.MetaFields != null) {
            for (NameValueModel nvm : this.MetaFields) {
                clone.addMetaField(nvm.clone());
            }
        }

        if (this.documents != null) {
            for (UploadDocModel doc : this.documents) {
                // Each addDocument resets the copy's pageCount to its document count, replacing
                // the value copied above; with no documents the copied count stays.
                clone.addDocument(doc.clone());
            }
        }

        clone.originDivisionId = this.originDivisionId;

        return clone;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * @return the completionDateTime
     */
    public String getCompletionDateTime() {
        return completionDateTime;
    }

    /**
     * @return the documents
     */
    public List<UploadDocModel> getDocuments() {
        // Returns the live list; adding through it does not update pageCount, unlike addDocument.
        return documents;
    }

    /**
     * @return the fields
     */
    public List<NameValueModel> getFields() {
        return RecipientFields;
    }

    /**
     * @return the MetaFields
     */
    public List<NameValueModel> getMetaFields() {
        return MetaFields;
    }

    /**
     * @return the recipientId
     */
    public String getRecipientId() {
        return recipientId;
    }

    public BatchModel setBatchType(String batchType) {
        this.batchType = batchType;
        return this;
    }

    public BatchModel setCompletionDateTime(String completionDateTime) {
        this.completionDateTime = completionDateTime;
        return this;
    }

    /**
     *
     * @param documents the documents to set
     */
    public void setDocuments(List<UploadDocModel> documents) {
        this.documents = documents;
        // The list is kept as given, not copied; a null list throws NullPointerException here on
        // size().
        this.pageCount = this.documents.size();
    }

    /**
     * @param fields the fields to set
     */
    public void setFields(List<NameValueModel> fields) {
        this.RecipientFields = fields;
    }

    public BatchModel setLocationLatitude(double locationLatitude) {
        this.locationLatitude = locationLatitude;
        return this;
    }

    public BatchModel setLocationLongitude(double locationLongitude) {
        this.locationLongitude = locationLongitude;
        return this;
    }

    /**
     * @param meta metas to set
     */
    public void setMetaFields(List<NameValueModel> meta) {
        this.MetaFields = meta;
    }

    public BatchModel setOriginDivisionId(String originDivisionId) {
        this.originDivisionId = originDivisionId;
        return this;
    }

    public BatchModel setRecipientId(String recipientId) {
        this.recipientId = recipientId;
        return this;
    }

    public BatchModel setStartDateTime(String startDateTime) {
        this.startDateTime = startDateTime;
        return this;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the parcel format; the private constructor reads back in the same
        // sequence.
        dest.writeString(transactionId);
        dest.writeString(recipientId);
        dest.writeInt(pageCount);
        dest.writeString(startDateTime);
        dest.writeString(completionDateTime);
        dest.writeString(batchType);
        dest.writeDouble(locationLatitude);
        dest.writeDouble(locationLongitude);
        dest.writeTypedList(this.RecipientFields);
        dest.writeTypedList(this.MetaFields);
        dest.writeTypedList(this.documents);
        dest.writeString(originDivisionId);
    }
}

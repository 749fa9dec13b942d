/*
 * Collects everything about one upload batch while it is being built: recipient, fields and
 * metadata as name/value pairs, the captured pages, index field defaults, required document names,
 * timing, batch type and a flag for the confirmation viewer. It is moved between components as a
 * Parcelable and deep-copied by clone. createBatchModel turns the collected state into a
 * BatchModel, converting each page through BatchDocHelper.getUploadDocModel. setStartDateTimeNow
 * and setCompletionDateTime bound the span measured by getProcessLengthInSeconds. invalidate
 * clears the entered data but keeps the recipient, type, start time and pages, whose names and
 * values it resets.
 */
package com.vellaria.transflodocscan.data.model.helpers;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.vellaria.transflodocscan.data.model.IdValueModel;
import com.vellaria.transflodocscan.data.model.uploads.BatchModel;
import com.vellaria.transflodocscan.data.model.uploads.NameValueModel;
import com.vellaria.transflodocscan.util.DateFormatter;
import com.vellaria.transflodocscan.util.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BatchHelper implements Parcelable {

    /**
     * Expected values for mBatchType; createBatchModel sets a division id only for the photo-scan
     * type.
     */
    public static final String BATCH_TYPE_DOCUMENT = "Document";
    public static final String BATCH_TYPE_PHOTO_SCAN = "PhotoScan";

    public static Creator<BatchHelper> CREATOR = new Creator<BatchHelper>() {
        @Override
        public BatchHelper createFromParcel(Parcel source) {
            return new BatchHelper(source);
        }

        @Override
        public BatchHelper[] newArray(int size) {
            return new BatchHelper[size];
        }
    };
    private List<NameValueModel> mRecipientFields;
    private List<NameValueModel> mMetaFields;
    private List<BatchDocHelper> mDocuments;
    private List<IdValueModel> mIndexFieldDefaultValues;
    private List<String> mRequiredDocuments;
    private String mRecipientId = "";
    /**
     * Starts as an empty string; createBatchModel calls isEmpty on it, so it must not be null.
     */
    private String mPhotoScanDivisionId = "";
    private String mStartDateTime;
    private String mCompletionDateTime;
    private String mBatchType;
    private boolean mFieldsValidated = false;
    private int mPageCount;
    /**
     * Defaults to true, and both clone and the parcel carry it across.
     */
    private boolean hideConfirmationViewer = true;


    public BatchHelper() {
        mRecipientFields = new ArrayList<>();
        mMetaFields = new ArrayList<>();
        mDocuments = new ArrayList<>();
        mIndexFieldDefaultValues = new ArrayList<>();
        mRequiredDocuments = new ArrayList<>();
    }

    /**
     * The lists are allocated first because readTypedList and readStringList fill an existing
     * list; all reads follow the order of writeToParcel, so the two methods must change together.
     */
    private BatchHelper(Parcel in) {
        mRecipientFields = new ArrayList<>();
        mMetaFields = new ArrayList<>();
        mDocuments = new ArrayList<>();
        mIndexFieldDefaultValues = new ArrayList<>();
        mRequiredDocuments = new ArrayList<>();
        mRecipientId = in.readString();
        mFieldsValidated = in.readByte() == 1;
        mPhotoScanDivisionId = in.readString();
        mPageCount = in.readInt();
        mStartDateTime = in.readString();
        mCompletionDateTime = in.readString();
        mBatchType = in.readString();

        in.readTypedList(mRecipientFields, NameValueModel.CREATOR);
        in.readTypedList(mMetaFields, NameValueModel.CREATOR);
        in.readTypedList(mDocuments, BatchDocHelper.CREATOR);
        in.readTypedList(mIndexFieldDefaultValues, IdValueModel.CREATOR);
        in.readStringList(mRequiredDocuments);
        hideConfirmationViewer = in.readByte() == 1;
    }

    public BatchHelper(String recipientId) {
        this();
        mRecipientId = recipientId;
    }

    /**
     * The null guard covers a null list installed through setFields; in that case the field is
     * silently dropped.
     */
    public void addField(NameValueModel field) {
        if (mRecipientFields != null) {
            mRecipientFields.add(field);
        }
    }

    public void addMetaField(NameValueModel metaField) {
        if (mMetaFields != null) {
            mMetaFields.add(metaField);
        }
    }

    /**
     * Starts from the no-argument constructor so every list exists, then clones each field, page
     * and default value so edits to the copy do not reach the original; strings are shared because
     * they are immutable.
     */
    @Override
    public BatchHelper clone() {
        BatchHelper clone = new BatchHelper();

        clone.mRecipientId = mRecipientId;
        clone.mPhotoScanDivisionId = mPhotoScanDivisionId;
        clone.mStartDateTime = mStartDateTime;
        clone.mFieldsValidated = mFieldsValidated;
        clone.mCompletionDateTime = mCompletionDateTime;
        clone.mBatchType = mBatchType;
        clone.mPageCount = mPageCount;

        for (NameValueModel field : mRecipientFields) {
            clone.mRecipientFields.add(field.clone());
        }

        for (NameValueModel nameValue : mMetaFields) {
            clone.mMetaFields.add(nameValue.clone());
        }

        for (BatchDocHelper doc : mDocuments) {
            clone.mDocuments.add(doc.clone());
        }

        for (IdValueModel idValue : mIndexFieldDefaultValues) {
            clone.mIndexFieldDefaultValues.add(idValue.clone());
        }

        for (String required : mRequiredDocuments) {
            clone.mRequiredDocuments.add(required);
        }

        clone.setHideConfirmationViewer(isHideConfirmationViewer());

        return clone;
    }

    /**
     * Field and metadata entries are cloned so the returned model does not share them with this
     * helper. Requires mBatchType to be set, since equals is called on it before the division id
     * check.
     */
    public BatchModel createBatchModel() {
        BatchModel model = new BatchModel(mRecipientId);
        model.setStartDateTime(mStartDateTime);
        model.setCompletionDateTime(mCompletionDateTime);
        model.setBatchType(mBatchType);

        if (mRecipientFields != null) {
            for (NameValueModel field : mRecipientFields) {
                model.addField(field.clone());
            }
        }

        if (mMetaFields != null) {
            for (NameValueModel metaField : mMetaFields) {
                model.addMetaField(metaField.clone());
            }
        }


        if (mDocuments != null) {
            for (BatchDocHelper doc : mDocuments) {
                model.addDocument(doc.getUploadDocModel());
            }
        }

        // The origin division is set only for a photo-scan batch with a non-empty division id; a
        // document batch never carries one.
        if (mBatchType.equals(BATCH_TYPE_PHOTO_SCAN)
                && !mPhotoScanDivisionId.isEmpty()) {
            model.setOriginDivisionId(mPhotoScanDivisionId);
        }

        return model;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mRecipientId);
        dest.writeByte((byte) (mFieldsValidated ? 1 : 0));
        dest.writeString(mPhotoScanDivisionId);
        dest.writeInt(mPageCount);
        dest.writeString(mStartDateTime);
        dest.writeString(mCompletionDateTime);
        dest.writeString(mBatchType);

        dest.writeTypedList(mRecipientFields);
        dest.writeTypedList(mMetaFields);
        dest.writeTypedList(mDocuments);
        dest.writeTypedList(mIndexFieldDefaultValues);
        dest.writeStringList(mRequiredDocuments);
        dest.writeByte((byte) (hideConfirmationViewer ? 1 : 0));
    }

    public List<BatchDocHelper> getBatchDocs() {
        return mDocuments;
    }

    public String getBatchType() {
        return mBatchType;
    }

    /**
     * The id is matched against each recipient field's name, and the first match is returned; a
     * null or empty id, or no match, gives null.
     */
    public NameValueModel getFieldById(String id) {
        if (StringUtils.isEmpty(id)) {
            return null;
        }
        for (NameValueModel field : mRecipientFields) {
            if (id.equals(field.getName())) {
                return field;
            }
        }

        return null;
    }

    public List<NameValueModel> getFields() {
        return mRecipientFields;
    }

    public String getIndexFieldDefaultValueById(String id) {
        if (mIndexFieldDefaultValues == null || mIndexFieldDefaultValues.size() == 0) {
            return null;
        }

        for (int i = 0; i < mIndexFieldDefaultValues.size(); i++) {
            // Case-insensitive match, so "PO_Number" finds an entry with id "po_number"; the id
            // must be non-null here, and so must each entry's id.
            if (mIndexFieldDefaultValues.get(i).getId().toLowerCase().equals(id.toLowerCase())) {
                return mIndexFieldDefaultValues.get(i).getValue();
            }
        }

        return null;
    }

    public String getPhotoScanDivisionId() {
        return mPhotoScanDivisionId;
    }

    /**
     * Both timestamps are parsed with DateFormatter and subtracted in milliseconds, then divided
     * by 1000, dropping any fraction: a start of 10:00:00.000 and a completion of 10:01:30.500
     * give 90500 / 1000 = 90. A missing timestamp or any parse exception gives 0.
     */
    public long getProcessLengthInSeconds() {
        if (TextUtils.isEmpty(mStartDateTime) || TextUtils.isEmpty(mCompletionDateTime)) {
            return 0L;
        }

        try {
            return (DateFormatter.formatUploadDate(mCompletionDateTime).getTime() - DateFormatter.formatUploadDate(mStartDateTime).getTime()) / 1000;
        } catch (Exception e) {
            return 0L;
        }
    }

    public String getRecipientId() {
        return mRecipientId;
    }

    /**
     * Counts pages whose type is exactly "Document", so photos are not counted; each page's type
     * must be non-null.
     */
    public int getScannedDocumentsCount() {
        int count = 0;

        for (BatchDocHelper batchDoc : mDocuments) {
            if (batchDoc.getType().equals(BatchDocHelper.TYPE_DOCUMENT)) {
                count++;
            }
        }

        return count;
    }

    public List<IdValueModel> getmIndexFieldDefaultValues() {
        return mIndexFieldDefaultValues;
    }

    public List<String> getmRequiredDocuments() {
        return mRequiredDocuments;
    }

    public String getmStartDateTime() {
        return mStartDateTime;
    }

    /**
     * Replaces the field, metadata, required-document and default-value lists with new empty ones
     * and clears the completion time. The recipient, division id, start time, batch type, page
     * count and pages stay, and each page is reset through BatchDocHelper.invalidate.
     */
    public void invalidate() {
        mRecipientFields = new ArrayList<>();
        mMetaFields = new ArrayList<>();
        mCompletionDateTime = "";
        mFieldsValidated = false;
        mRequiredDocuments = new ArrayList<>();
        mIndexFieldDefaultValues = new ArrayList<>();

        for (BatchDocHelper doc : mDocuments) {
            doc.invalidate();
        }
    }

    public boolean isHideConfirmationViewer() {
        return hideConfirmationViewer;
    }

    public BatchHelper setBatchType(String batchType) {
        mBatchType = batchType;
        return this;
    }

    public BatchHelper setCompletionDateTime(String completionDateTime) {
        mCompletionDateTime = completionDateTime;
        return this;
    }

    /**
     * The page count is taken from the list size at this moment, and the list itself is kept, not
     * copied; a null list throws.
     */
    public void setDocuments(List<BatchDocHelper> documents) {
        mDocuments = documents;
        mPageCount = documents.size();
    }

    public void setFields(List<NameValueModel> fields) {
        mRecipientFields = fields;
    }

    public void setHideConfirmationViewer(boolean hideConfirmationViewer) {
        this.hideConfirmationViewer = hideConfirmationViewer;
    }

    public BatchHelper setRecipientId(String recipientId) {
        mRecipientId = recipientId;
        return this;
    }

    /**
     * Stores the current time as a string made by DateFormatter.formatUploadDate, whose string
     * form getProcessLengthInSeconds parses back.
     */
    public BatchHelper setStartDateTimeNow() {
        mStartDateTime = DateFormatter.formatUploadDate(new Date());
        return this;
    }

    public void setmFieldsValidated(boolean mFieldsValidated) {
        this.mFieldsValidated = mFieldsValidated;
    }

    public void setmIndexFieldDefaultValues(List<IdValueModel> mIndexFieldDefaultValues) {
        this.mIndexFieldDefaultValues = mIndexFieldDefaultValues;
    }

    /** A null list (the scan API's callers pass none) is kept as empty, as a parcel would give it. */
    public void setmRequiredDocuments(List<String> mRequiredDocuments) {
        this.mRequiredDocuments = mRequiredDocuments == null ? new ArrayList<>() : mRequiredDocuments;
    }
}

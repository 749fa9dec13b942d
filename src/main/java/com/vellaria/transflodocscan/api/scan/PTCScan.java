package com.vellaria.transflodocscan.api.scan;

import android.content.Context;
import android.content.Intent;

import com.vellaria.transflodocscan.api.PTCClient;
import com.vellaria.transflodocscan.api.base.PTCComponent;
import com.vellaria.transflodocscan.api.entity.PTCDocumentInfo;
import com.vellaria.transflodocscan.api.entity.PTCFieldModel;
import com.vellaria.transflodocscan.api.entity.PTCImageData;
import com.vellaria.transflodocscan.api.entity.PTCScanResult;
import com.vellaria.transflodocscan.api.exception.InvalidRecipientException;
import com.vellaria.transflodocscan.api.exception.NotInitializedException;
import com.vellaria.transflodocscan.api.exception.NotRegisteredException;
import com.vellaria.transflodocscan.api.exception.PTCErrorInvalidDoc;
import com.vellaria.transflodocscan.data.Chest;
import com.vellaria.transflodocscan.data.model.IdValueModel;
import com.vellaria.transflodocscan.data.model.helpers.BatchDocHelper;
import com.vellaria.transflodocscan.data.model.notifications.BatchItemNotification;
import com.vellaria.transflodocscan.data.model.notifications.BatchNotificationModel;
import com.vellaria.transflodocscan.rxbus.RxBus;
import com.vellaria.transflodocscan.ui.activities.home.IntegrationActivity;
import com.vellaria.transflodocscan.util.BehaviorHelper;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;

/**
 * The object must be built from an initialized and registered client before use.
 * In order to scan documents, the recipient must be known to the user.
 */
public class PTCScan extends PTCComponent {

    public static final String NAME = "scanning";
    private boolean hideConfirmationViewer;
    private CompositeSubscription subscription;
    private PTCScanPreProcessingListener listener;

    protected PTCScan(PTCClient client, boolean showConfirmationViewer) {
        super(NAME, client);
        // The constructor argument is stored as the hide flag. Builder.build passes its
        // hideConfirmationViewer value here.
        hideConfirmationViewer = showConfirmationViewer;
        subscription = new CompositeSubscription();
    }

    /**
     * Transforms a list of PTCDocumentInfo objects into a list of BatchDocHelper objects
     *
     * @param documentData The list of objects to convert
     * @return A list of BatchDocHelper objects containing the information in the provided list
     */
    private List<BatchDocHelper> buildDocuments(List<PTCDocumentInfo> documentData) {
        // Null and empty input both give null, not an empty list, so the integration intent
        // receives no documents list in either case.
        if(documentData == null || documentData.isEmpty()) {
            return null;
        }
        // Transform list
        List<BatchDocHelper> documents = new ArrayList<BatchDocHelper>();
        for(PTCDocumentInfo entry : documentData) {
            BatchDocHelper item = new BatchDocHelper();
            // The document type fills name, type and value alike; only the path differs per entry.
            item.setName(entry.getDocType());
            item.setType(entry.getDocType());
            item.setValue(entry.getDocType());
            item.setOriginalPath(entry.getDocPath());
            documents.add(item);
        }
        return documents;
    }

    /**
     * Transforms a list of PTCFieldModel objects into a list of IdValueModel objects
     *
     * @param fieldData     The list of PTCFieldModel objects to be transformed
     *
     * @return A list of IdValueModel objects representing the PTCFieldModel objects from fieldData
     */
    private List<IdValueModel> buildFields(List<PTCFieldModel> fieldData) {
        // The result is never null: null or empty input gives an empty list, unlike
        // buildDocuments.
        List<IdValueModel> fields = new ArrayList<IdValueModel>();
        if(fieldData != null && fieldData.size() != 0) {
            // Transform list
            for(PTCFieldModel entry : fieldData) {
                fields.add(new IdValueModel(entry.getId(), entry.getValue()));
            }
        }
        return fields;
    }

    /**
     * Create a list of PTCImageData objects for each BatchItemNotification
     *
     * @param model The model object to retrieve the BatchItemNotification objects from
     *
     * @return A list of PTCImageData objects representing each object in the model's list of data
     */
    private List<PTCImageData> buildPTCImageDataList(BatchNotificationModel model) {
        List<PTCImageData> list = new ArrayList<PTCImageData>();
        // Expects getItemData() to be non-null. Each item yields one entry, in the same order.
        for(BatchItemNotification data : model.getItemData()) {
            PTCImageData responseData = new PTCImageData(data.getUniqueID(), data.getEncoding(), data.getSize());
            responseData.setQuality(data.getSharpness() >= BehaviorHelper.getGoodFocusThreshold() ?
                    PTCImageData.QUALITY_GOOD :
                    PTCImageData.QUALITY_QUESTIONABLE);
            list.add(responseData);
        }
        return list;
    }

    /**
     * Construct a new PTCScanResult object representing the properties of a BatchNotificationModel object
     *
     * @param model The object to convert
     *
     * @return The converted object
     */
    private PTCScanResult buildPTCScanResult(BatchNotificationModel model) {
        PTCScanResult result = new PTCScanResult();
        // The confirmation number is the notification's object id, so getNotification() must be
        // non-null here.
        result.setConfirmationNumber(model.getNotification().getObjectId());
        result.setSize(model.getSize());
        result.setConfirmationViewer(model.getConfirmationViewer());
        result.setDuration(model.getDuration());
        result.setNumberOfImages(model.getNumberOfImages());
        result.setTimestamp(model.getTimestamp());
        result.setImageData(buildPTCImageDataList(model));
        return result;
    }

    /**
     * Create a new forward-facing Intent object that can be used
     * with Activity.startActivityForResult(Intent, int) that will
     * automatically handle the process of scanning the documents
     *
     * @param context           The Context that is calling this method
     * @param recipientId       The identifier for the recipient that will receive the documents
     *
     * @return The Intent required to start the scan flow through an activity
     *
     * @throws InvalidRecipientException If the provided recipient ID does not match an
     * existing recipient for the user
     */
    public Intent getScanIntent(Context context, String recipientId)
            throws InvalidRecipientException {
        // This resolves to the four-argument overload, so no documents are sent. The null field
        // list becomes an empty list and the null language list is passed on as is.
        return getScanIntent(context, recipientId, null, null);
    }

    /**
     * Create a new forward-facing Intent object that can be used
     * with Activity.startActivityForResult(Intent, int) that will
     * automatically handle the process of scanning the documents
     *
     * @param context       The Context that is calling this method
     * @param recipientId   The identifier for the recipient that will receive the documents
     * @param fieldData     The list of custom field objects to submit along with the
     *                      scanned documents
     * @param documentData  The list of documents to submit along with the scanned documents
     * @return The Intent required to start the scan flow through an activity
     *
     * @throws InvalidRecipientException If the provided recipient ID does not match an
     * existing recipient for the user
     */
    public Intent getScanIntent(Context context, String recipientId,
                                List<PTCFieldModel> fieldData,
                                List<PTCDocumentInfo> documentData,
                                List<String> languagesDisabled)
            throws InvalidRecipientException {
        // The recipient is checked before anything is built, so an unknown ID throws without
        // converting the lists.
        if(Chest.getUserHelper(context).getRecipient(recipientId) != null) {
            List<IdValueModel> fields = buildFields(fieldData);
            List<BatchDocHelper> documents = buildDocuments(documentData);
            // documents is null when documentData was null or empty.
            return IntegrationActivity.getIntent(context, recipientId, fields, documents, languagesDisabled, hideConfirmationViewer);
        }
        throw new InvalidRecipientException();
    }

    /**
     * Create a new forward-facing Intent object that can be used
     * with Activity.startActivityForResult(Intent, int) that will
     * automatically handle the process of scanning the documents
     *
     * @param context       The Context that is calling this method
     * @param recipientId   The identifier for the recipient that will receive the documents
     * @param fieldData     The list of custom field objects to submit along with the
     *                      scanned documents
     *
     * @return The Intent required to start the scan flow through an activity
     *
     * @throws InvalidRecipientException If the provided recipient ID does not match an
     * existing recipient for the user
     */
    public Intent getScanIntent(Context context, String recipientId,
                                List<PTCFieldModel> fieldData,
                                List<String> languagesDisabled)
            throws InvalidRecipientException {
        if(Chest.getUserHelper(context).getRecipient(recipientId) != null) {
            List<IdValueModel> fields = buildFields(fieldData);
            // This variant never passes documents to the integration activity.
            return IntegrationActivity.getIntent(context, recipientId, fields, languagesDisabled, hideConfirmationViewer);
        }
        throw new InvalidRecipientException();
    }

    /**
     * Retrieve a PTCScanResult object that represents the result of the scan
     * associated with the provided data intent.
     *
     * @param data  The intent returned from the activity started using the
     *              Intent returned from getScanIntent
     *
     * @return The PTCScanResult object representing the result of the scan, or null if
     * the data does not reference a scan result
     */
    public PTCScanResult getScanResult(Intent data) {
        // An Intent without extras cannot hold the scan model, so it is reported as no result.
        if(data == null || data.getExtras() == null) {
            return null;
        }
        // Get bundle
        BatchNotificationModel model = data.getParcelableExtra("extra_scan_notification");
        if(model == null) {
            return null;
        }
        // All good, return scan result object
        return buildPTCScanResult(model);
    }

    /**
     * Begin listening for events that the caller has an interest in
     */
    public void startListening(PTCScanPreProcessingListener listener) {
        // The callback reads this field when each event arrives. Calling again swaps the listener
        // and replaces the earlier subscription, so each event reaches the listener once.
        this.listener = listener;
        stopListening();
        // Listen for any invalid document notifications
        subscription.add(
                RxBus.getInstance().toObserverable().subscribe(
                        new Action1<Object>() {
                            @Override
                            public void call(Object o) {
                                // Other event types on the bus are ignored. A null listener drops
                                // the event.
                                if(o instanceof PTCErrorInvalidDoc && PTCScan.this.listener != null) {
                                    PTCScan.this.listener.onError((PTCErrorInvalidDoc) o);
                                }
                            }
                        }
                )
        );
    }

    /**
     * Stop listening to all events you have registered interest in
     */
    public void stopListening() {
        // Unsubscribes only if at least one subscription was added by startListening.
        if(subscription.hasSubscriptions()) {
            subscription.unsubscribe();
            subscription = new CompositeSubscription();
        }
    }

    /**
     * Class that will construct a PTCScan object based on the provided
     * required and optional parameters
     */
    public static final class Builder {

        private PTCClient client;
        /**
         * By default the confirmation viewer is shown.
         */
        private boolean hideConfirmationViewer = false;

        public Builder() {
        }

        public Builder(PTCClient client) {
            this.client = client;
        }

        /**
         * Build the PTCScan instance with the previously provided values
         * after checking if the client is assigned
         *
         * @return A new PTCScan instance
         */
        public PTCScan build()
                throws NotInitializedException, NotRegisteredException {
            // A null client is reported as not initialized. Initialization is checked before
            // registration, so an uninitialized client never raises NotRegisteredException.
            if(client == null || !client.isInitialized()) {
                throw new NotInitializedException();
            }
            else if(!client.isRegistered()) {
                throw new NotRegisteredException();
            }
            return new PTCScan(client, hideConfirmationViewer);
        }

        /**
         * Indicates whether the confirmation viewer on the upload page should be hidden
         * @param hide Boolean indicating if the confirmation viewer should be hidden
         * @return The builder object
         */
        public Builder hideConfirmationViewer(boolean hide) {
            // Each call overwrites the previous value; the last one before build() wins.
            this.hideConfirmationViewer = hide;
            return this;
        }

        /**
         * Set the client associated with the object
         *
         * @param client The directed client
         * @return The builder object
         */
        public Builder setClient(PTCClient client) {
            // Replaces any client given to the constructor.
            this.client = client;
            return this;
        }
    }

}

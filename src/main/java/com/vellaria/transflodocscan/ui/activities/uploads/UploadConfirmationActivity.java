package com.vellaria.transflodocscan.ui.activities.uploads;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.vellaria.transflodocscan.R;
import com.vellaria.transflodocscan.data.Chest;
import com.vellaria.transflodocscan.data.model.configs.DocTypeModel;
import com.vellaria.transflodocscan.data.model.helpers.BatchDocHelper;
import com.vellaria.transflodocscan.data.model.helpers.BatchHelper;
import com.vellaria.transflodocscan.data.model.helpers.RecipientHelper;
import com.vellaria.transflodocscan.data.model.helpers.UploadHelper;
import com.vellaria.transflodocscan.data.model.notifications.BatchNotificationModel;
import com.vellaria.transflodocscan.processor.Processor;
import com.vellaria.transflodocscan.processor.SimpleObserver;
import com.vellaria.transflodocscan.processor.operations.impl.UploadBatchOperation;
import com.vellaria.transflodocscan.ui.activities.base.BaseActivity;
import com.vellaria.transflodocscan.ui.activities.home.IntegrationActivity;
import com.vellaria.transflodocscan.ui.activities.uploads.documents.DocScanUploadsListActivity;
import com.vellaria.transflodocscan.ui.activities.uploads.photoscan.PhotoScanDocScanUploadsListActivity;
import com.vellaria.transflodocscan.ui.activities.uploads.photoscan.PhotoScanPhotoUploadsListActivity;
import com.vellaria.transflodocscan.util.DateFormatter;
import com.vellaria.transflodocscan.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import rx.Observer;

/**
 * Keeps the required UI and operations for the confirmation screen that is shown to the user
 * before uploading a Batch of Docs.
 */
public class UploadConfirmationActivity extends BaseActivity {
    /**
     * Saved in onSaveInstanceState so that a recreated activity can ask the processor for the
     * result of an upload that finished while it was gone.
     */
    public static final String KEY_OPERATION_ID = "operation_id_key";
    private static final String TAG = Log.getNormalizedTag(UploadConfirmationActivity.class);

    /**
     * The view that a user can use to add more photos.
     */
    private Button btnAddMorePhotos;

    /**
     * Keeps the model that contains all the information related to the Recipient to whom the scan
     * is originally related. Its data is useful to allow the user to verify all together before the
     * upload occurs.
     */
    private RecipientHelper mRecipientHelper;

    /**
     * Keeps the model that contains all the information related to the batch scan.
     */
    private BatchHelper mBatchHelper;

    /**
     * The id of the currently performed operation, -1 if there is none.
     */
    private long mOperationId = -1;

    /**
     * Keeps the list of all the DocTypes that the current recipient is available to scan.
     */
    private UploadHelper mUploadHelper;

    /**
     * Keeps the request that uploads all the Files related to a batch scan into the remote server.
     */
    private Processor<BatchNotificationModel> mUploadProcessor;

    /**
     * The Observer that is used to perform the requests that uploads the scan.
     */
    private Observer<BatchNotificationModel> mObserver = new SimpleObserver<BatchNotificationModel>() {
        // Both callbacks clear the stored operation and reset the id to -1, so onStart will not
        // replay the result and the next send takes a new id.
        @Override
        public void onError(Throwable e) {
            hideProgressDialog();
            showError(e);
            mUploadProcessor.clearOperation(mOperationId);
            mOperationId = -1;
        }

        @Override
        public void onNext(BatchNotificationModel result) {
            hideProgressDialog();
            // this flag is used to just know if there was at least one scan by the user.
            Chest.putBoolean("scanned_documents", true);
            //launch the confirmation viewer if needed
            if (!mBatchHelper.isHideConfirmationViewer()) {
                showConfirmationViewer(result);
            }
            else {
                returnNotification(result);
            }
            //clear the used operation
            mUploadProcessor.clearOperation(mOperationId);
            mOperationId = -1;
        }
    };

    /**
     * Used when Batch has been captured.
     *
     * @param notification Received notification
     */
    private void showConfirmationViewer(BatchNotificationModel notification) {
        //clean the model to avoid showing the uploaded items
        notification.setItemData(null);
        //show the Upload Success Activity
        startActivity(UploadSuccessfulActivity.getIntent(this, notification));
        // Finishes so that Back does not return to the confirmation screen of a batch that was
        // already sent.
        finish();
    }

    /**
     * Used when Batch has been captured.
     *
     * @param notification Received notification
     */
    private void returnNotification(BatchNotificationModel notification) {
        Intent resultIntent = new Intent(this, IntegrationActivity.class);
        resultIntent.putExtra("extra_scan_notification", notification);
        // With CLEAR_TOP and SINGLE_TOP, activities above an existing IntegrationActivity are
        // removed and that instance receives the intent instead of a new one being created.
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(resultIntent);
        finish();
    }

    /**
     * Returns the Intent to launch this Activity from the invocation of this application.
     *
     * @param context   A valid context that is used to build the Intent.
     * @param recipient A model that contains the recipient information for which this confirmation
     *                  dialog is being shown.
     * @param batch     A model that contains the batch information that can be displayed and
     *                  identified in this dialog.
     *
     * @return returns the Intent required to invoke this activity from the application.
     */
    public static Intent GetIntentToLaunchUploadConfirmationView(Context context,
                                                                 RecipientHelper recipient,
                                                                 BatchHelper batch) {
        // The extra keys must match those read in onCreate and written in onSaveInstanceState.
        Intent intent = new Intent(context, UploadConfirmationActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("recipient_model_extra", recipient);
        bundle.putParcelable("upload_model_extra", batch);
        intent.putExtras(bundle);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On first launch both models come from the Intent. On recreation they come from the saved
        // state, together with the id of any upload still in progress.
        if (savedInstanceState == null) {
            mBatchHelper = getIntent().getParcelableExtra("upload_model_extra");
            mRecipientHelper = getIntent().getParcelableExtra("recipient_model_extra");
        } else {
            mRecipientHelper = savedInstanceState.getParcelable(
                    "recipient_model_extra");
            mBatchHelper = savedInstanceState.getParcelable("upload_model_extra");
            mOperationId = savedInstanceState.getLong(KEY_OPERATION_ID);
        }

        // Must run before the batch-type switch, because the Document branch hides
        // btnAddMorePhotos, which InitView assigns.
        InitView();

        // mUploadHelper stays null when there is no batch type or no PhotoScan entry matches.
        // recipientHaveDoctypes then reports no doc types.
        if (mBatchHelper != null && mBatchHelper.getBatchType() != null) {
            switch (mBatchHelper.getBatchType()) {
                case "PhotoScan":
                    // The first PhotoScan upload whose name equals the batch's division id is
                    // used.
                    for (UploadHelper uploadHelper : mRecipientHelper.getPhotoScan()) {
                        if (uploadHelper.getmUploadName().equals(mBatchHelper.getPhotoScanDivisionId())) {
                            mUploadHelper = uploadHelper;
                            break;
                        }
                    }
                    break;
                case "Document":
                // Any unrecognised batch type is handled as Document. It works on a clone rather
                // than on the recipient's own instance.
                default:
                    mUploadHelper = mRecipientHelper.getDocuments().clone();
                    btnAddMorePhotos.setVisibility(View.GONE);
                    break;
            }
        }

        mUploadProcessor = new Processor<>();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Persisted so onStart can still pick up the result after the activity is recreated.
        outState.putLong(KEY_OPERATION_ID, mOperationId);
        outState.putParcelable("recipient_model_extra", mRecipientHelper);
        outState.putParcelable("upload_model_extra", mBatchHelper);
    }

    @Override
    protected void onStart() {
        super.onStart();
        //check if there was a previous operation in progress
        hideProgressDialog();
        // The dialog is hidden because onStop unsubscribed the observer, which would otherwise be
        // the one to hide it. Ids below 1 mean there is no operation.
        if (mOperationId > 0) {
            BatchNotificationModel response =
                    mUploadProcessor.getPreviousResult(mOperationId, BatchNotificationModel.class);
            // A null result leaves the screen as it is. The upload is not resubscribed here.
            if (response != null) {
                //check if the confirmation viewer is enabled
                if (!mBatchHelper.isHideConfirmationViewer()) {
                    //launch the confirmation viewer
                    showConfirmationViewer(response);
                }
                else {
                    returnNotification(response);
                }
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Unsubscribing stops callbacks from reaching a stopped activity. A result that arrives
        // later is collected in onStart through getPreviousResult.
        mUploadProcessor.unsubscribe();
    }

    /**
     * Initializes this View with the information contained in {@link UploadConfirmationActivity#mRecipientHelper}
     * and {@link UploadConfirmationActivity#mBatchHelper}. If any of those values is null, the
     * values will not appear in the views, its recommended to call this method after those values
     * have been properly initialized.
     */
    private void InitView() {
        // Must come before the findViewById calls below.
        setContentView(R.layout.activity_upload_confirmation);
        Button btnAddMorePages = (Button) findViewById(R.id.btn_add_more_pages);
        btnAddMorePhotos = (Button) findViewById(R.id.btn_add_more_photos);
        Button btnDiscardAll = (Button) findViewById(R.id.btn_discard_all);
        Button btnSendAll = (Button) findViewById(R.id.btn_send_all);
        TextView tvNoOfPages = (TextView) findViewById(R.id.tv_no_pages_to_upload);
        TextView tvNoOfPhotos = (TextView) findViewById(R.id.tv_no_photos_to_upload);
        TextView tvRecipientName = (TextView) findViewById(R.id.tv_confirmation_viewer_recipient_name);
        TextView tvRecipientId = (TextView) findViewById(R.id.tv_confirmation_viewer_recipient_id);

        btnSendAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SendBatchOperation();
            }
        });
        btnDiscardAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DiscardBatchOperation();
            }
        });
        btnAddMorePages.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddMorePagesOperation();
            }
        });
        btnAddMorePhotos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddMorePhotosOperation();
            }
        });

        // When there is no recipient, the recipient fields keep their layout text.
        if (mRecipientHelper != null) {
            tvRecipientId.setText(mRecipientHelper.getRecipientId());
            tvRecipientName.setText(mRecipientHelper.getRecipientName());
        }

        // Without a batch, both count views keep their layout visibility.
        if (mBatchHelper == null) {
            return;
        }

        int numberOfScannedDocuments = mBatchHelper.getScannedDocumentsCount();

        if (numberOfScannedDocuments > 0) {
            tvNoOfPages.setVisibility(View.VISIBLE);
            tvNoOfPages.setText(getResources().getQuantityString(
                    R.plurals.upload_confirmation_plural_number_pages, numberOfScannedDocuments,
                    numberOfScannedDocuments));
        } else {
            tvNoOfPages.setVisibility(View.GONE);
        }

        // Photos are all batch docs minus scanned documents. For example, 5 docs with 3 scanned
        // show "3 pages" and "2 photos".
        if ((mBatchHelper.getBatchDocs().size() - numberOfScannedDocuments) > 0) {
            tvNoOfPhotos.setVisibility(View.VISIBLE);
            tvNoOfPhotos.setText(getResources().getQuantityString(
                    R.plurals.upload_confirmation_plural_number_photos,
                    mBatchHelper.getBatchDocs().size() - numberOfScannedDocuments,
                    mBatchHelper.getBatchDocs().size() - numberOfScannedDocuments));
        } else {
            tvNoOfPhotos.setVisibility(View.GONE);
        }
    }

    /**
     * Initializes the operation related to all the scan pages to the screen.
     */
    private void SendBatchOperation() {
        // When the check fails, it has already shown either an error or a dialog. "Continue
        // anyway" in that dialog starts the upload.
        if (CheckDocType()) {
            performOperation();
        }
    }

    /**
     * Initializes the operation related to discarding all the scan pages, the results here won't be
     * saved and nothing will be sent to the server.
     */
    private void DiscardBatchOperation() {
        // The dialog is not cancelable, so the user must choose discard or cancel.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

        alertDialog.setTitle(R.string.dialog_title_confirm);
        alertDialog.setMessage(R.string.dialog_message_delete_scanned_batch);
        alertDialog.setCancelable(false);
        alertDialog.setPositiveButton(R.string.label_yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                navigate();
            }
        });

        alertDialog.setNegativeButton(R.string.label_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog dialog = alertDialog.create();

        dialog.show();
    }

    /**
     * Invalidates the batch and returns to IntegrationActivity. This screen is not finished here;
     * CLEAR_TOP removes it only if IntegrationActivity is below it in the task.
     */
    private void navigate() {
        Context context = getApplicationContext();
        if (context == null) {
            return;
        }
        mBatchHelper.invalidate();
        Intent intent = new Intent(context, IntegrationActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    /**
     * Adds more pages to the Document Scan by going to the next view
     * ({@link DocScanUploadsListActivity}) in order to continue adding more pages.
     */
    private void AddMorePagesOperation() {

        //Add pages should have different screen for photoScan or DocScan
        if (mBatchHelper != null && mBatchHelper.getBatchType() != null) {

            String activityType;
            Intent intent;

            // PhotoScan batches go to the photo-scan page list. Every other type goes to the
            // document list.
            switch (mBatchHelper.getBatchType()) {
                case "PhotoScan":
                    intent = new Intent(this, PhotoScanDocScanUploadsListActivity.class);
                    activityType = "photo_scan";
                    break;
                case "Document":
                default:
                    intent = new Intent(this, DocScanUploadsListActivity.class);
                    activityType = "doc_scan";
                    break;
            }

            intent.putExtra("uploads_for_extra", activityType);
            intent.putExtra("upload_model_extra", mBatchHelper);
            intent.putExtra("recipient_model_extra", mRecipientHelper);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.setAction("add_more_pages");
            startActivity(intent);
        }

        // Runs even without a batch or batch type, so in that case the screen closes without
        // opening anything.
        finish();
    }

    /**
     * Adds more photo's to the Photo Scan flow
     */
    private void AddMorePhotosOperation() {

        if (mBatchHelper != null && mBatchHelper.getBatchType() != null) {

            // Always "photo_scan". The switch has only one target, whatever the batch type.
            String activityType = "photo_scan";
            Intent intent;

            switch (mBatchHelper.getBatchType()) {
                case "PhotoScan":
                default:
                    intent = new Intent(this, PhotoScanPhotoUploadsListActivity.class);
                    break;
            }

            intent.putExtra("uploads_for_extra", activityType);
            intent.putExtra("upload_model_extra", mBatchHelper);
            intent.putExtra("recipient_model_extra", mRecipientHelper);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.setAction("add_more_pages");
            startActivity(intent);
        }

        finish();
    }

    /**
     * Checks that the current recipient have required document types and they match with the
     * requirements.
     *
     * @return a boolean indicating the comparison result, true if there is at least one doc type
     * and the list matches the minimum requirements, false otherwise.
     */
    public boolean CheckDocType() {
        //This is a list of all the DocTypes the current Batch contains.
        List<DocTypeModel> docTypeList = new ArrayList<>();

        // Each doc's name and value are recorded before its value is blanked. A null value fails
        // only when the recipient defines doc types.
        for (BatchDocHelper tmpBatchDoc : mBatchHelper.getBatchDocs()) {

            Log.d(TAG, "type = " + tmpBatchDoc.getType() + " value = " + tmpBatchDoc.getValue()
                    + " name = " + tmpBatchDoc.getName());

            // Compared against required types through DocTypeModel.equals, by way of contains.
            docTypeList.add(new DocTypeModel(tmpBatchDoc.getName(), tmpBatchDoc.getValue()));

            if (tmpBatchDoc.getValue() == null && recipientHaveDoctypes()) {
                showError(R.string.error_empty_doc_type);
                return false;
            }

            // When a later doc fails, the docs before it have already had their values blanked.
            tmpBatchDoc.setValue("");
        }

        // Reached only if no doc failed the null-value check.
        List<DocTypeModel> missingDocTypes = CheckRequiredDocuments(docTypeList);

        if (missingDocTypes.size() > 0) {
            ShowMissingDocTypeDialog(missingDocTypes);
            return false;
        }

        return true;
    }

    /**
     * Displays the list of required {@link DocTypeModel} not found on the current scanned batch.
     *
     * @param missingDocTypes A list of the missing doc type.
     */
    private void ShowMissingDocTypeDialog(List<DocTypeModel> missingDocTypes) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

        alertDialog.setTitle(getResources().getQuantityString(R.plurals.dialog_message_doc_type_missing,
                missingDocTypes.size(), missingDocTypes.size()));

        String documentName = "";

        for (DocTypeModel missingDocType : missingDocTypes) {
            // One bold line per missing type, id then name, rendered by Html.fromHtml.
            documentName = documentName + "<b>" + missingDocType.getId() + " "
                    + missingDocType.getName() + "</b><br/>";
        }

        alertDialog.setMessage(Html.fromHtml(documentName));

        // "Add more" goes through AddMorePagesOperation, which also finishes this screen.
        // "Continue anyway" uploads with the types still missing.
        alertDialog.setNegativeButton(R.string.dialog_btn_add_more, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                AddMorePagesOperation();
            }
        });

        alertDialog.setPositiveButton(R.string.dialog_btn_continue_anyway, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                performOperation();
            }
        });

        alertDialog.setCancelable(false);

        alertDialog.show();
    }

    private void performOperation() {
        // Reuses an id already set, for example one restored from saved state, and asks for a new
        // one only when none exists.
        if (mOperationId < 1) {
            mOperationId = Processor.getId();
        }

        //set the completion date
        Date date = new Date();
        // Stamped on every send, so a retry after an error overwrites the completion time.
        String batchDateTime = DateFormatter.formatUploadDate(date);
        mBatchHelper.setCompletionDateTime(batchDateTime);
        //show the progress dialog
        showProgressDialog(getString(R.string.dialog_progress_uploading));
        mUploadProcessor.performOperation(mOperationId,
                new UploadBatchOperation(this, mBatchHelper), mObserver);
    }

    /**
     * @return true if the current {@link RecipientHelper} has {@link DocTypeModel}'s,
     * false otherwise.
     */
    private boolean recipientHaveDoctypes() {
        // A null helper, a null list or an empty list all count as having no doc types.
        return mUploadHelper != null && mUploadHelper.getDocTypes() != null
                && mUploadHelper.getDocTypes().size() > 0;
    }

    /**
     * Compares the list of {@link DocTypeModel}'s as found on the current batch scan to the
     * required DocTypes.
     *
     * @param batchedDocTypeList A list of the {@link DocTypeModel}'s that were on the current
     *                           batched scan.
     *
     * @return A list of the missing {@link DocTypeModel}'s from the current batched scan. The
     * missing ones are the required ones not found.
     */
    private List<DocTypeModel> CheckRequiredDocuments(List<DocTypeModel> batchedDocTypeList) {

        List<DocTypeModel> missingDocTypes = new ArrayList<>();

        // Required ids are looked up only among the upload helper's doc types. A required id
        // absent from that list is never reported as missing.
        List<String> requiredDocTypeIds = mBatchHelper.getmRequiredDocuments();

        List<DocTypeModel> requiredDocTypeList = new ArrayList<>();

        // With no required ids nothing is compared, and an empty list is returned.
        if (requiredDocTypeIds.size() > 0 && mUploadHelper != null) {
            for (DocTypeModel docTypeModel : mUploadHelper.getDocTypes()) {
                if (requiredDocTypeIds.contains(docTypeModel.getId())) {
                    requiredDocTypeList.add(docTypeModel.clone());
                }
            }
        }

        if (requiredDocTypeList.size() > 0) {
            //Check that all required docTypes are found in docTypeList
            for (DocTypeModel tmpRequiredDocType : requiredDocTypeList) {
                // not all required document captured
                if (!batchedDocTypeList.contains(tmpRequiredDocType)) {
                    missingDocTypes.add(tmpRequiredDocType.clone());
                }
            }
        }

        return missingDocTypes;
    }
}

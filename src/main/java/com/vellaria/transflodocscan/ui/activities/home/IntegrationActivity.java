/*
 * Acts as an entry point that other code launches with a prepared batch; it then starts
 * DocScanUploadsListActivity and reports the outcome as its own result. The static getIntent
 * overloads build a "Document" BatchHelper and put it, the recipient id and an uploads-for marker
 * into the extras. onCreate calls launchScan unless a restored scanRunning flag shows a scan was
 * already started, so recreation does not launch a second scan. A finished scan arrives through
 * onNewIntent and becomes the RESULT_OK result. A cancel while the "scanned_documents" flag in
 * Chest is false ends with RESULT_CANCELED.
 */
package com.vellaria.transflodocscan.ui.activities.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.vellaria.transflodocscan.data.Chest;
import com.vellaria.transflodocscan.data.model.IdValueModel;
import com.vellaria.transflodocscan.data.model.helpers.BatchDocHelper;
import com.vellaria.transflodocscan.data.model.helpers.BatchHelper;
import com.vellaria.transflodocscan.data.model.helpers.UserHelper;
import com.vellaria.transflodocscan.ui.activities.base.BaseActivity;
import com.vellaria.transflodocscan.ui.activities.uploads.documents.DocScanUploadsListActivity;

import java.util.List;

public class IntegrationActivity extends BaseActivity {

    /**
     * Identifies the list activity's result in onActivityResult.
     */
    public static final int REQUEST_CODE = 3454;
    public static final String STATE_SCAN_RUNNING = "state_scan_running";

    /**
     * Set only after startActivityForResult succeeds, and kept across recreation through
     * onSaveInstanceState.
     */
    private boolean scanRunning;

    private static BatchHelper createDefaultBatch(
        String recipientId, List<IdValueModel> indexFieldDefaultValues, List<String> requiredDocuments,
        boolean hideConfirmationViewer
    ) {
        BatchHelper model = new BatchHelper(recipientId);
        model.setBatchType("Document");
        // The start time is stamped when the intent is built, not when the scan screen opens.
        model.setStartDateTimeNow();
        model.setmIndexFieldDefaultValues(indexFieldDefaultValues);
        model.setmRequiredDocuments(requiredDocuments);
        model.setHideConfirmationViewer(hideConfirmationViewer);
        return model;
    }

    private static Intent createDefaultIntent(Context context, String recipientId, BatchHelper model) {
        Intent intent = new Intent(context, IntegrationActivity.class);
        // launchScan copies all of these extras into the list activity, which reads the batch
        // model and recipient id from them.
        intent.putExtra("uploads_for_extra", "doc_scan");
        intent.putExtra("recipient_id_extra", recipientId);
        intent.putExtra("upload_model_extra", model);
        return intent;
    }

    public static Intent getIntent(
        Context context, String recipientId, List<IdValueModel> indexFieldDefaultValues, List<BatchDocHelper> docs,
        List<String> requiredDocuments, boolean hideConfirmationViewer
    ) {
        BatchHelper batch = createDefaultBatch(recipientId, indexFieldDefaultValues, requiredDocuments,
            hideConfirmationViewer);
        // Only this overload attaches existing documents; the other leaves the batch with whatever
        // document list BatchHelper starts with.
        batch.setDocuments(docs);
        return createDefaultIntent(context, recipientId, batch);
    }

    public static Intent getIntent(
        Context context, String recipientId, List<IdValueModel> indexFieldDefaultValues, List<String> requiredDocuments,
        boolean hideConfirmationViewer
    ) {
        BatchHelper batch = createDefaultBatch(recipientId, indexFieldDefaultValues, requiredDocuments,
            hideConfirmationViewer);
        return createDefaultIntent(context, recipientId, batch);
    }

    private void onBatchScanned() {
        // getIntent here returns the intent stored by onNewIntent, so the caller receives that
        // intent's extras.
        setResult(RESULT_OK, getIntent());
        finish();
    }

    private void onError() {
        setResult(RESULT_CANCELED);
        finish();
    }

    public void launchScan() {
        // Resets the flag before launching, so a true left from an earlier run cannot make
        // onActivityResult ignore this run's cancel.
        Chest.putBoolean("scanned_documents", false);

        // Verify that we have our recipient configuration.
        Intent docScanListActivity = new Intent(this, DocScanUploadsListActivity.class);
        docScanListActivity.putExtras(getIntent().getExtras());
        UserHelper user = Chest.getUserHelper(this);
        // Without a user or a recipient list the scan cannot be configured, so the activity
        // finishes at once with RESULT_CANCELED.
        if (null != user && null != user.getRecipients()) {
            docScanListActivity.putExtra("recipient_model_extra",
                user.getRecipient(getIntent().getStringExtra("recipient_id_extra")));
            docScanListActivity.putExtra("is_first", true);
            startActivityForResult(docScanListActivity, REQUEST_CODE);
            scanRunning = true;
        } else {
            onError();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // While the flag is true the activity stays open and waits for onNewIntent to deliver the
        // batch.
        if (Chest.getBoolean("scanned_documents", false)) {
            // Documents were scanned; the result is delivered through onNewIntent.
            return;
        } else
        if (REQUEST_CODE == requestCode && RESULT_CANCELED == resultCode) {
            onError();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // scanRunning keeps its default of false on a fresh start, so the first creation always
        // tries to launch.
        if (savedInstanceState != null) {
            scanRunning = savedInstanceState.getBoolean(STATE_SCAN_RUNNING, false);
        }

        if (!scanRunning) {
            launchScan();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // new intent so we will follow the batch created workflow.
        setIntent(intent);
        onBatchScanned();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(STATE_SCAN_RUNNING, scanRunning);
    }
}

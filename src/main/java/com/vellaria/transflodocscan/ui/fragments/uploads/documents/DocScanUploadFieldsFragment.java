/*
 * Shows the index fields of the recipient's document upload and turns the entered values into the
 * batch handed to upload confirmation. On a first create the batch comes from the activity intent
 * and its stored values are copied into the field configs; after recreation it comes from saved
 * state, and onViewCreated binds the fields to it. startValidatingOperationAsync copies every
 * visible field's value into the batch. onValidationSuccess then either sends an index validation
 * request keyed by the driver ID field or opens confirmation directly. The validation observer and
 * dialog listener route the server's answer either to confirmation or back to editing a field.
 * setBatch swaps in a clone of another batch and invalidates it when the recipient differs.
 */
package com.vellaria.transflodocscan.ui.fragments.uploads.documents;

import android.os.Bundle;
import android.view.View;

import com.vellaria.transflodocscan.R;
import com.vellaria.transflodocscan.data.model.helpers.BatchHelper;
import com.vellaria.transflodocscan.data.model.helpers.FieldHelper;
import com.vellaria.transflodocscan.data.model.helpers.UploadHelper;
import com.vellaria.transflodocscan.data.model.indexing.IndexFieldValidationResponseModel;
import com.vellaria.transflodocscan.data.model.indexing.IndexValidationResult;
import com.vellaria.transflodocscan.data.model.uploads.NameValueModel;
import com.vellaria.transflodocscan.processor.SimpleObserver;
import com.vellaria.transflodocscan.ui.activities.uploads.BaseUploadsActivity;
import com.vellaria.transflodocscan.ui.activities.uploads.UploadConfirmationActivity;
import com.vellaria.transflodocscan.ui.activities.uploads.UploadsFragment;
import com.vellaria.transflodocscan.ui.fragments.BaseTransfloFieldsFragment;
import com.vellaria.transflodocscan.ui.widgets.TransField;
import com.vellaria.transflodocscan.util.KeyboardUtil;
import com.vellaria.transflodocscan.util.Log;
import com.vellaria.transflodocscan.util.StringUtils;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * This provides the view for entering index fields for {@link com.vellaria.transflodocscan.data.model.helpers.UploadHelper} of {@link com.vellaria.transflodocscan.data.model.helpers.BatchHelper} for  {@link com.vellaria.transflodocscan.data.model.helpers.RecipientHelper}
 * <p/>
 */
public class DocScanUploadFieldsFragment extends BaseTransfloFieldsFragment implements UploadsFragment {

    private static final String TAG = Log.getNormalizedTag(DocScanUploadFieldsFragment.class);

    /**
     * Batch being edited. setBatch replaces it with a clone, and it is saved under
     * upload_model_extra so it survives recreation.
     */
    private BatchHelper mBatchHelper;
    /**
     * Field configs of the recipient's document upload. Their count sizes the views through
     * getViewsCount, and restoreFieldsFromBatch writes saved values into them.
     */
    private List<FieldHelper> mFields;

    /**
     * Handles the server's index validation answer. A system failure or a transport error shows
     * the generic invalid-fields dialog. Failing fields are gathered into a name-to-reason map for
     * a detailed dialog, and a pass opens confirmation.
     */
    private SimpleObserver<IndexFieldValidationResponseModel> validationObserver = new SimpleObserver<IndexFieldValidationResponseModel>() {

        @Override
        public void onCompleted() {
            super.onCompleted();
        }

        @Override
        public void onError(Throwable throwable) {
            hideProgressDialog();
            GetInvalidateFieldInformationDialog(dialogListener).show();
        }

        @Override
        public void onNext(IndexFieldValidationResponseModel indexFieldValidationResponseModel) {
            super.onNext(indexFieldValidationResponseModel);
            hideProgressDialog();

            if (indexFieldValidationResponseModel.isSystemFailed()) {
                GetInvalidateFieldInformationDialog(dialogListener).show();
                return;
            }

            if (!indexFieldValidationResponseModel.isValidationPassed()) {
                // Hashtable refuses null keys and values, so each failing result needs both a
                // field name and a reason. A repeated field name keeps the last reason.
                Map<String, String> errorFieldMap = new Hashtable<>();
                for (IndexValidationResult result : indexFieldValidationResponseModel.getIndexValidation()) {
                    if (!result.isValid()) {
                        errorFieldMap.put(result.getFieldName(), result.getReason());
                    }
                }
                GetInvalidateFieldInformationDialog(errorFieldMap, dialogListener).show();
                return;
            }

            LauchUploadConfirmationView();


        }

    };

    /**
     * Choices offered by the validation dialog. Continue marks the batch validated and proceeds
     * despite the failure. Edit focuses the field at the given index. Retry reruns
     * onValidationSuccess, which sends the request again.
     */
    BaseTransfloFieldsFragment.OnValidationDialogListener dialogListener = new OnValidationDialogListener() {
        @Override
        public void onContinue() {
            mBatchHelper.setmFieldsValidated(true);
            LauchUploadConfirmationView();
        }

        @Override
        public void onEdit(int index) {

            // An index past the end of the field list is ignored; with three fields, index 3 does
            // nothing.
            if (mTransFieldsList.size() <= index) {
                return;
            }
            TransField transField = mTransFieldsList.get(index);
            if (transField.isPrePopulated()) {
                transField.setPrePopulated(false);
            }

            // The keyboard is shown for the chosen field before focus moves to it.
            KeyboardUtil.showKeyboard(getActivity(), transField);
            transField.requestFocus();
        }

        @Override
        public void onRetry() {
            onValidationSuccess();
        }
    };

    /**
     * This method will actually launch the view
     */
    private void LauchUploadConfirmationView(){
        hideProgressDialog();
        mBatchHelper.setmFieldsValidated(true);
        // The confirmation activity is started for a result under
        // BaseUploadsActivity.REQUEST_CODE, carrying the recipient and the batch now flagged as
        // validated.
        startActivityForResult(UploadConfirmationActivity.GetIntentToLaunchUploadConfirmationView(getActivity(), mRecipientHelper, mBatchHelper), BaseUploadsActivity.REQUEST_CODE);
    }

    @Override
    public BatchHelper getBatch(String divisionID) {
        // Rebuilds the batch's field list from the visible fields. A field whose value object
        // throws IllegalStateException is left out, so the batch can hold fewer entries than there
        // are fields.
        mBatchHelper.setFields(new ArrayList<NameValueModel>());
        for (TransField field : mTransFieldsList) {
            try {
                NameValueModel nameValueModel = field.getFieldValue().getNameValueModel();
                mBatchHelper.addField(nameValueModel);

            } catch (IllegalStateException exception) {
                //TODO these fields don't have data, what should we do?
            }
        }
        return mBatchHelper;
    }

    @Override
    protected int getViewsCount() {
        // Zero while the field configs have not been loaded.
        return (mFields != null) ? mFields.size() : 0;
    }

    @Override
    public boolean hasData() {
        return hasEnteredData();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        addLabeledButton(R.string.action_next);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The field configs come from the recipient's documents upload on every create. The batch
        // comes from the intent only on a first create; after recreation the saved batch is used
        // and restoreFieldsFromBatch is not run.
        UploadHelper uploadHelper = mRecipientHelper.getDocuments();

        mFields = uploadHelper.getFields();

        if (savedInstanceState == null) {
            mBatchHelper = getActivity().getIntent().getParcelableExtra("upload_model_extra");
            restoreFieldsFromBatch();
        } else {
            mBatchHelper = savedInstanceState.getParcelable("upload_model_extra");
        }

        if (!StringUtils.isEmpty(uploadHelper.getScanningInstructions())) {
            addInstructionalButton(uploadHelper.getScanningInstructions());
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The recipient is saved under the same key the list fragment uses when passing it in.
        outState.putParcelable("recipient_model_extra", mRecipientHelper);
        outState.putParcelable("upload_model_extra", mBatchHelper);
    }

    @Override
    protected void onValidationFailed(Throwable throwable) {
        hideProgressDialog();
        showError(throwable);
    }

    @Override
    protected void onValidationSuccess() {
        //Here we want to check if the current wrap set has integration to a driver ID field, if so, invoke the index validation checks
        //Otherwise, we need to create an intent for the UploadConfirmationView
        if(mRecipientHelper.getFeatures().canIntegrationIndexValidation()){
            UploadHelper uploadHelper = mRecipientHelper.getDocuments();
            String driverIDFieldName = "";
            for(FieldHelper fieldHelper : uploadHelper.getFields()) {
                if (fieldHelper.getUsageType().toUpperCase().equals("driverid".toUpperCase())) {
                    driverIDFieldName = fieldHelper.getFieldName();
                    //Grab the field name for the driverID field, this is needed to make our request
                    break;
                }
            }
            //Call our index validation method to perform the request
            SendIndexValidationRequest(driverIDFieldName, mBatchHelper.getFields(), validationObserver);
        }else {
            LauchUploadConfirmationView();
        }


    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        bindFieldConfigs(mFields, mBatchHelper);
    }

    protected void restoreFieldsFromBatch() {
        // When the batch holds values, each field config takes the value stored under its field
        // id, or keeps its current value if none is stored. An empty batch resets every field
        // config to the empty string.
        if (mBatchHelper.getFields().size() > 0) {
            for (FieldHelper fieldHelper : mFields) {
                NameValueModel nameValueModel = mBatchHelper.getFieldById(fieldHelper.getFieldId());

                if (nameValueModel != null) {
                    fieldHelper.setFieldValue(nameValueModel.getValue());
                }
            }
        } else {
            if (mFields != null) {
                for (FieldHelper fieldHelper : mFields) {
                    fieldHelper.setFieldValue("");
                }
            }
        }
    }

    @Override
    public void setBatch(BatchHelper batchHelper) {
        // Ignore invalid values.
        if (batchHelper == null) {
            return;
        }

        // Determine if the batch coming in is for the same recipient. If it is, reuse the
        // batch as is. If not, invalidate so we don't lose data between recipients.
        boolean sameRecipientBatch = batchHelper.getRecipientId().equals(mBatchHelper.getRecipientId());

        // Ensure that we're always working with a clone of the BatchModel. During the clone,
        // the cached fields are lost.
        mBatchHelper = batchHelper.clone();
        if (!sameRecipientBatch) {
            // Invalidate the cloned batch because it is for a different recipient.
            mBatchHelper.invalidate();
        }

        // Ensure that if there were any set fields to restore them.
        restoreFieldsFromBatch();
    }

    @Override
    protected void showValidationDialog() {
        // The validation observer and onValidationFailed hide this dialog again.
        super.showProgressDialog(getString(R.string.dialog_progress_validating));
    }

    @Override
    protected boolean startValidatingOperationAsync() {
        // Synchronously persist the visible data.
        mBatchHelper.setFields(new ArrayList<NameValueModel>());
        for (TransField field : mTransFieldsList) {
            NameValueModel nameValueModel = new NameValueModel();
            nameValueModel.setName(field.getFieldConfig().getFieldId());
            nameValueModel.setValue(field.getFieldValue().getFieldValue());
            mBatchHelper.addField(nameValueModel);
        }
        return false;
    }

}

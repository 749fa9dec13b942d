/*
 * Shows the input fields of a problem upload and stores their values in a BatchHelper. onCreate
 * takes the batch from saved state or from the activity intent. onViewCreated binds the field
 * configs from mProblemUploads and fills them from that batch; mProblemUploads is read unchecked
 * there, so it must be set first. getBatch rebuilds the batch's field list from the current
 * widgets, and a successful validation passes the recipient to the activity through mListener.
 * setBatch swaps in another batch and invalidates it when the recipient changes.
 */
package com.vellaria.transflodocscan.ui.fragments.uploads.util.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.vellaria.transflodocscan.R;
import com.vellaria.transflodocscan.data.model.helpers.BatchHelper;
import com.vellaria.transflodocscan.data.model.helpers.FieldHelper;
import com.vellaria.transflodocscan.data.model.helpers.UploadHelper;
import com.vellaria.transflodocscan.data.model.uploads.NameValueModel;
import com.vellaria.transflodocscan.ui.activities.base.BaseActivity;
import com.vellaria.transflodocscan.ui.activities.uploads.UploadsFragment;
import com.vellaria.transflodocscan.ui.fragments.BaseTransfloFieldsFragment;
import com.vellaria.transflodocscan.ui.widgets.TransField;
import com.vellaria.transflodocscan.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseProblemUploadFieldsFragment extends BaseTransfloFieldsFragment implements UploadsFragment {

    // Remote data
    protected OnUserNavigationListener mListener;

    protected BatchHelper mBatchHelper;
    protected UploadHelper mProblemUploads;
    protected List<FieldHelper> mFields;

    @Override
    public BatchHelper getBatch(String batchType) {
        // The field list is cleared before it is refilled, so repeated calls don't add duplicate
        // entries.
        mBatchHelper.setFields(new ArrayList<>());

        for(TransField field : mTransFieldsList) {
            try {
                // A widget whose value throws IllegalStateException is left out of the batch; the
                // other fields are still added.
                mBatchHelper.addField(field.getFieldValue().getNameValueModel());
            } catch (IllegalStateException ignored) { }
        }

        return mBatchHelper;
    }

    @Override
    protected int getViewsCount() {
        // Counts zero when there is no upload config or it has null fields.
        return mProblemUploads == null
                ? 0
                : mProblemUploads.getFields() == null ? 0 : mProblemUploads.getFields().size();
    }

    /**
     * Empty hook, called only in debug builds from onViewCreated before stored values are
     * restored.
     */
    protected void addFakeData() {}

    @Override
    public boolean hasData() {
        return hasEnteredData();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // When scanning instructions are present, the fragment adds a button for them and opens
        // the instruction page at once.
        if (mProblemUploads != null && !StringUtils.isEmpty(mProblemUploads.getScanningInstructions())) {
            addInstructionalButton(mProblemUploads.getScanningInstructions());
            ((BaseActivity)getActivity()).OpenInstructionalPageForResult(mProblemUploads.getScanningInstructions());
        }

        addLabeledButton(R.string.action_next);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // This makes sure that the container activity has implemented
        // the OnUserNavigationListener interface. If not, it throws an exception
        try {
            // Requires the host activity to implement OnUserNavigationListener. Otherwise
            // attaching fails with an IllegalStateException.
            mListener = (OnUserNavigationListener) activity;
        } catch (ClassCastException e) {
            throw new IllegalStateException(
                    "Activity must implement OnNextListener interface."
            );
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Saved state takes priority over the intent extra, so an edited batch survives
        // recreation. Both sources use the same key.
        mBatchHelper = savedInstanceState == null
                ? getActivity().getIntent().<BatchHelper>getParcelableExtra("upload_model_extra")
                : savedInstanceState.<BatchHelper>getParcelable("upload_model_extra");
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putParcelable("upload_model_extra", mBatchHelper);
    }

    @Override
    protected void onValidationFailed(Throwable error) {
        hideProgressDialog();

        showError(error);
    }

    @Override
    protected void onValidationSuccess() {
        hideProgressDialog();

        // All fields are valid, proceed to the next step
        Bundle bundle = new Bundle();
        // Only the recipient is sent here, not the batch.
        bundle.putParcelable("recipient_model_extra", mRecipientHelper);

        if (this.mListener != null) {
            this.mListener.onNext(bundle);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // - - - Restore data
        mFields = mProblemUploads.getFields();

        if (mFields != null) {
            bindFieldConfigs(mFields, mBatchHelper);
        }

        if (isDebugBuild()) {
            addFakeData();
        }

        restoreFieldsFromBatch();
    }


    protected void restoreFieldsFromBatch() {
        // If the batch holds fields, each configured field takes the stored value with the same
        // field id, and fields with no match keep their current value. If the batch holds no
        // fields, every field is cleared to "".
        if (mFields != null && mBatchHelper.getFields().size() > 0) {
            for (FieldHelper field : mFields) {
                NameValueModel fieldData = mBatchHelper.getFieldById(field.getFieldId());
                if (fieldData != null) {
                    field.setFieldValue(fieldData.getValue());
                }
            }
        } else if (mFields != null) {
            for (FieldHelper field : mFields) {
                field.setFieldValue("");
            }
        }
    }

    @Override
    public void setBatch(BatchHelper batchHelper) {
        if (batchHelper == null) { return; }

        // The recipient ids are compared before mBatchHelper is replaced, because after the swap
        // the old recipient is gone.
        boolean isNewBatch = !batchHelper.getRecipientId().equals(mBatchHelper.getRecipientId());

        mBatchHelper = batchHelper.clone();

        if (isNewBatch) {
            mBatchHelper.invalidate();
        }

        restoreFieldsFromBatch();
    }

}

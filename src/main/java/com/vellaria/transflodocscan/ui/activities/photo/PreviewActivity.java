/*
 * Shows a document's bitonal image, scaled to the screen's shorter side, and lets the user give
 * the document a doctype. Callers start it with getLaunchIntent, which packs the document, the
 * batch, the doctype list and the upload type. onCreate reads these, sets the result to cancelled,
 * and finishes with an error result if the document is missing. onDoctypeChosen is the dialog
 * listener callback and also runs directly when no doctypes exist. It renames the document,
 * refreshes the title and sets RESULT_OK with the updated document. The activity does not finish
 * itself after a choice.
 */
package com.vellaria.transflodocscan.ui.activities.photo;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;

import com.vellaria.transflodocscan.R;
import com.vellaria.transflodocscan.data.model.configs.DocTypeModel;
import com.vellaria.transflodocscan.data.model.helpers.BatchDocHelper;
import com.vellaria.transflodocscan.data.model.helpers.BatchHelper;
import com.vellaria.transflodocscan.ui.activities.base.BaseActivity;
import com.vellaria.transflodocscan.ui.fragments.uploads.util.ChooseDoctypeDialogFragment;
import com.vellaria.transflodocscan.ui.widgets.photo.ImageViewTouch;
import com.vellaria.transflodocscan.util.Log;
import com.vellaria.transflodocscan.util.images.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Allows the user to see a preview of the provided document.  Allows them to assign a document or
 * photo type.
 */
public class PreviewActivity extends BaseActivity implements ChooseDoctypeDialogFragment.OnDoctypeChosenListener {

    /**
     * These keys are private, so callers must build the launch intent with getLaunchIntent.
     */
    private static final String EXTRA_DOC_HELPER = "doc_helper_extra";
    private static final String EXTRA_DOC_TYPES_LIST = "doc_types_list_extra";
    private static final String EXTRA_UPLOAD_TYPE = "upload_type_extra";
    private static final String TAG = Log.getNormalizedTag(PreviewActivity.class);
    /**
     * Doc helper to preview
     */
    private BatchDocHelper mBatchDocHelper;
    /**
     * Its required-document ids decide which doctypes the dialog marks as required.
     */
    private BatchHelper mBatchHelper;
    /**
     * The list of document types to display in the choose doctype dialog.  If none exist, the
     * doctype button is hidden.
     */
    private ArrayList<DocTypeModel> mDocTypesList;
    /**
     * String indicating the upload type, either photo or document.
     */
    private String mUploadType;

    /**
     * When the batch lists required ids, each doctype is cloned and the clones whose id is in the
     * list are flagged. For example, with required ["A"] and doctypes A and B, the dialog gets A
     * marked required and B unmarked, and the passed-in models stay unflagged.
     */
    private DialogFragment getDialogFragment(List<DocTypeModel> doctypes) {
        DialogFragment dialog;
        if ( mBatchHelper.getmRequiredDocuments().size() > 0) {
            List<DocTypeModel> requiredDoctypes = new ArrayList<>();
            for (DocTypeModel docType : doctypes) {
                DocTypeModel newDocType = docType.clone();
                if ( mBatchHelper.getmRequiredDocuments().contains(docType.getId())) {
                    newDocType.setRequired(true);
                }
                requiredDoctypes.add(newDocType);
            }
            dialog = ChooseDoctypeDialogFragment.getInstance(requiredDoctypes,
                    "Document".equals(mUploadType) ?
                    R.string.dialog_title_choose_doctype : R.string.dialog_title_choose_phototype);
        } else {
            dialog = ChooseDoctypeDialogFragment.getInstance(doctypes,
                    "Document".equals(mUploadType) ?
                    R.string.dialog_title_choose_doctype : R.string.dialog_title_choose_phototype);
        }

        return dialog;
    }

    public static Intent getLaunchIntent(
        Context context, BatchDocHelper doc, BatchHelper batchHelper, ArrayList<DocTypeModel> doctypesList,
        String uploadType
    ) {
        Intent launchIntent = new Intent(context, PreviewActivity.class);
        launchIntent.putExtra(EXTRA_DOC_HELPER, doc);
        launchIntent.putParcelableArrayListExtra(EXTRA_DOC_TYPES_LIST, doctypesList);
        launchIntent.putExtra(EXTRA_UPLOAD_TYPE, uploadType);
        launchIntent.putExtra("upload_model_extra", batchHelper);
        return launchIntent;
    }

    /**
     * RESULT_FIRST_USER keeps the result apart from RESULT_OK (-1) and RESULT_CANCELED (0). Callers
     * read the message's string resource id from the "error" extra.
     */
    private void setReturnError(int messageResId) {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("error", messageResId);
        setResult(RESULT_FIRST_USER, returnIntent);
        finish();
    }

    private void setTitle() {
        StringBuilder titleText = new StringBuilder();
        // With value "X" and name "Y" the title is "X (Y)"; with a null value it is just "Y". An
        // empty value still adds a space, giving " (Y)".
        titleText.append(mBatchDocHelper.getValue() == null ? "" : mBatchDocHelper.getValue() + " ");
        if (titleText.length() > 0) {
            titleText.append("(").append(mBatchDocHelper.getName()).append(")");
        } else {
            titleText.append(mBatchDocHelper.getName());
        }
        super.setTitle(titleText.toString());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_photo);

        // Default result is cancelled until a doctype is chosen.
        setResult(RESULT_CANCELED);

        Intent launchIntent = getIntent();
        mBatchDocHelper = launchIntent.getParcelableExtra(EXTRA_DOC_HELPER);
        mBatchHelper = launchIntent.getParcelableExtra("upload_model_extra");
        if (null == mBatchDocHelper) {
            setReturnError(R.string.error_cannot_load_image);
            // finish does not stop onCreate, and the code below dereferences mBatchDocHelper,
            // hence the return.
            return;
        } else {
            setTitle();
        }

        mDocTypesList = launchIntent.getParcelableArrayListExtra(EXTRA_DOC_TYPES_LIST);
        mUploadType = launchIntent.getStringExtra(EXTRA_UPLOAD_TYPE);

        ImageViewTouch pvImage = (ImageViewTouch) findViewById(R.id.iv_photo_touch);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        // The shorter side bounds both dimensions of the load; on a 1080x1920 screen the image is
        // requested at up to 1080x1080.
        int dim = width < height ? width : height;

        try {
            String imageUri = Uri.fromFile(new File(mBatchDocHelper.getBitonalPath())).toString();
            Bitmap previewImage = ImageLoader.loadFromUri(this, imageUri, dim, dim);
            pvImage.setImageBitmapReset(previewImage, true);
        } catch (IOException e) {
            e.printStackTrace();
        }

        Button addText = (Button) findViewById(R.id.btn_change_doc_type);
        addText.setText("Document".equals(mUploadType) ?
                R.string.label_button_change_doc_type : R.string.label_button_change_photo_type);

        // With no doctypes there is nothing to choose from, so the button is hidden.
        if(mDocTypesList == null || mDocTypesList.size() == 0) {
            addText.setVisibility(View.GONE);
        }

        addText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mDocTypesList != null && mDocTypesList.size() != 0) {
                    getDialogFragment(mDocTypesList).show(getSupportFragmentManager(), "choose_doc_type_dialog");
                } else {
                    // No doctypes available; report the upload type itself as the chosen doctype.
                    onDoctypeChosen(new DocTypeModel(mUploadType, ""));
                }
            }
        });
    }

    @Override
    public void onDoctypeChosen(DocTypeModel doctype) {
        // The id becomes the name and the display name becomes the value, so setTitle then shows
        // "display name (id)".
        mBatchDocHelper.setName(doctype.getId());
        mBatchDocHelper.setValue(doctype.getName());
        setTitle();
        Intent data = new Intent();
        data.putExtra("chosen_doctype_extra", mBatchDocHelper);
        // Each later choice overwrites this result, so the last choice is returned when the user
        // leaves.
        setResult(RESULT_OK, data);
    }
}

/*
 * Lists the document parts collected for an upload and lets the user add more by camera or
 * gallery, with each new image going to the crop screen. Camera captures go to a file created
 * beforehand. Gallery picks are resolved to a local path; an image reachable only remotely is
 * first copied into a new file, and remoteLoadObserver opens crop once the copy succeeds.
 * checkDocuments runs image processing over the parts through a Processor whose operation id is
 * kept across recreation, and the nested observer clears that id and refreshes the list. The next
 * button builds the batch and sends it either to the index fields step through mListener or
 * straight to upload confirmation.
 */
package com.vellaria.transflodocscan.ui.fragments.uploads.documents;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.vellaria.transflodocscan.R;
import com.vellaria.transflodocscan.api.exception.PTCErrorInvalidDoc;
import com.vellaria.transflodocscan.data.Chest;
import com.vellaria.transflodocscan.data.model.configs.DocTypeModel;
import com.vellaria.transflodocscan.data.model.helpers.BatchDocHelper;
import com.vellaria.transflodocscan.data.model.helpers.UploadHelper;
import com.vellaria.transflodocscan.processor.Processor;
import com.vellaria.transflodocscan.processor.SimpleObserver;
import com.vellaria.transflodocscan.processor.operations.impl.ImageProcessingOperation;
import com.vellaria.transflodocscan.rxbus.RxBus;
import com.vellaria.transflodocscan.ui.activities.base.BaseActivity;
import com.vellaria.transflodocscan.ui.activities.photo.CropPhotoActivity;
import com.vellaria.transflodocscan.ui.activities.photo.camera.DocScanCameraActivity;
import com.vellaria.transflodocscan.ui.activities.uploads.UploadConfirmationActivity;
import com.vellaria.transflodocscan.ui.fragments.uploads.util.base.BaseDocsListFragment;
import com.vellaria.transflodocscan.util.Log;
import com.vellaria.transflodocscan.util.StorageUtil;
import com.vellaria.transflodocscan.util.StringUtils;
import com.vellaria.transflodocscan.util.image.exceptions.RemoteStorageNotSupportedException;
import com.vellaria.transflodocscan.util.image.path.ImagePathHelper;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import rx.Observer;

public class DocScanUploadsListFragment extends BaseDocsListFragment implements View.OnClickListener {

    private static final String TAG = Log.getNormalizedTag(DocScanUploadsListFragment.class);

    // PRIVATE DATA
    private static final int REQUEST_CODE_TAKE_PHOTO = 3892;
    private static final int REQUEST_CODE_PHOTO_PICKED_WITH_GALLERY = 3893;
    protected boolean mIsFromPhotos = false;
    /**
     * Runs the image processing operation and is unsubscribed in onStop.
     */
    private Processor<List<BatchDocHelper>> processor;
    /**
     * Id of the tracked image processing operation, or -1 when none is tracked. It is saved in
     * onSaveInstanceState and read back in initVariables, so the same id is reused after
     * recreation.
     */
    private long processPrePopulatedOperationId = -1;
    private String PROCESS_PRE_POPULATED_DOCUMENTS_OPERATION_KEY = "process_pre_populated_documents_operation";
    private ProcessPrePopulatedDocumentsObserver processPrePopulatedDocumentsObserver = new ProcessPrePopulatedDocumentsObserver();

    /**
     * Receives the outcome of copying a remote gallery image into mPhotoFileUri. True opens crop
     * on that file, false only closes the progress dialog, and errors are shown by the activity.
     */
    private Observer<Boolean> remoteLoadObserver = new Observer<Boolean>() {

        @Override
        public void onCompleted() {
        }

        @Override
        public void onError(Throwable throwable) {
            hideProgressDialog();
            getBaseActivity().showError(throwable);
        }

        @Override
        public void onNext(Boolean aBoolean) {
            hideProgressDialog();
            if (aBoolean) {
                startCropActivity(getBaseActivity());
            }

        }
    };

    /**
     * This method will actually launch the view
     */
    private void LaunchUploadConfirmationView(){
        // Unlike the fields fragment, this starts confirmation without requesting a result.
        mBatchHelper.setmFieldsValidated(true);
        startActivity(UploadConfirmationActivity.GetIntentToLaunchUploadConfirmationView(getActivity(), mRecipientHelper, mBatchHelper));
    }

    private void PrepareBatch() {
        // The batch returned by getBatch replaces the held one before either route is taken.
        mBatchHelper = getBatch("Document");

        // If the recipient has indexed fields, launch the fields views. If not, proceed directly
        // to the confirmation screen.
        if (recipientHasIndexFields()) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("recipient_model_extra", mRecipientHelper);
            bundle.putParcelable("upload_model_extra", mBatchHelper);
            // load_id, bol_number and zip_code are copied from the fragment arguments only when
            // non-empty. getArguments() has to be non-null on this path.
            String loadId = getArguments().getString("load_id");
            if ( !TextUtils.isEmpty(loadId) ) {
                bundle.putString("load_id", loadId);
            }
            String bol = getArguments().getString("bol_number");
            if ( !StringUtils.isEmpty(bol) ) {
                bundle.putString("bol_number", bol);
            }
            String zipCode = getArguments().getString("zip_code");
            if ( !StringUtils.isEmpty(zipCode)) {
                bundle.putString("zip_code", zipCode);
            }
            // With no listener set, nothing happens and the user stays on the list.
            if (mListener != null) {
                mListener.onNext(bundle);
            }
        } else {
            LaunchUploadConfirmationView();
        }
    }

    private void processDocuments(List<BatchDocHelper> items) {
        // An id below 1 means no operation is tracked, so a new one is taken from Processor.getId.
        // An id restored from saved state is kept.
        if (processPrePopulatedOperationId < 1) {
            processPrePopulatedOperationId = Processor.getId();
        }
        processor.performOperation(processPrePopulatedOperationId, new ImageProcessingOperation(getActivity(), this.mPartsList),
                processPrePopulatedDocumentsObserver);
    }

    private boolean recipientHasIndexFields() {
        // True only when the upload helper exists and has at least one field config.
        return (mUploadHelper != null) && (mUploadHelper.getFields() != null) && (mUploadHelper.getFields().size() > 0);
    }

    private void startCropActivity(Context context) {
        Intent cropActivityIntent = new Intent(context, CropPhotoActivity.class);
        // mPhotoFileUri must already point at the captured, picked or imported file. Only its path
        // is passed to crop, along with the recipient, upload target, upload helper and batch.
        Log.d(TAG, "photo file uri =" + mPhotoFileUri.getPath());
        cropActivityIntent.putExtra("photo_uri_extra", mPhotoFileUri.getPath());
        cropActivityIntent.putExtra("recipient_model_extra", mRecipientHelper);
        cropActivityIntent.putExtra("uploads_for_extra", mUploadFor);
        cropActivityIntent.putExtra("upload_helper_extra", mUploadHelper);
        cropActivityIntent.putExtra("upload_model_extra", mBatchHelper);
        startActivity(cropActivityIntent);
    }

    @Override
    protected void checkDocuments() {
        // A null or empty parts list skips both processing and the progress dialog.
        if (mPartsList != null && !mPartsList.isEmpty()) {
            showProgressDialog(R.string.dialog_progress_loading);

            processDocuments(mPartsList);
        }
    }

    @Override
    protected int getEmptyResId() {
        return R.string.label_choose_doc_source;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_uploads_list;
    }

    @Override
    protected ArrayList<DocTypeModel> getProperDoctypes() {
        UploadHelper uploadHelper = null;

        // For doc_scan the doc types come from the recipient's documents. For photo_scan they come
        // from the photo scan upload whose name equals the batch's photo scan division id. Any
        // other value, or no matching upload, returns null.
        switch (mUploadFor) {
            case "doc_scan":
                uploadHelper = mRecipientHelper.getDocuments();
                break;

            case "photo_scan":
                for (UploadHelper mUploadHelper : mRecipientHelper.getPhotoScan()) {
                    if (mUploadHelper.getmUploadName().equals(mBatchHelper.getPhotoScanDivisionId())) {
                        uploadHelper = mUploadHelper;
                        break;
                    }
                }

                break;
        }

        if (uploadHelper != null) {
            return (ArrayList<DocTypeModel>) uploadHelper.getDocTypes();
        } else {
            return null;
        }
    }

    protected void initVariables(Bundle savedInstanceState) {
        processor = new Processor<List<BatchDocHelper>>();
        if (savedInstanceState != null) {
            processPrePopulatedOperationId = savedInstanceState.getLong(PROCESS_PRE_POPULATED_DOCUMENTS_OPERATION_KEY, -1);
        }
        // False when there are no arguments or the flag is absent.
        mIsFromPhotos = (getArguments() != null) && getArguments().getBoolean("some_very_special_flag", false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results are dropped before the request code is examined.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        BaseActivity baseActivity = getBaseActivity();

        // TODO: Investigate if this problem ever occurs and should the user be notified?
        if (baseActivity == null) {
            return;
        }

        switch (requestCode) {
            case REQUEST_CODE_TAKE_PHOTO:
                Log.i(TAG, "Photo was took successfully");

                startCropActivity(baseActivity);
                break;
            case REQUEST_CODE_PHOTO_PICKED_WITH_GALLERY:
                // The picked content uri is resolved to a file path, and crop opens at once for a
                // local file.
                Uri photoUri = data.getData();
                ContentResolver cr = baseActivity.getContentResolver();
                try {
                    String picturePath =
                            ImagePathHelper.getFilePath(photoUri.toString(),
                                    cr);
                    mPhotoFileUri = Uri.parse(picturePath);
                    startCropActivity(baseActivity);

                } catch (RemoteStorageNotSupportedException e) {
                    // Create file to store photo data
                    mPhotoFileUri = StorageUtil.createPhotoFile(getBaseActivity());
                    // An image available only remotely is copied into a freshly created file, and
                    // crop waits for remoteLoadObserver.
                    StorageUtil.importRemoteFile(getBaseActivity(), mPhotoFileUri.getPath(),
                            photoUri, remoteLoadObserver);
                    // The loading dialog stays up until remoteLoadObserver hides it.
                    showLoadingDialog();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();

                    // getFilePath threw before the assignment, so mPhotoFileUri keeps its previous
                    // value.
                    baseActivity.showError(e);
                }


                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initVariables(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);

        return v;
    }

    @Override
    public void onLabeledButtonClicked() {
        // An empty part list blocks the next step only for doc_scan; other upload targets may
        // proceed with no parts.
        if (mPartsList.size() == 0 && "doc_scan".equals(mUploadFor)) {
            showError(R.string.error_empty_doc_scan_list);
        } else {
            PrepareBatch();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong(PROCESS_PRE_POPULATED_DOCUMENTS_OPERATION_KEY, processPrePopulatedOperationId);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Drops the processor's subscriptions; the operation id is not reset here, so it is still
        // saved.
        processor.unsubscribe();
    }


    @Override
    protected void placeProperLabeledButton() {
        addLabeledButton(R.string.action_next);
    }

    @Override
    protected void requestCameraScan() {
        // The photo file is created before either camera starts, and its uri goes in EXTRA_OUTPUT.
        // The configuration flag chooses between the system capture intent and the app's own
        // camera activity.
        mPhotoFileUri = StorageUtil.createPhotoFile(getBaseActivity());
        Intent takePictureIntent;
        if(Chest.Configs.getUseExternalCameraApp()) {
            takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        }else{
            takePictureIntent = new Intent(getActivity(), DocScanCameraActivity.class);

        }
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mPhotoFileUri);
        startActivityForResult(takePictureIntent, REQUEST_CODE_TAKE_PHOTO);

    }


    /**
     * Both callbacks clear the finished operation from the processor and reset the id to -1, so
     * the next checkDocuments takes a new id.
     */
    private class ProcessPrePopulatedDocumentsObserver extends SimpleObserver<List<BatchDocHelper>> {

        @Override
        public void onError(Throwable throwable) {

            Log.d(TAG, "Process pre populated docs onError " + throwable);
            processor.clearOperation(processPrePopulatedOperationId);
            processPrePopulatedOperationId = -1;
            hideProgressDialog();
            showError(throwable);
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
            // The error is also sent on RxBus as a PTCErrorInvalidDoc carrying the throwable's
            // message.
            RxBus.getInstance().send(new PTCErrorInvalidDoc(throwable.getMessage()));
        }

        @Override
        public void onNext(List<BatchDocHelper> batchDocHelpers) {
            Log.d(TAG, "Process pre populated docs successful");
            processor.clearOperation(processPrePopulatedOperationId);
            processPrePopulatedOperationId = -1;
            hideProgressDialog();

            // Redraws the list after processing; the returned BatchDocHelper list itself is not
            // stored here.
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        }

    }

}

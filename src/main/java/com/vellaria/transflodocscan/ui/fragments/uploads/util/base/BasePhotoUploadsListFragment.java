/*
 * Builds a list of photos to upload, one photo at a time. requestCameraScan creates the target
 * file in mPhotoFileUri, and a gallery pick sets mPhotoFileUri in onActivityResult, either to a
 * local path or to a new file that a remote image is copied into. chooseDocType then sets
 * mDocType, through a dialog or a default "Photo" type. CreateThumbTask builds a thumbnail, and
 * onAddNewBatchPart appends a BatchDocHelper to mPartsList. The steps must run in this order,
 * because later steps read mPhotoFileUri and mDocType as earlier ones left them.
 * onLabeledButtonClicked passes the batch and recipient to mListener as a Bundle.
 */
package com.vellaria.transflodocscan.ui.fragments.uploads.util.base;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.vellaria.transflodocscan.R;
import com.vellaria.transflodocscan.data.Chest;
import com.vellaria.transflodocscan.data.model.configs.DocTypeModel;
import com.vellaria.transflodocscan.data.model.helpers.BatchDocHelper;
import com.vellaria.transflodocscan.data.model.helpers.BatchHelper;
import com.vellaria.transflodocscan.data.model.helpers.UploadHelper;
import com.vellaria.transflodocscan.errors.ErrorsFabric;
import com.vellaria.transflodocscan.errors.JustThrowable;
import com.vellaria.transflodocscan.ui.activities.base.BaseActivity;
import com.vellaria.transflodocscan.ui.activities.photo.PreviewActivity;
import com.vellaria.transflodocscan.ui.activities.photo.camera.DocScanCameraActivity;
import com.vellaria.transflodocscan.ui.activities.photo.camera.PhotoCameraActivity;
import com.vellaria.transflodocscan.ui.fragments.uploads.util.ChooseDoctypeDialogFragment;
import com.vellaria.transflodocscan.util.Log;
import com.vellaria.transflodocscan.util.StorageUtil;
import com.vellaria.transflodocscan.util.image.exceptions.RemoteStorageNotSupportedException;
import com.vellaria.transflodocscan.util.image.path.ImagePathHelper;
import com.vellaria.transflodocscan.util.images.CreateThumbAsyncTask;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import rx.Observer;

public abstract class BasePhotoUploadsListFragment extends BaseDocsListFragment implements ChooseDoctypeDialogFragment.OnDoctypeChosenListener {
    private static final String TAG = Log.getNormalizedTag(BasePhotoUploadsListFragment.class);

    // Global data
    protected List<DocTypeModel> mPhotoTypes = null;

    // Helper data
    protected DocTypeModel mDocType;

    // Rx
    private rx.Observer<Boolean> remoteLoadObserver = new rx.Observer<Boolean>() {
        @Override
        public void onCompleted() { }

        @Override
        public void onError(Throwable e) {
            hideProgressDialog();
            getBaseActivity().showError(e);
        }

        @Override
        public void onNext(Boolean success) {
            // Receives the result of copying a remote gallery image into mPhotoFileUri. A false
            // result only closes the dialog, so no part is added.
            hideProgressDialog();

            if (success) {
                chooseDocType();
            }
        }
    };

    // - - - Helper methods - - - - - - - - - - - - - - - - - - - - - - - - - - -
    private void chooseDocType() {
        // With no configured photo types (null or empty), the dialog is skipped and a default type
        // named "Photo" is used right away.
        if (mPhotoTypes == null || mPhotoTypes.size() == 0) {
            onDoctypeChosen(new DocTypeModel("Photo", ""));
            return;
        }

        // Either branch leads to onDoctypeChosen, which reads mPhotoFileUri, so that field must
        // already point at the new photo.
        ChooseDoctypeDialogFragment.getInstance(mPhotoTypes, R.string.dialog_title_choose_phototype).show(getFragmentManager(), "choose_doc_type_dialog");
    }

    protected void showProgressDialog() {
        super.showProgressDialog(R.string.dialog_progress_prepare);
    }

    // - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_uploads_list;
    }

    @Override
    protected ArrayList<DocTypeModel> getProperDoctypes() {
        // Returns null, so PreviewActivity is launched with null doctypes from onListItemClick.
        return null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are dropped and the parts list stays unchanged.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        BaseActivity activity = getBaseActivity();
        // The fragment may be detached by the time a result arrives.
        if (activity == null) {
            return;
        }

        if (requestCode == REQUEST_TAKE_PHOTO) {
            // The camera wrote into the file created in requestCameraScan, so the flow goes
            // straight to choosing the type.
            chooseDocType();
        } else if (requestCode == REQUEST_IMAGE_FROM_GALLERY) {
            Uri remoteUri = data.getData();
            ContentResolver cr = getActivity().getContentResolver();

            try {
                // A gallery image that resolves to a local file path is used in place, with no
                // copy.
                mPhotoFileUri = Uri.parse(ImagePathHelper.getFilePath(remoteUri.toString(), cr));
                chooseDocType();
            } catch (RemoteStorageNotSupportedException ex) {
                // The image is only reachable through remote storage, so it is copied into a new
                // local photo file. The flow goes on asynchronously in remoteLoadObserver.
                mPhotoFileUri = StorageUtil.createPhotoFile(getBaseActivity());
                StorageUtil.importRemoteFile(getBaseActivity(), mPhotoFileUri.getPath(), remoteUri, remoteLoadObserver);
                showLoadingDialog();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                activity.showError(e);
            }
        }
    }

    @Override
    public void onAddNewBatchPart(Bundle data) {
        if (data == null) { return; }

        Uri thumbUri = data.getParcelable("thumb_extra");
        // A null thumbnail means CreateThumbTask produced none; this is reported as an external
        // storage error, and no part is added.
        if (thumbUri == null) {
            showError(new JustThrowable(ErrorsFabric.EXTERNAL_STORAGE_ISSUE_ERROR_CODE));

            return;
        }

        BatchDocHelper dBatchDocHelper = new BatchDocHelper();
        // The chosen type's id becomes the part name and its display name becomes the value.
        // mDocType must have been set by onDoctypeChosen.
        dBatchDocHelper.setName(mDocType.getId());
        dBatchDocHelper.setValue(mDocType.getName());
        dBatchDocHelper.setType("Photo");

        String photoPath = mPhotoFileUri.getPath();
        dBatchDocHelper.setOriginalPath(photoPath);
        // Photos get no separate cropped or bitonal file here: all three paths point at the same
        // photo file.
        dBatchDocHelper.setCroppedPath(photoPath);
        dBatchDocHelper.setBitonalPath(photoPath);

        dBatchDocHelper.setThumbUri(thumbUri);

        mPartsList.add(dBatchDocHelper);

        // Refreshes the list so the new part and its thumbnail appear.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (mUploadHelper != null) {
            // Photo types are read once at creation. If mUploadHelper is null they stay null, and
            // chooseDocType falls back to the default type.
            mPhotoTypes = mUploadHelper.getPhotoTypes();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        TextView dCameraButton = (TextView) rootView.findViewById(R.id.btn_camera_scan);
        dCameraButton.setText(R.string.label_camera_from);

        return rootView;
    }

    @Override
    public void onDoctypeChosen(DocTypeModel docType) {
        mDocType = docType;

        // The thumbnail is built in the background from the photo's file path, and its Uri then
        // reaches onAddNewBatchPart.
        new CreateThumbTask().execute(mPhotoFileUri.getPath());
    }

    @Override
    public void onLabeledButtonClicked() {
        int dTotalPhotos = mPartsList.size();
        // An empty list is blocked only for "photo_scan" uploads that are not data-only. Every
        // other mUploadFor value goes ahead even with no photos.
        if (dTotalPhotos == 0 && !mUploadHelper.isDataOnly()) {
            switch (mUploadFor) {
                case "photo_scan":
                    showError(R.string.error_empty_photo_scan_photos_list);
                    return;
            }
        }

        // Prepare data
        String batchType = null;
        // Only "photo_scan" maps to a batch type. For any other value, dBatchHelper stays null and
        // a null batch is sent in the bundle.
        switch (mUploadFor) {
            case "photo_scan":
                batchType = "PhotoScan";
                break;
        }

        BatchHelper dBatchHelper = null;
        if (batchType != null) {
            dBatchHelper = getBatch(batchType);
        }

        // Dispatch data
        Bundle bundle = new Bundle();
        bundle.putParcelable("upload_model_extra", dBatchHelper);
        bundle.putParcelable("recipient_model_extra", mRecipientHelper);
        bundle.putBoolean("some_very_special_flag", true);

        // With no listener attached, the button press does nothing.
        if (this.mListener != null) {
            this.mListener.onNext(bundle);
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        Log.d(TAG, "onListItemClick");

        // The preview gets the tapped part plus the whole batch. Its REQUEST_PREVIEW result is
        // handled here only by the super call.
        startActivityForResult(PreviewActivity.getLaunchIntent(getActivity(), mPartsList.get(position),
                mBatchHelper, getProperDoctypes(), "Photo"), REQUEST_PREVIEW
        );
    }

    @Override
    protected void placeProperLabeledButton() {
        addLabeledButton(R.string.action_next);
    }

    @Override
    protected void requestCameraScan() {
        Intent dIntent;

        // The target file is created before the camera starts, so the result handler and the
        // thumbnail task can read its path.
        mPhotoFileUri = StorageUtil.createPhotoFile(getBaseActivity());

        // The configured external camera app wins; otherwise the built-in PhotoCameraActivity is
        // used on API 14 and up, and DocScanCameraActivity on older devices.
        if (Chest.Configs.getUseExternalCameraApp()) {
            dIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        } else if (Build.VERSION.SDK_INT >= 14) {
            dIntent = new Intent(getActivity(), PhotoCameraActivity.class);
        } else {
            dIntent = new Intent(getActivity(), DocScanCameraActivity.class);
        }
        dIntent.putExtra(MediaStore.EXTRA_OUTPUT, mPhotoFileUri);

        startActivityForResult(dIntent, REQUEST_TAKE_PHOTO);
    }

    @Override
    protected void restoreDocumentsListFromBatch() {
        // If the batch has null docs, the current list is kept. Otherwise the list is replaced by
        // the batch entries whose type is "Photo".
        List<BatchDocHelper> dBatchDocHelpers = mBatchHelper.getBatchDocs();
        if (dBatchDocHelpers != null) {
            mPartsList.clear();
            for (BatchDocHelper dBatchDocHelper : dBatchDocHelpers) {
                if ("Photo".equals(dBatchDocHelper.getType())) mPartsList.add(dBatchDocHelper);
            }
        }
    }

    // - - - Helper classes  - - - - - - - - - - - - - - - - - - - - - - - - - -
    private class CreateThumbTask extends CreateThumbAsyncTask {

        @Override
        protected void onPreExecute() {
            // The context is set on the main thread before background work starts. The progress
            // dialog stays up until onPostExecute.
            mContext = getActivity();
            showProgressDialog();
        }

        @Override
        protected void onPostExecute(Uri thumbUri) {
            hideProgressDialog();
            Bundle bundle = new Bundle();
            bundle.putParcelable("thumb_extra", thumbUri);
            // Sends the thumbnail through the same Bundle path as any other caller, so a null Uri
            // takes the error branch.
            onAddNewBatchPart(bundle);
        }
    }
}

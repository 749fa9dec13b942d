/*
 * Base list fragment for building a batch of scanned document pages for one recipient. onCreate
 * reads the upload kind, recipient and batch from the arguments or saved state and picks the
 * matching upload config. On first creation, onViewCreated fills the page list from the batch's
 * "Document" entries, then binds an adapter over that same list. The buttons start a gallery pick
 * or a subclass camera scan, onAddNewBatchPart appends a captured page, a tapped page opens a
 * preview whose result replaces it, and getBatch merges the pages back into the batch. mPartsList
 * is shared with the adapter, so list changes are followed by notifyDataSetChanged.
 */
package com.vellaria.transflodocscan.ui.fragments.uploads.util.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.vellaria.transflodocscan.R;
import com.vellaria.transflodocscan.data.Chest;
import com.vellaria.transflodocscan.data.model.configs.DocTypeModel;
import com.vellaria.transflodocscan.data.model.helpers.BatchDocHelper;
import com.vellaria.transflodocscan.data.model.helpers.BatchHelper;
import com.vellaria.transflodocscan.data.model.helpers.RecipientHelper;
import com.vellaria.transflodocscan.data.model.helpers.UploadHelper;
import com.vellaria.transflodocscan.errors.ErrorsFabric;
import com.vellaria.transflodocscan.errors.JustThrowable;
import com.vellaria.transflodocscan.ui.activities.base.BaseActivity;
import com.vellaria.transflodocscan.ui.activities.photo.PreviewActivity;
import com.vellaria.transflodocscan.ui.activities.uploads.BaseUploadsActivity;
import com.vellaria.transflodocscan.ui.activities.uploads.UploadsFragment;
import com.vellaria.transflodocscan.ui.fragments.BaseListFragment;
import com.vellaria.transflodocscan.util.FontUtil;
import com.vellaria.transflodocscan.util.Log;
import com.vellaria.transflodocscan.util.StringUtils;
import com.vellaria.transflodocscan.util.VersionsUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseDocsListFragment extends BaseListFragment
        implements UploadsFragment, View.OnClickListener {
    /**
     * Of these codes, this class's onActivityResult handles only REQUEST_PREVIEW; the gallery pick
     * also uses REQUEST_IMAGE_FROM_GALLERY.
     */
    protected static final int REQUEST_TAKE_PHOTO = 3892,
            REQUEST_IMAGE_FROM_GALLERY = 3893,
            REQUEST_PREVIEW = 3894;
    protected static final String OUT_STATE_PHOTO_FILE_URI = "photo_file_uri_out_state",
            OUT_STATE_UPLOAD_PARTS = "upload_parts_out_state",
            OUT_STATE_IMAGE_FROM = "image_from_out_state";

    /**
     * Values for mImageFrom, which records the last image source so forceRetake can repeat it; the
     * field defaults to 0, which is GALLERY.
     */
    protected static final int GALLERY = 0, CAMERA = 1;
    private static final String OUT_STATE_SELECTED_POSITION = "selected_position_key";
    private static final String TAG = Log.getNormalizedTag(BaseDocsListFragment.class);

    protected String mUploadFor;
    protected RecipientHelper mRecipientHelper;
    protected List<BatchDocHelper> mPartsList;
    protected UploadsAdapter mAdapter;
    protected Uri mPhotoFileUri;
    protected UploadHelper mUploadHelper;
    protected OnUserNavigationListener mListener;
    protected int mImageFrom;
    protected BatchHelper mBatchHelper;
    /**
     * Row open in the preview, or -1 when none; it is set on a row tap, kept across recreation and
     * read when the preview returns.
     */
    private int
            mSelectedPosition = -1;

    /**
     * From KitKat on, the document picker is used, limited to openable images; older versions pick
     * from the media store's external images. Both deliver their result under
     * REQUEST_IMAGE_FROM_GALLERY.
     */
    private void requestAddExistingImage() {
        Intent intent;
        if (VersionsUtils.atLeastKitKat()) {
            intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("image/*");
        } else {
            intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        }
        startActivityForResult(intent, REQUEST_IMAGE_FROM_GALLERY);
    }

    protected abstract void checkDocuments();

    /**
     * If no source was requested yet, mImageFrom is still 0, so a retake opens the gallery picker;
     * any other value does nothing.
     */
    public void forceRetake() {
        // repeat the last image request
        switch (mImageFrom) {
            case GALLERY:
                requestAddExistingImage();
                break;
            case CAMERA:
                requestCameraScan();
                break;
        }
    }

    protected abstract ArrayList<DocTypeModel> getProperDoctypes();

    /**
     * Used when the fragment has no arguments: an empty batch and page list, and the active
     * recipient from Chest unless one is already set. mUploadHelper stays null, so no instruction
     * button is added.
     */
    protected void initWithDefaultValues() {
        mBatchHelper = new BatchHelper();
        mPartsList = new ArrayList<BatchDocHelper>();

        if (this.mRecipientHelper == null) {
            this.mRecipientHelper = Chest.getRecipientActived(getContext());
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initActionListener();
        placeProperLabeledButton();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // On RESULT_OK the preview returns the edited page in "chosen_doctype_extra", which
        // replaces the row last tapped. On RESULT_FIRST_USER it returns a string resource id under
        // "error", which is shown. data must be non-null for both codes.
        switch (requestCode) {
            case REQUEST_PREVIEW:
                if (resultCode == Activity.RESULT_OK) {
                    if (mSelectedPosition > -1) {
                        BatchDocHelper chosenPart = data.getParcelableExtra(
                                "chosen_doctype_extra"
                        );
                        // Replaces in place, so the page keeps its number; a position at or past
                        // the list size throws IndexOutOfBoundsException.
                        mPartsList.set(mSelectedPosition, chosenPart);
                        mAdapter.notifyDataSetChanged();
                    }
                } else if (resultCode == Activity.RESULT_FIRST_USER) {
                    int resId = data.getIntExtra("error", -1);
                    if (resId > -1) {
                        showError(resId);
                    }
                }
                break;
        }
    }

    protected void onAddExistingRequest() {
        mImageFrom = GALLERY;
        requestAddExistingImage();
    }

    /**
     * Builds a page from a capture result bundle: a null bundle is ignored, a missing thumbnail
     * reports a storage error, and a missing doctype drops the page without notice. Otherwise the
     * page takes the doctype id as name and its name as value, plus the three image paths, the
     * thumbnail and the sharpness.
     */
    public void onAddNewBatchPart(Bundle result) {
        if (result == null) {
            return;
        }

        Uri thumbUri = result.getParcelable("thumb_extra");
        if (thumbUri == null) {
            showError(new JustThrowable(ErrorsFabric.EXTERNAL_STORAGE_ISSUE_ERROR_CODE));
            return;
        }

        String originalPath = result.getString("photo_image_extra");
        String croppedPath = result.getString("cropped_image_extra");
        String bitonalPath = result.getString("bitonal_image_extra");
        // Defaults to 0 when the result has no sharpness.
        int mSharpness = result.getInt("bitonal_sharpness_extra", 0);
        DocTypeModel chosenDocType = result.getParcelable(
                "chosen_doctype_extra");

        final BatchDocHelper helper;
        if (chosenDocType != null) {
            helper = new BatchDocHelper();
            helper.setName(chosenDocType.getId());
            helper.setValue(chosenDocType.getName());
            // "Document" is the type that restoreDocumentsListFromBatch keeps and getBatch uses to
            // pick which batch entries to merge back.
            helper.setType("Document");
        } else {
            return;
        }

        helper.setOriginalPath(originalPath);
        helper.setCroppedPath(croppedPath);
        helper.setBitonalPath(bitonalPath);
        helper.setThumbUri(thumbUri);
        helper.setmSharpness(mSharpness);

        mPartsList.add(helper);
        // mAdapter must exist, so this may only run after onViewCreated.
        mAdapter.notifyDataSetChanged();
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host must implement OnUserNavigationListener; otherwise attaching fails with
            // IllegalStateException.
            mListener = (OnUserNavigationListener) activity;
        } catch (ClassCastException e) {
            throw new IllegalStateException(
                    "Activity must implement OnNextListener interface."
            );
        }
    }

    protected void onCameraScanRequest() {
        mImageFrom = CAMERA;
        requestCameraScan();
    }

    @Override
    public void onClick(View v) {
        // Handles the two buttons wired in onCreateView: gallery pick and camera scan.
        switch (v.getId()) {
            case R.id.btn_add_existing:
                onAddExistingRequest();
                break;

            case R.id.btn_camera_scan:
                onCameraScanRequest();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle args = getArguments();

        // Without arguments there is no upload kind or config, only default values.
        if (args == null) {
            initWithDefaultValues();
            return; // bail out
        }

        mUploadFor = args.getString("uploads_for_extra");
        // An upload kind left unset means document scan.
        if (mUploadFor == null) {
            mUploadFor = "doc_scan";
        }
        // get the arguments passed in
        mRecipientHelper = args.getParcelable("recipient_model_extra");

        // if recipient is missing, finish here
        if (mRecipientHelper == null) {
            // A missing recipient cancels and finishes the activity. The rest of onCreate is
            // skipped; the view, still made before the activity goes, shows an empty batch.
            mBatchHelper = new BatchHelper();
            mPartsList = new ArrayList<BatchDocHelper>();
            getBaseActivity().setResult(Activity.RESULT_CANCELED);
            getBaseActivity().finish();
            return;
        }

        // get the extras
        // if we're starting fresh, get the rest of the args, otherwise check the
        // bundle or fall back to defaults again
        if (savedInstanceState == null) {
            // initialize the list of upload parts
            mPartsList = new ArrayList<BatchDocHelper>();
            // The batch must come in the arguments, because onViewCreated reads its documents on
            // first creation.
            mBatchHelper = args.getParcelable("upload_model_extra");
        } else {
            mBatchHelper = savedInstanceState.getParcelable("upload_model_extra");
            // The saved pages are kept as they are, since onViewCreated rebuilds from the batch
            // only when there is no saved state.
            mPartsList = savedInstanceState.getParcelableArrayList(OUT_STATE_UPLOAD_PARTS);
            mPhotoFileUri = savedInstanceState.getParcelable(OUT_STATE_PHOTO_FILE_URI);
            mImageFrom = savedInstanceState.getInt(OUT_STATE_IMAGE_FROM);
            mSelectedPosition = savedInstanceState.getInt(OUT_STATE_SELECTED_POSITION);
        }

        // For "doc_scan" the recipient's documents config is used. For "photo_scan" it is the
        // first photo-scan config whose upload name equals the batch's division id, and with no
        // match mUploadHelper stays null. Any other kind throws.
        switch (mUploadFor) {
            case "doc_scan":
                mUploadHelper = mRecipientHelper.getDocuments();
                break;
            case "photo_scan":
                if (mRecipientHelper != null && mBatchHelper != null) {
                    List<UploadHelper> photoScan = mRecipientHelper.getPhotoScan();
                    for (UploadHelper model : photoScan) {
                        if (model != null
                                && model.getmUploadName().equals(
                                mBatchHelper.getPhotoScanDivisionId())) {
                            mUploadHelper = model;
                            break;
                        }

                    }
                }
                break;
            default:
                throw new UnsupportedOperationException(
                        "Uploads for '" + mUploadFor + "' not supported");
        }

        // The instruction button is added whenever instructions exist. The instruction page also
        // opens when the host is a BaseUploadsActivity on its first screen. This does not check
        // savedInstanceState, so it also runs after recreation.
        if (mUploadHelper != null) {
            if (!StringUtils.isEmpty(mUploadHelper.getScanningInstructions())) {
                // add instructional button
                addInstructionalButton(mUploadHelper.getScanningInstructions());
                if (getActivity() instanceof BaseUploadsActivity) {
                    BaseUploadsActivity activity = (BaseUploadsActivity) getActivity();
                    if (activity.ismIsFirstScreen()) {
                        ((BaseActivity) getActivity()).OpenInstructionalPageForResult(
                                mUploadHelper.getScanningInstructions()
                        );
                    }
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The subclass layout must contain both buttons, android.R.id.empty and tv_recipient_name,
        // or findViewById returns null and the casts or calls throw.
        View view = inflater.inflate(getLayoutResId(), container, false);

        // buttons
        ((Button) view.findViewById(R.id.btn_add_existing)).setOnClickListener(this);
        ((Button) view.findViewById(R.id.btn_camera_scan)).setOnClickListener(this);

        // empty view
        TextView tvEmpty = (TextView) view.findViewById(android.R.id.empty);
        // The subclass empty-list string is read as HTML, so it can carry markup.
        Spanned spanned = Html.fromHtml(getString(getEmptyResId()));
        FontUtil.setLightTypeface(tvEmpty);
        tvEmpty.setText(spanned);

        // The recipient's full name is shown after a leading space.
        View recipientNameView = view.findViewById(R.id.tv_recipient_name);
        ((TextView)recipientNameView).setText(" " + RecipientHelper.buildRecipientFullName(mRecipientHelper));
        FontUtil.setMediumTypeface((TextView) recipientNameView);

        return view;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        Log.d(TAG, "onListItemClick");
        // Kept so the preview result can replace this row.
        mSelectedPosition = position;
        // The preview gets the page, the whole batch, the subclass's doctypes and the "Document"
        // type.
        Intent previewIntent = PreviewActivity.getLaunchIntent(
                getActivity(), mPartsList.get(mSelectedPosition), mBatchHelper,
                getProperDoctypes(), "Document"
        );
        startActivityForResult(previewIntent, REQUEST_PREVIEW);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // save recipient, upload and batch
        savedInstanceState.putParcelable(
                "recipient_model_extra", mRecipientHelper
        );
        // Saved under the same key onCreate reads on recreation; the recipient is saved too, but
        // onCreate takes it from the arguments.
        savedInstanceState.putParcelable(
                "upload_model_extra", mBatchHelper
        );

        // if there's an image pending save, save the info
        savedInstanceState.putParcelable(OUT_STATE_PHOTO_FILE_URI, mPhotoFileUri);

        // also the list of upload parts
        savedInstanceState.putParcelableArrayList(
                OUT_STATE_UPLOAD_PARTS, (ArrayList<? extends Parcelable>) mPartsList
        );

        savedInstanceState.putInt(OUT_STATE_IMAGE_FROM, mImageFrom);

        savedInstanceState.putInt(OUT_STATE_SELECTED_POSITION, mSelectedPosition);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // if the first creation, get list from batch.
        if (savedInstanceState == null) {
            restoreDocumentsListFromBatch();
            checkDocuments();
        }

        // get the adapter
        mAdapter = new UploadsAdapter(getActivity(), mPartsList);
        setListAdapter(mAdapter);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mAdapter != null) {
            // Shuts down the adapter's own Picasso instance with the view; the next adapter builds
            // a new one.
            mAdapter.thumbnailLoader.shutdown();
        }
    }

    protected abstract int getEmptyResId();

    protected abstract int getLayoutResId();

    protected abstract void placeProperLabeledButton();

    protected void showLoadingDialog() {
        super.showProgressDialog(getString(R.string.dialog_progress_loading));
    }

    @Override
    public boolean hasData() {
        // True once at least one page is in the list.
        return mPartsList.size() > 0;
    }

    /**
     * Copies the current pages, then appends the batch's entries of the other kind: "Photo"
     * entries when the last page is a Document, and "Document" entries when it is a Photo. For
     * example, pages [D1, D2] and batch docs [D1, P1] give [D1', D2', P1]. With no pages, type
     * stays "" and the batch is returned unchanged.
     */
    @Override
    public BatchHelper getBatch(String message) {
        List<BatchDocHelper> partList = new ArrayList<BatchDocHelper>();
        String type = "";
        for (BatchDocHelper helper : mPartsList) {
            partList.add(helper.clone());
            type = helper.getType();

        }
        switch (type) {
            case "Document":
                for (BatchDocHelper helper : mBatchHelper.getBatchDocs()) {
                    if (helper.getType().equals("Photo")) {
                        partList.add(helper);
                    }
                }
                break;
            case "Photo":
                for (BatchDocHelper helper : mBatchHelper.getBatchDocs()) {
                    if (helper.getType().equals("Document")) {
                        partList.add(helper);
                    }

                }
                break;
            case "":
                break;
        }
        if (!partList.isEmpty() && partList.size() > 0) {
            mBatchHelper.setDocuments(partList);
        }

        return mBatchHelper;
    }

    /**
     * Keeps only non-null "Document" entries, adding the batch's own objects rather than copies; a
     * null document list leaves mPartsList untouched.
     */
    protected void restoreDocumentsListFromBatch() {
        List<BatchDocHelper> batchDocHelpers = mBatchHelper.getBatchDocs();
        if (batchDocHelpers != null) {
            mPartsList.clear();
            for (BatchDocHelper batchDocHelper : batchDocHelpers) {
                if (batchDocHelper == null || !"Document".equals(batchDocHelper.getType())) {
                    continue;
                }
                mPartsList.add(batchDocHelper);
            }

        }
    }

    @Override
    public void setBatch(BatchHelper batch) {
        if (batch == null) {
            return;
        }
        // mBatchHelper and the new batch's recipient id must be non-null; the ids are compared
        // before the field is replaced.
        boolean equals = batch.getRecipientId()
                .equals(mBatchHelper.getRecipientId());
        // A copy is stored, so later changes to the caller's batch do not reach this fragment.
        // mPartsList is not rebuilt, so the pages shown stay as they were.
        mBatchHelper = batch.clone();

        // if recipients don't match, invalidate the new batch
        if (!equals) {
            mBatchHelper.invalidate();
        }

        mAdapter.notifyDataSetChanged();
    }

    protected abstract void requestCameraScan();

    public class UploadsAdapter extends ArrayAdapter<BatchDocHelper> {
        private final LayoutInflater mInflater;
        private Picasso thumbnailLoader;

        public UploadsAdapter(Context context, List<BatchDocHelper> objects) {
            // The row layout passed here is not the one shown, since getView inflates
            // list_item_upload through createView.
            super(context, android.R.layout.simple_list_item_2, objects);
            mInflater = LayoutInflater.from(context);
            // Each adapter has its own Picasso instance, which onDestroyView shuts down.
            thumbnailLoader = new Picasso.Builder(context).build();
        }

        private View createView(ViewGroup parent) {
            View view = mInflater.inflate(R.layout.list_item_upload, parent, false);
            ViewHolder holder = new ViewHolder(view);
            // The remove button is not focusable, so taps elsewhere on the row still reach
            // onListItemClick.
            holder.removeButton.setFocusable(false);
            holder.removeButton.setFocusableInTouchMode(false);
            view.setTag(holder);
            return view;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final BatchDocHelper item = getItem(position);
            View view = convertView == null ? createView(parent) : convertView;

            ViewHolder holder = (ViewHolder) view.getTag();

            int number = position + 1;
            // Numbers are two digits with a dot: position 0 shows "01." and position 11 shows
            // "12.".
            holder.numberTextView.setText(number < 10 ? "0" + number + "." : number + ".");

            // thumbnail
            if (item.getThumbUri() != null) {
                thumbnailLoader
                        .load(Uri.decode(item.getThumbUri().toString()))
                        .into(holder.thumbImageView);
            } else {
                // A reused row may still have a load pending for an earlier page, so it is
                // cancelled before the image is cleared.
                thumbnailLoader.cancelRequest(holder.thumbImageView);
                holder.thumbImageView.setImageDrawable(null);
            }

            // text
            if (item.getName() == null && item.getValue() == null) {
                holder.titleTextView.setText(null);
                holder.descTextView.setText(null);
            } else {
                holder.titleTextView.setText(item.getName());
                holder.descTextView.setText(item.getValue());
            }

            // remove behavior
            holder.removeButton.setTag(item);
            // A new listener is set on every bind and captures this row's position and item.
            holder.removeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // test, just in case
                    if (view.getId() == R.id.ib_upload_remove) {
                        // remove item
                        // but first, get confirmation from user
                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                        builder.setTitle(R.string.dialog_title_confirm)
                                .setMessage(R.string.dialog_message_delete_scanned_page)
                                .setCancelable(false)
                                .setPositiveButton(R.string.label_yes, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Removes the page by its captured position, and the same
                                        // object from the batch, so a later restore from the batch
                                        // does not bring it back. The refresh rebinds the rows, so
                                        // the captured positions match the list again.
                                        mPartsList.remove(position);
                                        mBatchHelper.getBatchDocs().remove(item);
                                        notifyDataSetChanged();
                                    }
                                }).setNegativeButton(R.string.label_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.create().show();
                    }
                }
            });

            return view;
        }

        /**
         * Holds a row's views, stored as the row's tag so a reused row skips the lookups.
         */
        private class ViewHolder {
            TextView numberTextView,
                    titleTextView,
                    descTextView;
            ImageView thumbImageView;
            ImageButton removeButton;

            public ViewHolder(View parent) {
                numberTextView = (TextView) parent.findViewById(R.id.tv_upload_number);
                titleTextView = (TextView) parent.findViewById(R.id.tv_upload_doctype_id);
                descTextView = (TextView) parent.findViewById(R.id.tv_upload_doctype_name);
                thumbImageView = (ImageView) parent.findViewById(R.id.iv_upload_thumb);
                removeButton = (ImageButton) parent.findViewById(R.id.ib_upload_remove);
            }
        }
    }
}

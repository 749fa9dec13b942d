package com.vellaria.transflodocscan.ui.activities.photo.camera;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.vellaria.transflodocscan.R;
import com.vellaria.transflodocscan.processor.Processor;
import com.vellaria.transflodocscan.processor.SimpleObserver;
import com.vellaria.transflodocscan.processor.operations.impl.PersistImageOperation;
import com.vellaria.transflodocscan.ui.activities.base.BaseActivity;
import com.vellaria.transflodocscan.ui.widgets.camera.CameraView;
import com.vellaria.transflodocscan.ui.widgets.camera.OnPhotoTakenListener;
import com.vellaria.transflodocscan.util.Log;
import com.vellaria.transflodocscan.util.StorageUtil;

import rx.Observer;

/**
 * Implements logic to handle general camera operation.
 */
public class PhotoCameraActivity extends BaseActivity implements OnPhotoTakenListener {

	/** Class identification tag. */
	private static final String TAG = Log.getNormalizedTag(PhotoCameraActivity.class);

	/** Bundle key for exif rotation in saved state. */
	private static final String KEY_EXIF_ROTATION = "exif_rotation_key";
	/** Bundle key for operation in saved state. */
	private static final String KEY_OPERATION_ID = "operation_id_key";

	/** Camera view wrapper. */
	private CameraView mCameraView;

	/** Output path of image being saved. */
	private Uri mPhotoOutputPath;

	/** Stored photo byte data, to persist across un-attached states. */
	private byte[] mPhotoData;

	/** Stored photo exif-rotation value. */
	private int mExifRotation;

	/** Operation identifier for the image-save process in progress. */
	private long mOperationId = -1;

	/** Observer for the image-save operation. */
	private Observer<Uri> mObserver = new SimpleObserver<Uri>() {

		@Override
		public void onError(final Throwable e) {
			// Back to -1 so a later capture asks Processor for a new id rather than reusing the
			// failed one.
			mOperationId = -1;
			setResult(Activity.RESULT_CANCELED);
			hideProgressDialog();
			showError(e);
		}

		@Override
		public void onNext(final Uri uri) {
			mOperationId = -1;
			setResult(Activity.RESULT_OK);
			hideProgressDialog();
			finish();
		}

	};

	/**
	 * Executes the operation of saving the captured photograph on disk; with specified data.
	 */
	private void performOperation() {
		// Only a negative id gets a new one from Processor; an id restored in onCreate is passed
		// on unchanged.
		if (mOperationId < 0) {
			mOperationId = Processor.getId();
		}

		new Processor<Uri>().performOperation(mOperationId, new PersistImageOperation(this, mPhotoData, mPhotoOutputPath.getPath(), mExifRotation), mObserver);
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_camera);

		// Hide action-bar.
		getSupportActionBar().hide();

		// Retrieve photo file from intent.
		Intent data = getIntent();
		// A caller may name the output Uri as a MediaStore capture intent does; otherwise a new
		// photo file is created for the image.
		mPhotoOutputPath = data.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		if (mPhotoOutputPath == null) {
			mPhotoOutputPath = StorageUtil.createPhotoFile(this);
		}

		// Cache the camera-view.
		mCameraView = (CameraView) findViewById(R.id.camera_view);

		// Un-marshal re-created operation.
		if (savedInstanceState != null) {
			mOperationId = savedInstanceState.getLong(KEY_OPERATION_ID, -1);
			mExifRotation = savedInstanceState.getInt(KEY_EXIF_ROTATION, mExifRotation);
			mPhotoData = (byte[]) getLastCustomNonConfigurationInstance();
			// The save is restarted only if both the photo bytes and an operation id came back
			// across re-creation; after completion or failure the id is -1 and nothing re-runs.
			if (null != mPhotoData && mOperationId > 1) {
				performOperation();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Release reference to camera.
		mCameraView.destroyCamera();
	}

	/**
	 * The listener is detached here and attached again in onResume together with the camera.
	 */
	@Override
	protected void onPause() {
		super.onPause();

		// Remove callback reference.
		mCameraView.setOnCameraViewCallbacks(null);

		// Dispose of the camera for use by others on the system.
		mCameraView.disposeCamera();
	}

	@Override
	public void onPhotoTaken(final byte[] data, final int rotation) {
		mPhotoData = data;
		mExifRotation = rotation;
		// Releases the camera as soon as the bytes arrive; it is not used again until onResume.
		mCameraView.disposeCamera();
		performOperation();
		showProgressDialog(R.string.dialog_progress_loading);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Initialize the camera.
		mCameraView.initCamera();
		
		// Notify the camera view of the callback listener.
		mCameraView.setOnCameraViewCallbacks(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// The photo bytes are retained as a non-configuration instance so onCreate can restart a
		// save that was in progress.
		outState.putLong(KEY_OPERATION_ID, mOperationId);
		outState.putInt(KEY_EXIF_ROTATION, mExifRotation);
	}

	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		return mPhotoData;
	}

}

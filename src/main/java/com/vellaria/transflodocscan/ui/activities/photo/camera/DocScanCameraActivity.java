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
 * Camera screen that takes one photo, writes it to the output Uri through a PersistImageOperation
 * and finishes with RESULT_OK once the save reports a Uri.
 */
public class DocScanCameraActivity extends BaseActivity implements OnPhotoTakenListener {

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

	/** Photo bytes of a save in progress, kept in memory across recreation as they are too large for saved state. */
	private static byte[] sPendingPhotoData;

	/** Stored photo exif-rotation value. */
	private int mExifRotation;

	/** Operation identifier for the image-save process in progress. */
	private long mOperationId = -1;

	/** Observer for the image-save operation. */
	private Observer<Uri> mObserver = new SimpleObserver<Uri>() {

		@Override
		public void onError(final Throwable e) {
			// Resetting to -1 makes the next capture take a fresh id from Processor instead of
			// reusing this one.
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
		// A negative id means no save has been started; an id restored from saved state is kept,
		// so the re-run uses the same identifier.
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
		// Callers may pass a target Uri the way a MediaStore capture intent does; without one, a
		// new photo file is created.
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
			mPhotoData = sPendingPhotoData;
			sPendingPhotoData = null;
			// Resumes an interrupted save only when both the bytes and an id were saved; a
			// finished or failed save resets the id to -1, so it is not started again.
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

	@Override
	protected void onPause() {
		super.onPause();

		// Dispose of the camera for use by others on the system.
		mCameraView.disposeCamera();

		// Remove callback reference.
		mCameraView.setOnCameraViewCallbacks(null);
	}

	@Override
	public void onPhotoTaken(final byte[] data, final int rotation) {
		mPhotoData = data;
		mExifRotation = rotation;
		// The camera is released before the save starts and is only set up again in onResume.
		mCameraView.disposeCamera();
		performOperation();
		showProgressDialog(R.string.dialog_progress_saving);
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

		// Photo bytes of a save in progress are kept in memory so onCreate can re-run a save cut
		// short by recreation.
		outState.putLong(KEY_OPERATION_ID, mOperationId);
		sPendingPhotoData = mOperationId >= 0 ? mPhotoData : null;
		outState.putInt(KEY_EXIF_ROTATION, mExifRotation);
	}

}

/*
 * Full-screen barcode scanner opened for a result. The caller passes the id of the field that
 * started the scan, and the first decoded barcode is returned with that id, its text and its
 * format name. onCreate builds the ZBar scanner view, briefly opens the camera to set a preview
 * size, and scales a preview height to the screen width. onResume registers this activity as the
 * result handler and starts the camera, and onPause stops it.
 */
package com.vellaria.transflodocscan.ui.activities.barcode;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.vellaria.transflodocscan.R;
import com.vellaria.transflodocscan.ui.activities.base.BaseActivity;
import com.vellaria.transflodocscan.ui.widgets.camera.CameraParamsHelper;
import com.vellaria.transflodocscan.util.Log;

import me.dm7.barcodescanner.core.CameraPreview;
import me.dm7.barcodescanner.zbar.Result;
import me.dm7.barcodescanner.zbar.ZBarScannerView;

public class BarCodeScannerActivity extends BaseActivity implements ZBarScannerView.ResultHandler {

	private static final String TAG = Log.getNormalizedTag(BarCodeScannerActivity.class);

	private ZBarScannerView mScannerView;
	/**
	 * Stays -1 when the starting intent has no BarCodeFieldId; it is returned unchanged so the
	 * caller can match the scan to its field.
	 */
	private int mInitiatingFieldId = -1;
	private CameraPreview cameraPreview;

	@Override
	public void handleResult(Result result) {
		// Puts the field id, the decoded text and the format name under the same extra keys the
		// caller reads, then closes with RESULT_OK.
		Intent i = new Intent();
		i.putExtra("BarCodeFieldId", mInitiatingFieldId);
		i.putExtra("BarCodeScannedResults", result.getContents());
		i.putExtra("BarCodeScannedFormat", result.getBarcodeFormat().getName());
		setResult(RESULT_OK, i);
		finish();
	}

	@Override
	public void onCreate(Bundle state) {
		super.onCreate(state);
		setContentView(R.layout.activity_camera);
		// Hides the action bar that the base activity set up, so the scanner fills the screen.
		getSupportActionBar().hide();

		mInitiatingFieldId = getIntent().getIntExtra("BarCodeFieldId", -1);

		mScannerView = new ZBarScannerView(this);    // Programmatically initialize the scanner view


		// Keeps the last child that is a CameraPreview; if there is none, cameraPreview stays null
		// and the sizing below is skipped.
		for (int i = 0; i < mScannerView.getChildCount(); i++) {
			if (mScannerView.getChildAt(i) instanceof CameraPreview) {
				cameraPreview = (CameraPreview) mScannerView.getChildAt(i);
			}
		}

		// Camera.open() opens the first back-facing camera; it is released right away so that
		// startCamera in onResume can open it again.
		Camera camera = Camera.open();
		Camera.Parameters params = camera.getParameters();
		// Applies the first entry of the supported preview sizes to this short-lived camera before
		// it is released.
		params.setPreviewSize(params.getSupportedPreviewSizes().get(0).width, params.getSupportedPreviewSizes().get(0).height);
		camera.setParameters(params);
		camera.release();

		// Find size
		int newWidth = getResources().getDisplayMetrics().widthPixels;
		int newHeight = getResources().getDisplayMetrics().heightPixels;

		Camera.Size size = CameraParamsHelper.calculateBestPreviewSize(params.getSupportedPreviewSizes(), newWidth, newHeight);

		// Scales the preview so its short side (size.height) spans the screen width, and grows the
		// long side (size.width) by the same factor. Example: a 1080-pixel-wide screen and a best
		// size of 1280x720 give a factor of 1.5 and a previewHeight of 1920.
		double factor = (double)newWidth / (double)size.height;
		int previewHeight = (int)((double)size.width * factor);

		// Both branches use the same size. Only when the screen is not wider than the preview
		// height is the preview centred. The scanner library used (1.9.8) builds its preview child
		// only once the camera opens, and sizes it itself then: before that there is none to size.
		if (cameraPreview != null) {
			if(newWidth > size.height) {
				FrameLayout.LayoutParams parms = new FrameLayout.LayoutParams(newWidth, previewHeight);
				cameraPreview.setLayoutParams(parms);
			}else{
				FrameLayout.LayoutParams parms = new FrameLayout.LayoutParams(newWidth, previewHeight);
				parms.gravity = Gravity.CENTER;
				cameraPreview.setLayoutParams(parms);
			}
		}

		mScannerView.setAutoFocus(true);
		mScannerView.setFlash(true);
		// Replaces the activity_camera layout set earlier with the scanner view.
		setContentView(mScannerView);                // Set the scanner view as the content view
	}

	@Override
	public void onPause() {
		super.onPause();
		// Frees the camera each time the screen leaves the foreground; onResume registers the
		// handler again and restarts the camera.
		mScannerView.stopCamera();
	}

	@Override
	public void onResume() {
		super.onResume();
		mScannerView.setResultHandler(this);
		mScannerView.startCamera();
	}
}

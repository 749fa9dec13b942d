package com.vellaria.transflodocscan.ui.widgets.camera;

import android.content.Context;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.ExifInterface;
import android.os.Build;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.vellaria.transflodocscan.R;
import com.vellaria.transflodocscan.errors.ErrorsFabric;
import com.vellaria.transflodocscan.errors.JustThrowable;
import com.vellaria.transflodocscan.util.Log;

import java.io.IOException;
import java.util.List;

/**
 * The Class CameraPreview.
 */
public class CameraPreview extends RelativeLayout implements SurfaceHolder.Callback, View.OnClickListener,
        AutoFocusHandler.AutoFocusListener,
        CameraOrientationEventListener.OrientationCallback {
    private static final String TAG = Log.getNormalizedTag(CameraPreview.class);
    private static final int FOCUS_VIEW_DISAPPEARANCE_DELAY = 100;
    private Camera mCamera;
    private final RelativeLayout.LayoutParams mLayoutParams = new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
    private CameraSurface mSurfaceView;
    private SurfaceHolder mHolder;
    private ImageButton mShutterButton;
    private CameraFlashButton mFlashButton;
    private List<String> mFlashModes;
    /**
     * Set true only after startPreview in surfaceChanged, and cleared when the preview is stopped
     * or a picture is requested, so takePicture is issued only while a preview is running.
     */
    private boolean safeToTakePicture = false;
    private CameraFocusView mFocusView;
    private OnPhotoTakenListener mPictureCallback;
    private CameraOrientationEventListener mOrientationEventListener;
    private Thread mOrientationListenerThread;
    /**
     * Expected range 1..4 (see calcExifRotation); stays 0 until the listener first reports.
     */
    private int mOrientation; // orientation value reported by the orientation listener
    /**
     * One handler serves preview taps and one serves shutter presses; onClick chooses which one to
     * pass to autoFocus.
     */
    private final Camera.AutoFocusCallback mPreviewFocusCallback = AutoFocusHandler.getAutoFocusHandler(false, this);
    private final Camera.AutoFocusCallback mTakePictureFocusCallback = AutoFocusHandler.getAutoFocusHandler(true, this);
    private final Camera.PictureCallback mInternalPictureCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            // compute meters
            double picMeters = (double) data.length / 1024 / 1024; // 1024^2
            Log.d(TAG, "Picture meters are = " + picMeters);

            // call calculating exif rotation
            int exifRotation = calcExifRotation();

            // hide controls
            mShutterButton.setVisibility(INVISIBLE);
            mFlashButton.setVisibility(INVISIBLE);
            mFocusView.setVisibility(INVISIBLE);

            // The listener is optional; with none set, the picture data is dropped.
            if (mPictureCallback != null) {
                mPictureCallback.onPhotoTaken(data, exifRotation);
            }
        }
    };
    private final Camera.ShutterCallback mShutterCallback = new Camera.ShutterCallback() {
        @Override
        public void onShutter() {
            // Plays the system click effect at the moment of capture.
            AudioManager mgr = (AudioManager) getContext()
                    .getSystemService(Context.AUDIO_SERVICE);
            mgr.playSoundEffect(AudioManager.FX_KEY_CLICK);
        }
    };

    /**
     * Instantiates a new camera preview.
     *
     * @param context the context
     */
    public CameraPreview(Context context) {
        super(context);
        initView(context);
    }

    /**
     * Instantiates a new camera preview.
     *
     * @param context the context
     * @param attrs   the attrs
     */
    public CameraPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Instantiates a new camera preview.
     *
     * @param context  the context
     * @param attrs    the attrs
     * @param defStyle the def style
     */
    public CameraPreview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    /**
     * method responsable to reset the focus view and start camera auto focus
     *
     * @param focusCallback - callback receiving the auto focus result
     */
    private void autoFocus(Camera.AutoFocusCallback focusCallback) {
        // Does nothing before initCamera or after disposeCamera.
        if (mCamera != null && mFocusView != null) {
            // The focus view is reset before every attempt so the focus callbacks can mark the
            // result.
            mFocusView.setFocused(false);
            mFocusView.setVisibility(VISIBLE);
            mCamera.autoFocus(focusCallback);
        }
    }

    /**
     * calculates value for {@link ExifInterface#TAG_ORIENTATION} tag. Accepts
     * mOrientation field's value and return corresponding exif orientation
     *
     * @return value to be saved in {@link ExifInterface#TAG_ORIENTATION}
     */
    private int calcExifRotation() {
        Camera.Parameters parameters = mCamera.getParameters();
        Log.d(TAG, "camera orientation = " + parameters.get("orientation"));
        Log.d(TAG, "camera rotation = " + parameters.get("rotation"));
        // Default for any value outside 1..4, including the initial 0.
        int rotation = ExifInterface.ORIENTATION_ROTATE_90;
        switch (mOrientation) {
            case 1:
                rotation = ExifInterface.ORIENTATION_ROTATE_90;
                break;
            case 2:
                rotation = ExifInterface.ORIENTATION_ROTATE_270;
                break;
            case 3:
                rotation = ExifInterface.ORIENTATION_NORMAL;
                break;
            case 4:
                rotation = ExifInterface.ORIENTATION_ROTATE_180;
                break;
        }
        return rotation;
    }

    /**
     * method responsable to propery init view
     *
     * @param context
     */
    private void initView(Context context) {
        // A tap on the layout itself reaches onClick and falls into the preview-focus branch.
        super.setOnClickListener(this);

        // using camera surface instead default one
        mSurfaceView = new CameraSurface(context);

        // WRAP_CONTENT lets CameraSurface.onMeasure size itself to the preview ratio.
        RelativeLayout.LayoutParams centerParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        // center camera preview horizontally
        centerParams.addRule(CENTER_HORIZONTAL);
        mSurfaceView.setLayoutParams(centerParams);

        // init focus view
        mFocusView = new CameraFocusView(context);
        // Views are only created here; initCamera adds them to the layout.
        mFocusView.setLayoutParams(mLayoutParams);
        mFocusView.setVisibility(View.VISIBLE);
    }

    /**
     * method responsable to check is it eligible to update flash mode or no
     *
     * @return true, if eligible update flash mode
     */
    private boolean isFlashModeUpdateEnabled() {
        if (mCamera == null) {
            Log.w(TAG, "Cannot update flash mode cause camera = null");
            return false;
        }

        if (mFlashButton == null) {
            Log.w(TAG, "Cannot update flash mode cause flashButton = null");
            return false;
        }

        if (mFlashModes == null) {
            Log.w(TAG, "Cannot update flash mode cause flashModes = null");
            return false;
        }

        // An empty list means no flash mode can be chosen.
        if (mFlashModes.size() == 0) {
            Log.w(TAG, "Cannot update flash mode cause flashModes size = 0");
            return false;
        }
        return true;
    }

    /**
     * Try to open the camera and store it in mCamera
     *
     * @return true, if the camera has been opened
     */
    @SuppressWarnings("deprecation")
    private boolean safeCameraOpen() {
        boolean qOpened = false;

        try {
            // Camera.open() returns null when there is no back-facing camera, so a null result
            // also counts as failure.
            mCamera = Camera.open();
            qOpened = (mCamera != null);
        } catch (Exception e) {
            e.printStackTrace();
            if (getContext() != null) {
                String errText = ErrorsFabric.getErrorString(getContext(), new JustThrowable(ErrorsFabric.CAMERA_NOT_AVAILABLE));
                Toast.makeText(getContext(), errText, Toast.LENGTH_LONG).show();
            }
        }

        return qOpened;
    }

    /**
     * Sets the controls enabled.
     *
     * @param enabled the new controls enabled
     */
    private void setControlsEnabled(boolean enabled) {
        mShutterButton.setEnabled(enabled);
        mFlashButton.setEnabled(enabled);
        // Disabling also drops the tap listener, so taps during a capture cannot start a new
        // focus.
        super.setOnClickListener(enabled ? CameraPreview.this : null);
    }

    /**
     * server as event handler in order to switch camera flash mode. Should only be called
     * when flash mode is stated to be update by function {@link #isFlashModeUpdateEnabled}
     */
    private void updateFlashMode() {
        if (!isFlashModeUpdateEnabled()) {
            return;
        }

        // current mode on which user has stopped
        String currentMode = mFlashButton.getFlashMode();
        Log.d(TAG, "Selected flash mode: " + currentMode);

        // An unsupported mode is ignored and the camera keeps its current flash mode.
        if (mFlashModes.contains(currentMode)) {
            // ok, support our mode
            Camera.Parameters parameters = mCamera.getParameters();
            parameters.setFlashMode(mFlashButton.getFlashMode());
            mCamera.setParameters(parameters);
        }
    }

    /**
     * method responsable to change state of focus view
     *
     * @param focused - focus state
     */
    @Override
    public void changeFocusViewState(boolean focused) {
        mFocusView.setFocused(focused);
    }

    /**
     * method responsable to remove all child views
     */
    public void destroyCamera() {
        // Only removes views; the camera is released by disposeCamera.
        removeAllViews();
    }

    /**
     * method responsable to suspend to work camera and all stuff around (should be invoked
     * when activity/fragment disappear for a while)
     */
    public void disposeCamera() {
        if (mCamera != null) {
            // Focus and callbacks are stopped before the preview stops and the camera is released;
            // mCamera is nulled so later calls see an uninitialized camera.
            mCamera.cancelAutoFocus();
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }

        // Waits for the listener thread so the listener it creates is assigned before the check.
        if (mOrientationListenerThread != null) {
            try {
                mOrientationListenerThread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }

        // Both are set only by initCamera.
        if (mOrientationEventListener != null && mOrientationListenerThread != null) {
            mOrientationEventListener.disable();
            mOrientationListenerThread.interrupt();
        }

        // Flash updates are refused until initCamera fills this again.
        mFlashModes = null;

        if (mShutterButton != null) {
            mShutterButton.setOnClickListener(null);
        }

        if (mFlashButton != null) {
            mFlashButton.removeOnClickListener();
        }

        // The focus view has a parent only after initCamera added it.
        if (mFocusView != null && mFocusView.getParent() != null) {
            mFocusView.setFocused(false);
            removeView(mFocusView);
        }

        Log.d(TAG, "Disposed");
    }

    /**
     * method responsable to init and prepare for camera work
     */
    @SuppressWarnings("deprecation")
    public void initCamera() {
        // dispose previous used camera
        disposeCamera();

        // if no camera device, return nothing
        if (!safeCameraOpen()) {
            // On failure the view stays disposed: no camera, no focus view and no button
            // listeners.
            return;
        }

        // init and customize
        Camera.Parameters parameters = mCamera.getParameters();
        // Parameters are adjusted first so the surface is sized from the chosen preview size.
        CameraParamsHelper.updateCameraParams(parameters);
        mHolder = mSurfaceView.getHolder();
        mHolder.addCallback(this);
        mSurfaceView.setPreviewSize(parameters.getPreviewSize());

        // Removed before re-adding because addView throws if the child already has a parent, which
        // would break repeated initCamera calls.
        if (mSurfaceView.getParent() != null) {
            removeView(mSurfaceView);
        }

        if (mSurfaceView != null) {
            addView(mSurfaceView);
        }
        // Added after the surface so it draws on top of the preview.
        addView(mFocusView);
        // Rotates the preview 90 degrees for a portrait display.
        mCamera.setDisplayOrientation(90);

        // Null when the device has no flash; isFlashModeUpdateEnabled checks for that.
        mFlashModes = parameters.getSupportedFlashModes();
        mCamera.setParameters(parameters);
        mShutterButton.setVisibility(VISIBLE);
        mFlashButton.setVisibility(VISIBLE);
        mShutterButton.setOnClickListener(CameraPreview.this);
        mFlashButton.setOnClickListener(CameraPreview.this);

        // deprecated setting, but required on Android versions prior to 3.0
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }

        // The listener is created on a separate thread, so mOrientationEventListener can still be
        // null right after this method returns.
        mOrientationListenerThread = new Thread(new Runnable() {
            @Override
            public void run() {
                mOrientationEventListener = new CameraOrientationEventListener(getContext(), CameraPreview.this);
                mOrientationEventListener.enable();
            }
        });
        mOrientationListenerThread.start();

        Log.d(TAG, "Camera initialized");
    }

    /**
     * method responsable to handle camera's focus fail
     */
    @Override
    public void onAutoFocusFail() {
        // Controls are re-enabled so the user can try again.
        Toast.makeText(getContext(), R.string.toast_cant_focus, Toast.LENGTH_LONG).show();
        mFocusView.setFocused(false);
        setControlsEnabled(true);
    }

    @Override
    public void onAutoFocusNeedToTryOneMoreTime(final AutoFocusHandler focusCallback) {
        autoFocus(focusCallback);
        mFocusView.setFocused(false);
    }

    /**
     * method responsable to handle camera's focus success
     */
    @Override
    public void onAutoFocusSuccessfully(boolean imageHasBeenTaken) {
        mFocusView.postDelayed(new Runnable() {
            @Override
            public void run() {
            }
        }, FOCUS_VIEW_DISAPPEARANCE_DELAY);

        // A capture needs a shutter-triggered focus and a running preview; clearing the flag
        // blocks a second takePicture until surfaceChanged restarts the preview.
        if (imageHasBeenTaken && safeToTakePicture) {
            setControlsEnabled(false);
            // No raw callback; the JPEG data goes to mInternalPictureCallback.
            mCamera.takePicture(mShutterCallback, null, mInternalPictureCallback);
            safeToTakePicture = false;
        } else {
            // Set everything enabled
            setControlsEnabled(true);
        }
    }

    /**
     * In order to handle all clicks in first place there is single place from where all
     * they /all buttons, preview clicks, etc./ handles
     */
    @Override
    public void onClick(View view) {
        // check is camera initialized
        if (mCamera == null) {
            Log.e(TAG, "Camera has not been initialized till button click");
            return;
        }

        try {
            Camera.AutoFocusCallback callback;
            // Only the shutter and flash buttons are told apart by id; any other view counts as a
            // preview tap.
            final int id = view.getId();
            if (id == R.id.btn_camera_shutter) {
                callback = mTakePictureFocusCallback;
            } else if (id == R.id.btn_camera_flash) {
                updateFlashMode();
                return;
            } else {
                Log.d(TAG, "on Screen click!");
                callback = mPreviewFocusCallback; // on screen tap
            }

            autoFocus(callback);
        } catch (Exception e) {
            Log.w(TAG, e.getMessage());
        }
    }

    @Override
    public void onOrientationChange(int orientation) {
        Log.d(TAG, "new orientation " + orientation);
        mOrientation = orientation;
    }

    /**
     * method responsable to setup flash mode button for camera
     *
     * @param flashButton - button as {@link CameraFlashButton}
     */
    public void setFlashModeButton(CameraFlashButton flashButton) {
        mFlashButton = flashButton;
    }

    /**
     * Sets the picture callback.
     *
     * @param paramPictureCallback the picture callback
     */
    public void setPictureCallback(OnPhotoTakenListener paramPictureCallback) {
        mPictureCallback = paramPictureCallback;
    }

    /**
     * method responsable to setup shutter button for camera
     *
     * @param shutterButton - button as {@link ImageButton}
     */
    public void setShutterButton(ImageButton shutterButton) {
        mShutterButton = shutterButton;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.view.SurfaceHolder.Callback#surfaceChanged(android.view. SurfaceHolder, int, int, int)
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Log.d(TAG, "Surface changed: [w: " + width + ", h: " + height + "]");

        // check if the preview can be changed or not
        if (mCamera == null) {
            Log.e(TAG, "camera == null");
            return;
        }
        if (mHolder.getSurface() == null) {
            Log.e(TAG, "surface == null");
            return;
        }
        if (mSurfaceView == null) {
            Log.e(TAG, "surfaceView == null");
            return;
        }

        // stop preview before making changes
        try {
            mCamera.stopPreview();
            // Captures are blocked while the preview is stopped.
            safeToTakePicture = false;
        } catch (Exception e) {
            // ignore: tried to stop a non-existent preview
            Log.w(TAG, "WARNING ahead");
            e.printStackTrace();
        }

        // set preview size and make any resize, rotate or
        // reformatting changes here
        // start preview with new settings
        Camera.Parameters parameters = mCamera.getParameters();

        // Parameters and the surface size are reapplied on every surface change.
        CameraParamsHelper.updateCameraParams(parameters);
        mSurfaceView.setPreviewSize(parameters.getPreviewSize());
        mCamera.setParameters(parameters);

        mCamera.startPreview();
        safeToTakePicture = true;

        // First focus after the preview starts, without taking a picture.
        autoFocus(mPreviewFocusCallback);
    }

    /*
     * (non-Javadoc)
     *
     * @see android.view.SurfaceHolder.Callback#surfaceCreated(android.view. SurfaceHolder)
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.d(TAG, "Surface created!");
        try {
            if (mCamera != null) {
                // The Surface has been created, tell the camera where to draw
                // the preview.
                mCamera.setPreviewDisplay(holder);
                // Applies the flash mode the button currently shows once the surface is ready.
                updateFlashMode();
            } else {
                // Reached when opening the camera failed in initCamera.
                String errText = ErrorsFabric.getErrorString(getContext(), new JustThrowable(ErrorsFabric.CAMERA_NOT_AVAILABLE));
                Toast.makeText(getContext(), errText, Toast.LENGTH_LONG).show();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * android.view.SurfaceHolder.Callback#surfaceDestroyed(android.view.SurfaceHolder
     * )
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.d(TAG, "Surface destroyed!");

        // The focus view is added again by initCamera.
        removeView(mFocusView);

        if (mCamera != null) {
            // The camera is only stopped here; disposeCamera releases it.
            mCamera.stopPreview();
        }
    }
}

package com.vellaria.transflodocscan.ui.widgets.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.vellaria.transflodocscan.R;

/**
 * The Class CameraView used as wrapper of any necessary sub views used inside of scanner functionality
 *
 */
public class CameraView extends RelativeLayout {
    private CameraPreview mCameraPreview;
    /**
     * Makes repeated disposeCamera calls count as one until the next initCamera.
     */
    private boolean disposed;

    /**
     * Instantiates a new camera view.
     *
     * @param context the context
     * @param attrs the attrs
     */
    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Instantiates a new camera view.
     *
     * @param context the context
     */
    public CameraView(Context context) {
        super(context);
        init(context);
    }

    /**
     * Instantiates a new camera view.
     *
     * @param context the context
     * @param attrs the attrs
     * @param defStyle the def style
     */
    public CameraView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * method responsable to init subviews
     * @param context 
     */
    private void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // The layout must provide camera_preview, btn_camera_shutter and btn_camera_flash with
        // these types, because the casts and calls below rely on them.
        inflater.inflate(R.layout.widget_camera_view, this, true);

        mCameraPreview = (CameraPreview) findViewById(R.id.camera_preview);

        ImageButton shutterButton = (ImageButton) findViewById(R.id.btn_camera_shutter);
        // The buttons are handed over before any initCamera, which uses them without null checks.
        mCameraPreview.setShutterButton(shutterButton);

        CameraFlashButton flashButton = (CameraFlashButton) findViewById(R.id.btn_camera_flash);
        mCameraPreview.setFlashModeButton(flashButton);

        disposed = false;
    }

    /**
     * method responsable to remove all views of the camera preview
     */
    public void destroyCamera() {
        // Does not release the camera or change the disposed flag.
        mCameraPreview.destroyCamera();
    }

    /**
     * method responsable to suspend to work camera and all stuff around (should be invoked
     * when activity/fragment disappear for a while)
     */
    public void disposeCamera() {
        if (!disposed) {
            mCameraPreview.disposeCamera();
        }

        disposed = true;
    }

    /**
     * method responsable to init and prepare for camera work
     */
    public void initCamera() {
        mCameraPreview.initCamera();
        // Cleared even when the camera failed to open, so the next disposeCamera always runs.
        disposed = false;
    }

    /**
     * method responsable to set camera view callbacks
     * 
     * @param pictureCallback - photo callback
     */
    public void setOnCameraViewCallbacks(OnPhotoTakenListener pictureCallback) {
        mCameraPreview.setPictureCallback(pictureCallback);
    }
}

package com.vellaria.transflodocscan.ui.widgets.camera;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceView;

import com.vellaria.transflodocscan.util.Log;

/**
 * The Class CameraSurface required to save ratio from width to height
 */
public class CameraSurface extends SurfaceView {
    // the height of the preview.
    private int previewHeight;

    // the width of the preview.
    private int previewWidth;

    // the ratio of the height to the width.
    private float ratio;

    /**
     * Instantiates a new camera surface.
     *
     * @param context the context
     */
    public CameraSurface(Context context) {
        super(context);
    }

    /**
     * Instantiates a new camera surface.
     *
     * @param context the context
     * @param attrs   the attrs
     */
    public CameraSurface(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Instantiates a new camera surface.
     *
     * @param context  the context
     * @param attrs    the attrs
     * @param defStyle the def style
     */
    public CameraSurface(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * method responsable to define width measurement
     * @param widthSize - given width
     * @param widthModeOfSpec - width mode of specification
     * @return preview width if the width mode is unspecified, otherwise the given width
     */
    private int defineWidth(int widthSize, int widthModeOfSpec) {
        // UNSPECIFIED carries no usable size, so the preview width is used instead.
        return widthModeOfSpec == MeasureSpec.UNSPECIFIED ?
                previewWidth : widthSize;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int widthModeOfSpec = MeasureSpec.getMode(widthMeasureSpec);

        int height = MeasureSpec.getSize(heightMeasureSpec);
        int heightModeOfSpec = MeasureSpec.getMode(heightMeasureSpec);

        // if we've not initialized previewWidth and Height, then we don't do anything.
        if (previewWidth <= 0 || previewHeight <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        int maxHeight = height;
        width = defineWidth(width, widthModeOfSpec);
        // Height follows the preview ratio, e.g. preview 720x960 gives ratio 1.333, and width 1080
        // gives height 1440; with a height limit of 1200 the result is 900x1200.
        height = (int) (width * ratio);

        if (heightModeOfSpec != MeasureSpec.UNSPECIFIED && height > maxHeight) {
            height = maxHeight;

            // since our surfaceview is ratiored, we will
            // need to modify the width as well.
            width = (int) (height / ratio);
        }

        setMeasuredDimension(width, height);
    }

    /**
     * Sets the preview size.
     *
     * @param size the new preview size
     */
    public void setPreviewSize(Camera.Size size) {
        // On a portrait screen the width takes the shorter side, and on a landscape screen the
        // longer side; e.g. 1280x720 on a portrait screen gives 720 wide and 1280 high.
        if (getResources().getDisplayMetrics().widthPixels < getResources().getDisplayMetrics().heightPixels) {
            previewWidth = size.width >= size.height ? size.height : size.width;
            previewHeight = size.width < size.height ? size.height : size.width;
        } else {
            previewWidth = size.width <= size.height ? size.height : size.width;
            previewHeight = size.width > size.height ? size.height : size.width;
        }

        // Height divided by width, e.g. 1280 / 720 = 1.777.
        ratio = (float) previewHeight / previewWidth;
        Log.i("Preview Ratio: ", String.valueOf(ratio));
        Log.i("Preview Size: ", "Width: " + previewWidth + " Height: " + previewHeight);
        // Makes onMeasure run again with the new size.
        requestLayout();
    }
}

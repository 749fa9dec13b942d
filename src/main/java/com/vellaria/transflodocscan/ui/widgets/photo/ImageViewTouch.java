package com.vellaria.transflodocscan.ui.widgets.photo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import com.vellaria.transflodocscan.ui.widgets.photo.easing.Cubic;

/**
 * ImageView that fits its bitmap in the view and lets the user zoom it with two fingers (1x to
 * 4x) and drag it. The displayed matrix is the fitting (base) matrix followed by the user's zoom
 * and pan (supp matrix).
 */
public class ImageViewTouch extends ImageView {

    private static final float MAX_ZOOM = 4f;

    private final Matrix mBaseMatrix = new Matrix();
    private final Matrix mSuppMatrix = new Matrix();
    private final Matrix mDisplayMatrix = new Matrix();
    private final float[] mValues = new float[9];
    private final RectF mRect = new RectF();
    private Bitmap mBitmap;
    private int mRotation;
    private ScaleGestureDetector mScaleDetector;
    private GestureDetector mGestureDetector;

    public ImageViewTouch(Context context) {
        super(context);
        init(context);
    }

    public ImageViewTouch(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomTo(getZoom() * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                mSuppMatrix.postTranslate(-distanceX, -distanceY);
                applyMatrix();
                return true;
            }
        });
    }

    /**
     * Shows the bitmap unrotated; with reset, any zoom and pan are dropped.
     */
    public void setImageBitmapReset(Bitmap bitmap, boolean reset) {
        setImageBitmapReset(bitmap, 0, reset);
    }

    /**
     * Shows the bitmap turned by rotation degrees; with reset, any zoom and pan are dropped.
     */
    public void setImageBitmapReset(Bitmap bitmap, int rotation, boolean reset) {
        mBitmap = bitmap;
        mRotation = rotation;
        super.setImageBitmap(bitmap);
        if (reset) {
            mSuppMatrix.reset();
        }
        fitBaseMatrix();
        applyMatrix();
    }

    /**
     * Removes the bitmap and the zoom.
     */
    public void clear() {
        mBitmap = null;
        super.setImageBitmap(null);
        mSuppMatrix.reset();
        mBaseMatrix.reset();
        applyMatrix();
    }

    /**
     * Zooms to scale (1 = fitting the view) over durationMs, keeping the image's upper left corner
     * in the view's upper left corner.
     */
    public void zoomToUpperLeft(final float scale, final float durationMs) {
        final float startScale = getZoom();
        final long startTime = SystemClock.uptimeMillis();
        post(new Runnable() {
            @Override
            public void run() {
                final float elapsed = Math.min(durationMs, SystemClock.uptimeMillis() - startTime);
                final float zoom = durationMs > 0 ? Cubic.easeOut(elapsed, startScale, scale - startScale, durationMs) : scale;
                mSuppMatrix.setScale(zoom, zoom);
                if (getDisplayRect() != null) {
                    mSuppMatrix.postTranslate(-mRect.left, -mRect.top);
                }
                applyMatrix();
                if (elapsed < durationMs) {
                    postOnAnimation(this); // next frame: the clock moves on between steps
                }
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mBitmap == null) {
            return super.onTouchEvent(event);
        }
        mScaleDetector.onTouchEvent(event);
        if (!mScaleDetector.isInProgress()) {
            mGestureDetector.onTouchEvent(event);
        }
        return true;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            fitBaseMatrix();
            applyMatrix();
        }
    }

    private float getZoom() {
        mSuppMatrix.getValues(mValues);
        return mValues[Matrix.MSCALE_X];
    }

    private void zoomTo(float zoom, float focusX, float focusY) {
        zoom = Math.max(1f, Math.min(MAX_ZOOM, zoom));
        final float factor = zoom / getZoom();
        mSuppMatrix.postScale(factor, factor, focusX, focusY);
        applyMatrix();
    }

    /** Scales and centres the (rotated) bitmap to fit the view. */
    private void fitBaseMatrix() {
        mBaseMatrix.reset();
        final int viewWidth = getWidth(), viewHeight = getHeight();
        if (mBitmap == null || viewWidth == 0 || viewHeight == 0) {
            return;
        }
        final int bitmapWidth = mBitmap.getWidth(), bitmapHeight = mBitmap.getHeight();
        final boolean sideways = (mRotation / 90) % 2 != 0;
        final float rotatedWidth = sideways ? bitmapHeight : bitmapWidth;
        final float rotatedHeight = sideways ? bitmapWidth : bitmapHeight;
        final float scale = Math.min(viewWidth / rotatedWidth, viewHeight / rotatedHeight);
        mBaseMatrix.postTranslate(-bitmapWidth / 2f, -bitmapHeight / 2f);
        mBaseMatrix.postRotate(mRotation);
        mBaseMatrix.postScale(scale, scale);
        mBaseMatrix.postTranslate(viewWidth / 2f, viewHeight / 2f);
    }

    /** The bitmap's bounds on screen (in mRect), or null without a bitmap. */
    private RectF getDisplayRect() {
        if (mBitmap == null) {
            return null;
        }
        mDisplayMatrix.set(mBaseMatrix);
        mDisplayMatrix.postConcat(mSuppMatrix);
        mRect.set(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
        mDisplayMatrix.mapRect(mRect);
        return mRect;
    }

    /**
     * Keeps the image inside the view (centred along a side where it is smaller than the view)
     * and shows it through the combined matrix.
     */
    private void applyMatrix() {
        if (getDisplayRect() != null) {
            final float viewWidth = getWidth(), viewHeight = getHeight();
            float dx = 0, dy = 0;
            if (mRect.width() <= viewWidth) {
                dx = (viewWidth - mRect.width()) / 2 - mRect.left;
            } else if (mRect.left > 0) {
                dx = -mRect.left;
            } else if (mRect.right < viewWidth) {
                dx = viewWidth - mRect.right;
            }
            if (mRect.height() <= viewHeight) {
                dy = (viewHeight - mRect.height()) / 2 - mRect.top;
            } else if (mRect.top > 0) {
                dy = -mRect.top;
            } else if (mRect.bottom < viewHeight) {
                dy = viewHeight - mRect.bottom;
            }
            mSuppMatrix.postTranslate(dx, dy);
        }
        mDisplayMatrix.set(mBaseMatrix);
        mDisplayMatrix.postConcat(mSuppMatrix);
        setImageMatrix(mDisplayMatrix);
    }
}

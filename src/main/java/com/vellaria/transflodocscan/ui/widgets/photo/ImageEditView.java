/*
 * Shows a photo and overlays a four-corner quadrilateral that the user drags to mark a region of
 * it. Corners live in positionArray as fractions from 0 to 1 of the on-screen image rectangle, in
 * ring order starting top-left and going clockwise. On each draw, getImageRect and adjustPath turn
 * the fractions into pixels. The photo outside the quad is darkened, then the quad's outline, a
 * dashed 4x4 grid and the corner markers are drawn. Touches go through a GestureDetector: onDown
 * picks the nearest marker, and onScroll moves it, clamps it and rejects any move that leaves the
 * quad non-convex. setImageFromUrl loads the photo and rotates it from its EXIF orientation, while
 * setOffsetPoints takes corners from callers.
 */
package com.vellaria.transflodocscan.ui.widgets.photo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.vellaria.transflodocscan.R;
import com.vellaria.transflodocscan.util.Log;
import com.vellaria.transflodocscan.util.images.ImageLoader;

import java.io.File;
import java.io.IOException;

public class ImageEditView extends ImageView {

	private static final String TAG = Log.getNormalizedTag(ImageEditView.class);

	/**
	 * Four {x, y} corner fractions; index order defines the polygon edges, the grid lines and
	 * which marker moves.
	 */
	private float[][] positionArray;

	// Rectangle in background marks where image is displayed (except margins).
	Rect imgRect;

	// Paints
	Paint outlinePaint;
	Paint inlinePaint;

	/**
	 * Marker drawables and their pixel bounds, parallel to positionArray by index.
	 */
	private Drawable[] cursors;
	private Rect[] cursorsRect;

	Path path;

	GestureDetector gestureHandler;
	/**
	 * Index of the corner being dragged, or -1; set in onDown and read in onScroll.
	 */
	int nearestPoint = -1;

	/**
	 * Display density; scales the 13 dp marker half-size and the stroke widths.
	 */
	private float cachedDPI = 1.0f;
	/**
	 * Becomes true only after an accepted drag, and is reset when a new image is set.
	 */
	private boolean cornerPointsMoved;

	public ImageEditView(Context context) {
		super(context);
		initialize(context);
	}

	public ImageEditView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
	}

	public ImageEditView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize(context);
	}

	/**
	 * Maps each fraction to pixels as r.left + fx * r.width(), e.g. left 10, width 200, fx 0.5
	 * gives 110. Each marker's bounds are a square 13 dp either side of its corner, so at density
	 * 2 the square is 52 px across.
	 */
	private void adjustPath() {
		int i = 0;

		path.reset();
		Rect r = getImageRect(false);

		for (final Drawable cursor : cursors) {
			Rect bounds = cursorsRect[i];

			bounds.set(
					(int) (r.left + positionArray[i][0] * r.width() - 13 * cachedDPI),
					(int) (r.top + positionArray[i][1] * r.height() - 13 * cachedDPI),
					(int) (r.left + positionArray[i][0] * r.width() + 13 * cachedDPI),
					(int) (r.top + positionArray[i][1] * r.height() + 13 * cachedDPI)
			);

			// The first corner starts the subpath and the others extend it, so array order decides
			// the outline.
			if (i == 0) {
				path.moveTo((r.left + positionArray[i][0] * r.width()),
						(r.top + positionArray[i][1] * r.height()));
			} else {
				path.lineTo((r.left + positionArray[i][0] * r.width()),
						(r.top + positionArray[i][1] * r.height()));
			}

			cursor.setBounds(bounds);

			i++;
		}

		path.close();
	}

	/**
	 * Segment intersection test: the segments properly cross when both orientation pairs differ;
	 * otherwise a collinear endpoint lying on the other segment also counts.
	 */
	private boolean doIntersect(PointF p1, PointF q1, PointF p2, PointF q2) {
		int o1 = orientation(p1, q1, p2);
		int o2 = orientation(p1, q1, q2);
		int o3 = orientation(p2, q2, p1);
		int o4 = orientation(p2, q2, q1);

		if (o1 != o2 && o3 != o4) {
			return true;
		}

		if (o1 == 0 && onSegment(p1, p2, q1)) {
			return true;
		}

		if (o2 == 0 && onSegment(p1, q2, q1)) {
			return true;
		}

		if (o3 == 0 && onSegment(p2, p1, q2)) {
			return true;
		}

		return o4 == 0 && onSegment(p2, q1, q2);
	}

	private void drawCursors(Canvas canvas) {
		for (Drawable cursor : cursors) {
			cursor.draw(canvas);
		}
	}

	/**
	 * Draws six dashed lines forming a 4x4 grid: three join edge 0-1 to edge 3-2 at 1/4, 1/2 and
	 * 3/4, and three join edge 0-3 to edge 1-2. For example, with corners 0 at (0,0) and 1 at
	 * (1,0), the first line starts at x = 0.25 of the width. This method reads imgRect directly,
	 * so it draws nothing until the rectangle has been computed.
	 */
	private void drawInline(Path path, Canvas canvas) {
		if (imgRect == null) {
			return;
		}

		// The path passed in is the outline path, already drawn; it is reused here, and adjustPath
		// rebuilds it on the next draw.
		path.reset();
		path.moveTo(
				imgRect.left + (positionArray[0][0] + (positionArray[1][0] - positionArray[0][0]) / 4) * imgRect.width(),
				imgRect.top + (positionArray[0][1] + (positionArray[1][1] - positionArray[0][1]) / 4) * imgRect.height()
		);
		path.lineTo(
				imgRect.left + (positionArray[3][0] + (positionArray[2][0] - positionArray[3][0]) / 4) * imgRect.width(),
				imgRect.top + (positionArray[3][1] + (positionArray[2][1] - positionArray[3][1]) / 4) * imgRect.height()
		);

		canvas.drawPath(path, inlinePaint);

		path.reset();
		path.moveTo(
				imgRect.left + (positionArray[0][0] + (positionArray[1][0] - positionArray[0][0]) / 2) * imgRect.width(),
				imgRect.top + (positionArray[0][1] + (positionArray[1][1] - positionArray[0][1]) / 2) * imgRect.height()
		);
		path.lineTo(
				imgRect.left + (positionArray[3][0] + (positionArray[2][0] - positionArray[3][0]) / 2) * imgRect.width(),
				imgRect.top + (positionArray[3][1] + (positionArray[2][1] - positionArray[3][1]) / 2) * imgRect.height()
		);

		canvas.drawPath(path, inlinePaint);

		path.reset();
		path.moveTo(
				imgRect.left + (positionArray[0][0] + (positionArray[1][0] - positionArray[0][0]) / 4 * 3) * imgRect.width(),
				imgRect.top + (positionArray[0][1] + (positionArray[1][1] - positionArray[0][1]) / 4 * 3) * imgRect.height()
		);
		path.lineTo(
				imgRect.left + (positionArray[3][0] + (positionArray[2][0] - positionArray[3][0]) / 4 * 3) * imgRect.width(),
				imgRect.top + (positionArray[3][1] + (positionArray[2][1] - positionArray[3][1]) / 4 * 3) * imgRect.height()
		);

		canvas.drawPath(path, inlinePaint);

		// These three lines run the other way across the quad.
		path.reset();
		path.moveTo(
				imgRect.left + (positionArray[0][0] + (positionArray[3][0] - positionArray[0][0]) / 4) * imgRect.width(),
				imgRect.top + (positionArray[0][1] + (positionArray[3][1] - positionArray[0][1]) / 4) * imgRect.height()
		);
		path.lineTo(
				imgRect.left + (positionArray[1][0] + (positionArray[2][0] - positionArray[1][0]) / 4) * imgRect.width(),
				imgRect.top + (positionArray[1][1] + (positionArray[2][1] - positionArray[1][1]) / 4) * imgRect.height()
		);

		canvas.drawPath(path, inlinePaint);

		path.reset();
		path.moveTo(
				imgRect.left + (positionArray[0][0] + (positionArray[3][0] - positionArray[0][0]) / 2) * imgRect.width(),
				imgRect.top + (positionArray[0][1] + (positionArray[3][1] - positionArray[0][1]) / 2) * imgRect.height()
		);
		path.lineTo(
				imgRect.left + (positionArray[1][0] + (positionArray[2][0] - positionArray[1][0]) / 2) * imgRect.width(),
				imgRect.top + (positionArray[1][1] + (positionArray[2][1] - positionArray[1][1]) / 2) * imgRect.height()
		);

		canvas.drawPath(path, inlinePaint);

		path.reset();
		path.moveTo(
				imgRect.left + (positionArray[0][0] + (positionArray[3][0] - positionArray[0][0]) / 4 * 3) * imgRect.width(),
				imgRect.top + (positionArray[0][1] + (positionArray[3][1] - positionArray[0][1]) / 4 * 3) * imgRect.height()
		);
		path.lineTo(
				imgRect.left + (positionArray[1][0] + (positionArray[2][0] - positionArray[1][0]) / 4 * 3) * imgRect.width(),
				imgRect.top + (positionArray[1][1] + (positionArray[2][1] - positionArray[1][1]) / 4 * 3) * imgRect.height()
		);

		canvas.drawPath(path, inlinePaint);
	}

	/**
	 * Returns the cached rectangle unless refresh is true. Otherwise it rebuilds the rectangle
	 * from the image matrix, e.g. translate 20, padding 8, scale 0.5 and intrinsic width 800 give
	 * left 28 and right 428. The empty result for edit mode or no drawable is not cached.
	 */
	private Rect getImageRect(boolean refresh) {
		Drawable d = getDrawable();

		if (imgRect != null && !refresh) {
			return imgRect;
		}

		if (isInEditMode() || d == null) {
			return new Rect(0, 0, 0, 0);
		}

		imgRect = new Rect();
		Matrix m = getImageMatrix();
		float[] values = new float[9];
		m.getValues(values);
		// The horizontal scale is applied to both dimensions.
		imgRect.set((int) values[Matrix.MTRANS_X] + getPaddingLeft(),
				(int) values[Matrix.MTRANS_Y] + getPaddingTop(),
				(int) (values[Matrix.MTRANS_X] + getPaddingLeft() +
						values[Matrix.MSCALE_X] * d.getIntrinsicWidth()),
				(int) (values[Matrix.MTRANS_Y] + getPaddingTop() +
						values[Matrix.MSCALE_X] * d.getIntrinsicHeight()));
		return imgRect;
	}

	/**
	 * The diagonals 0-2 and 1-3 intersect only when the four points form a convex,
	 * non-self-crossing quad, so this checks just those two segments.
	 */
	private boolean isConvexQuadrilateral(float[][] positionArray) {
		PointF p1 = new PointF(positionArray[0][0], positionArray[0][1]);
		PointF p2 = new PointF(positionArray[2][0], positionArray[2][1]);
		PointF p3 = new PointF(positionArray[1][0], positionArray[1][1]);
		PointF p4 = new PointF(positionArray[3][0], positionArray[3][1]);

		return doIntersect(p1, p2, p3, p4);
	}

	/**
	 * Bounding-box test; it is only called after orientation found the points collinear, where
	 * that suffices.
	 */
	private boolean onSegment(PointF p, PointF q, PointF r) {
		return q.x <= Math.max(p.x, r.x) && q.x >= Math.min(p.x, r.x)
				&& q.y <= Math.max(p.y, r.y) && q.y >= Math.min(p.y, r.y);
	}

	/**
	 * Sign of the cross product: 0 for collinear (exact float equality), otherwise 1 or 2 for the
	 * two turn directions.
	 */
	private int orientation(PointF p, PointF q, PointF r) {
		float val = (q.y - p.y) * (r.x - q.x) -
				(q.x - p.x) * (r.y - q.y);

		if (val == 0.0f) {
			return 0;
		}

		return (val > 0.0f) ? 1 :
				2;
	}

	/**
	 * The image is drawn by super first, then the overlay is drawn on top. The paints are created
	 * lazily here, using the density read in initialize.
	 */
	@Override
	public void draw(Canvas canvas) {
		if (inlinePaint == null) {
			inlinePaint = new Paint();
			inlinePaint.setColor(0xFFA0A0A0);
			inlinePaint.setStrokeWidth(1.0f * cachedDPI);
			inlinePaint.setStyle(Paint.Style.STROKE);
			inlinePaint.setPathEffect(new DashPathEffect(new float[]{20, 10}, 0));
		}

		if (outlinePaint == null) {
			outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			outlinePaint.setStrokeWidth(2.0f * cachedDPI);
		}

		super.draw(canvas);

		Rect dr = getImageRect(false);

		adjustPath();

		// The shading and cut-out are composed in an offscreen layer bounded by the image, so
		// SRC_OUT erases only that layer and not the photo beneath it.
		int saveCount = canvas.saveLayer(dr.left, dr.top, dr.right, dr.bottom, null, Canvas.MATRIX_SAVE_FLAG |
				Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG | Canvas.FULL_COLOR_LAYER_SAVE_FLAG |
				Canvas.CLIP_TO_LAYER_SAVE_FLAG);

		//Draw translucent fill on image
		outlinePaint.setStyle(Paint.Style.FILL_AND_STROKE);
		outlinePaint.setColor(0x99000000);
		outlinePaint.setXfermode(null);
		canvas.drawRect(dr, outlinePaint);

		//Clip marked region of image in order to keep it not overdrawn.
		outlinePaint.setColor(0x00000000);
		outlinePaint.setStyle(Paint.Style.FILL);
		outlinePaint.setXfermode(null);
		// SRC_OUT keeps the source only where the destination is empty; the source is fully
		// transparent, so pixels inside the quad become clear and the photo shows through
		// unshaded.
		outlinePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
		canvas.drawPath(path, outlinePaint);
		canvas.restoreToCount(saveCount);

		//Draw page border
		outlinePaint.setColor(0xFFA0A0A0);
		outlinePaint.setStyle(Paint.Style.STROKE);
		outlinePaint.setXfermode(null);
		canvas.drawPath(path, outlinePaint);

		//Draw inline page border
		drawInline(path, canvas);

		//Draw markers
		drawCursors(canvas);
	}

	/**
	 * Reads the EXIF orientation from the file path; if the file cannot be read, this gives 0
	 * degrees.
	 */
	public int getBitmapOrientation(String url) {
		ExifInterface exif;

		try {
			exif = new ExifInterface(url);
		} catch (IOException e) {
			e.printStackTrace();
			return 0;
		}

		return getDegree(exif.getAttribute(ExifInterface.TAG_ORIENTATION));
	}

	public boolean getCornerPointsMoved() {
		return cornerPointsMoved;
	}

	/**
	 * Maps the EXIF orientation codes for rotated images to clockwise degrees. Null, empty and all
	 * other codes, mirrored ones included, give 0.
	 */
	public int getDegree(String degreeString) {
		if (TextUtils.isEmpty(degreeString)) {
			return 0;
		}

		switch (degreeString) {
			case "6":
				return 90;

			case "3":
				return 180;

			case "8":
				return 270;

			default:
				return 0;
		}
	}

	/**
	 * Returns the live array, not a copy, in ring order; writing into it changes the drawn
	 * corners.
	 */
	public float[][] getOffsetPoints() {
		return positionArray;
	}

	/**
	 * Corners start at the image's four corners, so the quad first covers the whole image.
	 */
	public void initialize(Context context) {
		path = new Path();

		cursors = new Drawable[4];
		cursorsRect = new Rect[4];

		positionArray = new float[][]{
				{0.0f, 0.0f},
				{1.0f, 0.0f},
				{1.0f, 1.0f},
				{0.0f, 1.0f}
		};

		gestureHandler = new GestureDetector(context, new GestureListener());
		cachedDPI = context.getResources().getDisplayMetrics().density;
		cursors[0] = context.getResources().getDrawable(R.drawable.marker_edit_photo);
		cursors[1] = context.getResources().getDrawable(R.drawable.marker_edit_photo);
		cursors[2] = context.getResources().getDrawable(R.drawable.marker_edit_photo);
		cursors[3] = context.getResources().getDrawable(R.drawable.marker_edit_photo);
		cursorsRect[0] = new Rect();
		cursorsRect[1] = new Rect();
		cursorsRect[2] = new Rect();
		cursorsRect[3] = new Rect();
	}

	/**
	 * Returning true keeps later move events coming to this view after the down event.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		gestureHandler.onTouchEvent(event);
		return true;
	}

	/**
	 * A zero angle returns the same bitmap; otherwise a new filtered bitmap is made, e.g. 90
	 * degrees turns 400x300 into 300x400.
	 */
	public Bitmap rotateBitmap(Bitmap bitmap, float rotationAngleDegree) {
		if (rotationAngleDegree == 0) {
			return bitmap;
		}

		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		Matrix mtx = new Matrix();
		mtx.preRotate(rotationAngleDegree);

		return Bitmap.createBitmap(bitmap, 0, 0, w, h, mtx, true);
	}

	/**
	 * Both bounds passed to the loader are the smaller of the two maxima, e.g. 1080 and 1920 give
	 * 1080 by 1080. A null path clears the image. Other exceptions are printed, leaving the
	 * current image in place. The corner fractions are not reset.
	 */
	public void setImageFromUrl(String photoUrl, int maxWidth, int maxHeight) {
		Bitmap bmImg = null;

		cornerPointsMoved = false;

		if (photoUrl == null) {
			setImageBitmap(null);
			return;
		}

		int max;

		if (maxWidth < maxHeight) {
			max = maxWidth;
		} else {
			max = maxHeight;
		}

		try {
			bmImg = ImageLoader.loadFromUri(getContext(), Uri.fromFile(new File(photoUrl)).toString(),
					max, max);

			int orientation = getBitmapOrientation(photoUrl);
			bmImg = rotateBitmap(bmImg, orientation);

			setImageBitmap(bmImg);
		} catch (OutOfMemoryError ex) {
			if (bmImg != null) {
				bmImg.recycle();
			}

			// On running out of memory, the bitmap is freed and the load is retried with both
			// limits halved.
			setImageFromUrl(photoUrl, maxWidth / 2, maxHeight / 2);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Takes eight floats as four x,y pairs; the third and fourth pairs are swapped into ring
	 * indices 3 and 2. A non-convex set is ignored and the previous corners are kept.
	 */
	public void setOffsetPoints(float[] offsets) {
		float[][] newPositionArray = {
				{offsets[0], offsets[1]},
				{offsets[2], offsets[3]},
				{offsets[6], offsets[7]},
				{offsets[4], offsets[5]}
		};

		if (isConvexQuadrilateral(newPositionArray)) {
			positionArray = newPositionArray;
		}

		// postInvalidate also works when this is called off the UI thread.
		postInvalidate();
		imgRect = getImageRect(true);
	}

	private class GestureListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onDown(MotionEvent e) {
			// Always picks the closest of the four marker centres (bounds left/top plus 13 dp),
			// with no distance limit. Returning true lets the detector go on to deliver scroll
			// events.
			double minDistance = Double.MAX_VALUE;

			nearestPoint = -1;

			int i = 0;
			for (Drawable cursor : cursors) {
				float x = cursor.getBounds().left + 13 * cachedDPI;
				float y = cursor.getBounds().top + 13 * cachedDPI;

				if (Math.sqrt(Math.pow(x - e.getX(), 2) + Math.pow(y - e.getY(), 2)) < minDistance) {
					nearestPoint = i;
					minDistance = Math.sqrt(Math.pow(x - e.getX(), 2) + Math.pow(y - e.getY(), 2));
				}
				i++;
			}

			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			float checkX, checkY;
			Rect drawnRect = getImageRect(false);

			if (nearestPoint != -1) {
				checkX = positionArray[nearestPoint][0];
				checkY = positionArray[nearestPoint][1];

				positionArray[nearestPoint][0] -= distanceX / drawnRect.width();
				positionArray[nearestPoint][1] -= distanceY / drawnRect.height();

				if (positionArray[nearestPoint][0] > 1.0f) {
					positionArray[nearestPoint][0] = 1.0f;
				}

				if (positionArray[nearestPoint][0] < 0.0f) {
					positionArray[nearestPoint][0] = 0.0f;
				}

				if (positionArray[nearestPoint][1] > 1.0f) {
					positionArray[nearestPoint][1] = 1.0f;
				}

				if (positionArray[nearestPoint][1] < 0.0f) {
					positionArray[nearestPoint][1] = 0.0f;
				}

				// A move that breaks convexity restores both saved coordinates and skips the
				// redraw.
				if (!isConvexQuadrilateral(positionArray)) {
					positionArray[nearestPoint][0] = checkX;
					positionArray[nearestPoint][1] = checkY;
					return false;
				} else {
					cornerPointsMoved = true;
				}

				invalidate();
			}

			return true;
		}
	}
}

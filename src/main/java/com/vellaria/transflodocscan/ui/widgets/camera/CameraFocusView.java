/*
 * Draws a focus frame made of four corner brackets centred in the view. Each bracket is drawn with
 * one of two resource-defined paints, chosen by whether focus was reported. onMeasure stores the
 * centre point that onDraw uses. setFocused switches the paint and requests a redraw.
 */
package com.vellaria.transflodocscan.ui.widgets.camera;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.vellaria.transflodocscan.R;

class CameraFocusView extends View {

	private float centerX = 0f;
	private float centerY = 0f;
    private Paint mUnfocusedPaint;
	private Paint mFocusedPaint;
	private boolean mIsFocused = false;

	public CameraFocusView(final Context context) {
		super(context);

		final Resources res = context.getResources();

        final float focusWidth = res.getDimension(R.dimen.width_focus_line);
        mUnfocusedPaint = new Paint();
        mUnfocusedPaint.setColor(res.getColor(R.color.camera_unfocused));
        mUnfocusedPaint.setStrokeWidth(focusWidth);
        mFocusedPaint = new Paint();
        mFocusedPaint.setColor(res.getColor(R.color.camera_focused));
        mFocusedPaint.setStrokeWidth(focusWidth);
	}

	@Override
	public void onDraw(final Canvas canvas) {
		super.onDraw(canvas);


		canvas.save();

		// Brackets sit on the corners of a square 200 px on a side around the centre, and each arm
		// is 45 px long; these sizes are raw pixels, while the stroke width comes from a dimension
		// resource.
		final float half_r = 100f;
		final float q_r = 45f;

		// Example: with centre (540, 960) the top-left corner is at (440, 860), with arms running
		// to (485, 860) and (440, 905).
		final Paint paint = mIsFocused ? mFocusedPaint : mUnfocusedPaint;

		//draw TL
		canvas.drawLine(centerX - half_r, centerY - half_r, centerX - half_r + q_r, centerY - half_r, paint);
		canvas.drawLine(centerX - half_r, centerY - half_r, centerX - half_r, centerY - half_r + q_r, paint);

		//draw BL
		canvas.drawLine(centerX - half_r, centerY + half_r, centerX - half_r + q_r, centerY + half_r, paint);
		canvas.drawLine(centerX - half_r, centerY + half_r, centerX - half_r, centerY + half_r - q_r, paint);

		//draw TR
		canvas.drawLine(centerX + half_r, centerY - half_r, centerX + half_r - q_r, centerY - half_r, paint);
		canvas.drawLine(centerX + half_r, centerY - half_r, centerX + half_r, centerY - half_r + q_r, paint);

		//draw BR
		canvas.drawLine(centerX + half_r, centerY + half_r, centerX + half_r - q_r, centerY + half_r, paint);
		canvas.drawLine(centerX + half_r, centerY + half_r, centerX + half_r, centerY + half_r - q_r, paint);

		canvas.restore();
	}

	@Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int width = MeasureSpec.getSize(widthMeasureSpec);
        final int height = MeasureSpec.getSize(heightMeasureSpec);
        // Integer division happens before the float conversion, so an odd width such as 1081 gives
        // a centre of 540.
        centerX = width / 2;
        centerY = height / 2;
    }

	public void setFocused (final boolean focused) {
		mIsFocused = focused;
		invalidate();
	}

}

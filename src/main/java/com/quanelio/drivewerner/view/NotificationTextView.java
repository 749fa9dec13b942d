/*
 * Text view that fills the triangle above its top-left to bottom-right diagonal with the
 * notification_background color, and draws its text clipped to that triangle.
 */
package com.quanelio.drivewerner.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.quanelio.drivewerner.R;

public class NotificationTextView extends AppCompatTextView {

    Paint mPaint = new Paint();
    Path path = new Path();

    public NotificationTextView(Context context) {
        super(context);
        setLayerType();
    }

    public NotificationTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayerType();
    }

    public NotificationTextView(Context context, AttributeSet attrs,
                                int defaultStyle) {
        super(context, attrs, defaultStyle);
        setLayerType();
    }

    private void setLayerType() {
        // Uses software layers on API 11 to 17, where canvas.clipPath is not supported with
        // hardware acceleration.
        if ((Build.VERSION.SDK_INT < 18) && (Build.VERSION.SDK_INT >= 11))
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The color is looked up on each draw, so the fill follows the current resources.
        int mColor = getResources().getColor(R.color.notification_background);
        mPaint.setColor(mColor);

        int w = getWidth();
        int h = getHeight();

        // Triangle in the top-right corner
        path.reset();
        path.moveTo(w, 0);
        path.lineTo(w, h);
        path.lineTo(0, 0);
        path.lineTo(w, 0);
        path.close();

        // Clipping before super.onDraw means the text is also cut to the triangle.
        canvas.clipPath(path);

        canvas.drawPath(path, mPaint);
        super.onDraw(canvas);
    }
}

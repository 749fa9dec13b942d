/*
 * Lines are drawn in onDrawOver, after the rows themselves, so each line lies on top of row
 * content; the paint's colour is fixed once in the constructor.
 */
package com.quanelio.drivewerner.adapter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.quanelio.drivewerner.R;

/**
 * A one-pixel line under each row of a list; with betweenRowsOnly the last row has none.
 */
public class SimpleDividerItemDecoration extends RecyclerView.ItemDecoration {

    private final Paint paint = new Paint();
    private final boolean betweenRowsOnly;

    public SimpleDividerItemDecoration(Context context, boolean betweenRowsOnly) {
        this.betweenRowsOnly = betweenRowsOnly;
        paint.setColor(ContextCompat.getColor(context, R.color.divider));
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        // Only attached children are visited, so lines are drawn for the visible rows alone.
        int count = parent.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = parent.getChildAt(i);
            // With 5 items, the child at adapter position 4 gets no line.
            if (betweenRowsOnly && parent.getChildAdapterPosition(child) == state.getItemCount() - 1) {
                continue;
            }
            float bottom = child.getBottom();
            // The line is the 1px strip from bottom-1 to bottom, inside the parent's horizontal
            // padding.
            canvas.drawRect(parent.getPaddingLeft(), bottom - 1, parent.getWidth() - parent.getPaddingRight(), bottom, paint);
        }
    }
}

package com.quanelio.drivewerner.adapter;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Leaves space under the last row of a list so a floating action button does not cover it.
 */
public class FabSpaceItemDecoration extends RecyclerView.ItemDecoration {

    private final int space;

    public FabSpaceItemDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (parent.getChildAdapterPosition(view) == state.getItemCount() - 1) {
            outRect.bottom = space;
        }
    }
}

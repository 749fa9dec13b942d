/*
 * RecyclerView that swaps itself with a separate empty view whenever its adapter has no items. An
 * observer registered on the current adapter calls checkIfEmpty after changes that can alter the
 * item count. setAdapter and setEmptyView run the same check, so the two views are right from the
 * start.
 */
package com.quanelio.drivewerner.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public class EmptyRecyclerView extends RecyclerView {

    public EmptyRecyclerView(Context context) {
        super(context);
    }

    public EmptyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmptyRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private View emptyView;

    /**
     * Only whole-data changes, inserts and removals can change getItemCount, so these are the
     * callbacks that recheck.
     */
    final private AdapterDataObserver observer = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            checkIfEmpty();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            checkIfEmpty();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            checkIfEmpty();
        }
    };

    /**
     * Does nothing until both the empty view and an adapter are set; after that, exactly one of
     * the two views is VISIBLE.
     */
    void checkIfEmpty() {
        if (emptyView != null && getAdapter() != null) {
            final boolean emptyViewVisible = getAdapter().getItemCount() == 0;
            emptyView.setVisibility(emptyViewVisible ? VISIBLE : GONE);
            setVisibility(emptyViewVisible ? GONE : VISIBLE);
        }
    }

    @Override
    public void setAdapter(Adapter adapter) {
        final Adapter oldAdapter = getAdapter();
        // Detaching the observer from the old adapter stops that adapter's later changes from
        // toggling this view.
        if (oldAdapter != null) {
            oldAdapter.unregisterAdapterDataObserver(observer);
        }
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(observer);
        }

        checkIfEmpty();
    }

    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
        checkIfEmpty();
    }

    /**
     * emptyView must already be set to a TextView. With first_line "No loads" (8 chars) and
     * message "Try later", the text is 19 chars long: chars 0 to 8 get 18dp bold darker text, and
     * chars 8 to 19, including the blank line, get 14dp lighter text.
     */
    public void setEmptyViewMessage(String message, String first_line) {
        SpannableString message_one = new SpannableString(first_line + "\n" + "\n" + message);
        message_one.setSpan(new AbsoluteSizeSpan(18, true), 0, first_line.length(), 0); // set size
        message_one.setSpan(new StyleSpan(Typeface.BOLD), 0, first_line.length(), 0);// set bold
        message_one.setSpan(new ForegroundColorSpan(Color.argb(0x89, 0, 0, 0)), 0, first_line.length(), 0);// set color

        message_one.setSpan(new AbsoluteSizeSpan(14, true), first_line.length(), message_one.length(), 0); // set size
        message_one.setSpan(new ForegroundColorSpan(Color.argb(0x60, 0, 0, 0)), first_line.length(), message_one.length(), 0);//color of the second part

        ((TextView) emptyView).setText(message_one);
    }
}

/*
 * Lists critical-event details as title-and-description rows below a fixed-height transparent
 * spacer. Position 0 always maps to the spacer and every later position to a detail row, and both
 * read from the same list. The item stored at index 0 is therefore counted in the size but its
 * title and description are not drawn. Items are appended or cleared through the adapter, and the
 * caller notifies it to refresh.
 */
package com.quanelio.drivewerner.adapter;

import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quanelio.drivewerner.R;
import com.quanelio.drivewerner.model.safety.CriticalEventDetailsItem;

import java.util.ArrayList;
import java.util.List;

public class CriticalEventsDetailsRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    List<CriticalEventDetailsItem> criticalEvents;

    /**
     * Starting from an empty mutable list lets addItem work straight away.
     */
    public CriticalEventsDetailsRecyclerViewAdapter() {
        this(new ArrayList<CriticalEventDetailsItem>());
    }
    public CriticalEventsDetailsRecyclerViewAdapter(List<CriticalEventDetailsItem> criticalEvents) {
        this.criticalEvents = criticalEvents;
    }

    public void addItem(CriticalEventDetailsItem item) {
        criticalEvents.add(item);
    }

    public void clear() {
        criticalEvents.clear();
    }

    @Override
    public int getItemCount() {
        return criticalEvents.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Only the first position is the spacer (type 0), and every other position is a detail row
        // (type 1). For example, a list of 4 items gives one spacer and three detail rows.
        return position == 0 ? 0 : 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = holder.getItemViewType();

        // The spacer holder has nothing to bind, so only type 1 rows read an item from the list.
        if (viewType == 1) {
            CriticalEventDetailsItem item = criticalEvents.get(position);
            CsaReportViewHolder csaViewHolder = (CsaReportViewHolder) holder;
            String title = item.getTitle();
            csaViewHolder.tvTitle.setText(title);
            // The upper-cased title becomes the content description, so accessibility and test
            // tools see a case-normalised label.
            csaViewHolder.tvTitle.setContentDescription(title.toUpperCase());
            csaViewHolder.tvDescription.setText(item.getDescription());
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        RecyclerView.ViewHolder viewHolder;

        switch (viewType) {
            case 0:
                View view = new View(parent.getContext());
                // Converts 300 dp into pixels for this display, so the spacer keeps the same
                // physical height on every screen. At a density of 2.0 it is 600 px tall.
                float pixels = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300,
                        parent.getResources().getDisplayMetrics());
                view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        (int) pixels));
                // The transparent background lets whatever lies behind the list show through the
                // spacer area.
                view.setBackgroundColor(parent.getResources().getColor(R.color.transparent));
                viewHolder = new EmptyViewHolder(view);
                break;
            case 1:
                viewHolder = new CsaReportViewHolder(inflater.inflate(R.layout.row_critical_event_details, parent, false));
                break;
            default:
                viewHolder = null;
                break;
        }

        return viewHolder;
    }

    /**
     * Holder for the spacer row; it only keeps the plain view and binds nothing.
     */
    public class EmptyViewHolder extends RecyclerView.ViewHolder {
        public EmptyViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Holder for a detail row. It looks up the title and description views once, so binding does
     * not search the layout again.
     */
    public class CsaReportViewHolder extends RecyclerView.ViewHolder {
        TextView tvTitle;
        TextView tvDescription;

        public CsaReportViewHolder(View itemView) {
            super(itemView);

            tvTitle = (TextView) itemView.findViewById(R.id.tv_title);
            tvDescription = (TextView) itemView.findViewById(R.id.tv_description);
        }
    }
}

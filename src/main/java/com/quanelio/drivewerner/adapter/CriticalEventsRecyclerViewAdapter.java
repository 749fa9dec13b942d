/*
 * Lists critical events as name-and-date rows from a list the adapter holds, and passes the tapped
 * row's position to an optional listener. Events are appended with addCriticalEvent or removed
 * with clear, and the caller notifies the adapter afterwards. Every row uses the same layout, so
 * one holder class serves all positions, and onBindViewHolder casts every holder to it.
 */
package com.quanelio.drivewerner.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quanelio.drivewerner.R;
import com.quanelio.drivewerner.model.safety.CriticalEventItem;

import java.util.ArrayList;
import java.util.List;

public class CriticalEventsRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    OnRowClickListener onRowClickListener;
    List<CriticalEventItem> criticalEvents;

    public CriticalEventsRecyclerViewAdapter() {
        // The no-argument form starts from an empty mutable list, so adding works at once.
        this(new ArrayList<CriticalEventItem>());
    }

    public CriticalEventsRecyclerViewAdapter(List<CriticalEventItem> criticalEvents) {
        this.criticalEvents = criticalEvents;
    }

    public void addCriticalEvent(CriticalEventItem item) {
        criticalEvents.add(item);
    }

    public void clear() {criticalEvents.clear();}

    @Override
    public int getItemCount() {
        return criticalEvents.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CriticalEventItem item = criticalEvents.get(position);
        CsaReportViewHolder csaViewHolder = (CsaReportViewHolder) holder;
        csaViewHolder.tvName.setText(item.getEventName());
        // The event date is shown exactly as the item returns it; this adapter does no date
        // formatting.
        csaViewHolder.tvDate.setText(item.getEventDate());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.row_critical_event, parent, false);
        RecyclerView.ViewHolder viewHolder = new CsaReportViewHolder(view);
        return viewHolder;
    }

    public void setRowOnItemClickListener(OnRowClickListener onRowClickListener) {
        this.onRowClickListener = onRowClickListener;
    }

    public interface OnRowClickListener {
        /**
         * Only the row position is passed, not the clicked view, so the receiver looks up the item
         * by index.
         */
        void onItemClick(int position);
    }

    public class CsaReportViewHolder extends RecyclerView.ViewHolder {
        TextView tvName;
        TextView tvDate;

        public CsaReportViewHolder(View itemView) {
            super(itemView);

            tvName = (TextView) itemView.findViewById(R.id.tv_name);
            tvDate = (TextView) itemView.findViewById(R.id.tv_date);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read from the enclosing adapter at every tap, so one set
                    // after the holders were built still gets clicks. getLayoutPosition gives the
                    // row this holder shows at that moment, not the row it was created for.
                    if (getAdapter().onRowClickListener != null) {
                        getAdapter().onRowClickListener.onItemClick(getLayoutPosition());
                    }
                }
            });
        }

        /**
         * Returns the enclosing adapter instance so the click handler can reach its listener
         * field.
         */
        final CriticalEventsRecyclerViewAdapter getAdapter() {
            return CriticalEventsRecyclerViewAdapter.this;
        }
    }
}

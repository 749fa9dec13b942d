/*
 * Builds the list for choosing a trip in paperwork. Items are appended with addItem or removed
 * with clear, and each item carries an ItemType that is mapped to view type numbers 0 to 4 and to
 * a layout. onCreateViewHolder creates holders by those numbers, and onBindViewHolder branches on
 * the item's ItemType again before casting, so the two mappings must stay in step. Trip rows
 * report the trip id shown on the row to OnTripClickListener, and button rows call
 * OnCustomTripClickListener; hint, header and empty rows only display text. addItem and clear do
 * not notify the RecyclerView, so the caller must refresh it.
 */
package com.quanelio.drivewerner.adapter;

import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quanelio.drivewerner.R;
import com.quanelio.drivewerner.helper.StringUtils;
import com.quanelio.drivewerner.model.paperwork.PaperworkChooseTripItem;

import java.util.ArrayList;
import java.util.List;

public class PaperworkChooseTripRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    
    /**
     * Backing rows in display order; the adapter position indexes straight into this list.
     */
    List<PaperworkChooseTripItem> items = new ArrayList<>();

    private OnCustomTripClickListener onCustomTripClickListener;
    private OnTripClickListener onTripClickListener;

    /**
     * Skips views the layout did not provide, and passes the text through StringUtils.removeNulls
     * before setting it.
     */
    private void setText(TextView view, String text) {
        if (view != null) {
            view.setText(StringUtils.removeNulls(text));
        }
    }

    public void addItem(PaperworkChooseTripItem item) {
        items.add(item);
    }

    public void clear() {
        items.clear();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {

        PaperworkChooseTripItem.ItemType rowType = items.get(position).getRowType();

        // TRIP and any unknown row type fall back to the trip view
        if (rowType == PaperworkChooseTripItem.ItemType.HINT) {
            return 0;
        } else if (rowType == PaperworkChooseTripItem.ItemType.BUTTON) {
            return 1;
        } else if (rowType == PaperworkChooseTripItem.ItemType.HEADER) {
            return 2;
        } else if (rowType == PaperworkChooseTripItem.ItemType.EMPTY) {
            return 4;
        }
        return 3;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Branches on the item's ItemType, mirroring getItemViewType, so each cast below meets the
        // holder class that onCreateViewHolder built for that number.
        final PaperworkChooseTripItem rowItem = items.get(position);
        if (rowItem.getRowType() == PaperworkChooseTripItem.ItemType.BUTTON) {
            ButtonViewHolder viewHolder = (ButtonViewHolder)holder;

            final String topic = items.get(position).getTitle();
            viewHolder.tvLabel.setText(topic);
            // The title must not be null here, since toUpperCase is called on it for the
            // accessibility description.
            viewHolder.tvLabel.setContentDescription(topic.toUpperCase());

        } else if (rowItem.getRowType() == PaperworkChooseTripItem.ItemType.HINT) {
            HintViewHolder viewHolder = (HintViewHolder)holder;
            viewHolder.tvHint.setText(items.get(position).getTitle());
        } else if (rowItem.getRowType() == PaperworkChooseTripItem.ItemType.HEADER) {
            HeaderViewHolder viewHolder = (HeaderViewHolder)holder;
            viewHolder.tvLabel.setText(rowItem.getTitle());
        } else if (rowItem.getRowType() == PaperworkChooseTripItem.ItemType.TRIP) {
            TripViewHolder viewHolder = (TripViewHolder)holder;


            String origin = rowItem.getOrigin();
            String destination = rowItem.getDestination();

            // Origin and destination are joined by " to ", rendered through Html.fromHtml in a
            // dimmer font color, so "Omaha" and "Denver" read as "Omaha to Denver".
            viewHolder.tvRoute.setText(Html.fromHtml(origin + "<font color=#8A000000> to </font>" + destination));
            // The text set here is also what the trip row's click handler reads back and reports
            // as the trip id.
            viewHolder.tvTripId.setText(rowItem.getTripId());
            viewHolder.tvDate.setText(rowItem.getDate());
        } else if (rowItem.getRowType() == PaperworkChooseTripItem.ItemType.EMPTY) {
            EmptyViewHolder viewHolder = (EmptyViewHolder)holder;
            // The empty row goes through the null-tolerant helper, unlike the other branches.
            setText(viewHolder.tvEmpty, rowItem.getTitle());
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // These numbers mirror getItemViewType: 0 is a hint, 1 a button, 2 a header, 3 a trip and
        // 4 an empty row.
        switch (viewType) {
            case 1:
                return new PaperworkChooseTripRecyclerViewAdapter.ButtonViewHolder(inflater.inflate(R.layout.row_paperwork_button, parent, false));
            case 2:
                // Headers reuse the section header layout from the orientation list;
                // HeaderViewHolder hides its bottom spacer.
                return new PaperworkChooseTripRecyclerViewAdapter.HeaderViewHolder(inflater.inflate(R.layout.row_section_header, parent, false));
            case 0:
                return new PaperworkChooseTripRecyclerViewAdapter.HintViewHolder(inflater.inflate(R.layout.row_profile_hint, parent, false));
            case 3:
                return new PaperworkChooseTripRecyclerViewAdapter.TripViewHolder(inflater.inflate(R.layout.row_paperwork_trip, parent, false));
            case 4:
                return new PaperworkChooseTripRecyclerViewAdapter.EmptyViewHolder(inflater.inflate(R.layout.row_paperwork_empty, parent, false));
            default:
                return null;
        }
    }

    /**
     * The listener is read when the click happens, so it can be set before or after the rows are
     * shown.
     */
    public void setOnCustomTripClickListener(OnCustomTripClickListener onCustomTripClickListener) {
        this.onCustomTripClickListener = onCustomTripClickListener;
    }

    public void setOnTripClickListener(OnTripClickListener onTripClickListener) {
        this.onTripClickListener = onTripClickListener;
    }

    class EmptyViewHolder extends RecyclerView.ViewHolder {
        TextView tvEmpty;

        public EmptyViewHolder(View itemView) {
            super(itemView);
            tvEmpty = (TextView)itemView.findViewById(R.id.tv_empty);
        }
    }

    class TripViewHolder extends RecyclerView.ViewHolder {
        TextView tvDate, tvRoute, tvTripId;

        public TripViewHolder(View itemView) {
            super(itemView);
            tvDate = (TextView)itemView.findViewById(R.id.tv_date);
            tvRoute = (TextView)itemView.findViewById(R.id.tv_route);
            tvTripId = (TextView)itemView.findViewById(R.id.tv_trip_id);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onTripClickListener != null) {
                        // The trip id is taken from the TextView at click time rather than from
                        // the item, so it is whatever the latest bind put there.
                        onTripClickListener.onItemClick(itemView, tvTripId.getText().toString());
                    }
                }
            });
            // INVISIBLE hides the divider but keeps the space it takes in the layout.
            itemView.findViewById(com.vellaria.transflodocscan.R.id.divider).setVisibility(View.INVISIBLE);

        }
    }

    class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView tvLabel;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            tvLabel = (TextView) itemView.findViewById(R.id.tv_label);
            // The row_section_header layout is also used by the orientation screen. Its bottom spacer
            // is hidden in this list.
            itemView.findViewById(R.id.view_space_bottom).setVisibility(View.INVISIBLE);
        }
    }

    class ButtonViewHolder extends RecyclerView.ViewHolder {
        TextView tvLabel;

        public ButtonViewHolder(View itemView) {
            super(itemView);
            tvLabel = (TextView) itemView.findViewById(R.id.tv_label);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onCustomTripClickListener != null) {
                        // Passes the clicked view, which is the row itself, because the listener
                        // is attached to itemView.
                        onCustomTripClickListener.onItemClick(v);
                    }
                }
            });
            itemView.findViewById(com.vellaria.transflodocscan.R.id.divider).setVisibility(View.INVISIBLE);
        }
    }

    class HintViewHolder extends RecyclerView.ViewHolder {
        public TextView tvHint;

        public HintViewHolder(View itemView) {
            super(itemView);
            tvHint = (TextView) itemView.findViewById(R.id.tvHintName);
            // Hides the hint row's divider in the same way as the trip and button rows.
            itemView.findViewById(com.vellaria.transflodocscan.R.id.divider).setVisibility(View.INVISIBLE);
        }
    }
    
    public interface OnCustomTripClickListener {
        void onItemClick(View v);
    }

    public interface OnTripClickListener {
        void onItemClick(View v, String tripId);
    }
}

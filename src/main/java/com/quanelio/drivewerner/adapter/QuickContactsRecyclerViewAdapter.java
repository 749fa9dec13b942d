/*
 * Shows quick-contact entries in a RecyclerView using three row layouts: headers with an
 * expand/collapse icon, empty separators, and contact rows whose name turns red for emergency
 * entries. getItemViewType turns each item's type into an int, onCreateViewHolder inflates the
 * layout for that int, and onBindViewHolder checks the item type again to pick the holder to cast
 * to. The type-to-int mapping and the bind branches must therefore stay in step. The item list is
 * kept by reference from the constructor. Taps on contact rows are sent, with the row's current
 * layout position, to the listener given to setRowOnItemClickListener.
 */
package com.quanelio.drivewerner.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quanelio.drivewerner.R;
import com.quanelio.drivewerner.model.quickcontacts.QuickContactItem;

import java.util.List;

public class QuickContactsRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Assigned directly from the constructor argument, so changes the caller makes to this list
     * reach the adapter once it is notified.
     */
    List<QuickContactItem> items;
    private OnRowClickListener rowListener;

    public QuickContactsRecyclerViewAdapter(List<QuickContactItem> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {

        QuickContactItem.ItemType itemType = items.get(position).getType();

        // Any type other than EMERGENCY, HEADER and EMPTY stays 0, the plain contact row.
        // EMERGENCY gets 3 so it is its own view type, even though onCreateViewHolder inflates the
        // same layout for 0 and 3.
        int viewtype = 0;

        if (itemType == QuickContactItem.ItemType.EMERGENCY) {
            viewtype = 3;
        } else if (itemType == QuickContactItem.ItemType.HEADER) {
            viewtype = 1;
        } else if (itemType == QuickContactItem.ItemType.EMPTY) {
            viewtype = 2;
        }
        return viewtype;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        QuickContactItem item = items.get(position);

        // Each branch casts to the holder that onCreateViewHolder made for this item's view type.
        // EMPTY rows have no fields and get no binding at all.
        if (item.getType() == QuickContactItem.ItemType.HEADER) {

            HeaderViewHolder holder = (HeaderViewHolder) viewHolder;
            String label = item.getLabel();

            holder.tvLabel.setText(label);
            // The label must be non-null, because toUpperCase is called on it directly.
            holder.tvLabel.setContentDescription(label.toUpperCase());

            boolean expanded = item.isExpanded();
            // The icon follows the header's expanded flag: the collapse icon while open and the
            // expand icon while closed, for example expanded true gives
            // ic_action_collapse_holo_light.
            holder.imgExpander.setImageResource(expanded ?
                    R.drawable.ic_action_collapse_holo_light:
                    R.drawable.ic_action_expand_holo_light);

        } else if (item.getType() != QuickContactItem.ItemType.EMPTY) {

            QuickContactsViewHolder holder = (QuickContactsViewHolder) viewHolder;

            String label = item.getLabel();

            holder.tvName.setText(label);
            holder.tvName.setContentDescription(label.toUpperCase());

            // Red is applied only for EMERGENCY. Rows of type 0 keep the color their layout or
            // earlier binding gave them.
            if (item.getType() == QuickContactItem.ItemType.EMERGENCY) {
                holder.tvName.setTextColor(holder.tvName.getResources().getColor(R.color.red));
            }

            // When the number is hidden, both text and description are cleared, because a recycled
            // holder may still show another row's number.
            if (item.shouldShowNumber()) {
                String number = item.getFormattedNumber();
                holder.tvNumber.setText(number);
                holder.tvNumber.setContentDescription(number.toUpperCase());
            } else {
                holder.tvNumber.setText(null);
                holder.tvNumber.setContentDescription(null);
            }
        }
    }

    /**
     * Inflates one layout per view type, and 0 and 3 share the quick contact row. Any other
     * value returns null, so getItemViewType must only produce 0 to 3.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        switch (viewType) {
            case 0:
            case 3:
                return new QuickContactsViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_quick_contact, parent, false));
            case 1:
                return new HeaderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_header_quick_contacts, parent, false));
            case 2:
                return new EmptyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_empty_separator, parent, false));
            default:
                return null;
        }
    }

    /**
     * Row holder for plain and emergency contacts. Only this holder reports taps to rowListener.
     */
    public class QuickContactsViewHolder extends RecyclerView.ViewHolder {

        TextView tvName;
        TextView tvNumber;

        QuickContactsViewHolder(View itemView) {
            super(itemView);

            tvName = (TextView) itemView.findViewById(R.id.tvName);
            tvNumber = (TextView) itemView.findViewById(R.id.tvNumber);

            // The listener field and getLayoutPosition are both read at tap time, so a listener
            // set after creation still works, and the position reflects where the row is now.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (rowListener != null) {
                        rowListener.onItemClick(v, getLayoutPosition());
                    }
                }
            });
        }
    }

    public class HeaderViewHolder extends RecyclerView.ViewHolder {

        TextView tvLabel;
        ImageView imgExpander;

        public HeaderViewHolder(View itemView) {
            super(itemView);

            tvLabel = (TextView) itemView.findViewById(R.id.tvLabel);
            imgExpander = (ImageView) itemView.findViewById(R.id.imgExpander);
        }
    }

    public class EmptyViewHolder extends RecyclerView.ViewHolder {

        public EmptyViewHolder(View itemView) {
            super(itemView);
        }
    }

    public interface OnRowClickListener {

        void onItemClick(View v, int position);
    }

    /**
     * Takes effect for every holder already created, since each click handler reads this field
     * when clicked. Passing null silences taps.
     */
    public void setRowOnItemClickListener(OnRowClickListener listener) {
        this.rowListener = listener;

    }
}

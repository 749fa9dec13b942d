/*
 * Shows an orientation checklist of header, footer and check rows from a list the caller supplies.
 * The adapter keeps a reference to that list, so the caller's later changes show after a notify.
 * Check rows send checkbox taps and row taps to two separate listeners, each with the row's layout
 * position; header and footer rows share one title layout and show only the item title. Nothing in
 * this adapter changes an item's checked state, and binding copies the state from the item, so the
 * checkbox listener must update the item for a tick to survive a rebind.
 */
package com.quanelio.drivewerner.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quanelio.drivewerner.R;
import com.quanelio.drivewerner.model.orientation.OrientationChecklistItem;

import java.util.List;

public class OrientationChecklistRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    List<OrientationChecklistItem> items;

    public OrientationChecklistRecyclerViewAdapter(List<OrientationChecklistItem> items) {
        this.items = items;
    }

    private OnCheckboxClickListener checkboxListener;
    private OnRowClickListener rowListener;

    public void setCheckboxOnItemClickListener(OnCheckboxClickListener listener)
    {
        this.checkboxListener = listener;
    }

    public void setRowOnItemClickListener(OnRowClickListener listener)
    {
        this.rowListener = listener;
    }

    public class OrientationChecklistViewHolder extends RecyclerView.ViewHolder
    {
        CheckBox cbIsChecked;
        TextView tvTitle;
        TextView tvSubtitle;

        OrientationChecklistViewHolder(View itemView)
        {
            super(itemView);

            cbIsChecked = itemView.findViewById(R.id.cbIsChecked);
            tvTitle = itemView.findViewById(R.id.tvTitle);
            tvSubtitle = itemView.findViewById(R.id.tvSubtitle);

            // Reports the box's state right after the tap, together with the row's current layout
            // position.
            cbIsChecked.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    if (checkboxListener != null)
                    {
                        checkboxListener.onItemClick(((CheckBox)view).isChecked(), getLayoutPosition());
                    }
                }
            });

            // Row taps go to the separate row listener; both listener fields may be null and are
            // read at click time.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (rowListener != null) {
                        rowListener.onItemClick(view, getLayoutPosition());
                    }
                }
            });
        }
    }

    public class HeaderFooterViewHolder extends RecyclerView.ViewHolder
    {
        TextView tvLabel;

        public HeaderFooterViewHolder(View itemView)
        {
            super(itemView);

            tvLabel = itemView.findViewById(R.id.tvTitle);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {

        // Any type other than HEADER or FOOTER is treated as CHECK.
        OrientationChecklistItem.ItemType type = items.get(position).getType();

        if(type == OrientationChecklistItem.ItemType.HEADER) {
            return OrientationTitle.HEADER.ordinal();
        }
        else if(type == OrientationChecklistItem.ItemType.FOOTER) {
            return OrientationTitle.FOOTER.ordinal();
        }
        else //ItemType.CHECK
            return OrientationTitle.CHECK.ordinal();

    }

    /**
     * CHECK=0, HEADER=1 and FOOTER=2 match the literal cases in onCreateViewHolder.
     */
    enum OrientationTitle {
        CHECK, HEADER, FOOTER
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh = null;

        // Header and footer rows inflate the same title layout and holder; only the item type
        // differs.
        switch (viewType) {
            case 0:
                View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_orientation_checklist_item, parent, false);
                vh = new OrientationChecklistViewHolder(row);
                break;
            case 1:
                View row2 = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_checklist_title, parent, false);
                vh = new HeaderFooterViewHolder(row2);
                break;
            case 2:
                View row3 = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_checklist_title, parent, false);
                vh = new HeaderFooterViewHolder(row3);
                break;
            default:

        }

        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        OrientationChecklistItem item = items.get(position);

        // Branches on the item's type, matching how getItemViewType chose the holder.
        if (item.getType() == OrientationChecklistItem.ItemType.CHECK)
        {
            OrientationChecklistViewHolder viewHolder = ((OrientationChecklistViewHolder) holder);

            viewHolder.cbIsChecked.setChecked(item.isChecked());
            viewHolder.tvTitle.setText(item.getTitle());
            // A null subtitle hides its view; visibility is set in both branches so a recycled row
            // does not keep an earlier choice.
            if (item.getSubtitle() == null)
            {
                viewHolder.tvSubtitle.setVisibility(View.GONE);
            }
            else
            {
                viewHolder.tvSubtitle.setVisibility(View.VISIBLE);
                viewHolder.tvSubtitle.setText(item.getSubtitle());
            }
        }
        else if (item.getType() == OrientationChecklistItem.ItemType.HEADER || item.getType() == OrientationChecklistItem.ItemType.FOOTER)
        {
            ((HeaderFooterViewHolder)holder).tvLabel.setText(item.getTitle());
        }
    }

    public interface OnCheckboxClickListener
    {
        /**
         * isChecked is the checkbox state right after the tap.
         */
        void onItemClick(boolean isChecked, int pos);
    }

    public interface OnRowClickListener {
        void onItemClick(View view, int pos);
    }
}

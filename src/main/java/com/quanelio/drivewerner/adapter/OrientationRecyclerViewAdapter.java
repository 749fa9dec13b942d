/*
 * Shows a list of orientation rows of mixed kinds, and picks a layout and holder for each row from
 * the integer row type its item reports. getItemViewType passes that number to onCreateViewHolder,
 * which inflates the matching layout. onBindViewHolder then casts the holder by the same number
 * and fills in its views. Button rows and icon rows report taps, with their layout position,
 * through the single listener given to setOnItemClickListener, while confirm rows only show a
 * short toast. setResource replaces the whole row list and does not notify the RecyclerView, so
 * the caller must refresh it afterwards.
 */
package com.quanelio.drivewerner.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.quanelio.drivewerner.R;
import com.quanelio.drivewerner.helper.WLog;
import com.quanelio.drivewerner.model.orientation.OrientationRowItem;

import java.util.ArrayList;
import java.util.List;

public class OrientationRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    static {
        WLog.makeLogTag(OrientationRecyclerViewAdapter.class);
    }

    /**
     * Rows in display order; the adapter position indexes straight into this list, and setResource
     * swaps in the caller's list reference rather than filling this one.
     */
    List<OrientationRowItem> mData = new ArrayList<>();
    private OnItemClickListener listener;
    
    public OrientationRowItem getItem(int position) {
        return mData.get(position);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The row type doubles as the view type: 1 and 2 are headers, 3 is an icon row, 4 a button
        // row, 5 a confirm row, and any other number a label/value pair.
        return getItem(position).getRowType();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        final OrientationRowItem rowItem = getItem(position);
        // The holder's own view type is used here, so each cast below depends on
        // onCreateViewHolder having built the matching holder class for the same number.
        final int viewType = holder.getItemViewType();

        switch (viewType) {
            // Types 1 and 2 share ViewHolderHeader and bind the same way, but onCreateViewHolder
            // inflates a different layout for each.
            case 1:
            case 2:
                ViewHolderHeader viewHolderHeader = (ViewHolderHeader) holder;
                String label = rowItem.getLabel();
                viewHolderHeader.tvLabel.setText(label);
                // The label must not be null here, since toUpperCase is called on it for the
                // accessibility description.
                viewHolderHeader.tvLabel.setContentDescription(label.toUpperCase());
                break;
            case 4:
                ViewHolderButton viewHolderButton = (ViewHolderButton) holder;
                viewHolderButton.button.setText(rowItem.getLabel());
                break;
            case 5:
                ViewHolderConfirm viewHolderConfirm = (ViewHolderConfirm) holder;
                viewHolderConfirm.tvLabel.setText(rowItem.getLabel());
                // A new listener is set on every bind, so a recycled confirm holder never keeps a
                // handler from an earlier row.
                viewHolderConfirm.tvButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Toast.makeText(v.getContext(), "Confirmed", Toast.LENGTH_SHORT).show();
                    }
                });
                break;
            case 3:
                ViewHolderIcon viewHolderIcon = (ViewHolderIcon) holder;
                viewHolderIcon.tvLabel.setText(rowItem.getLabel());
                // getImageId must return a drawable resource id, because it is passed straight to
                // setImageResource.
                viewHolderIcon.ivIcon.setImageResource(rowItem.getImageId());
                break;
            default:
                // Any type not handled above, such as 0 or 7, is a pair row, matching the default
                // branch of onCreateViewHolder.
                ViewHolderPair viewHolderPair = (ViewHolderPair) holder;
                String key = rowItem.getLabel();
                viewHolderPair.tvLabel.setText(key);
                viewHolderPair.tvLabel.setContentDescription(key.toUpperCase());
                viewHolderPair.tvValue.setText(rowItem.getValue());
                break;
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case 1:
                // attachToRoot is false so the parent's layout params apply, while RecyclerView
                // adds the view itself.
                return new ViewHolderHeader(inflater.inflate(R.layout.row_section_header, parent, false));
            case 4:
                return new ViewHolderButton(inflater.inflate(R.layout.row_orientation_button, parent, false));
            case 5:
                return new ViewHolderConfirm(inflater.inflate(R.layout.row_orientation_confirm_row, parent, false));
            case 2:
                return new ViewHolderHeader(inflater.inflate(R.layout.row_orientation_header, parent, false));
            case 3:
                return new ViewHolderIcon(inflater.inflate(R.layout.row_orientation_icon, parent, false));
            default:
                return new ViewHolderPair(inflater.inflate(R.layout.row_orientation_pair, parent, false));
        }
    }

    class ViewHolderConfirm extends RecyclerView.ViewHolder {
        public TextView tvLabel, tvButton;

        public ViewHolderConfirm(View itemView) {
            super(itemView);
            tvLabel = (TextView) itemView.findViewById(R.id.tv_label);
            tvButton = (TextView) itemView.findViewById(R.id.btn_confirm);
        }
    }

    class ViewHolderHeader extends RecyclerView.ViewHolder {
        public TextView tvLabel;

        public ViewHolderHeader(View itemView) {
            super(itemView);
            tvLabel = (TextView) itemView.findViewById(R.id.tv_label);
        }
    }

    class ViewHolderPair extends RecyclerView.ViewHolder {
        public TextView tvLabel, tvValue;

        public ViewHolderPair(View view) {
            super(view);
            tvLabel = (TextView) view.findViewById(R.id.tv_label);
            tvValue = (TextView) view.findViewById(R.id.tv_value);
        }
    }

    class ViewHolderButton extends RecyclerView.ViewHolder {
        public Button button;

        public ViewHolderButton(View view) {
            super(view);
            button = (Button) view.findViewById(R.id.button);
            // The listener field is read at click time, so a listener set after this holder was
            // created still gets the click, along with the row's current layout position.
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(itemView, getLayoutPosition());
                    }
                }
            });
        }
    }

    class ViewHolderIcon extends RecyclerView.ViewHolder {
        public ImageView ivIcon;
        public TextView tvLabel;

        public ViewHolderIcon(View itemView) {
            super(itemView);
            ivIcon = (ImageView)itemView.findViewById(R.id.iv_icon);
            tvLabel = (TextView) itemView.findViewById(R.id.tv_label);
            // For icon rows the whole row is the tap target, not just the icon.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(itemView, getLayoutPosition());
                    }
                }
            });
        }
    }

    public void setOnItemClickListener(final OnItemClickListener itemClickListener) {
        this.listener = itemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(View v, int position);
    }

    /**
     * Takes the given list as the data source; call a notify method afterwards so the RecyclerView
     * redraws.
     */
    public void setResource(List<OrientationRowItem> resource) {
        this.mData = resource;
    }
}

/*
 * Shows one contact as a fixed four-row list: a header and a value row for the phone, then a
 * header and a value row for the email. getItemViewType maps positions 0 and 2 to header type 0
 * and every other position to row type 1. onCreateViewHolder inflates a layout for that type,
 * which lets onBindViewHolder cast the holder by position alone. Value rows report taps through
 * the listener registered with setOnItemClickListener, passing the row view and its layout
 * position.
 */
package com.quanelio.drivewerner.fragment.profile;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quanelio.drivewerner.R;
import com.quanelio.drivewerner.model.Contact;

public class ContactRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Read on every bind of positions 1 and 3 for the phone number and email address.
     */
    private Contact contact;

    /**
     * Null until setOnItemClickListener is called, and taps are dropped while it is null; only
     * value rows register a click handler, so header taps never reach it.
     */
    private OnItemClickListener listener;

    public ContactRecyclerViewAdapter(Contact contact) {
        this.contact = contact;
    }

    @Override
    public int getItemViewType(int position) {
        // This numbering must match onCreateViewHolder, which receives the returned value as its
        // int argument; for example, position 2 gives type 0 and so a header holder.
        switch (position) {
            case 0:
            case 2:
                return 0;
            case 1:
            case 3:
            default:
                return 1;
        }
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, which is unambiguous because the four rows never reorder.
        return position;
    }

    @Override
    public int getItemCount() {
        // Fixed at four: two header and value pairs.
        return 4;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ViewHolderRow viewHolderRow;

        // The casts rely on getItemViewType: positions 0 and 2 always hold a ViewHolderHeader, and
        // 1 and 3 a ViewHolderRow; changing one switch without the other throws
        // ClassCastException.
        switch (position) {
            case 0:
                ((ViewHolderHeader)viewHolder).tvLabel.setText("Phone");
                break;
            case 1:
                viewHolderRow = (ViewHolderRow)viewHolder;
                viewHolderRow.tvValue.setText(contact.getPhoneNumber());
                viewHolderRow.ivIcon.setImageResource(R.drawable.ic_phone);
                // Visibility is set on every bind, so a recycled row always shows its icon
                // whatever state it held before.
                viewHolderRow.ivIcon.setVisibility(View.VISIBLE);
                break;
            case 2:
                ((ViewHolderHeader)viewHolder).tvLabel.setText("Email");
                break;
            case 3:
                viewHolderRow = (ViewHolderRow)viewHolder;
                viewHolderRow.tvValue.setText(contact.getEmailAddress());
                viewHolderRow.ivIcon.setImageResource(R.drawable.ic_mail);
                viewHolderRow.ivIcon.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());

        // The int here is the view type from getItemViewType, so only 0 and 1 arrive; 0 inflates
        // the header layout and 1 falls through to the icon-and-value layout.
        switch (position) {
            case 0:
            case 2:
                return new ViewHolderHeader(inflater.inflate(R.layout.row_first_header_generic, viewGroup, false));
            case 1:
            case 3:
            default:
                return new ViewHolderRow(inflater.inflate(R.layout.row_icon_value, viewGroup, false));
        }
    }

    /**
     * Replaces any earlier listener; passing null turns click reporting off.
     */
    public void setOnItemClickListener(final OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    class ViewHolderHeader extends RecyclerView.ViewHolder {

        public TextView tvLabel;

        public ViewHolderHeader(View view) {
            super(view);

            tvLabel = (TextView)view.findViewById(R.id.tvLabel);
        }
    }

    class ViewHolderRow extends RecyclerView.ViewHolder {

        public ImageView ivIcon;
        public TextView tvValue;

        public ViewHolderRow(View view) {
            super(view);

            ivIcon = (ImageView)view.findViewById(R.id.icon);
            tvValue = (TextView)view.findViewById(R.id.tvValue);

            // Setup the click listener
            itemView.setOnClickListener(new View.OnClickListener() {
                // getLayoutPosition is read at tap time, so the phone row reports 1 and the email
                // row reports 3.
                @Override
                public void onClick(View v) {
                    // Triggers click upwards to the adapter on click
                    if (listener != null) listener.onItemClick(itemView, getLayoutPosition());
                }
            });
        }
    }

}

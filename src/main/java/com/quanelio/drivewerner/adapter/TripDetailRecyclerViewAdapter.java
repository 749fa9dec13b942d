/*
 * Fills a list of label/value rows for trip details, reusing the one-value technical-details row
 * layout with its tvKey and tvValue ids. onCreateViewHolder builds a single holder kind that looks
 * both views up once, and onBindViewHolder copies each SimpleItem into it.
 */
package com.quanelio.drivewerner.adapter;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quanelio.drivewerner.R;
import com.quanelio.drivewerner.model.SimpleItem;

import java.util.List;

public class TripDetailRecyclerViewAdapter extends RecyclerView.Adapter<TripDetailRecyclerViewAdapter.TripDetailViewHolder> {
    List<SimpleItem> items;

    public TripDetailRecyclerViewAdapter(List<SimpleItem> tripDetailItems) {
        this.items = tripDetailItems;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(TripDetailViewHolder holder, int position) {
        SimpleItem simpleItem = items.get(position);
        String label = simpleItem.getLabel();
        holder.tvLabel.setText(label);
        // The label is also set, upper-cased, as the content description read by accessibility
        // services.
        holder.tvLabel.setContentDescription(label.toUpperCase());
        holder.tvValue.setText(simpleItem.getValue());

        // see if we need to embolden
        if ("Trip Total".equals(simpleItem.getLabel())) {
            holder.tvValue.setTypeface(null, Typeface.BOLD);
        } else {
            holder.tvValue.setTypeface(null, Typeface.NORMAL);
        }
    }

    @Override
    public TripDetailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.row_technical_details_key_value, parent, false);
        TripDetailViewHolder viewHolder = new TripDetailViewHolder(view);
        return viewHolder;
    }



    public static class TripDetailViewHolder extends RecyclerView.ViewHolder {

        TextView tvLabel;
        TextView tvValue;

        TripDetailViewHolder(View itemView) {
            super(itemView);
            tvLabel = (TextView) itemView.findViewById(R.id.tvKey);
            tvValue = (TextView) itemView.findViewById(R.id.tvValue);
        }
    }
}

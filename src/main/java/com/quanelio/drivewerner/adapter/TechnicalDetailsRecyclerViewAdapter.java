/*
 * Shows a list of technical-detail items as rows of three kinds, picked by each item's
 * getItemType() value. getItemViewType passes that value to RecyclerView, which hands it to
 * onCreateViewHolder to inflate a matching layout and holder. RecyclerView then hands it to
 * onBindViewHolder, which casts the item and fills that holder's views through setText. Type 0 is
 * a label with one value, type 1 is a label with two values, and type 2 is an expandable row with
 * a sub-value and a button. The two richer holders extend the one-value holder, so every row kind
 * shares the tvKey and tvValue lookups.
 */
package com.quanelio.drivewerner.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quanelio.drivewerner.R;
import com.quanelio.drivewerner.helper.StringUtils;
import com.quanelio.drivewerner.helper.WLog;
import com.quanelio.drivewerner.model.BaseItem;
import com.quanelio.drivewerner.model.settings.technical_details.TechnicalDetailsExpanded;
import com.quanelio.drivewerner.model.settings.technical_details.TechnicalDetailsOneValue;
import com.quanelio.drivewerner.model.settings.technical_details.TechnicalDetailsTwoValues;

import java.util.List;

public class TechnicalDetailsRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The caller's list itself, not a copy; after changing it the caller has to notify the adapter
     * so RecyclerView refreshes its rows.
     */
    private List<BaseItem> mTechnicalDetailsItems;

    static {
        WLog.makeLogTag(TechnicalDetailsRecyclerViewAdapter.class);
    }

    public TechnicalDetailsRecyclerViewAdapter(List<BaseItem> technicalDetailsItems) {
        mTechnicalDetailsItems = technicalDetailsItems;
    }

    /**
     * Null-safe text setter: when a row layout lacks a view, findViewById returns null, and such a
     * view is skipped instead of throwing; the text passes through StringUtils.removeNulls first.
     */
    private void setText(TextView textView, String string) {
        if (textView != null)
        textView.setText(StringUtils.removeNulls(string));
    }

    public BaseItem getItem(int position) {
        return mTechnicalDetailsItems.get(position);
    }

    @Override
    public int getItemCount() {
        return mTechnicalDetailsItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The item's own type code picks the row kind, e.g. an item whose getItemType() returns 1
        // gets a two-value row and holder.
        return TechnicalDetailsRecyclerViewAdapter.this.getItem(position).getItemType();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        TextView tempTextView;
        final TechnicalDetailsOneValue technicalDetailsOneValue;

        // Each branch casts the item to the class matching its type code, so an item reporting
        // type 0 has to be a TechnicalDetailsOneValue, 1 a TechnicalDetailsTwoValues and 2 a
        // TechnicalDetailsExpanded, or the cast throws ClassCastException.
        if (viewHolder.getItemViewType() == 0) {
            technicalDetailsOneValue = (TechnicalDetailsOneValue) mTechnicalDetailsItems.get(position);
            ViewHolderOneValue viewHolder1 = (ViewHolderOneValue) viewHolder;
            setText(viewHolder1.tvLabel, technicalDetailsOneValue.getLabel());
            tempTextView = viewHolder1.tvValue;
            setText(tempTextView, technicalDetailsOneValue.getValue());
        } else if (viewHolder.getItemViewType() == 1) {
            final TechnicalDetailsTwoValues technicalDetailsTwoValues = (TechnicalDetailsTwoValues) mTechnicalDetailsItems.get(position);
            ViewHolderTwoValues viewHolder1 = (ViewHolderTwoValues) viewHolder;
            setText(viewHolder1.tvLabel, technicalDetailsTwoValues.getLabel());
            setText(viewHolder1.tvValue, technicalDetailsTwoValues.getValue());
            tempTextView = viewHolder1.tvValue2;
            setText(tempTextView, technicalDetailsTwoValues.getValue2());
        } else if (viewHolder.getItemViewType() == 2) {
            TechnicalDetailsExpanded technicalDetailsExpanded = (TechnicalDetailsExpanded) mTechnicalDetailsItems.get(position);

            ViewHolderExpanded viewHolder1 = (ViewHolderExpanded) viewHolder;
            setText(viewHolder1.tvLabel, technicalDetailsExpanded.getLabel());
            setText(viewHolder1.tvValue, technicalDetailsExpanded.getValue());
            setText(viewHolder1.tvSubValue, technicalDetailsExpanded.getExpandText());
            // Button is a TextView subclass, so the same null-safe setter fills its caption.
            setText(viewHolder1.bSubmit, technicalDetailsExpanded.getSubmitText());

            // The button gets the item's listener, or none when the item supplies none.
            if (technicalDetailsExpanded.getOnClickListener() != null) {
                viewHolder1.bSubmit.setOnClickListener(technicalDetailsExpanded.getOnClickListener());
            } else if (viewHolder1.bSubmit != null) {
                // Clearing matters because holders are recycled: without it, a row reused for an
                // item with no listener would keep the previous item's listener.
                viewHolder1.bSubmit.setOnClickListener(null);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view;
        switch (viewType) {
            case 0:
                // one label value
                view = inflater.inflate(R.layout.row_technical_details_key_value, parent, false);
                viewHolder = new ViewHolderOneValue(view);
                break;
            case 1:
                // label 2 values
                view = inflater.inflate(R.layout.row_technical_details_key_value_value, parent, false);
                viewHolder = new ViewHolderTwoValues(view);
                break;
            // Any type other than 0 or 1 falls to this branch and gets an expandable row.
            default:
                // expandable row
                view = inflater.inflate(R.layout.row_technical_details_key_value_expandable, parent, false);
                viewHolder = new ViewHolderExpanded(view);
                break;
        }
        return viewHolder;
    }

    /**
     * Holder for type 0 rows; both other holders extend it, so tvKey and tvValue are looked up in
     * this constructor for every row kind.
     */
    class ViewHolderOneValue extends RecyclerView.ViewHolder {
        public TextView tvLabel;
        public TextView tvValue;

        public ViewHolderOneValue(View itemView) {
            super(itemView);
            tvLabel = (TextView) itemView.findViewById(R.id.tvKey);
            tvValue = (TextView) itemView.findViewById(R.id.tvValue);
        }
    }

    /**
     * Adds the second value view, found by the tvValue2 id.
     */
    class ViewHolderTwoValues extends ViewHolderOneValue {
        public TextView tvValue2;

        public ViewHolderTwoValues(View itemView) {
            super(itemView);
            tvValue2 = (TextView) itemView.findViewById(R.id.tvValue2);
        }
    }

    /**
     * Adds the sub-value text and the submit button used by type 2 rows.
     */
    class ViewHolderExpanded extends ViewHolderOneValue {
        public TextView tvSubValue;
        public Button bSubmit;

        public ViewHolderExpanded(View itemView) {
            super(itemView);
            tvSubValue = (TextView) itemView.findViewById(R.id.tvSubValue);
            bSubmit = (Button) itemView.findViewById(R.id.bSubmit);
        }
    }

}

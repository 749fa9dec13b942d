/*
 * Renders a flat list of SimpleItem rows as a placement detail screen, where each item's row type
 * chooses both the layout built in onCreateViewHolder and the branch taken in onBindViewHolder.
 * Key/value and body-header rows share one holder with a single value text. Both list row types
 * share a holder whose LinearLayout is refilled with inflated child rows on every bind. Every
 * holder carries a label and an N/A text; the N/A text is hidden first and shown again only when
 * the item's value or list is empty. Items are appended one at a time through addItem, which
 * refreshes the whole list.
 */
package com.quanelio.drivewerner.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quanelio.drivewerner.R;
import com.quanelio.drivewerner.helper.StringUtils;
import com.quanelio.drivewerner.helper.WLog;
import com.quanelio.drivewerner.model.SimpleItem;
import com.quanelio.drivewerner.model.placement.KeyValue;
import com.quanelio.drivewerner.model.placement.KeyValues;

import java.util.ArrayList;
import java.util.List;

public class PlacementDetailsRecyclerViewAdapter extends RecyclerView.Adapter<PlacementDetailsRecyclerViewAdapter.ViewHolderPlacementBase> {
    private static final String TAG = WLog.makeLogTag(PlacementDetailsRecyclerViewAdapter.class);
    /**
     * Backing list in display order; a RecyclerView position is an index into it.
     */
    private List<SimpleItem> items = new ArrayList<>();

    public void addItem(SimpleItem item) {
        this.items.add(item);
        // The whole list is refreshed after each append, so adding many items redraws once per
        // item.
        this.notifyDataSetChanged();
    }

    public void clear() {
        // Empties the list without notifying the RecyclerView, so the screen reflects it only
        // after a later notify, such as the one in addItem.
        this.items.clear();
    }

    public SimpleItem getItem(final int position){
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The row type doubles as the view type, so onCreateViewHolder receives the same constant
        // and picks the matching holder and layout.
        return getItem(position).getRowType();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onBindViewHolder(PlacementDetailsRecyclerViewAdapter.ViewHolderPlacementBase holder, int position) {
        SimpleItem simpleItem = items.get(position);

        String label = simpleItem.getLabel();
        holder.tvLabel.setText(label);
        // Screen readers get the label upper-cased; the label must not be null here.
        holder.tvLabel.setContentDescription(label.toUpperCase());
        // Reset first because holders are recycled; an N/A shown for an earlier empty item would
        // otherwise stay visible.
        holder.tvNA.setVisibility(View.GONE);

        switch(holder.getItemViewType()){
            // key/value and body header rows
            case SimpleItem.ROW_TYPE_DETAIL_KEY_VALUE:
            case SimpleItem.ROW_TYPE_DETAIL_DETAIL_BODY_HEADER: {
                // The cast holds because onCreateViewHolder builds a
                // ViewHolderPlacementDetailKeyValue for both of these view types.
                ViewHolderPlacementDetailKeyValue lnViewHolder = (ViewHolderPlacementDetailKeyValue) holder;
                // Visibility is restored before the empty check since a recycled holder may have
                // hidden it.
                lnViewHolder.tvValue.setVisibility(View.VISIBLE);
                if(StringUtils.isNullOrEmpty(simpleItem.getValue())){
                    lnViewHolder.tvValue.setVisibility(View.GONE);
                    lnViewHolder.tvNA.setVisibility(View.VISIBLE);
                }
                // Text is set even when empty, which clears any value left from the holder's
                // previous item.
                lnViewHolder.tvValue.setText(simpleItem.getValue());
                break;
            }
            // miles list
            case SimpleItem.ROW_TYPE_DETAIL_KEY_LIST:{
                ViewHolderPlacementDetailKeyList lnViewHolder = (ViewHolderPlacementDetailKeyList) holder;
                lnViewHolder.llList.setVisibility(View.VISIBLE);
                // An empty list hides the container and shows N/A; the loop below then adds
                // nothing.
                if(simpleItem.getKeyValueList().size() == 0) {
                    lnViewHolder.llList.setVisibility(View.GONE);
                    lnViewHolder.tvNA.setVisibility(View.VISIBLE);
                }
                // Child rows from the holder's previous binding are removed before new ones are
                // added, otherwise they would accumulate across rebinds.
                lnViewHolder.llList.removeAllViews();
                for(KeyValue keyValueItem : simpleItem.getKeyValueList()){
                    TextView tv;
                    View view;

                    // One row_placement_miles row per KeyValue, key into tv_label and value into
                    // tv_value; three entries add three rows.
                    view = View.inflate(lnViewHolder.llList.getContext(), R.layout.row_placement_miles, null);
                    ((TextView) view.findViewById(R.id.tv_label)).setText(keyValueItem.getKey());

                    //set the value
                    tv = ((TextView) view.findViewById(R.id.tv_value));
                    tv.setText(keyValueItem.getValue());


                    lnViewHolder.llList.addView(view);
                }
                break;
            }
            // list of miles grouped by year
            case SimpleItem.ROW_TYPE_DETAIL_KEY_LIST_MIXED: {
                // Same holder type as the plain list, since onCreateViewHolder builds it for both
                // list view types.
                ViewHolderPlacementDetailKeyList lnViewHolder = (ViewHolderPlacementDetailKeyList) holder;
                lnViewHolder.llList.setVisibility(View.VISIBLE);
                if(simpleItem.getKeyValuesList().size() == 0) {
                    lnViewHolder.llList.setVisibility(View.GONE);
                    lnViewHolder.tvNA.setVisibility(View.VISIBLE);
                }
                lnViewHolder.llList.removeAllViews();
                // A group of type 4 renders as a single miles row labelled with the group key; any
                // other type renders a heading text followed by one yearly pay-period row per
                // value.
                for (KeyValues keyValues : simpleItem.getKeyValuesList()) {
                    TextView tv;
                    View view;

                    //check the type of list the miles are to be shown in
                    if(keyValues.getType() == 4){
                        view = View.inflate(lnViewHolder.llList.getContext(), R.layout.row_placement_miles, null);
                        tv = ((TextView) view.findViewById(R.id.tv_label));
                        tv.setText(keyValues.getKey());
                        for (KeyValue keyValue : keyValues.getValues()){
                            tv = ((TextView) view.findViewById(R.id.tv_value));
                            tv.setText(keyValue.getValue());
                        }

                        lnViewHolder.llList.addView(view);
                    } else {
                        // The root of view_text is cast directly to TextView, so that layout's
                        // root must be a TextView.
                        tv = (TextView) View.inflate(lnViewHolder.llList.getContext(), R.layout.view_text, null);
                        tv.setText(keyValues.getKey());
                        lnViewHolder.llList.addView(tv);

                        for (KeyValue keyValue : keyValues.getValues()) {
                            // A group with a key and two values adds three children: the heading
                            // and two rows.
                            view = View.inflate(lnViewHolder.llList.getContext(), R.layout.row_placement_yearly_pay_period, null);

                            tv = ((TextView) view.findViewById(R.id.tv_label));
                            tv.setText(keyValue.getKey());

                            tv = ((TextView) view.findViewById(R.id.tv_value));
                            tv.setText(keyValue.getValue());

                            lnViewHolder.llList.addView(view);
                        }
                    }
                }
                break;
            }
            default: {
                break;
            }
        }
    }

    @Override
    public PlacementDetailsRecyclerViewAdapter.ViewHolderPlacementBase onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // Unknown view types fall back to the key/value layout, so a holder is always returned.
        switch(viewType){
            case SimpleItem.ROW_TYPE_DETAIL_KEY_VALUE:
                return new ViewHolderPlacementDetailKeyValue(inflater.inflate(R.layout.row_placement_detail_key_value, parent, false));
            case SimpleItem.ROW_TYPE_DETAIL_DETAIL_BODY_HEADER:
                return new ViewHolderPlacementDetailKeyValue(inflater.inflate(R.layout.row_placement_detail_body_header, parent, false));
            case SimpleItem.ROW_TYPE_DETAIL_KEY_LIST:
            case SimpleItem.ROW_TYPE_DETAIL_KEY_LIST_MIXED:
                return new ViewHolderPlacementDetailKeyList(inflater.inflate(R.layout.row_placement_detail_key_list, parent, false));
            default:
                return new ViewHolderPlacementDetailKeyValue(inflater.inflate(R.layout.row_placement_detail_key_value, parent, false));
        }

    }

    /**
     * Holder for single-value rows; both the key/value and body-header layouts need a view with id
     * value.
     */
    class ViewHolderPlacementDetailKeyValue extends ViewHolderPlacementBase{
        TextView tvValue;

        public ViewHolderPlacementDetailKeyValue(View v) {
            super(v);
            tvValue = (TextView) v.findViewById(R.id.value);
        }
    }

    /**
     * Holder for list rows; onBindViewHolder fills llList with child rows.
     */
    class ViewHolderPlacementDetailKeyList extends ViewHolderPlacementBase{
        LinearLayout llList;
        public ViewHolderPlacementDetailKeyList(View v) {
            super(v);
            llList = (LinearLayout) v.findViewById(R.id.llList);
        }
    }

    /**
     * Common base so onBindViewHolder can set label and N/A on any holder before casting; every
     * layout used here needs label and tvNA ids.
     */
    class ViewHolderPlacementBase extends RecyclerView.ViewHolder{
        TextView tvLabel;
        TextView tvNA;

        public ViewHolderPlacementBase(View v) {
            super(v);
            tvLabel = (TextView) v.findViewById(R.id.label);
            tvNA = (TextView) v.findViewById(R.id.tvNA);
        }
    }
}

/*
 * Shows stop filters as rows with an icon, a label and a checkbox, bound from the list passed to
 * the constructor, which the adapter keeps as that same reference. Row clicks and checkbox clicks
 * go to two optional listeners along with the row's layout position. The adapter never changes an
 * item itself, so the caller must update the item's value and notify the adapter for the checkbox
 * and icon opacity to follow.
 */
package com.quanelio.drivewerner.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quanelio.drivewerner.R;
import com.quanelio.drivewerner.model.map.StopFilterItem;

import java.util.List;

/**
 * Adapter used for populating recyclerview rows that includes an icon, label, and checkbox.
 */

public class StopFiltersRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  List<StopFilterItem> stopItems;
  private OnRowClickListener rowListener;
  private StopFiltersRecyclerViewAdapter.OnCheckboxClickListener checkboxListener;

  /**
   * Icon opacity for checked filters; unchecked filters show their icon at 26% opacity.
   */
  public final float ATTR_OPAC_CHECKED = 1.0f;
  public final float ATTR_OPAC_UNCHECKED = 0.26f;

  public StopFiltersRecyclerViewAdapter(List<StopFilterItem> filters) {
    stopItems = filters;
  }

  public StopFilterItem getItem(int position) {
    return stopItems.get(position);
  }

  @Override
  public int getItemCount() {
    return stopItems.size();
  }

  @Override
  public long getItemId(int position) {
    // Ids are positions, so an item's id changes when it moves.
    return position;
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    ViewHolderRow viewHolder = (ViewHolderRow) holder;

    final StopFilterItem item = getItem(position);

    // Null entries are skipped. The label must be non-null because it is upper-cased for the
    // spoken description.
    if (item != null) {
      viewHolder.ivIcon.setImageResource(item.icon);

      String label = item.label;
      viewHolder.tvValue.setText(label);
      viewHolder.tvValue.setContentDescription(label.toUpperCase());
      viewHolder.cbValue.setChecked(item.value);

      viewHolder.ivIcon.setAlpha(item.value ? ATTR_OPAC_CHECKED : ATTR_OPAC_UNCHECKED);
    }
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    LayoutInflater inflater = LayoutInflater.from(parent.getContext());
    View view = inflater.inflate(R.layout.row_icon_check_value, parent, false);
    return new ViewHolderRow(view);
  }

  class ViewHolderRow extends RecyclerView.ViewHolder {
    public ImageView ivIcon;
    public TextView tvValue;
    public CheckBox cbValue;

    public ViewHolderRow(View v) {
      super(v);

      ivIcon = (ImageView) v.findViewById(R.id.icon);
      tvValue = (TextView) v.findViewById(R.id.tv_value);
      cbValue = (CheckBox) v.findViewById(R.id.checkbox);

      itemView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (rowListener != null) {
            // Listeners are read at click time, so setting them after holders exist still takes
            // effect.
            rowListener.onItemClick(itemView, getLayoutPosition());
          }
        }
      });

      cbValue.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (checkboxListener != null) {
            // Reads the checkbox after the click has toggled it, so the listener gets the new
            // checked state.
            checkboxListener.onItemClick(itemView, ((CheckBox) v).isChecked(), getLayoutPosition());
          }
        }
      });
    }
  }

  public void setCheckboxOnItemClickListener(StopFiltersRecyclerViewAdapter.OnCheckboxClickListener onCheckboxClickListener) {
    this.checkboxListener = onCheckboxClickListener;
  }

  public void setRowOnItemClickListener(StopFiltersRecyclerViewAdapter.OnRowClickListener rowOnItemClickListener) {
    this.rowListener = rowOnItemClickListener;
  }

  public interface OnRowClickListener {
    void onItemClick(View view, int position);
  }

  public interface OnCheckboxClickListener {
    void onItemClick(View view, boolean isChecked, int position);
  }
}

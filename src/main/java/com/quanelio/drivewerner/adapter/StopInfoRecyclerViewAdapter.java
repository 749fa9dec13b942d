package com.quanelio.drivewerner.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quanelio.drivewerner.R;
import com.quanelio.drivewerner.model.map.StopItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter used for populating recyclerview rows that includes an icon, and label.
 */

public class StopInfoRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  /**
   * Replaced wholesale by setResource. The adapter does not copy the list.
   */
  List<StopItem> stopItems = new ArrayList<>();

  public StopItem getItem(int position) {
    return stopItems.get(position);
  }

  @Override
  public int getItemCount() {
    return stopItems.size();
  }

  @Override
  public long getItemId(int position) {
    // Ids are positions, so they are not stable across list changes.
    return position;
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    ViewHolderRow viewHolder = (ViewHolderRow) holder;

    final StopItem item = getItem(position);

    if (item != null) {

      // An icon value of 0 or less means no icon. INVISIBLE keeps the icon's space so labels stay
      // aligned.
      if (item.icon > 0) {
        viewHolder.ivIcon.setVisibility(View.VISIBLE);
        viewHolder.ivIcon.setImageResource(item.icon);
      } else {
        viewHolder.ivIcon.setVisibility(View.INVISIBLE);

      }

      // Show campus map label if the first item is a terminal
      if (position == 0 && item.isTerminal) {
        viewHolder.tvMap.setVisibility(View.VISIBLE);

        viewHolder.tvMap.setText("CAMPUS MAP");
      } else {
        viewHolder.tvMap.setVisibility(View.GONE);
      }

      viewHolder.tvValue.setText(item.value);

      // A row view listener is installed only when the item supplies one, and it forwards to the
      // item's no-argument onClick; otherwise the row's listener is cleared.
      if (item.getOnClickListener() != null){
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            item.getOnClickListener().onClick();
          }
        });
      } else {
        viewHolder.itemView.setOnClickListener(null);
      }

      // New items show their icon at 38% opacity.
      boolean fade = item.isNew;
      viewHolder.ivIcon.setAlpha(fade ? 0.38f : 1.0f);

    }
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    LayoutInflater inflater = LayoutInflater.from(parent.getContext());
    View view = inflater.inflate(R.layout.row_poi_detail_simple, parent, false);
    return new ViewHolderRow(view);
  }

  /**
   * Set the items displayed within the recyclerview.
   *
   * @param list The list of StopItem items to apply
   */
  public void setResource(List<StopItem> list) {
    // Does not notify, so the caller must call a notify method before the new items appear.
    stopItems = list;
  }

  class ViewHolderRow extends RecyclerView.ViewHolder {

    public ImageView ivIcon;
    public TextView tvValue;
    public TextView tvMap;

    public ViewHolderRow(View v) {
      super(v);

      ivIcon = (ImageView) v.findViewById(R.id.icon);
      tvValue = (TextView) v.findViewById(R.id.tv_value);
      tvMap = (TextView) v.findViewById(R.id.tv_map);

    }
  }
}

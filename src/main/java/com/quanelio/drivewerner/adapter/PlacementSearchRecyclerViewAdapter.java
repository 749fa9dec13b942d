/*
 * Shows search results as cards of waiting-list accounts with name, description, a footer of
 * average miles and stops, and an available-now icon. setWaitListAccounts replaces the whole list
 * and clear empties it, both refreshing the view. Taps are reported to an optional
 * OnItemClickListener with the row's layout position.
 */
package com.quanelio.drivewerner.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quanelio.drivewerner.R;
import com.quanelio.drivewerner.helper.WLog;
import com.quanelio.drivewerner.model.placement.DriverMiles;
import com.quanelio.drivewerner.model.placement.WaitListAccount;

import java.util.ArrayList;
import java.util.List;

public class PlacementSearchRecyclerViewAdapter extends RecyclerView.Adapter<PlacementSearchRecyclerViewAdapter.ViewHolder> {

    private static final String TAG = WLog.makeLogTag(PlacementSearchRecyclerViewAdapter.class);

    /**
     * setWaitListAccounts stores the caller's list itself, so later changes to that list, and
     * clear, act on the same object.
     */
    private List<WaitListAccount> mData;
    private PlacementSearchRecyclerViewAdapter.OnItemClickListener listener;

    public PlacementSearchRecyclerViewAdapter(){
        this.mData = new ArrayList<>();
    }

    public void clear(){
        this.mData.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return this.mData.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onBindViewHolder(final PlacementSearchRecyclerViewAdapter.ViewHolder holder, int position) {
        WaitListAccount wa = this.mData.get(position);
        holder.title.setText(wa.getName());
        holder.body.setText(wa.getDescription());

        String avgMiles;
        // Without per-driver-type figures the plain average is shown; otherwise the text is built
        // from the type list.
        if(wa.getAverageMilesByDriverTypes() == null){
            avgMiles = wa.getAverageMiles();
        }else{
            List<String> avgMilesByTypeList = new ArrayList<>();
            List<DriverMiles> avgDriverMilesList = wa.getAverageMilesByDriverTypes();
            for(DriverMiles dm : avgDriverMilesList){
                // Types whose low-mile average parses to zero or less are left out; the value must
                // be an integer string for parseInt.
                if(Integer.parseInt(dm.getAverageLowMiles()) > 0) {
                    avgMilesByTypeList.add(dm.getAverageLowMiles() + " " + dm.getDriverTypeDescription());
                }
            }
            // Entries 2100/Solo and 3000/Team give "2100 Solo, 3000 Team"; if every entry is
            // filtered out the text is empty.
            avgMiles = TextUtils.join(", ", avgMilesByTypeList);
        }

        // Two lines: the miles text, then the average stops.
        holder.footer.setText(String.format("%s\n%s", avgMiles, wa.getAverageStops()));
        // Set both ways because holders are recycled.
        holder.availableNow.setVisibility((wa.isHotsheet())?View.VISIBLE:View.GONE);
    }

    @Override
    public PlacementSearchRecyclerViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_placement_search_result, parent, false);
        return new PlacementSearchRecyclerViewAdapter.ViewHolder(v);
    }

    public void setOnItemClickListener(final PlacementSearchRecyclerViewAdapter.OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Replaces the list reference rather than copying it, then refreshes every row.
     */
    public void setWaitListAccounts(List<WaitListAccount> accounts) {
        this.mData = accounts;
        notifyDataSetChanged();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView availableNow;

        public TextView title;
        public TextView body;
        public TextView footer;

        public ViewHolder(View v) {
            super(v);
            title = (TextView) v.findViewById(com.vellaria.transflodocscan.R.id.title);
            body = (TextView) v.findViewById(R.id.body);
            footer = (TextView) v.findViewById(R.id.footer);
            availableNow = (ImageView) v.findViewById(R.id.availableNow);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports the row and its layout position; nothing happens while no listener
                    // is set.
                    if (listener != null) listener.onItemClick(itemView, getLayoutPosition());
                }
            });
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View itemView, int position);
    }
}

/*
 * Shows home-screen tiles as cards, each with a title, an image and an optional notification
 * badge, and reports tile taps with the tapped view and position. The tiles live in an array the
 * adapter holds. setTiles swaps in a new array and uses DiffUtil against the old one, so only the
 * cards that changed are updated instead of every row being rebound. getItem lets a click receiver
 * map a reported position back to its tile.
 */
package com.quanelio.drivewerner.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.quanelio.drivewerner.R;
import com.quanelio.drivewerner.model.HomeItem;
import com.quanelio.drivewerner.recycler_view.diff_utils.TilesDiffUtilCallback;
import com.quanelio.drivewerner.view.NotificationTextView;

public class HomeTilesRecyclerViewAdapter extends RecyclerView.Adapter<HomeTilesRecyclerViewAdapter.HomeTileViewHolder> {

    private OnTileClickListener onTileClickListener;
    HomeItem[] tiles;

    public HomeTilesRecyclerViewAdapter(HomeItem[] tiles) {
        this.tiles = tiles;
    }

    /**
     * Indexes the current array directly, so a position from before a setTiles call may point at a
     * different tile.
     */
    public HomeItem getItem(int position) {
        return tiles[position];
    }

    @Override
    public int getItemCount() {
        return tiles.length;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onBindViewHolder(HomeTileViewHolder holder, int position) {
        HomeItem tile = tiles[position];
        String title = tile.getName();
        holder.cardTitle.setText(title);
        // Wraps the title in a fixed prefix and a " Tile" suffix, then upper-cases it. For
        // example, a title "Loads" gives "APPIUMSELECTOR-LOADS TILE", a predictable label for UI
        // test selectors.
        holder.cardTitle.setContentDescription(("AppiumSelector-" + title + " Tile").toUpperCase());
        holder.cardPhoto.setImageResource(tile.getImageId());
        // The null check lets a card layout that has no badge view still bind its title and image.
        if (holder.tvBadgeNotification != null) {
            // A count of zero or less hides the badge with GONE, so it takes no space. The count
            // text is still written in both cases.
            holder.tvBadgeNotification.setVisibility(tile.getNotificationCount() > 0 ? View.VISIBLE : View.GONE);
            holder.tvBadgeNotification.setText(String.valueOf(tile.getNotificationCount()));
        }
    }

    @Override
    public HomeTileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cardview_home, parent, false);
        return new HomeTileViewHolder(view);
    }

    public void setOnTileClickListener(OnTileClickListener listener) {
        this.onTileClickListener = listener;
    }

    public void setTiles(HomeItem[] tiles) {
        // The diff must compare the old array with the new one, so it is computed before the field
        // is replaced. Assigning first would diff the new array against itself and report no
        // changes.
        TilesDiffUtilCallback diffCallback = new TilesDiffUtilCallback(this.tiles, tiles);
        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(diffCallback);
        this.tiles = tiles;

        // Dispatching after the swap means the changed positions are rebound while
        // onBindViewHolder already reads the new array.
        diffResult.dispatchUpdatesTo(this);
    }

    class HomeTileViewHolder extends RecyclerView.ViewHolder {
        CardView cardView;
        TextView cardTitle;
        ImageView cardPhoto;
        TextView tvBadgeNotification;

        HomeTileViewHolder(View itemView) {
            super(itemView);
            cardView = itemView.findViewById(R.id.cv_menu_item);
            // Turning off corner-overlap prevention and compat padding stops the card from adding
            // extra padding around its content.
            cardView.setPreventCornerOverlap(false);
            cardView.setUseCompatPadding(false);
            cardTitle = itemView.findViewById(R.id.card_title);
            cardPhoto = itemView.findViewById(R.id.card_photo);

            tvBadgeNotification = (NotificationTextView) itemView.findViewById(R.id.tv_badge_notification);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener is read at tap time, and getLayoutPosition gives the tile this
                    // holder shows now.
                    if (onTileClickListener != null)
                        onTileClickListener.onItemClick(view, getLayoutPosition());
                }
            });
        }
    }

    public interface OnTileClickListener {
        void onItemClick(View view, int position);
    }
}

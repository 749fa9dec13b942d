/*
 * Lists reference-library sections in a RecyclerView, each row showing a label and a document
 * count from a ReferenceLibraryItem. Items are appended one at a time through addItem, which
 * refreshes the whole list. Every row uses the same layout whatever getRowType returns. Tapping a
 * row sends that item's section id and label to the listener given to setRowOnItemClickListener.
 */
package com.quanelio.drivewerner.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quanelio.drivewerner.R;
import com.quanelio.drivewerner.helper.StringUtils;
import com.quanelio.drivewerner.helper.WLog;
import com.quanelio.drivewerner.model.reference_library.ReferenceLibraryItem;

import java.util.ArrayList;
import java.util.List;

public class ReferenceLibraryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = WLog.makeLogTag(ReferenceLibraryAdapter.class);

    private List<ReferenceLibraryItem> mReferenceLibraryItems;
    private OnItemClickListener clickListener;

    public ReferenceLibraryAdapter() {
        mReferenceLibraryItems = new ArrayList<>();
    }

    /**
     * A null view is skipped, and the text goes through StringUtils.removeNulls before it is
     * shown.
     */
    private void setText(TextView v, String text) {
        if (v != null)
            v.setText(StringUtils.removeNulls(text));
    }

    /**
     * Each call triggers a full notifyDataSetChanged, so adding five items one by one rebinds the
     * visible rows five times.
     */
    public void addItem(ReferenceLibraryItem item) {
        mReferenceLibraryItems.add(item);
        notifyDataSetChanged();
    }

    /**
     * Empties the list without notifying the adapter, so the RecyclerView keeps its old rows until
     * a later notify, for example the one in the next addItem.
     */
    public void clear() {
        mReferenceLibraryItems.clear();
    }

    public ReferenceLibraryItem getItem(int i) {
        return mReferenceLibraryItems.get(i);
    }

    @Override
    public int getItemCount() {
        return mReferenceLibraryItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The type comes from the item, but onCreateViewHolder ignores viewType and always
        // inflates row_reference_library, so every type gets the same holder.
        return getItem(position).getRowType();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * populate the fields of the view from {@link ViewHolder}
     *
     * @param viewHolder
     * @param position
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        final ViewHolder holder = (ViewHolder) viewHolder;

        final ReferenceLibraryItem item = mReferenceLibraryItems.get(position);
        String text = item.getLabel();

        setText(holder.tvLabel, text);
        // Unlike setText, the content description uses the raw label, so the label must be
        // non-null here.
        holder.tvLabel.setContentDescription(text.toUpperCase());

        text = item.getNumberOfDocuments();

        setText(holder.tvName, text);

        // A new listener is set on every bind and captures this position's item, so a recycled row
        // reports its current section id and label. The handler calls clickListener directly, so
        // one must be set before any row is tapped.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListener.onClick(item.getSectionId(), item.getLabel());
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        final ViewHolder viewHolder = new ViewHolder(inflater.inflate(R.layout.row_reference_library, parent, false));
        return viewHolder;
    }

    /**
     * Use this to pass a {@link OnItemClickListener} for the adapter
     * to return the section id and label of the touched row
     *
     * @param onItemClickListener
     */
    public void setRowOnItemClickListener(OnItemClickListener onItemClickListener) {
        // Read when a row is tapped, not when it is bound, so replacing it affects rows already on
        // screen.
        this.clickListener = onItemClickListener;
    }

    public interface OnItemClickListener{
        public void onClick(String sectionId, String label);
    }

    /**
     * <p>ViewHolder for RecyclerView of {@link ReferenceLibraryAdapter}</p>
     * <li>Items:
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        /**
         * <li>{@link TextView} tvName
         * <li>{@link TextView} tvLabel
         */
        public TextView tvName;
        public TextView tvLabel;

        public ViewHolder(View v) {
            super(v);

            tvName = (TextView) v.findViewById(R.id.tvName);
            tvLabel = (TextView) v.findViewById(R.id.tvLabel);

        }
    }
}

/*
 * Shows the documents of one reference-library section using three row kinds: a first header, a
 * hint row, and document rows with a file icon, name, size and last-updated date. The item's row
 * type drives both onCreateViewHolder, which picks the layout, and onBindViewHolder, which casts
 * to the matching holder. Any row type other than the header and hint constants becomes a document
 * row. Items are added and cleared straight on the internal list with no notify call. Document
 * rows report taps as their current layout position, so the receiver looks the item up with
 * getItem.
 */
package com.quanelio.drivewerner.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quanelio.drivewerner.R;
import com.quanelio.drivewerner.helper.StringUtils;
import com.quanelio.drivewerner.helper.WLog;
import com.quanelio.drivewerner.model.reference_library.ReferenceLibraryDetailItem;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

public class ReferenceLibraryDetailsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = WLog.makeLogTag(ReferenceLibraryDetailsAdapter.class);

    private List<ReferenceLibraryDetailItem> mQuickReferenceItems;
    private OnItemClickListener clickListener;

    public ReferenceLibraryDetailsAdapter() {
        mQuickReferenceItems = new ArrayList<>();
    }

    private void setText(TextView v, String text) {
        if (v != null)
            v.setText(StringUtils.removeNulls(text));
    }

    /**
     * Adds without any notify call, so the new row appears only after something notifies the
     * adapter.
     */
    public void addItem(ReferenceLibraryDetailItem item) {
        mQuickReferenceItems.add(item);
    }

    /**
     * Like addItem, this changes the list without notifying the RecyclerView.
     */
    public void clear() {
        mQuickReferenceItems.clear();
    }

    public ReferenceLibraryDetailItem getItem(int i) {
        return mQuickReferenceItems.get(i);
    }

    @Override
    public int getItemCount() {
        return mQuickReferenceItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The value returned here reaches onCreateViewHolder. Only ROW_TYPE_FIRST_HEADER and
        // ROW_TYPE_HINT get their own layouts.
        return getItem(position).getRowType();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * populate the fields of the view from {@link ViewHolderReferenceLibrary},{@link ViewHolderFirstHeader},{@link ViewHolderHint}
     *
     * @param viewHolder
     * @param position
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder,  final int position) {
        ReferenceLibraryDetailItem item = mQuickReferenceItems.get(position);
        // row type 1: first header, 3: hint, otherwise a document row
        if (item.getRowType() == ReferenceLibraryDetailItem.ROW_TYPE_FIRST_HEADER) {
            // Header and hint rows show only the item's name. The other document fields are not
            // read for them.
            ViewHolderFirstHeader headerViewHolder = (ViewHolderFirstHeader) viewHolder;
            final String text = item.getName();

            setText(headerViewHolder.tvLabel, text);
        } else if (item.getRowType() == ReferenceLibraryDetailItem.ROW_TYPE_HINT) {
            ViewHolderHint headerViewHolder = (ViewHolderHint) viewHolder;
            final String text = item.getName();

            setText(headerViewHolder.tvName, text);
        } else {
            final ViewHolderReferenceLibrary holder = (ViewHolderReferenceLibrary) viewHolder;

            // Only pdf and mp4 set an icon, and other file types leave the image as it is.
            // getFileType must be non-null, because equals is called on it.
            if (item.getFileType().equals("pdf")) {
                holder.ivReference.setImageResource(R.drawable.file_pdf);
            } else if (item.getFileType().equals("mp4")) {
                holder.ivReference.setImageResource(R.drawable.file_video);
            }

            setText(holder.tvValue, item.getReferenceName());
            // setText runs these through removeNulls, so a missing name or size does not throw
            // here.
            setText(holder.tvSubValue, item.getSize());

            // With no updated date, the third text line is cleared on this bind.
            if (item.getUpdatedDate()==null) { setText(holder.tvSubValue2, ""); return; }
            // Joda's DateTime.parse reads the string as an ISO-8601 date-time and throws
            // IllegalArgumentException if it cannot. The result is formatted in the locale's
            // medium date style after the word Updated.
            setText(holder.tvSubValue2, "Updated " + DateTime.parse(item.getUpdatedDate()).toString(DateTimeFormat.mediumDate()));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // Header and hint get their own layouts. Every other value, unknown ones included, falls
        // through to the document-row layout, which matches the else branch in onBindViewHolder.
        switch (viewType){
            case ReferenceLibraryDetailItem.ROW_TYPE_FIRST_HEADER:
                return new ViewHolderFirstHeader(inflater.inflate(R.layout.row_first_header_generic, parent, false));
            case ReferenceLibraryDetailItem.ROW_TYPE_HINT:
                return new ViewHolderHint(inflater.inflate(R.layout.row_reference_library_empty, parent, false));
        }

        return new ViewHolderReferenceLibrary(inflater.inflate(R.layout.row_reference_library_detail, parent, false));
    }

    /**
     * <p>ViewHolder for RecyclerView of {@link ReferenceLibraryDetailsAdapter}</p>
     * <li>Items:
     * <ul>{@link ImageView} ivReference
     * <ul>{@link TextView} tvValue
     * <ul>{@link TextView} tvSubValue
     * <ul>{@link TextView} tvSubValue2
     */
    class ViewHolderReferenceLibrary extends RecyclerView.ViewHolder {

        public ImageView ivReference;
        public TextView tvValue;
        public TextView tvSubValue;
        public TextView tvSubValue2;

        /**
         * Only document rows get a click handler, so header and hint rows never report taps.
         */
        public ViewHolderReferenceLibrary(View v) {
            super(v);

            v.findViewById(com.vellaria.transflodocscan.R.id.divider);
            ivReference = (ImageView) v.findViewById(R.id.ivReference);

            tvValue = (TextView) v.findViewById(R.id.tvValue);
            tvSubValue = (TextView) v.findViewById(R.id.tvSubValue);
            tvSubValue2 = (TextView) v.findViewById(R.id.tvSubValue2);
            ImageView refImage = (ImageView) v.findViewById(R.id.refImage);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener and the position are read at tap time, so a listener set after
                    // the holder was created still receives taps.
                    if (clickListener != null) {
                        clickListener.onClick(getLayoutPosition());
                    }
                }
            });
        }
    }

    /**
     * <p>ViewHolder for first RecyclerView Header, {@link ReferenceLibraryDetailsAdapter}</p>
     * <li>Items:
     * <ul>{@link TextView} tvLabel
     */
    class ViewHolderFirstHeader extends RecyclerView.ViewHolder {

        public TextView tvLabel;

        public ViewHolderFirstHeader(View itemView) {
            super(itemView);

            tvLabel = (TextView) itemView.findViewById(R.id.tvLabel);

        }
    }

    /**
     * <p>ViewHolder for hint {@link ReferenceLibraryDetailsAdapter}
     * <li>Items:
     * <ul>{@link TextView} tvName
     */
    class ViewHolderHint extends RecyclerView.ViewHolder {

        public TextView tvName;

        public ViewHolderHint(View itemView) {
            super(itemView);

            // The hint layout names its text view tvHintName, not tvName.
            tvName = (TextView) itemView.findViewById(R.id.tvHintName);
        }
    }

    /**
     * Use this to pass a {@link ReferenceLibraryDetailsAdapter.OnItemClickListener} for the adapter
     * to return the touched position
     *
     * @param onItemClickListener
     */
    public void setRowOnItemClickListener(OnItemClickListener onItemClickListener) {
        // Because holders read this field on every tap, setting it once covers rows already
        // created.
        this.clickListener = onItemClickListener;
    }

    public interface OnItemClickListener{
        /**
         * passes the position of the touched {@link RecyclerView.ViewHolder}
         * @param position
         */
        public void onClick(int position);
    }
}

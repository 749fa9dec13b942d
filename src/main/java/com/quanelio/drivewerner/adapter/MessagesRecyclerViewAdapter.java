/*
 * Shows a message inbox as a RecyclerView list with three row kinds: message thread rows, section
 * headers and an empty-state row. Each item's own model view type picks its kind. Callers fill the
 * list through addItem and its two aliases, set a map that turns each thread's routing type into a
 * category label, and register a click listener that receives the tapped row's position. Binding
 * styles each thread row by its read state and by whether it can be replied to. No mutator here
 * notifies the RecyclerView, so callers must call a notify method after adding or clearing items.
 */
package com.quanelio.drivewerner.adapter;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quanelio.drivewerner.R;
import com.quanelio.drivewerner.helper.DateUtils;
import com.quanelio.drivewerner.helper.WLog;
import com.quanelio.drivewerner.model.messages.MessagesInboxItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MessagesRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = WLog.makeLogTag(MessagesRecyclerViewAdapter.class);

    private OnItemClickListener listener;
    /**
     * Maps a thread's routing type code to the category label shown on its row; it may stay null,
     * in which case every row shows an empty category.
     */
    private HashMap<Integer,String> routingTypes;

    /**
     * Backing list in display order; it is changed without any notify call, so the caller must
     * refresh the view.
     */
    List<MessagesInboxItem> mData = new ArrayList<>();

    public MessagesRecyclerViewAdapter() {
        super();
    }

    public void setOnItemClickListener(final OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setRoutingTypes(HashMap<Integer, String> routingTypes) {
        this.routingTypes = routingTypes;
    }

    public MessagesInboxItem getItem(int position) {
        return mData.get(position);
    }

    public void addItem(MessagesInboxItem item) {
        mData.add(item);
    }

    /**
     * Headers and empty rows go into the same list as threads, and only the item's own view type
     * marks their kind, so the order of adding sets their place.
     */
    public void addSectionHeaderItem(MessagesInboxItem item) {
        addItem(item);
    }

    public void addEmptyItem(MessagesInboxItem item) { addItem(item); }

    @Override
    public int getItemViewType(int position) {
        // Maps the model's view type to the ViewType ordinals that onCreateViewHolder and
        // onBindViewHolder switch on as 0, 1 and 2; any model value other than 0 or 1, say 5,
        // becomes EMPTY_ITEM (2).
        switch (mData.get(position).getViewType()) {
            case 0:
                return ViewType.ITEM.ordinal();
            case 1:
                return ViewType.SECTION_HEADER.ordinal();
            default:
                return ViewType.EMPTY_ITEM.ordinal();
        }
    }

    /**
     * Ordinal order matters: ITEM=0, SECTION_HEADER=1 and EMPTY_ITEM=2 are the literal cases used
     * below, so reordering the constants would pair rows with the wrong layouts.
     */
    enum ViewType {
        ITEM, SECTION_HEADER, EMPTY_ITEM
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * Prefers the thread's updated date, falls back to the created date, and returns an empty
     * string when neither passes isDateValid; the pattern gives an abbreviated month, the day and
     * a 24-hour time.
     */
    private String getDisplayDate(MessagesInboxItem item) {
        if(DateUtils.INSTANCE.isDateValid(item.getMessageThread().getUpdatedDate())) {
            return DateUtils.INSTANCE.getDateForPattern(item.getMessageThread().getUpdatedDate(), "MMM d, HH:mm");
        } else if(DateUtils.INSTANCE.isDateValid(item.getMessageThread().getCreatedDate())) {
            return DateUtils.INSTANCE.getDateForPattern(item.getMessageThread().getCreatedDate(), "MMM d, HH:mm");
        } else {
            return "";
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // An unexpected view type shares the default with case 0 and gets the message row layout,
        // so vh is assigned on every path.
        switch (viewType) {
            case 0:
            default:
                View row0 = inflater.inflate(R.layout.row_message_item, parent, false);
                vh = new ViewHolderItem(row0);
                break;
            case 1:
                View row1 = inflater.inflate(R.layout.row_message_category_header, parent, false);
                vh = new ViewHolderSectionHeader(row1);
                break;
            case 2:
                View row2 = inflater.inflate(R.layout.row_message_empty, parent, false);
                vh = new ViewHolderEmpty(row2);
        }

        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MessagesInboxItem rowItem = mData.get(position);


        // Switches on the holder's view type, which matches the holder class made in
        // onCreateViewHolder, so each cast below is to the right class.
        switch (holder.getItemViewType()) {
            case 0:
                // Reset on each bind so a recycled holder never keeps the previous row's category
                // when the map lacks this routing type.
                String category = "";
                ViewHolderItem itemHolder = (ViewHolderItem) holder;
                View itemView = itemHolder.itemView;

                itemHolder.tvSubject.setText(rowItem.getMessageThread().getSubject());
                itemHolder.tvDate.setText(getDisplayDate(rowItem));

                // A null map or an unknown routing type leaves the category blank.
                if (routingTypes != null && routingTypes.containsKey(rowItem.getMessageThread().getRoutingType())) {
                    category = routingTypes.get(rowItem.getMessageThread().getRoutingType());
                }
                itemHolder.tvCategory.setText(category);

                // Both branches set visibility because holders are recycled; a count of 0 hides
                // the badge, and a count of 3 shows it with the text 3.
                if(rowItem.getMessageThread().getAttachmentCount() > 0) {
                    itemHolder.tvAttachmentCount.setVisibility(View.VISIBLE);
                    itemHolder.tvAttachmentCount.setText(String.valueOf(rowItem.getMessageThread().getAttachmentCount()));
                }
                else {
                    itemHolder.tvAttachmentCount.setVisibility(View.GONE);
                }

                boolean isRead = rowItem.getMessageThread().isRead();

                // Unread threads get a bold subject and category and a visible blue left divider;
                // read threads use normal weight and hide the divider.
                itemHolder.tvSubject.setTypeface(null, isRead ? Typeface.NORMAL:Typeface.BOLD);
                itemHolder.tvCategory.setTypeface(null, isRead ? Typeface.NORMAL:Typeface.BOLD);

                itemHolder.dividerLeft.setVisibility(isRead ? View.GONE:View.VISIBLE);
                if (!isRead) {
                    itemHolder.dividerLeft.setBackgroundColor(itemView.getResources().getColor(R.color.blue_a500));
                }

                // Rows that cannot be replied to get a tinted background and a bullhorn icon, and
                // their divider settings below override the blue ones set above: hidden when read,
                // yellow when unread.
                if(!rowItem.getMessageThread().canReply())
                {
                    // Format "can not reply" rows...
                    itemHolder.llMessages.setBackgroundColor(itemView.getResources().getColor(R.color.messages_background));
                    itemHolder.imBullhorn.setVisibility(View.VISIBLE);
                    itemHolder.imBullhorn.setColorFilter(itemView.getResources().getColor(R.color.messages_bullhorn));

                    if(isRead)
                    {
                        // The lower alpha dims the bullhorn on read rows (0.38) compared with
                        // unread ones (0.70).
                        itemHolder.imBullhorn.setAlpha(0.38f);
                        itemHolder.dividerLeft.setVisibility(View.GONE);
                    }
                    else
                    {
                        itemHolder.imBullhorn.setAlpha(0.70f);
                        itemHolder.dividerLeft.setVisibility(View.VISIBLE);
                        itemHolder.dividerLeft.setBackgroundColor(itemView.getResources().getColor(R.color.messages_yellow));
                    }

                }
                else
                {
                    // Rows that can be replied to restore the white background and hide the
                    // bullhorn, undoing what a recycled no-reply row may have set.
                    itemHolder.llMessages.setBackgroundColor(itemView.getResources().getColor(R.color.white));
                    itemHolder.imBullhorn.setVisibility(View.GONE);
                }

                break;
            case 1:
                // Section headers bind no data; they show whatever the header layout holds.
                break;
            // Empty-state rows show the item's own text.
            case 2:
                ((ViewHolderEmpty) holder).textView.setText(rowItem.getText());
                break;
        }
    }

    /**
     * Looks up the thread row's views once per holder, so binding only has to set values.
     */
    class ViewHolderItem extends RecyclerView.ViewHolder {

        TextView tvSubject;
        TextView tvDate;
        TextView tvCategory;
        TextView tvAttachmentCount;
        View dividerLeft;
        ImageView imBullhorn;
        LinearLayout llMessages;

        public ViewHolderItem(View itemView) {
            super(itemView);

            tvSubject = itemView.findViewById(R.id.tvSubject);
            tvDate = itemView.findViewById(R.id.tvDate);
            tvCategory = itemView.findViewById(R.id.tvCategory);
            tvAttachmentCount = itemView.findViewById(R.id.tvAttachmentCount);
            itemView.findViewById(R.id.rlReadLayout);
            dividerLeft = itemView.findViewById(R.id.dividerLeft);
            imBullhorn = itemView.findViewById(R.id.imBullhorn);
            llMessages = itemView.findViewById(R.id.llMessages);

            // The listener field is read at click time, so a listener set after holders exist
            // still gets clicks; the reported position is the row's current layout position, which
            // the caller can pass to getItem.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onItemClick(itemView, getLayoutPosition());
                    }
                }
            });
        }
    }

    class ViewHolderSectionHeader extends RecyclerView.ViewHolder {
        public ViewHolderSectionHeader(View itemView) {
            super(itemView);
            TextView textView = itemView.findViewById(com.vellaria.transflodocscan.R.id.text);
        }
    }

    class ViewHolderEmpty extends RecyclerView.ViewHolder {

        TextView textView;

        public ViewHolderEmpty(View itemView) {
            super(itemView);
            textView = itemView.findViewById(com.vellaria.transflodocscan.R.id.text);
        }
    }

    /**
     * Empties the list without notifying, so the view keeps showing the old rows until a notify
     * method is called.
     */
    public void clearItems() {
        mData.clear();
    }

    /**
     * Receives the clicked row view and its layout position.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}

/*
 * Binds a caller-supplied list of QuickContactItem entries, mapping each item's type to one of
 * four view types and binding label and value text by type. Headers and dividers share
 * HeaderViewHolder, buttons use ButtonViewHolder, and every other type, such as call, terminal map
 * and contact items, uses the label/value pair layout. Pair and button rows forward taps to the
 * optional OnRowClickListener with their layout position; header and divider rows have no click
 * handling.
 */
package com.quanelio.drivewerner.adapter;

import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quanelio.drivewerner.R;
import com.quanelio.drivewerner.helper.StringUtils;
import com.quanelio.drivewerner.model.quickcontacts.QuickContactItem;

import java.util.List;

/**
 * Adapter to bind a QuickContactItem List to a view
 */
public class QuickContactDetailsRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private OnRowClickListener rowListener;

    /**
     * The list passed to the constructor is kept as is, not copied, and the adapter sends no
     * change notifications of its own.
     */
    List<QuickContactItem> items;

    public QuickContactDetailsRecyclerViewAdapter(List<QuickContactItem> items) {
        this.items = items;
    }

    /**
     * Skips a missing view; the value goes through StringUtils.removeNulls before display.
     */
    private void setText(TextView tv, String value){
        if(tv != null)
            tv.setText(StringUtils.removeNulls(value));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // View type codes: 1 header, 2 divider, 3 button, 0 for every other item type;
        // onCreateViewHolder uses the same codes.
        QuickContactItem item = items.get(position);

        if(item.getType() == QuickContactItem.ItemType.HEADER){
            return 1;
        } else if(item.getType() == QuickContactItem.ItemType.DIVIDER){
            return 2;
        } else if(item.getType() == QuickContactItem.ItemType.BUTTON){
            return 3;
        } else
            return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Branches follow the item type; DIVIDER has no branch, so divider rows stay as inflated.
        QuickContactItem qci = items.get(position);

        if(qci.getType() == QuickContactItem.ItemType.HEADER){
            HeaderViewHolder hvh = (HeaderViewHolder) holder;
            setText(hvh.tvLabel, qci.getLabel());

            // Unlike setText, this needs a non-null label, as do the matching lines below.
            hvh.tvLabel.setContentDescription(qci.getLabel().toUpperCase());
        }else if(qci.getType() == QuickContactItem.ItemType.CONTACT_CALL){
            String phoneExt;
            String spanTextNumber;

            ViewHolderPair vhp = (ViewHolderPair) holder;
            setText(vhp.tvLabel, qci.getLabel());
            vhp.tvLabel.setContentDescription(qci.getLabel().toUpperCase());

            spanTextNumber = qci.getNumber();
            // Splits the number at the first " ext" so the extension part can be shown in grey.
            int ext = spanTextNumber.indexOf(" ext");

            if(ext > -1){
                // For "555-1234 ext 12", ext is 8, giving the plain part 555-1234 and the part "
                // ext 12" wrapped in a grey font tag.
                phoneExt = spanTextNumber.substring(0, ext) +
                    "<font color=#9E9E9E>" + " " + qci.getNumber().substring(ext) + "</font>";
                vhp.tvValue.setText(Html.fromHtml(phoneExt));
            } else
                vhp.tvValue.setText(spanTextNumber);
            // Screen readers get the full number, extension included, upper-cased.
            vhp.tvValue.setContentDescription(spanTextNumber.toUpperCase());

            //if there is a label, show the divider
            if(!qci.getLabel().isEmpty())
                vhp.divider.setVisibility(View.VISIBLE);
            else
                vhp.divider.setVisibility(View.INVISIBLE);
        }else if(qci.getType() == QuickContactItem.ItemType.VIEW_TERMINAL_MAP){
            ViewHolderPair vhp = (ViewHolderPair) holder;
            setText(vhp.tvLabel, qci.getLabel());
            vhp.tvLabel.setContentDescription(qci.getLabel().toUpperCase());
            // Terminal-map rows show the address in the value slot; contact rows below show the
            // name.
            vhp.tvValue.setText(qci.getAddress());
        } else if(qci.getType() == QuickContactItem.ItemType.CONTACT){
            ViewHolderPair vhp = (ViewHolderPair) holder;
            setText(vhp.tvLabel, qci.getLabel());
            vhp.tvLabel.setContentDescription(qci.getLabel().toUpperCase());
            vhp.tvValue.setText(qci.getName());

        } else if(qci.getType() == QuickContactItem.ItemType.BUTTON) {
            ButtonViewHolder bvh = (ButtonViewHolder) holder;
            setText(bvh.tvLabel, qci.getLabel());
            bvh.tvLabel.setContentDescription(qci.getLabel().toUpperCase());
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Each code from getItemViewType maps to one layout; divider rows reuse HeaderViewHolder
        // since they are never bound.
        switch (viewType) {
            case 0:
                return new ViewHolderPair(inflater.inflate(R.layout.row_key_value, parent, false));
            case 1:
                return new HeaderViewHolder(inflater.inflate(R.layout.row_header_generic, parent, false));
            case 2:
                return new HeaderViewHolder(inflater.inflate(R.layout.contact_divider, parent, false));
            case 3:
                return new ButtonViewHolder(inflater.inflate(R.layout.row_button, parent, false));
            default:
                return null;
        }
    }

    public void setRowOnItemClickListener(OnRowClickListener clickListener){
        this.rowListener = clickListener;
    }

    /**
     * Button rows are clickable and report their own layout position in items.
     */
    class ButtonViewHolder extends RecyclerView.ViewHolder{
        TextView tvLabel;

        public ButtonViewHolder(View v) {
            super(v);

            tvLabel = (TextView) v.findViewById(R.id.tvLabel);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at click time; taps are dropped while none is set.
                    if(rowListener != null)
                        rowListener.onItemClick(v, getLayoutPosition());
                }
            });
        }
    }

    class HeaderViewHolder extends RecyclerView.ViewHolder{
        TextView tvLabel;

        public HeaderViewHolder(View v) {
            super(v);

            tvLabel = (TextView) v.findViewById(R.id.tvLabel);
        }
    }

    /**
     * Holder for every type other than header, divider and button; divider is toggled only for
     * call rows, by whether the label is empty.
     */
    class ViewHolderPair extends RecyclerView.ViewHolder{
        public TextView tvLabel;
        public TextView tvValue;
        public View divider;

        public ViewHolderPair(View v) {
            super(v);
            tvLabel = (TextView) v.findViewById(R.id.tvLabel);
            tvValue = (TextView) v.findViewById(R.id.tvValue);
            divider = v.findViewById(com.vellaria.transflodocscan.R.id.divider);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(rowListener != null)
                        rowListener.onItemClick(v, getLayoutPosition());
                }
            });
        }
    }

    // Define the listener interface
    public interface OnRowClickListener {
        void onItemClick(View itemView, int position);
    }

}

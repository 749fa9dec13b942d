/*
 * Shows a contact list that mixes existing email and phone entries with input rows for adding a
 * new email or phone number. Each item's type picks both the view type and the layout.
 * Existing-contact rows show an icon, a value and a subtitle, and report taps by position. Add
 * rows show a label and a hinted edit field whose keyboard and length limit depend on the type,
 * and they pass every text change to one shared listener.
 */
package com.quanelio.drivewerner.adapter;

import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quanelio.drivewerner.R;
import com.quanelio.drivewerner.fragment.messages.MessagesComposeContactFragment;
import com.quanelio.drivewerner.model.messages.MessageContactItem;

import java.util.List;

public class MessagesContactRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    OnRowClickListener onRowClickListener;
    OnTextChangeListener onTextChangeListener;
    List<MessageContactItem> contacts;

    public MessagesContactRecyclerViewAdapter(List<MessageContactItem> contacts, MessagesComposeContactFragment.Type type) {
        this.contacts = contacts;
    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The view type comes straight from the item, so these values must match the
        // MessageContactItem constants in the switch in onCreateViewHolder, or no holder is built.
        return contacts.get(position).getType();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MessageContactItem item = contacts.get(position);

        // The bind branch is chosen from the item type, which is the same value getItemViewType
        // gave, so each cast below meets the holder class built for that type.
        int viewType = item.getType();

        // 0 = email, 1 = phone, 2 = add email, 3 = add phone
        if (viewType == MessageContactItem.TYPE_EMAIL || viewType == MessageContactItem.TYPE_PHONE) {
            ContactViewHolder itemViewHolder = (ContactViewHolder) holder;

            // Set content
            itemViewHolder.ivIcon.setImageResource(viewType == MessageContactItem.TYPE_EMAIL
                    ? R.drawable.ic_mail
                    : R.drawable.ic_phone);
            itemViewHolder.tvValue.setText(item.getTitle());
            itemViewHolder.tvSubvalue.setText(item.getSubtitle());
        } else if (viewType == MessageContactItem.TYPE_ADD_EMAIL || viewType == MessageContactItem.TYPE_ADD_PHONE) {
            ContactAddViewHolder addViewHolder = (ContactAddViewHolder) holder;

            addViewHolder.tvLabel.setText(item.getTitle());
            addViewHolder.etValue.setHint(item.getSubtitle());
            int inputType;

            // Email add rows get a text keyboard with the email-address variation, and phone add
            // rows get a numeric keyboard. The type is reapplied on every bind.
            if (viewType == MessageContactItem.TYPE_ADD_EMAIL) {
                inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
            } else {
                inputType = InputType.TYPE_CLASS_NUMBER;
            }

            addViewHolder.etValue.setInputType(inputType);

            // Phone add rows are capped at 10 characters, and setFilters replaces any filters the
            // field already had. Add-email and add-phone are separate view types, so a holder
            // given this cap is only reused for phone rows and the cap never reaches an email
            // field.
            if (viewType == MessageContactItem.TYPE_ADD_PHONE) {
                InputFilter[] filterArray = new InputFilter[1];
                filterArray[0] = new InputFilter.LengthFilter(10);
                addViewHolder.etValue.setFilters(filterArray);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        RecyclerView.ViewHolder viewHolder;

        switch (viewType) {
            case MessageContactItem.TYPE_ADD_EMAIL:
            case MessageContactItem.TYPE_ADD_PHONE:
                View viewAdd = inflater.inflate(R.layout.row_contact_add, parent, false);
                viewHolder = new ContactAddViewHolder(viewAdd);
                break;
            case MessageContactItem.TYPE_EMAIL:
            case MessageContactItem.TYPE_PHONE:
                View viewItem = inflater.inflate(R.layout.row_contact, parent, false);
                viewHolder = new ContactViewHolder(viewItem);
                break;
            default:
                viewHolder = null;
        }

        return viewHolder;
    }

    /**
     * One listener serves every add row. It receives the full text without a position, so it does
     * not learn which row changed.
     */
    public void setOnTextChangeListener(OnTextChangeListener onTextChangeListener) { this.onTextChangeListener = onTextChangeListener;}

    public void setRowOnItemClickListener(OnRowClickListener onRowClickListener) {
        this.onRowClickListener = onRowClickListener;
    }

    public interface OnRowClickListener {
        void onItemClick(int position);
    }

    public interface OnTextChangeListener {
        void onTextChange(String value);
    }

    public class ContactViewHolder extends RecyclerView.ViewHolder {
        ImageView ivIcon;
        TextView tvValue;
        TextView tvSubvalue;

        public ContactViewHolder(View itemView) {
            super(itemView);

            this.ivIcon = itemView.findViewById(R.id.iv_icon);
            this.tvValue = itemView.findViewById(R.id.tv_value);
            this.tvSubvalue = itemView.findViewById(R.id.tv_subvalue);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read from the enclosing adapter at tap time, and
                    // getLayoutPosition gives the row this holder shows now.
                    if (getAdapter().onRowClickListener != null) {
                        getAdapter().onRowClickListener.onItemClick(getLayoutPosition());
                    }
                }
            });
        }

        /**
         * Returns the enclosing adapter instance so the click handler can reach its listener
         * field.
         */
        final MessagesContactRecyclerViewAdapter getAdapter() {
            return MessagesContactRecyclerViewAdapter.this;
        }
    }

    public class ContactAddViewHolder extends RecyclerView.ViewHolder {
        EditText etValue;
        TextView tvLabel;

        public ContactAddViewHolder(View itemView) {
            super(itemView);
            ImageView ivIcon = itemView.findViewById(R.id.iv_icon);
            this.tvLabel = itemView.findViewById(R.id.tv_label);
            this.etValue = itemView.findViewById(R.id.et_value);
            // The watcher is attached once, when the holder is created, not on each bind. Every
            // change forwards the field's whole current text rather than just the edited part.
            etValue.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (onTextChangeListener != null) {
                        onTextChangeListener.onTextChange(s.toString());
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                @Override
                public void afterTextChanged(Editable s) {}
            });

        }
    }
}

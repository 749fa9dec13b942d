/*
 * Shows one message thread as a RecyclerView list with three fixed rows ahead of the messages: the
 * routing type, the subject and a reply box, followed by one row per message from position 3 on.
 * Both the view type and the binding are chosen by position, so mData index 0 sits at position 3.
 * When the reply row's holder is built, it stores its EditText and character counter in adapter
 * fields; getReplyMessage reads the draft from there, and the text watcher uses them to switch the
 * send menu icon. The setters do not notify, so values set after binding show only on the next
 * rebind, while addItem notifies on every add.
 */
package com.quanelio.drivewerner.adapter;

import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quanelio.drivewerner.R;
import com.quanelio.drivewerner.helper.DateUtils;
import com.quanelio.drivewerner.helper.WLog;
import com.quanelio.drivewerner.model.messages.Message;
import com.quanelio.drivewerner.model.messages.MessageAttachment;
import com.quanelio.drivewerner.view.DWTextView;

import java.util.ArrayList;
import java.util.List;

public class MessagesThreadRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private static final String TAG = WLog.makeLogTag(MessagesThreadRecyclerViewAdapter.class);

    private OnAttachmentClickListener attachmentClickListener;
    /**
     * Send action in the host's menu; it is shown only when the thread can be replied to, and it
     * has the active icon only while the reply is non-empty.
     */
    private MenuItem menuItemSend;
    /**
     * Set by the reply holder's constructor, so it is null until that row is created and then
     * points at the EditText of the most recently created reply holder.
     */
    private EditText editTextReply;

    private boolean canReply;
    private String routingType = "";
    private String subject = "";
    /**
     * Counter view paired with editTextReply and set at the same moment.
     */
    private TextView editTextReplyLength;

    private List<Message> mData = new ArrayList<>();

    public MessagesThreadRecyclerViewAdapter() {

    }

    /**
     * Notifies the whole list on each add, so adding many messages triggers one full rebind per
     * message.
     */
    public void addItem(Message item) {
        mData.add(item);
        notifyDataSetChanged();
    }

    public void setAttachmentClickListener(final OnAttachmentClickListener listener) {
        this.attachmentClickListener = listener;
    }

    public void setMenuItemSend(MenuItem menuItem){
        this.menuItemSend = menuItem;
    }

    public void setRoutingType(String routingType) {
        this.routingType = routingType;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setCanReply(boolean canReply) {
        this.canReply = canReply;
    }

    @Override
    public int getItemViewType(int position) {

        // Positions 0 and 1 both use HEAD, position 2 uses REPLY, and every later position uses
        // MESSAGE; the ordinals 0, 1 and 2 of HEAD, REPLY and MESSAGE are the literal cases in
        // onCreateViewHolder.
        switch(position) {
            case 0:
                return ViewType.HEAD.ordinal();
            case 1:
                return ViewType.HEAD.ordinal();
            case 2:
                return ViewType.REPLY.ordinal();
            default:
                return ViewType.MESSAGE.ordinal();
        }

    }

    enum ViewType {
        HEAD, REPLY, MESSAGE
    }

    @Override
    public int getItemCount() {
        // The three fixed rows are always counted, so an empty thread still shows both heads and
        // the reply row; two messages give a count of 5.
        return mData.size() + 3;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh = null;
        View row;

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // The default case creates no holder, but getItemViewType only returns 0, 1 or 2, so one
        // of the three cases always runs.
        switch (viewType) {
            case 0:
                row = inflater.inflate(R.layout.row_message_head_item, parent, false);
                vh = new ViewHolderHead(row);
                break;
            case 1:
                row = inflater.inflate(R.layout.row_message_reply, parent, false);
                vh = new ViewHolderReply(row);
                break;
            case 2:
                row = inflater.inflate(R.layout.row_message_thread_item, parent, false);
                vh = new ViewHolderMessage(row, inflater);
                break;
            default:
        }

        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Binds by position rather than by holder type; this agrees with getItemViewType because
        // both depend only on position.
        switch(position) {
            case 0: //Head 1 - routing type
                ((ViewHolderHead) holder).textView.setText(routingType);
                break;
            case 1: //Head 2 - subject
                ((ViewHolderHead) holder).textView.setText(subject);
                break;
            case 2: //Reply
                ViewHolderReply replyHolder = (ViewHolderReply)holder;

                // The menu item's visibility is refreshed each time the reply row binds, so it
                // follows the current canReply value.
                if (menuItemSend != null)
                    menuItemSend.setVisible(canReply);

                // The row and divider are first made visible and then hidden when replies are not
                // allowed, so a recycled reply holder does not stay hidden after canReply becomes
                // true.
                replyHolder.rlReplyRow.setVisibility(View.VISIBLE);
                replyHolder.divider.setVisibility(View.VISIBLE);
                if (!canReply) {
                    replyHolder.rlReplyRow.setVisibility(View.GONE);
                    replyHolder.divider.setVisibility(View.GONE);
                    break;
                }

                break;
            default: //Message items
                ViewHolderMessage messageHolder = (ViewHolderMessage) holder;
                // Offsets by the three fixed rows: position 4 reads mData index 1.
                Message thisMessage = mData.get(position - 3); //position of 3 is mData index of 0

                messageHolder.tvAuthor.setText(thisMessage.getSubmittedBy());
                messageHolder.tvDate.setText(DateUtils.INSTANCE.getDateForPattern(thisMessage.getCreatedDate(), "MMM d, YYYY HH:mm"));
                messageHolder.tvBody.setText(thisMessage.getBody());
                // An unread message gets a blue dot drawn to the left of the author; 0 means no
                // drawable.
                messageHolder.tvAuthor.setCompoundDrawablesWithIntrinsicBounds(thisMessage.isMessageRead() ? 0 : R.drawable.dot_blue,0,0,0);

                // Attachment views are added by hand, so the container is cleared first; without
                // this, a recycled holder would keep the previous message's attachments and add
                // more.
                messageHolder.llAttachments.removeAllViews();
                if(thisMessage.getMessageAttachments() != null) {

                    for (MessageAttachment attachment : thisMessage.getMessageAttachments()) {
                        messageHolder.addAttachment(attachment);
                    }
                }

                break;
        }
    }

    class ViewHolderHead extends RecyclerView.ViewHolder {
        public TextView textView;
        public ViewHolderHead(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.textView);
        }
    }

    class ViewHolderReply extends RecyclerView.ViewHolder {
        public RelativeLayout rlReplyRow;
        public EditText editText;
        public TextView tvLength;
        public View divider;

        public ViewHolderReply(View itemView) {
            super(itemView);
            rlReplyRow = itemView.findViewById(R.id.rlReplyRow);
            editText = itemView.findViewById(R.id.et);
            tvLength = itemView.findViewById(R.id.tvLength);
            divider = itemView.findViewById(com.vellaria.transflodocscan.R.id.divider);
            // One watcher, created with the adapter before any holder exists, is shared by all
            // reply holders.
            editText.addTextChangedListener(replyTextWatcher);
            // Exposes this holder's views to getReplyMessage and updateCharactersCount; a later
            // reply holder replaces them.
            editTextReply = editText;
            editTextReplyLength = tvLength;
        }
    }

    private TextWatcher replyTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Shows the active airplane icon once the draft has at least one character and the
            // inactive one when it is empty.
            if(menuItemSend != null)
                menuItemSend.setIcon(editable.length() > 0 ? R.drawable.ic_paper_airplane_active_ffffff:R.drawable.ic_paper_airplane_inactive_ffffff);

            updateCharactersCount();
        }
    };

    private void updateCharactersCount() {
        // Shows the current length against the feedback_max_length integer resource, so 12 typed
        // characters with a maximum of 500 read as "12 / 500"; both reply fields must already be
        // set by the reply holder.
        editTextReplyLength.setText( editTextReply.length() + " / " + editTextReply.getResources().getInteger(R.integer.feedback_max_length));
    }

    class ViewHolderMessage extends RecyclerView.ViewHolder {

        public TextView tvAuthor;
        public TextView tvDate;
        public DWTextView tvBody;
        public LinearLayout llAttachments;

        /**
         * Kept from onCreateViewHolder so attachment rows can be inflated during binding.
         */
        private LayoutInflater layoutInflater;

        public ViewHolderMessage(View itemView, LayoutInflater inflater) {
            super(itemView);

            tvAuthor = itemView.findViewById(R.id.tvMessageAuthor);
            tvDate = itemView.findViewById(R.id.tvMessageDate);
            tvBody = itemView.findViewById(R.id.tvMessageBody);
            llAttachments = itemView.findViewById(R.id.llAttachments);
            layoutInflater = inflater;
        }

        public void addAttachment(MessageAttachment messageAttachment) {
            //Inflate an attachment xml view
            View view = this.layoutInflater.inflate(R.layout.row_message_thread_attachment, null);

            //Set Layout Parameters on new view
            int view_height = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, view.getResources().getDisplayMetrics());
            // The view is inflated without a parent, so its layout params are set here: full width
            // and 48dp tall, which is 96 pixels on a display with density 2.0.
            view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, view_height));

            TextView attachmentSize = view.findViewById(R.id.tvAttachmentSize);
            attachmentSize.setText(messageAttachment.getFileSize());

            String filename = messageAttachment.getFileName();

            TextView tvAttachmentName = view.findViewById(R.id.tvAttachmentName);
            tvAttachmentName.setText(filename);
            view.findViewById(R.id.tvAttachmentName).setContentDescription(filename.toUpperCase());
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (attachmentClickListener != null) {
                        // Passes the attachment link and the lower-cased file type to the
                        // listener.
                        attachmentClickListener.onItemClick(messageAttachment.getAttachmentLink(), messageAttachment.getFileType().toLowerCase());
                    }
                }
            });

            //Add the view to the llAttachments container
            llAttachments.addView(view);
        }
    }

    public interface OnAttachmentClickListener {
        void onItemClick(String url, String fileType);
    }

    /**
     * Returns an empty string until the reply row has been created, and after that the text of the
     * latest reply holder's EditText.
     */
    public String getReplyMessage() {
        return (editTextReply != null) ? editTextReply.getText().toString():"";
    }
}

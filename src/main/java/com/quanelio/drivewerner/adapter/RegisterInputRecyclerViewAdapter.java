/*
 * Renders a registration form in a RecyclerView from a list of RegisterInputItem entries: header
 * and footer labels, plain text, email and phone fields, a tappable button-style field and a
 * password field. getItemViewType maps each item type to an int from 0 to 6. onCreateViewHolder
 * inflates the matching layout and, for the normal text fields, sets the keyboard type once from
 * that int. onBindViewHolder fills the label, hint, text and warning icon by checking the item
 * type again. Edits, taps on the button row and taps on the warning icon go to three optional
 * listeners along with the row's current layout position. The adapter itself never writes typed
 * text back into the items.
 */
package com.quanelio.drivewerner.adapter;

import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quanelio.drivewerner.R;
import com.quanelio.drivewerner.model.register.RegisterInputItem;
import com.quanelio.drivewerner.view.EditTextWithShowLayout;

import java.util.List;

public class RegisterInputRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Assigned directly from the constructor, so the caller's list and the adapter share the same
     * items.
     */
    List<RegisterInputItem> items;
    private OnRowClickListener rowListener;
    private OnTextChangeListener textChangeListener;
    private OnErrorClickListener errorClickListener;

    public RegisterInputRecyclerViewAdapter(List<RegisterInputItem> items) {
        this.items = items;
    }


    /**
     * Picks the keyboard from the view type: 0 capitalises words, 3 uses the email variant, and 4
     * the phone keypad. Any other value leaves the layout's own input type unchanged.
     */
    private void setKeyboardType(EditText editText, int item_type) {
        switch (item_type){
            case 0:
                editText.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_FLAG_CAP_WORDS);
                break;
            case 3:
                editText.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                break;
            case 4:
                editText.setInputType(InputType.TYPE_CLASS_PHONE);
                break;
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {

        RegisterInputItem.ItemType itemType = items.get(position).getItemType();

        // Unlisted types stay 0, a plain text field. These numbers must match the cases in
        // onCreateViewHolder and setKeyboardType. For example, EMAIL gives 3, which inflates the
        // normal row with the email keyboard.
        int viewtype = 0;

        if (itemType == RegisterInputItem.ItemType.HEADER) {
            viewtype = 1;
        } else if (itemType == RegisterInputItem.ItemType.FOOTER) {
            viewtype = 2;
        } else if (itemType == RegisterInputItem.ItemType.EMAIL) {
            viewtype = 3;
        } else if (itemType == RegisterInputItem.ItemType.PHONE) {
            viewtype = 4;
        } else if (itemType == RegisterInputItem.ItemType.BUTTON) {
            viewtype = 5;
        } else if (itemType == RegisterInputItem.ItemType.PASSWORD) {
            viewtype = 6;
        }
        return viewtype;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        RegisterInputItem item = items.get(position);

        // Headers and footers share one holder class and differ only in the layout inflated for
        // view type 1 or 2. Their label comes from getPlaceholder.
        if (item.getItemType() == RegisterInputItem.ItemType.HEADER ||
                item.getItemType() == RegisterInputItem.ItemType.FOOTER) {

            HeaderFooterViewHolder holder = (HeaderFooterViewHolder) viewHolder;
            String label = item.getPlaceholder();

            holder.tvLabel.setText(label);
            holder.tvLabel.setContentDescription(label.toUpperCase());

        } else if (item.getItemType() == RegisterInputItem.ItemType.BUTTON) {

            ButtonInputViewHolder holder = (ButtonInputViewHolder) viewHolder;
            String label = item.getPlaceholder();

            // The placeholder must be non-null here, because toUpperCase is called on it directly.
            holder.editText.setContentDescription(label.toUpperCase());
            holder.editText.setHint(label);
            holder.editText.setText(item.getText());

            // getText must be non-null here, because equals is called on it.
            if (!item.getText().equals("")) {
                holder.imageButton.setVisibility(View.GONE);
            }

            // The icon is set both ways on every bind because holders are recycled between rows
            // with different warning states.
            holder.imageButton.setVisibility(item.shouldShowWarning()? View.VISIBLE:View.GONE);

        } else if (item.getItemType() == RegisterInputItem.ItemType.PASSWORD) {

            AnswerInputViewHolder holder = (AnswerInputViewHolder) viewHolder;
            String label = item.getPlaceholder();

            holder.editText.setContentDescription(label.toUpperCase());
            holder.editText.setHint(label);
            holder.editText.setText(item.getText());
            // getDimension returns pixels as a float, and the int cast truncates it. The value is
            // applied as left and right padding only.
            int padding = (int) holder.editText.getResources().getDimension(R.dimen.spacing_small);
            holder.editText.setContentViewPadding(padding, 0, padding, 0);
            // This setBackground belongs to EditTextWithShowLayout and is given a color int, here
            // transparent.
            holder.editText.setBackground(holder.editText.getResources().getColor(android.R.color.transparent));

            holder.imageButton.setVisibility(item.shouldShowWarning()? View.VISIBLE:View.GONE);

        } else {

            RegisterInputViewHolder holder = (RegisterInputViewHolder) viewHolder;
            String label = item.getPlaceholder();

            holder.editText.setHint(label);
            holder.editText.setContentDescription(label.toUpperCase());
            // setText fires the TextWatcher added in the holder, so the text-change listener also
            // receives values written during binding, not only typed ones.
            holder.editText.setText(item.getText());
            holder.imageButton.setVisibility(item.shouldShowWarning()? View.VISIBLE:View.GONE);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Types 0, 3 and 4 share the normal layout and differ only in the keyboard set in the
        // holder. Unknown values fall back to the same layout with no keyboard change.
        switch (viewType) {
            case 0:
            case 3:
            case 4:
                return new RegisterInputViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.register_input_normal_item, parent, false), viewType);
            case 1:
                return new HeaderFooterViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_header_generic, parent, false));
            case 2:
                return new HeaderFooterViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_footer_generic, parent, false));
            case 5:
                return new ButtonInputViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.register_input_question_item, parent, false));
            case 6:
                return new AnswerInputViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.register_input_answer_item, parent, false));
            default:
                return new RegisterInputViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.register_input_normal_item, parent, false), viewType);
        }
    }

    public class RegisterInputViewHolder extends RecyclerView.ViewHolder {

        EditText editText;
        ImageButton imageButton;

        RegisterInputViewHolder(View itemView, int item_type) {
            super(itemView);

            editText = (EditText) itemView.findViewById(R.id.editText);
            imageButton = (ImageButton) itemView.findViewById(R.id.errorButton);

            // The keyboard is set once per holder. This still holds across rebinds because
            // RecyclerView reuses a holder only for rows of the same view type.
            setKeyboardType(editText, item_type);

            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    if (textChangeListener != null) {
                        // The position is read when the text changes, so it follows the row if it
                        // has moved. itemView is the whole row, not the EditText.
                        textChangeListener.onTextChange(itemView, editable, getLayoutPosition());
                    }
                }
            });

            imageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (errorClickListener != null) {
                        errorClickListener.onErrorClick(v, getLayoutPosition());
                    }
                }
            });
        }
    }

    public class AnswerInputViewHolder extends RecyclerView.ViewHolder {

        EditTextWithShowLayout editText;
        ImageButton imageButton;

        /**
         * Uses the custom EditTextWithShowLayout, which takes the TextWatcher through its own
         * setTextChangeListener. No keyboard type is set for password rows.
         */
        AnswerInputViewHolder(View itemView) {
            super(itemView);

            editText = (EditTextWithShowLayout) itemView.findViewById(R.id.editText);
            imageButton = (ImageButton) itemView.findViewById(R.id.errorButton);

            editText.setTextChangeListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    if (textChangeListener != null) {
                        textChangeListener.onTextChange(itemView, editable, getLayoutPosition());
                    }
                }
            });

            imageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (errorClickListener != null) {
                        errorClickListener.onErrorClick(v, getLayoutPosition());
                    }
                }
            });
        }
    }

    public class HeaderFooterViewHolder extends RecyclerView.ViewHolder {

        TextView tvLabel;

        public HeaderFooterViewHolder(View itemView) {
            super(itemView);

            tvLabel = (TextView) itemView.findViewById(R.id.tvLabel);
        }
    }

    public class ButtonInputViewHolder extends RecyclerView.ViewHolder {

        EditText editText;
        ImageButton imageButton;

        public ButtonInputViewHolder(View itemView) {
            super(itemView);

            editText = (EditText) itemView.findViewById(R.id.editText);
            // Both the field and the whole row report taps to rowListener with the same position.
            // The listener can tell them apart only by the view passed in.
            editText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (rowListener != null) {
                        rowListener.onItemClick(v, getLayoutPosition());
                    }
                }
            });

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (rowListener != null) {
                        rowListener.onItemClick(v, getLayoutPosition());
                    }
                }
            });

            imageButton = (ImageButton) itemView.findViewById(R.id.errorButton);
            imageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (errorClickListener != null) {
                        errorClickListener.onErrorClick(v, getLayoutPosition());
                    }
                }
            });
        }
    }

    public interface OnRowClickListener {

        void onItemClick(View v, int position);
    }

    /**
     * The button-row holders read this field at tap time, so setting it later still covers
     * existing rows.
     */
    public void setRowOnItemClickListener(OnRowClickListener listener) {
        this.rowListener = listener;

    }

    public interface OnTextChangeListener {

        void onTextChange(View v, Editable editable, int position);
    }

    /**
     * Holders check this field on every text change, so passing null stops reports without
     * rebinding.
     */
    public void setTextChangeListener(OnTextChangeListener listener) {
        this.textChangeListener = listener;

    }

    public interface OnErrorClickListener {

        void onErrorClick(View v, int position);
    }

    /**
     * Shared by every holder that has a warning icon, so one listener receives error taps from all
     * input rows.
     */
    public void setOnErrorClickListener(OnErrorClickListener listener) {
        this.errorClickListener = listener;

    }
}

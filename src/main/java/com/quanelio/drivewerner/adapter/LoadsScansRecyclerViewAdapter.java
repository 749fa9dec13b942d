/*
 * Lists trip confirmation scans as rows with a month/day date, a label or dash-grouped
 * confirmation code, and a page count. Taps on the label or its edit icon are reported together
 * with the label's current text. The items live in a list the adapter holds, and each item
 * supplies its own row type. onCreateViewHolder builds a layout only for the confirmation row
 * type.
 */
package com.quanelio.drivewerner.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quanelio.drivewerner.R;
import com.quanelio.drivewerner.helper.DateUtils;
import com.quanelio.drivewerner.helper.StringUtils;
import com.quanelio.drivewerner.helper.WLog;
import com.quanelio.drivewerner.model.loads.ConfirmationItem;

import java.util.ArrayList;
import java.util.List;

public class LoadsScansRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    static {
        WLog.makeLogTag(LoadsScansRecyclerViewAdapter.class);
    }

    /**
     * Holds the item most recently bound. Every onBindViewHolder call overwrites it, so it refers
     * to a given row only while that call runs.
     */
    private ConfirmationItem confirmationItem;
    private OnRowClickListener rowListener;

    private List<ConfirmationItem> mConfirmationItems = new ArrayList<>();

    public LoadsScansRecyclerViewAdapter() {}

    /**
     * Inserts a dash before every fourth character, counting back from the end, so full groups of
     * four sit at the right and any shorter group comes first. Working from the end keeps the
     * earlier indices valid after each insert. For "ABCDEFGHIJ" (length 10), i becomes 6 and then
     * 2, giving "AB-CDEF-GHIJ". An 8-character code gives one dash at index 4. A code of four or
     * fewer characters comes back unchanged, because i must stay above 0 after each subtraction.
     */
    private String getConfirmationCodeFormatted(String strInput) {
        StringBuilder strOutput = new StringBuilder(strInput);
        for (int i = strInput.length(); (i = i - 4) > 0; ) {
            strOutput.insert(i, "-");
        }
        return strOutput.toString();
    }

    /**
     * Skips a missing view and passes the value through StringUtils.removeNulls before display.
     */
    private void setText(TextView textView, String value) {
        if (textView != null) {
            textView.setText(StringUtils.removeNulls(value));
        }
    }

    public void addItem(ConfirmationItem item) {
        mConfirmationItems.add(item);
        // notifyDataSetChanged rebinds every visible row on each add, not just the new one.
        notifyDataSetChanged();
    }

    // Clean all elements of the recycler
    public void clear() {
        mConfirmationItems.clear();
    }

    public ConfirmationItem getItem(int position) {
        return mConfirmationItems.get(position);
    }

    @Override
    public int getItemCount() {
        return mConfirmationItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        ConfirmationItem item = getItem(position);
        // The item's own row type becomes the view type, which onCreateViewHolder matches against
        // ConfirmationItem.ROW_TYPE_CONFIRMATION.
        return item.getRowType();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        confirmationItem = mConfirmationItems.get(position);

        int viewType = holder.getItemViewType();

        if (viewType == ConfirmationItem.ROW_TYPE_CONFIRMATION) {
            ViewHolderConfirmation confirmationViewHolder = (ViewHolderConfirmation) holder;

            // The item date is formatted twice, once with the "MM" pattern and once with "dd", and
            // the two parts are joined with a slash. A date of March 7 shows as "03/07".
            String date = DateUtils.INSTANCE.getDateForPattern(confirmationItem.getDate(), "MM") + "/" +
                    DateUtils.INSTANCE.getDateForPattern(confirmationItem.getDate(), "dd");
            setText(confirmationViewHolder.tvDate, date);

            // When a non-empty label exists, the label and the formatted code appear in separate
            // views. Otherwise the formatted code moves into the label view and the code view is
            // hidden. Either way the label view holds the text that the click listeners report.
            if (confirmationItem.getConfirmationLabel() != null && !confirmationItem.getConfirmationLabel().equals("")) {
                confirmationViewHolder.tvConfirmationCode.setVisibility(View.VISIBLE);
                setText(confirmationViewHolder.tvConfirmationLabel, confirmationItem.getConfirmationLabel());
                setText(confirmationViewHolder.tvConfirmationCode, getConfirmationCodeFormatted(confirmationItem.getConfirmationCode()));
            } else {
                setText(confirmationViewHolder.tvConfirmationLabel, getConfirmationCodeFormatted(confirmationItem.getConfirmationCode()));
                confirmationViewHolder.tvConfirmationCode.setVisibility(View.GONE);
            }
            // The text is read back from the label view after the branch above has set it, so the
            // upper-cased description matches whichever text is shown.
            confirmationViewHolder.tvConfirmationLabel.setContentDescription(
                    confirmationViewHolder.tvConfirmationLabel.getText().toString().toUpperCase()
            );

            // Only the exact string "1" gets the singular "page". Every other value, such as "0"
            // or "01", gets "pages".
            if (confirmationItem.getPages().equals("1")) {
                setText(confirmationViewHolder.tvPages, confirmationItem.getPages() + " page");
            } else {
                setText(confirmationViewHolder.tvPages, confirmationItem.getPages() + " pages");
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        RecyclerView.ViewHolder viewHolder;

        switch (viewType) {
            case ConfirmationItem.ROW_TYPE_CONFIRMATION:
                View view1 = inflater.inflate(R.layout.row_trip_confirmation, parent, false);
                viewHolder = new ViewHolderConfirmation(view1);
                break;
            default:
                viewHolder = null;
                break;
        }


        return viewHolder;
    }

    public void setRowOnItemClickListener(OnRowClickListener listener) {
        this.rowListener = listener;
    }

    public interface OnRowClickListener {
        void onItemClick(View view, int position, String label);
    }

    class ViewHolderConfirmation extends RecyclerView.ViewHolder {
        public TextView tvDate;
        public TextView tvConfirmationCode;
        public TextView tvPages;
        public TextView tvConfirmationLabel;
        public ImageView imEditLabel;

        public ViewHolderConfirmation(View itemView) {
            super(itemView);

            tvDate = itemView.findViewById(R.id.tv_date);
            tvConfirmationCode = itemView.findViewById(R.id.tv_confirmation_code);
            tvPages = itemView.findViewById(R.id.tv_pages);
            tvConfirmationLabel = itemView.findViewById(R.id.tv_label);
            imEditLabel = itemView.findViewById(R.id.iv_edit_label);

            // The label and the edit icon report the same position and the same label text. The
            // listener can tell them apart only by the view it receives.
            tvConfirmationLabel.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            if (rowListener != null)
                                rowListener.onItemClick(view, getLayoutPosition(),
                                        ViewHolderConfirmation.this.tvConfirmationLabel.getText().toString());
                        }
                    }
            );
            imEditLabel.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (rowListener != null)
                                rowListener.onItemClick(view, getLayoutPosition(),  ViewHolderConfirmation.this.tvConfirmationLabel.getText().toString() );
                        }
                    }
            );
        }
    }
}

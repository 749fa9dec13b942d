/*
 * Lists pay check summaries, with each row showing the check date, the gross pay as currency and
 * the check number. addItem and clear change the backing list and call notifyDataSetChanged
 * themselves, so callers need no separate refresh. A row tap reports its layout position through
 * OnItemClickListener, and getItem maps that position back to the summary.
 */
package com.quanelio.drivewerner.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quanelio.drivewerner.R;
import com.quanelio.drivewerner.helper.DateUtils;
import com.quanelio.drivewerner.helper.StringUtils;
import com.quanelio.drivewerner.helper.WLog;
import com.quanelio.drivewerner.model.payroll.PayCheckSummary;

import java.util.ArrayList;
import java.util.List;

public class PayChecksRecyclerViewAdapter extends RecyclerView.Adapter<PayChecksRecyclerViewAdapter.ViewHolder> {

    static {
        WLog.makeLogTag(PayChecksRecyclerViewAdapter.class);
    }

    private List<PayCheckSummary> mData = new ArrayList<>();
    private OnItemClickListener listener;

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvDate, tvAmount, tvCheckNumber;

        public ViewHolder(View itemView) {
            super(itemView);
            tvDate = (TextView)itemView.findViewById(R.id.tv_date);
            tvAmount = (TextView)itemView.findViewById(R.id.tv_amount);
            tvCheckNumber = (TextView)itemView.findViewById(R.id.tv_check_number);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // The position is read when the click happens, so it matches the row as
                        // currently laid out.
                        listener.onItemClick(itemView, getLayoutPosition());
                    }
                }
            });
        }
    }

    public void addItem(PayCheckSummary ps) {
        mData.add(ps);
        // Each addition triggers a full redraw of the list, not an item insert.
        this.notifyDataSetChanged();
    }

    public void clear() {
        mData.clear();
        this.notifyDataSetChanged();
    }

    public PayCheckSummary getItem(int position) {
        return mData.get(position);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    private String formatDate(String originalDate) {
        // Formats as the full month name, day without padding, comma and four-digit year.
        return DateUtils.INSTANCE.getDateForPattern(originalDate, "MMMM d, yyyy");
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        PayCheckSummary payCheckSummary = mData.get(position);

        holder.tvDate.setText(formatDate(payCheckSummary.getCheckDate()));
        // The numeric gross pay is turned into a string before StringUtils.formatCurrency formats
        // it.
        holder.tvAmount.setText(StringUtils.formatCurrency(String.valueOf(payCheckSummary.getGrossPay())));
        // The check number gets a leading "#", so 10452 shows as "#10452".
        holder.tvCheckNumber.setText(String.format("#%s", payCheckSummary.getCheckNumber()));
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_pay_check, parent, false);
        return new ViewHolder(itemView);
    }

    public void setOnItemClickListener(final OnItemClickListener itemClickListener) {
        this.listener = itemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(View v, int position);
    }
}

/*
 * Shows a list of plain strings as single-text rows and reports row taps to an optional listener.
 * The adapter reads the list it was given on every count and bind, so the caller must notify the
 * adapter after changing that list. Each holder sets its click handler once, when it is created.
 * At tap time the handler asks for the row's current layout position, so a recycled holder reports
 * the row it now shows.
 */
package com.quanelio.drivewerner.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quanelio.drivewerner.R;

import java.util.List;

public class ChallengeQuestionsRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private OnRowClickListener rowListener;
    List<String> items;

    public ChallengeQuestionsRecyclerViewAdapter(List<String> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // All rows share one layout, so a single view type of 0 covers every position.
        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        String text = items.get(position);
        QuestionViewHolder questionViewHolder = ((QuestionViewHolder) holder);
        questionViewHolder.tvText.setText(text);
        // The upper-cased text becomes the content description, which gives accessibility and UI
        // test tools a case-normalised label for the row.
        questionViewHolder.tvText.setContentDescription(text.toUpperCase());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_text, parent, false);
        return new QuestionViewHolder(view);
    }

    public void setRowOnItemClickListener(OnRowClickListener listener) {
        this.rowListener = listener;
    }
    public interface OnRowClickListener {
        void onItemClick(View view, int position);
    }

    public class QuestionViewHolder extends RecyclerView.ViewHolder {
        TextView tvText;

        public QuestionViewHolder(View itemView) {
            super(itemView);
            tvText = (TextView) itemView.findViewById(R.id.tv_message);

            itemView.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The listener field is read at tap time, so a listener set after the
                            // holders were built still gets clicks. If no listener is set, a tap
                            // does nothing.
                            if (rowListener != null)
                                rowListener.onItemClick(view, getLayoutPosition());
                        }
                    }
            );
        }
    }
}

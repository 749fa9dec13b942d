/*
 * Shows one card per trip, and each card lists that trip's scanned documents as sub-rows inflated
 * on the fly. The caller supplies the trips through setTripScanConfirmationses, and a null list
 * counts as empty. On bind, the card's title area is filled and its paperwork container is
 * emptied. ViewHolderTrip.addScan then inflates one 72dp row for each Document, showing the label,
 * the dash-grouped confirmation code, an M/d date and the page count. Each sub-row's buttons pass
 * the confirmation code, plus the previous label for editing, to the view-docs and edit-label
 * listeners, which are read when the click happens.
 */
package com.quanelio.drivewerner.adapter;

import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quanelio.drivewerner.R;
import com.quanelio.drivewerner.helper.DateUtils;
import com.quanelio.drivewerner.helper.StringUtils;
import com.quanelio.drivewerner.helper.WLog;
import com.quanelio.drivewerner.model.loads.Document;
import com.quanelio.drivewerner.model.loads.TripScanConfirmations;

import java.util.List;

public class PaperworkTripsRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    static {
        WLog.makeLogTag(PaperworkTripsRecyclerViewAdapter.class);
    }

    OnEditLabelClickListener onEditLabelClickListener;
    OnViewDocsClickListener onViewDocsClickListener;

    public List<TripScanConfirmations> tripScanConfirmationses;

    /**
     * Inserts a dash before every fourth character counted from the end, working backwards, so
     * "ABCDEFGHIJ" becomes "AB-CDEF-GHIJ" and "ABCDEFGH" becomes "ABCD-EFGH". The code must not be
     * null, because it goes into the StringBuilder constructor.
     */
    private String getConfirmationCodeFormatted(String confirmationCode) {
        StringBuilder stringBuilder = new StringBuilder(confirmationCode);

        int length = stringBuilder.length();

        // The strict > 0 test stops a leading dash when the length is a multiple of four; codes of
        // four characters or fewer are returned unchanged.
        while ((length -= 4) > 0) {
            stringBuilder.insert(length, "-");
        }
        return stringBuilder.toString();
    }

    private void setText(TextView view, String text) {
        if (view != null) {
            view.setText(StringUtils.removeNulls(text));
        }
    }

    @Override
    public int getItemCount() {
        // The list stays null until setTripScanConfirmationses is called, and a null list shows no
        // cards.
        if (tripScanConfirmationses == null) {
            return 0;
        }
        return tripScanConfirmationses.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final TripScanConfirmations tripScanConfirmations = tripScanConfirmationses.get(position);
        final ViewHolderTrip viewHolderTrip = (ViewHolderTrip) holder;

        // With a trip name, the name is the title and the id goes below it; without one, the id is
        // the title and the second line is blanked so a recycled card does not keep the old id.
        if (!StringUtils.isNullOrEmpty(tripScanConfirmations.getTripName())) {
            setText(viewHolderTrip.tvTripLabel, tripScanConfirmations.getTripName());
            setText(viewHolderTrip.tvTripId, tripScanConfirmations.getTripID());
        } else {
            setText(viewHolderTrip.tvTripLabel, tripScanConfirmations.getTripID());
            setText(viewHolderTrip.tvTripId, "");
        }

        // Holders are recycled, so without clearing, the document rows of the trip that was bound
        // earlier would stay above the new ones.
        viewHolderTrip.llListPaperwork.removeAllViews();

        List<Document> documentList = tripScanConfirmations.getDocumentsList();
        // getDocumentsList must not return null; an empty list leaves the card with no document
        // rows.
        for (Document document : documentList) {
            String scanLabel = document.getConfirmationLabel();
            String confirmationNumber = document.getConfirmationCode();
            String date = document.getScanDatetime();
            // The scan time is cut to month/day with no padding, so the 7th of March shows as
            // "3/7".
            String formattedDate = DateUtils.INSTANCE.getDateForPattern(date, "M/d");
            int pageCount = document.getNumberOfPages();
            viewHolderTrip.addScan(scanLabel, confirmationNumber, formattedDate, pageCount);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // The inflater is passed to the holder so that addScan can inflate document rows on each
        // bind.
        return new ViewHolderTrip(inflater.inflate(R.layout.row_paperwork_card, parent, false), inflater);
    }

    public void setOnEditLabelClickListener(OnEditLabelClickListener onEditLabelClickListener) {
        this.onEditLabelClickListener = onEditLabelClickListener;
    }

    public void setOnViewDocsClickListener(OnViewDocsClickListener onViewDocsClickListener) {
        this.onViewDocsClickListener = onViewDocsClickListener;
    }

    public void setTripScanConfirmationses(List<TripScanConfirmations> tripScanConfirmationses) {
        this.tripScanConfirmationses = tripScanConfirmationses;
    }

    class ViewHolderTrip extends RecyclerView.ViewHolder {
        public TextView tvTripId, tvTripLabel;
        public LinearLayout llListPaperwork;

        private LayoutInflater layoutInflater;

        public ViewHolderTrip(View itemView, LayoutInflater layoutInflater) {
            super(itemView);
            tvTripLabel = (TextView) itemView.findViewById(R.id.tv_trip_label);
            tvTripId = (TextView) itemView.findViewById(R.id.tv_trip_id);
            llListPaperwork = (LinearLayout) itemView.findViewById(R.id.ll_list_paperwork);

            this.layoutInflater = layoutInflater;
        }

        public void addScan(String scanLabel, String confirmationCode, String date, int pageCount) {
            // Inflated with no parent, so the layout's own root params are not applied; they are
            // set by hand just below.
            View rowView = layoutInflater.inflate(R.layout.row_paperwork, null);
            DisplayMetrics dm = rowView.getResources().getDisplayMetrics();
            // 72 dp is converted to pixels for the current screen, for example 144 px at a density
            // of 2.0.
            int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 72, dm);
            rowView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));

            // Final copies so the anonymous click listeners below can capture them.
            final String finalScanLabel = scanLabel;
            final String finalConfirmationNumber = confirmationCode;

            // With a label, the label is on top and the formatted code sits below in the darker
            // grey; without one, the code moves to the top and a prompt in the lighter grey
            // invites adding a label.
            if (!StringUtils.isNullOrEmpty(scanLabel)) {
                ((TextView) rowView.findViewById(R.id.tv_confirmation_label)).setText(scanLabel);
                rowView.findViewById(R.id.tv_confirmation_label).setContentDescription(scanLabel.toUpperCase());
                ((TextView) rowView.findViewById(R.id.tv_confirmation_code)).setText(getConfirmationCodeFormatted(confirmationCode));
                ((TextView) rowView.findViewById(R.id.tv_confirmation_code)).setTextColor(rowView.getResources().getColor(R.color.black_54));
            } else {
                ((TextView) rowView.findViewById(R.id.tv_confirmation_label)).setText(getConfirmationCodeFormatted(confirmationCode));
                rowView.findViewById(R.id.tv_confirmation_label).setContentDescription(getConfirmationCodeFormatted(confirmationCode).toUpperCase());
                ((TextView) rowView.findViewById(R.id.tv_confirmation_code)).setText("tap to add label");
                ((TextView) rowView.findViewById(R.id.tv_confirmation_code)).setTextColor(rowView.getResources().getColor(R.color.black_38));
            }

            ((TextView) rowView.findViewById(R.id.tv_date)).setText(date);
            ((TextView) rowView.findViewById(R.id.tv_page_count)).setText(String.format("%d", pageCount));

            // The dropdown button gets a fixed uppercase accessibility description, the same on
            // every row.
            rowView.findViewById(R.id.ib_dropdown).setContentDescription("Paperwork View".toUpperCase());
            rowView.findViewById(R.id.ib_dropdown).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onViewDocsClickListener != null) {
                        onViewDocsClickListener.onViewDocsClicked(finalConfirmationNumber);
                    }
                }
            });

            rowView.findViewById(R.id.ib_edit_label).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Edit label!!!
                    if (onEditLabelClickListener != null) {
                        // The previous label can be null or empty when none was set, matching the
                        // prompt branch above.
                        onEditLabelClickListener.onEditLabelClicked(finalScanLabel, finalConfirmationNumber);
                    }
                }
            });
            
            // Rows are added in the order of the documents list.
            llListPaperwork.addView(rowView);
        }

    }

    public interface OnViewDocsClickListener {
        void onViewDocsClicked(String confirmationNumber);
    }

    public interface OnEditLabelClickListener {
        void onEditLabelClicked(String previousLabel, String confirmationNumber);
    }
}

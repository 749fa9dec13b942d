/*
 * Holds waiting-list accounts for a RecyclerView of request rows, showing each account's name with
 * an available-now icon when it is on the hotsheet. addItem, clear and removeAccount change the
 * list without notifying the RecyclerView, so callers must signal the change themselves. Row taps
 * are forwarded to an optional OnRowClickListener with the row's layout position, which getAccount
 * can turn back into an account.
 */
package com.quanelio.drivewerner.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quanelio.drivewerner.R;
import com.quanelio.drivewerner.model.placement.WaitListAccount;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter to bind a WaitListAccount List to a view
 */
public class PlacementRequestsViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private OnRowClickListener rowListener;

    private List<WaitListAccount> accounts = new ArrayList<>();

    public void addItem(WaitListAccount account) {
        accounts.add(account);
    }

    public void clear() {
        accounts.clear();
    }

    /**
     * Get the account at a given position
     * @param position int position of the item
     * @return WaitListAccount item at that position
     */
    public WaitListAccount getAccount(int position){
        // Out-of-range positions, including -1, return null instead of throwing, so callers must
        // check the result.
        if(position >= 0 && position < accounts.size()){
            return accounts.get(position);
        }else
            return null;
    }

    @Override
    public int getItemCount() {
        return this.accounts.size();
    }

    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AccountViewHolder pcvh = (AccountViewHolder) holder;
        WaitListAccount account = this.accounts.get(position);

        // Margins are reset to zero on each bind so a recycled row starts without them; the row's
        // layout parameters must be RelativeLayout params or the cast fails.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) pcvh.mainView.getLayoutParams();
        params.rightMargin = 0;
        params.leftMargin = 0;
        pcvh.mainView.setLayoutParams(params);

        pcvh.accountName.setText(account.getName());

        //set the icon if the driver is available from the hotsheet
        if(account.isHotsheet()){
            // Hotsheet accounts get the icon at the end of the name; other accounts have drawables
            // cleared so a recycled row drops an earlier account's icon.
            pcvh.accountName.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.ic_available_now,0);
        }else
            pcvh.accountName.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_placement_request_swipe, parent, false);
        RecyclerView.ViewHolder pvh = new AccountViewHolder(v);
        return pvh;
    }

    /**
     * Removes the account from list
     * @param position int index of the row
     */
    public void removeAccount(int position){
        // Out-of-range positions are ignored; no notify is sent, so the caller must update the
        // RecyclerView.
        if(position >= 0 && position < accounts.size())
            accounts.remove(position);
    }

    public void setRowOnItemClickListener(OnRowClickListener clickListener){
        this.rowListener = clickListener;
    }

    public class AccountViewHolder extends RecyclerView.ViewHolder{
        public TextView accountName;
        public LinearLayout mainView;

        public AccountViewHolder(View accountView) {
            super(accountView);


            RelativeLayout vg = (RelativeLayout) accountView.findViewById(R.id.reveal_layout);
            RelativeLayout rtlh = (RelativeLayout) accountView.findViewById(R.id.rl);


            mainView = (LinearLayout) accountView.findViewById(R.id.ll);

            accountName = (TextView) accountView.findViewById(R.id.tvAccountName);


            // The listener is read at click time, so one set after the holders exist still
            // receives taps; with none set, taps do nothing.
            accountView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(rowListener != null){
                        // The layout position passed here is what callers hand to getAccount or
                        // removeAccount.
                        rowListener.onItemClick(v, getLayoutPosition());
                    }
                }
            });
        }

    }

    // Define the listener interface
    public interface OnRowClickListener {
        void onItemClick(View itemView, int position);
    }
}

/*
 * Lists the accounts the driver has requested placement on, and lets the driver cancel a request
 * by swiping its row left or open its details by tapping it. Each resume fetches the list for the
 * current profile and stores it in MainActivity, where PlacementDetailFragment reads it to tell
 * whether an account is already requested. The fetch then replaces the adapter's rows. A swipe
 * sends a cancel call for that row's account: success removes the row, and an error redraws it in
 * place. Pending calls are canceled on pause and stop.
 */
package com.quanelio.drivewerner.fragment.placement;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.quanelio.drivewerner.DriveWernerApplication;
import com.quanelio.drivewerner.R;
import com.quanelio.drivewerner.activity.MainActivity;
import com.quanelio.drivewerner.adapter.PlacementRequestsViewAdapter;
import com.quanelio.drivewerner.adapter.SimpleDividerItemDecoration;
import com.quanelio.drivewerner.fragment.BaseFragment;
import com.quanelio.drivewerner.helper.AlertDialogUtils;
import com.quanelio.drivewerner.helper.AndroidUtils;
import com.quanelio.drivewerner.helper.FragmentUtils;
import com.quanelio.drivewerner.helper.WLog;
import com.quanelio.drivewerner.model.placement.WaitListAccount;
import com.quanelio.drivewerner.network.APIRequest;
import com.quanelio.drivewerner.network.GenericSuccessResponse;
import com.quanelio.drivewerner.network.api.placement.CancelDriverPlacement;
import com.quanelio.drivewerner.network.api.placement.GetCurrentAccountsRequest;
import com.quanelio.drivewerner.view.EmptyRecyclerView;

import java.util.List;

import org.json.JSONException;

public class PlacementRequestsSwipeFragment extends BaseFragment {

    private static final String TAG = WLog.makeLogTag(PlacementRequestsSwipeFragment.class);

    /**
     * Created once per view in onCreateView and shared by the swipe, tap and network callbacks.
     */
    private PlacementRequestsViewAdapter mAdapter;
    private APIRequest currentAccountsRequest;
    private APIRequest cancelDriverPlacementRequest;

    /**
     * Finds a row by object identity, not by account code, so it returns -1 once
     * populateAccountsList has replaced the rows with new objects; callers then skip their row
     * update.
     */
    private int indexOfAccount(WaitListAccount account) {
        for (int i = 0; i < mAdapter.getItemCount(); i++) {
            if (mAdapter.getAccount(i) == account) return i;
        }
        return -1;
    }

    /**
     * position is the adapter position taken at swipe time. When the request answers, the row is
     * looked up again by its account, since the list may have changed meanwhile.
     */
    private void cancelRequest(final int position) {
        final WaitListAccount account = mAdapter.getAccount(position);
        try {
            cancelDriverPlacementRequest = new CancelDriverPlacement(mApplication, ((MainActivity) mActivity).getCurrentUserProfile().getIdentityId(), account.getAccountCode(), new APIRequest.APIResponseListener<GenericSuccessResponse>() {
                @Override
                public void onError(DriveWernerApplication application, VolleyError e) {
                    if(!isAdded()) return;
                    int index = indexOfAccount(account);
                    // Rebinding the swiped row brings it back into view after the swipe moved it
                    // away; this is skipped when the row is gone.
                    if(index >= 0) mAdapter.notifyItemChanged(index);
                    AlertDialogUtils.showAlertMessage(getString(R.string.generic_error_title), e.getMessage(), mActivity);
                }

                @Override
                public void onSuccess(DriveWernerApplication application, GenericSuccessResponse response) {
                    if(!isAdded()) return;
                    int index = indexOfAccount(account);
                    if(index < 0) return;
                    // Removes the account from the data first and then notifies, so the adapter's
                    // count already matches when the RecyclerView animates the removal.
                    mAdapter.removeAccount(index);
                    mAdapter.notifyItemRemoved(index);
                }
            });
            cancelDriverPlacementRequest.send();
        } catch (JSONException e) {
            AlertDialogUtils.showAlertMessage(mActivity.getString(R.string.generic_error_title), e.getMessage(), mActivity);
        }
    }

    /**
     * Cancels the list fetch and the latest cancel call if each exists and is not yet canceled;
     * only the most recent cancel call is held in the field.
     */
    private void cancelRequests() {
        if(currentAccountsRequest != null && !currentAccountsRequest.isCanceled()) {
            currentAccountsRequest.cancel();
        }
        if(cancelDriverPlacementRequest != null && !cancelDriverPlacementRequest.isCanceled()) {
            cancelDriverPlacementRequest.cancel();
        }
    }

    /**
     * Fetches the current user's requested accounts; on success the list goes to MainActivity
     * first and then into the rows.
     */
    private void getCurrentRequests() {
        try {
            currentAccountsRequest = new GetCurrentAccountsRequest(mApplication, ((MainActivity) mActivity).getCurrentUserProfile().getIdentityId(), new APIRequest.APIResponseListener<List<WaitListAccount>>() {
                @Override
                public void onError(DriveWernerApplication application, VolleyError e) {
                    AlertDialogUtils.showAlertMessage(getString(R.string.generic_error_title), e.getMessage(), mActivity);
                }

                @Override
                public void onSuccess(DriveWernerApplication application, List<WaitListAccount> response) {
                    ((MainActivity) mActivity).setRequestPlacementAccounts(response);
                    populateAccountsList(response);
                }
            });
            currentAccountsRequest.send();
        } catch (JSONException e) {
            AlertDialogUtils.showAlertMessage(getString(R.string.generic_error_title), e.getMessage(), mActivity);
        }
    }
    /**
     * Clears and then adds every account, so a refetch replaces the rows rather than appending to
     * them; an empty response leaves the adapter empty.
     */
    private void populateAccountsList(List<WaitListAccount> accounts) {
        mAdapter.clear();
        for (WaitListAccount account : accounts) {
            mAdapter.addItem(account);
        }
        mAdapter.notifyDataSetChanged();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_placement_requests_swipe, container, false);
        setupToolbar(view, "Requests");
        final EmptyRecyclerView rvRequestsList = (EmptyRecyclerView) view.findViewById(R.id.placement_requests_swipe_rv);
        rvRequestsList.setEmptyView(view.findViewById(R.id.text_placeholder_rv));
        rvRequestsList.setLayoutManager(new LinearLayoutManager(mActivity));

        // No drag directions and left swipe only; onMove returns false so rows cannot be
        // reordered.
        ItemTouchHelper.SimpleCallback simpleItemTouchCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
                // Adapter position at swipe time; cancelRequest reads the account at that position
                // right away.
                final int position = viewHolder.getAdapterPosition();
                cancelRequest(position);
            }

            // Paints behind the moving row: a full-row background, a red strip over the part
            // uncovered by the swipe, and the delete icon. dX is negative on a left swipe, so with
            // the row's right edge at 1080 and dX at -200 the strip spans x 880 to 1080.
            @Override
            public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {

                View itemView = viewHolder.itemView;

                ColorDrawable background = new ColorDrawable(ContextCompat.getColor(mActivity, R.color.primary_subtitle_on_light));
                background.setBounds(itemView.getLeft(), itemView.getTop(), itemView.getRight(), itemView.getBottom());
                background.draw(c);

                Drawable deleteIcon = ContextCompat.getDrawable(mActivity, R.drawable.ic_delete);
                // The icon is rendered into a bitmap at its intrinsic size so it can be placed
                // with drawBitmap.
                Bitmap bitmap = Bitmap.createBitmap(deleteIcon.getIntrinsicWidth(), deleteIcon.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas1 = new Canvas(bitmap);
                deleteIcon.setBounds(0, 0, canvas1.getWidth(), canvas1.getHeight());
                deleteIcon.draw(canvas1);
                Paint p = new Paint();
                p.setARGB(255, 255, 0, 0);
                c.drawRect(itemView.getRight() + dX, itemView.getTop(), itemView.getRight(), itemView.getBottom(), p);
                // The icon sits 16 dp in from the right edge and is centered vertically: for a row
                // from 100 to 260 and a 48-pixel icon, its top is 100 + (160 - 48) / 2 = 156.
                c.drawBitmap(bitmap, (float) itemView.getRight() - bitmap.getWidth() - AndroidUtils.convertDpToPixel(16, mActivity), itemView.getTop() + ((float)itemView.getBottom() - (float)itemView.getTop() - bitmap.getHeight()) / 2, p);

                // The base call offsets the row itself by dX after the backdrop is drawn.
                super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            }
        };
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(simpleItemTouchCallback);
        itemTouchHelper.attachToRecyclerView(rvRequestsList);

        // set adapter
        mAdapter = new PlacementRequestsViewAdapter();
        mAdapter.setRowOnItemClickListener(new PlacementRequestsViewAdapter.OnRowClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // Opens the detail screen for the tapped row's account in the placement screen's
                // container, so the placement screen (and this list) reloads on return.
                FragmentUtils.getInstance().pushFragment(mActivity.getSupportFragmentManager(), getParentFragment().getId(), mActivity.getCurrentFragment(), PlacementDetailFragment.newInstance(mAdapter.getAccount(position)));
            }
        });

        rvRequestsList.addItemDecoration(new SimpleDividerItemDecoration(mActivity, true));
        rvRequestsList.setAdapter(mAdapter);
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        cancelRequests();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetches only when a profile exists, since getCurrentRequests reads its identity id.
        if(((MainActivity) mActivity).getCurrentUserProfile() != null) {
            getCurrentRequests();
        }
    }

    /**
     * Repeats the onPause cancellation.
     */
    @Override
    public void onStop() {
        super.onStop();
        cancelRequests();
    }
}

/*
 * Shows the documents of one reference library entry as a list and opens PDF or MP4 entries in a
 * web view. The caller passes the entry id and name through setData before the fragment is shown,
 * and both are kept in the instance state so a recreated fragment reloads the same entry.
 * onCreateView builds the toolbar and list, each onResume sends a detail request whose success
 * refills the adapter, and onPause and onStop cancel a request still pending. The items field
 * holds the last response list, and row clicks index into it.
 */
package com.quanelio.drivewerner.fragment.reference_library;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.quanelio.drivewerner.DriveWernerApplication;
import com.quanelio.drivewerner.R;
import com.quanelio.drivewerner.adapter.ReferenceLibraryDetailsAdapter;
import com.quanelio.drivewerner.adapter.SimpleDividerItemDecoration;
import com.quanelio.drivewerner.fragment.BaseFragment;
import com.quanelio.drivewerner.helper.IntentHelper;
import com.quanelio.drivewerner.helper.WLog;
import com.quanelio.drivewerner.helper.trackers.ReferenceLibraryTracker;
import com.quanelio.drivewerner.model.reference_library.ReferenceLibraryDetailItem;
import com.quanelio.drivewerner.model.reference_library.ReferenceLibraryDetailResponse;
import com.quanelio.drivewerner.network.APIRequest;
import com.quanelio.drivewerner.network.api.reference_library.ReferenceLibraryDetailRequest;
import com.quanelio.drivewerner.view.EmptyRecyclerView;

import java.util.List;

public class ReferenceLibraryDetailsFragment extends BaseFragment {

    public static final String TAG =
            WLog.makeLogTag(ReferenceLibraryDetailsFragment.class);

    /**
     * Item list from the last successful response; null before the first response arrives or when
     * the response carries none.
     */
    private List<ReferenceLibraryDetailItem> items;
    /**
     * Kept so onPause and onStop can cancel it; each onResume replaces it with a new request.
     */
    private ReferenceLibraryDetailRequest referenceDetailRequest;
    private String id;
    private String name;

    private ReferenceLibraryDetailsAdapter mAdapter;

    private void getReferenceLibrary() {

        // Built with the id from setData or from restored state; only success changes the screen,
        // and errors are just logged.
        referenceDetailRequest = new ReferenceLibraryDetailRequest(mApplication, id, new APIRequest.APIResponseListener<ReferenceLibraryDetailResponse>() {
            @Override
            public void onError(DriveWernerApplication application, VolleyError error) {
                WLog.e(TAG, "Error getting reference library info", error);
            }

            @Override
            public void onSuccess(DriveWernerApplication application, ReferenceLibraryDetailResponse response) {
                items = response.getItems();
                populateItems();
                // One notifyDataSetChanged after all rows are added redraws the list once, not
                // once per row.
                mAdapter.notifyDataSetChanged();
            }
        });
        referenceDetailRequest.send();
    }

    private void populateItems() {
        // Clearing first makes a repeated response, one per resume, replace the rows instead of
        // appending them; a null list leaves the adapter empty.
        mAdapter.clear();
        if (items != null) {
            for (ReferenceLibraryDetailItem item : items) {
                mAdapter.addItem(item);
            }
        }
    }

    private void setupRecyclerView(View v) {
        EmptyRecyclerView recyclerView = (EmptyRecyclerView) v.findViewById(R.id.recycler_view);
        recyclerView.setEmptyView(v.findViewById(R.id.empty_recycler_layout));
        recyclerView.addItemDecoration(new SimpleDividerItemDecoration(mActivity, true));
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        mAdapter = new ReferenceLibraryDetailsAdapter();
        mAdapter.setRowOnItemClickListener(new ReferenceLibraryDetailsAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                // The adapter position is looked up in items, the list the adapter was last filled
                // from.
                ReferenceLibraryDetailItem refItem = items.get(position);
                // Only pdf and mp4 entries react to a tap: the link opens through
                // IntentHelper.showWeb and the view is tracked under the reference name, while any
                // other file type does nothing.
                if (refItem.getFileType().equals("pdf") || refItem.getFileType().equals("mp4")) {
                    IntentHelper.showWeb(mActivity, refItem.getLink());
                    ReferenceLibraryTracker referenceLibTracker = ReferenceLibraryTracker.getInstance();
                    referenceLibTracker.trackDocView(refItem.getReferenceName());
                }
            }
        });
        recyclerView.setAdapter(mAdapter);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A recreated fragment gets no setData call, so id and name come back from the keys
        // written in onSaveInstanceState.
        if (savedInstanceState != null) {
            id = savedInstanceState.getString("reference_library_id");
            name = savedInstanceState.getString("reference_library_name");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_reference_library, container, false);

        // The toolbar title is the entry name given to setData, or the restored one.
        setupToolbar(v, name);
        setupRecyclerView(v);

        return v;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Both onPause and onStop cancel; the isCanceled check skips a second cancel when onStop
        // follows onPause.
        Request request = referenceDetailRequest;
        if (request != null && !request.isCanceled()) {
            referenceDetailRequest.cancel();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Fetching on every resume reloads the list, for example after the user comes back from an
        // opened document.
        getReferenceLibrary();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString("reference_library_name", name);
        outState.putString("reference_library_id", id);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();

        Request request = referenceDetailRequest;
        if (request != null && !request.isCanceled()) {
            referenceDetailRequest.cancel();
        }
    }

    /**
     * Call before the fragment is added: name is read in onCreateView and id when onResume sends
     * the request.
     */
    public void setData(String id, String name) {
        this.id = id;
        this.name = name;
    }
}

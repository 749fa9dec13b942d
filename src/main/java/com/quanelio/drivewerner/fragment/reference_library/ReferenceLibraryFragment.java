/*
 * Shows the top level of the reference library as a list of rows and opens
 * ReferenceLibraryDetailsFragment for a tapped row. Each onResume sends a request, and its success
 * rebuilds the rows from three parallel lists in the response, zipped by index. onPause and onStop
 * cancel a request still pending. Errors are only logged, so the rows already shown stay in place.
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
import com.quanelio.drivewerner.adapter.ReferenceLibraryAdapter;
import com.quanelio.drivewerner.adapter.SimpleDividerItemDecoration;
import com.quanelio.drivewerner.fragment.BaseFragment;
import com.quanelio.drivewerner.helper.FragmentUtils;
import com.quanelio.drivewerner.helper.WLog;
import com.quanelio.drivewerner.model.reference_library.ReferenceLibraryItem;
import com.quanelio.drivewerner.model.reference_library.ReferenceLibraryResponse;
import com.quanelio.drivewerner.network.APIRequest;
import com.quanelio.drivewerner.network.api.reference_library.ReferenceLibraryRequest;
import com.quanelio.drivewerner.view.EmptyRecyclerView;

public class ReferenceLibraryFragment extends BaseFragment {

    public static final String TAG =
            WLog.makeLogTag(ReferenceLibraryFragment.class);

    /**
     * Most recent request, replaced on every resume and kept so the pause and stop handlers can
     * cancel it.
     */
    private ReferenceLibraryRequest referenceRequest;
    private ReferenceLibraryAdapter mAdapter;

    private void getReferenceLibrary() {

        referenceRequest = new ReferenceLibraryRequest(mApplication, new APIRequest.APIResponseListener<ReferenceLibraryResponse>() {
            @Override
            public void onError(DriveWernerApplication application, VolleyError error) {
                WLog.e(TAG, "Error getting reference library info", error);
            }

            @Override
            public void onSuccess(DriveWernerApplication application, ReferenceLibraryResponse response) {
                // Cleared before adding, so the fetch done on each resume replaces the rows
                // instead of appending them.
                mAdapter.clear();
                // The name list's size sets the row count, and the count and section lists are
                // read at the same index, so they must be at least as long; names [A, B], counts
                // [3, 5], sections [x, y] give rows (A, 3, x) and (B, 5, y).
                for (int i = 0; i < response.getNameList().size(); i++) {
                    ReferenceLibraryItem referenceItem = new ReferenceLibraryItem(response.getNameList().get(i), response.getNumberOfDocumentsList().get(i), response.getSectionList().get(i));
                    mAdapter.addItem(referenceItem);
                }
            }
        });
        referenceRequest.send();
    }

    private void setupRecyclerView(View v) {
        EmptyRecyclerView recyclerView = (EmptyRecyclerView) v.findViewById(R.id.recycler_view);
        recyclerView.setEmptyView(v.findViewById(R.id.empty_recycler_layout));
        recyclerView.addItemDecoration(new SimpleDividerItemDecoration(mActivity, true));
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        mAdapter = new ReferenceLibraryAdapter();
        mAdapter.setRowOnItemClickListener(new ReferenceLibraryAdapter.OnItemClickListener() {
            @Override
            public void onClick(String id, String title) {
                ReferenceLibraryDetailsFragment referenceLibDetailFrag = new ReferenceLibraryDetailsFragment();
                referenceLibDetailFrag.setData(id, title);
                // FragmentUtils swaps the detail fragment into fragment_container and is given
                // this fragment as the one being left.
                FragmentUtils.getInstance().pushFragment(getActivity().getSupportFragmentManager(), R.id.fragment_container,
                        ReferenceLibraryFragment.this, referenceLibDetailFrag, true);
            }
        });
        recyclerView.setAdapter(mAdapter);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_reference_library, container, false);

        // Fixed title, unlike the detail screen, which takes its title from the tapped row.
        setupToolbar(v, "Reference Library");
        setupRecyclerView(v);

        return v;
    }

    @Override
    public void onPause() {
        super.onPause();

        // The isCanceled check keeps onStop from cancelling again after onPause has already done
        // it.
        Request request = referenceRequest;
        if (request != null && !request.isCanceled()) {
            referenceRequest.cancel();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Fetching on every resume refreshes the rows, for example when the user comes back from a
        // detail screen.
        getReferenceLibrary();
    }

    @Override
    public void onStop() {
        super.onStop();

        Request request = referenceRequest;
        if (request != null && !request.isCanceled()) {
            referenceRequest.cancel();
        }
    }
}

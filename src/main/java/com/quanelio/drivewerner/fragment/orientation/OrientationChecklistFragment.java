/*
 * Shows an orientation packing checklist whose ticks persist in the default SharedPreferences. On
 * resume, if the in-memory list is still empty, it fills the list with a header, sixteen checkable
 * items and a footer, and attaches a new adapter over that list. Each item reads its initial state
 * from its own preference key. A checkbox tap and a row tap both end in saveIsChecked, which
 * updates the item and writes its key. The list is created in onCreate, so it lives as long as the
 * fragment instance.
 */
package com.quanelio.drivewerner.fragment.orientation;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.quanelio.drivewerner.R;
import com.quanelio.drivewerner.adapter.OrientationChecklistRecyclerViewAdapter;
import com.quanelio.drivewerner.fragment.BaseFragment;
import com.quanelio.drivewerner.helper.WLog;
import com.quanelio.drivewerner.model.orientation.OrientationChecklistItem;
import com.quanelio.drivewerner.view.EmptyRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class OrientationChecklistFragment extends BaseFragment {

    private static final String TAG = WLog.makeLogTag(OrientationChecklistFragment.class);
    /**
     * Shared with the adapter and indexed by adapter position in both click listeners, so its
     * order must match what the adapter shows.
     */
    private List<OrientationChecklistItem> items;

    private void initViews() {
        View view = getView();

        if(view != null) {
            // Acts as a once-only guard: after the first resume the list is non-empty, so a later
            // resume of the same instance neither re-adds the items nor builds another adapter.
            if(items.isEmpty()) {
                TextView tvEmpty = view.findViewById(R.id.empty_view);
                tvEmpty.setText(getString(R.string.empty_message_no_results));
                EmptyRecyclerView recyclerView = view.findViewById(R.id.list_view);
                recyclerView.setEmptyView(tvEmpty);
                recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
                // Filled before the adapter is created, so the adapter receives the full list.
                populateItems();
                OrientationChecklistRecyclerViewAdapter adapter = new OrientationChecklistRecyclerViewAdapter(items);

                recyclerView.setAdapter(adapter);
                adapter.notifyDataSetChanged();

                adapter.setCheckboxOnItemClickListener(new OrientationChecklistRecyclerViewAdapter.OnCheckboxClickListener() {
                    @Override
                    public void onItemClick(boolean isChecked, int position) {
                        // The adapter reports the new checked state, so it is stored as given.
                        saveIsChecked(isChecked, items.get(position));
                    }
                });

                adapter.setRowOnItemClickListener(new OrientationChecklistRecyclerViewAdapter.OnRowClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // A row tap flips the row's checkbox by hand, so an unchecked box becomes
                        // true. That value is then stored the same way a checkbox tap stores it.
                        CheckBox checkBox = view.findViewById(R.id.cbIsChecked);
                        boolean isChecked = !checkBox.isChecked();
                        checkBox.setChecked(isChecked);
                        saveIsChecked(isChecked, items.get(position));
                    }
                });
            }
        }
    }

    private void populateItems() {
        // Each item's last argument is its preference key. The same key is read here with a
        // default of false and written by saveIsChecked, so renaming a key drops that item's saved
        // tick.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mActivity);

        // The header and footer rows carry no key or checked state, so the first checkable item
        // sits at position 1.
        items.add(new OrientationChecklistItem(getString(R.string.orientation_what_to_bring), OrientationChecklistItem.ItemType.HEADER));
        items.add(new OrientationChecklistItem(getString(R.string.title_proof_of_identity), getString(R.string.sub_proof_of_identity), prefs.getBoolean("proof_of_identity", false), "proof_of_identity"));
        // A null subtitle is passed for items that have no second line.
        items.add(new OrientationChecklistItem(getString(R.string.title_cdl_license), null, prefs.getBoolean("cdl_license", false), "cdl_license"));
        items.add(new OrientationChecklistItem(getString(R.string.title_valid_passport), getString(R.string.sub_valid_passport), prefs.getBoolean("valid_passport", false), "valid_passport"));
        items.add(new OrientationChecklistItem(getString(R.string.title_money_for_meals), getString(R.string.sub_money_for_meals), prefs.getBoolean("meal_money", false), "meal_money"));
        items.add(new OrientationChecklistItem(getString(R.string.title_work_history), getString(R.string.sub_work_history), prefs.getBoolean("work_history", false), "work_history"));
        items.add(new OrientationChecklistItem(getString(R.string.title_direct_deposit), getString(R.string.sub_direct_deposit), prefs.getBoolean("direct_deposit", false), "direct_deposit"));
        items.add(new OrientationChecklistItem(getString(R.string.title_insurance), getString(R.string.sub_insurance),prefs.getBoolean("insurance", false), "insurance"));
        items.add(new OrientationChecklistItem(getString(R.string.title_tuition_reimbursement), getString(R.string.sub_tuition_reimbursement), prefs.getBoolean("tuition_reimbursement", false), "tuition_reimbursement"));

        items.add(new OrientationChecklistItem(getString(R.string.title_clothing), getString(R.string.sub_clothing), prefs.getBoolean("clothing", false), "clothing"));
        items.add(new OrientationChecklistItem(getString(R.string.title_laundry_detergent), getString(R.string.sub_laundry_detergent), prefs.getBoolean("laundry_detergent", false), "laundry_detergent"));
        items.add(new OrientationChecklistItem(getString(R.string.title_hygiene), getString(R.string.sub_hygiene), prefs.getBoolean("hygiene", false), "hygiene"));
        items.add(new OrientationChecklistItem(getString(R.string.title_luggage), getString(R.string.sub_luggage), prefs.getBoolean("luggage", false), "luggage"));
        items.add(new OrientationChecklistItem(getString(R.string.title_bag), getString(R.string.sub_bag), prefs.getBoolean("bag", false), "bag"));
        items.add(new OrientationChecklistItem(getString(R.string.title_bed), null, prefs.getBoolean("bed", false), "bed"));
        items.add(new OrientationChecklistItem(getString(R.string.title_gloves), null, prefs.getBoolean("gloves", false), "gloves"));
        items.add(new OrientationChecklistItem(getString(R.string.title_diploma), null, prefs.getBoolean("diploma", false), "diploma"));
        items.add(new OrientationChecklistItem(getString(R.string.do_not_bring), OrientationChecklistItem.ItemType.FOOTER));
    }

    private void saveIsChecked(boolean isChecked, OrientationChecklistItem item) {
        // Updating the model as well as the preference lets a rebind of the row show the new state
        // without reloading.
        item.setIsChecked(isChecked);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mActivity);
        SharedPreferences.Editor e = prefs.edit();
        e.putBoolean(item.getTag(), isChecked);
        // apply writes to disk asynchronously and returns at once, while the in-memory preferences
        // already hold the new value.
        e.apply();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        items = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent and given a fixed title string rather than a string resource.
        View view = inflater.inflate(R.layout.fragment_orientation_checklist, null, false);
        setupToolbar(view, "Orientation Checklist");
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        initViews();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}

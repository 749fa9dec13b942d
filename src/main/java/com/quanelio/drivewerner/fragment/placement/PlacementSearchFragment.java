/*
 * Lets the user find wait-list accounts in one of two ways: type a zip code, which searches
 * accounts directly, or type a city name, pick a drop-down suggestion, and then search accounts by
 * that city's code. The text watcher turns each edit of three or more characters into a search
 * condition and posts it to the view model's keyword LiveData. The keyword observer in onCreate
 * sends each condition to the city or zip search. The city-state and wait-list-account observers
 * then refill the suggestion adapter and the results list. Taps on suggestions or results look up
 * the item at that position in the view model's current list, so both adapters must keep that
 * list's order.
 */
package com.quanelio.drivewerner.fragment.placement;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.quanelio.drivewerner.R;
import com.quanelio.drivewerner.adapter.PlacementSearchRecyclerViewAdapter;
import com.quanelio.drivewerner.fragment.BaseFragment;
import com.quanelio.drivewerner.helper.AlertDialogUtils;
import com.quanelio.drivewerner.helper.FragmentUtils;
import com.quanelio.drivewerner.helper.ViewUtils;
import com.quanelio.drivewerner.helper.WLog;
import com.quanelio.drivewerner.model.placement.CityState;
import com.quanelio.drivewerner.model.placement.CityStateSearchCondition;
import com.quanelio.drivewerner.model.placement.PlacementSearchType;
import com.quanelio.drivewerner.model.placement.WaitListAccount;
import com.quanelio.drivewerner.view.EmptyRecyclerView;
import com.quanelio.drivewerner.viewmodel.placement.CityStateViewModel;
import com.quanelio.drivewerner.viewmodel.placement.CityStateViewModelFactory;

import java.util.ArrayList;
import java.util.List;

public class PlacementSearchFragment extends BaseFragment {

    private static final String TAG = WLog.makeLogTag(PlacementSearchFragment.class);

    private PlacementSearchRecyclerViewAdapter accountsResultsAdapter;
    /**
     * Holds one drop-down label per city. Label i is built from the view model's city-state at
     * index i, which selectCity relies on when it maps a tapped position back to a CityState.
     */
    private NoFilterArrayAdapter<String> cityNamesAdapter;
    private CityStateViewModel cityStateViewModel;

    private EmptyRecyclerView recyclerView;
    private AutoCompleteTextView searchAutoComplete;

    /**
     * The three fields are a snapshot taken just before each edit, so afterTextChanged can compare
     * old and new length, content and cursor position.
     */
    private TextWatcher searchTextWatcher = new TextWatcher() {
        String originalTerm;
        int startLength;
        int originalSelection;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            startLength = s.length();
            originalTerm = searchAutoComplete.getText().toString();
            originalSelection = searchAutoComplete.getSelectionStart();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            CityStateSearchCondition condition;

            // zipFull is true whenever the length did not change, for example when a selected
            // character is replaced by one other character.
            boolean isDeletion = startLength > s.length();
            boolean zipFull = s.length() == startLength;
            // Below three characters nothing is posted, which matches the three-character
            // threshold set on the autocomplete field.
            if (s.length() < 3) {
                return;
            }

            // Only text that really differs from the pre-edit snapshot posts a search, so setting
            // identical text again triggers nothing.
            if (!originalTerm.equals(s.toString())) {
                // String.matches needs the whole string to fit, so only text made entirely of
                // three or more digits counts as a zip. For example "750" or "75001" go here,
                // while "75a" goes to the city-name branch.
                if (s.toString().matches("^[0-9]{3,}")) {
                    // A zip search fires on reaching three or five digits without deleting, or
                    // on a same-length replacement. A fourth digit, or deleting, posts nothing.
                    if ((!isDeletion && (s.length() == 3 || s.length() == 5)) || zipFull) {
                        condition = new CityStateSearchCondition(PlacementSearchType.Zip, s.toString());
                    } else if (!isDeletion && s.length() > 5) {
                            // Trim the zip back to five digits without re-triggering this watcher
                            final String correctedZip = searchAutoComplete.getText().toString().substring(0, 5);
                            searchAutoComplete.removeTextChangedListener(searchTextWatcher);
                            searchAutoComplete.setText(correctedZip);
                            // Puts the cursor back where it stood before the edit that made the
                            // zip too long.
                            searchAutoComplete.setSelection(originalSelection);
                            searchAutoComplete.addTextChangedListener(searchTextWatcher);

                        return;
                    } else {
                        return;
                    }
                } else {
                    // For city names, deletions post nothing, so backspacing through a name fires
                    // no searches. Typing, or replacing text with text of the same length, posts a
                    // CityName search.
                    if (isDeletion && !zipFull) {
                        return;
                    } else {
                        condition = new CityStateSearchCondition(PlacementSearchType.CityName, s.toString());
                    }
                }
                // postValue hands the condition to the keyword observer on the main thread.
                // Several posts made before it runs reach the observer as only the last value.
                cityStateViewModel.getKeyword().postValue(condition);
            }
        }
    };

    private AdapterView.OnItemClickListener selectCityOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            ViewUtils.hideSoftKeyboard(mActivity);
            selectCity(position);
        }
    };

    /**
     * The position indexes the view model's current account list, the same list
     * populateAccountsList gave the adapter. The detail fragment is pushed into the parent
     * fragment's container, with this fragment passed as the one being left.
     */
    private PlacementSearchRecyclerViewAdapter.OnItemClickListener listener = new PlacementSearchRecyclerViewAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View itemView, int position) {

            WaitListAccount account = cityStateViewModel.getWaitListAccount().getValue().get(position);
            PlacementDetailFragment placementDetailFragment = new PlacementDetailFragment();
            placementDetailFragment.setWaitListAccount(account);
            FragmentUtils.getInstance().pushFragment(mActivity.getSupportFragmentManager(), getParentFragment().getId(), PlacementSearchFragment.this, placementDetailFragment);
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        accountsResultsAdapter = new PlacementSearchRecyclerViewAdapter();
        cityNamesAdapter = new NoFilterArrayAdapter<String>(mActivity, R.layout.simple_dropdown_item_1line, new ArrayList<String>());
        cityNamesAdapter.setNotifyOnChange(true);

        // The view model is scoped to this fragment and built by a factory that receives the
        // application.
        cityStateViewModel = ViewModelProviders.of(this, new CityStateViewModelFactory(mApplication)).get(CityStateViewModel.class);
        cityStateViewModel.getKeyword().observe(this, new Observer<CityStateSearchCondition>() {
            @Override
            public void onChanged(@Nullable CityStateSearchCondition condition) {
                // Only CityName and Zip conditions start a search; any other type does nothing.
                switch (condition.getType()) {
                    case CityName:
                        cityStateViewModel.searchCityStatesByCityName();
                        break;
                    case Zip:
                        cityStateViewModel.searchWaitListAccountsByZip();
                        break;
                }
            }
        });
        cityStateViewModel.getCityStates().observe(this, new Observer<List<CityState>>() {
            @Override
            public void onChanged(@Nullable List<CityState> cityStates) {
                populateCityNames(cityStates);
            }
        });

        cityStateViewModel.getWaitListAccount().observe(this, new Observer<List<WaitListAccount>>() {
            @Override
            public void onChanged(@Nullable List<WaitListAccount> waitListAccounts) {
                populateAccountsList(waitListAccounts);
            }
        });
        // On a view-model error: log it, close any progress dialog, and show the exception's
        // message in an alert.
        cityStateViewModel.getException().observe(this, new Observer<Exception>() {
            @Override
            public void onChanged(@Nullable Exception exception) {
                WLog.e(TAG, exception.getMessage(), exception);
                dismissProgressDialog();
                AlertDialogUtils.showAlertMessage(getString(R.string.generic_error_title), exception.getMessage(), mActivity);
            }
        });

    }

    //Autocomplete Section
    private void populateAccountsList(List<WaitListAccount> accountSearchModels) {
        // Clears the old results before handing over the new list.
        accountsResultsAdapter.clear();
        accountsResultsAdapter.setWaitListAccounts(accountSearchModels);
    }

    /**
     * Each city becomes a label such as "Springfield, IL (42)": city name, state code, and city
     * code in brackets, in the same order as the view model's list.
     */
    private void populateCityNames(List<CityState> cityStates) {
        cityNamesAdapter.clear();
        for (CityState cityState : cityStates) {
            cityNamesAdapter.add(String.format("%s, %s (%s)", cityState.getCityName(), cityState.getStateCode(), cityState.getCityCode()));
        }

        // Notifies once after the refill so the open drop-down shows the new labels.
        cityNamesAdapter.notifyDataSetChanged();
    }

    private void selectCity(int position) {
        ViewUtils.hideSoftKeyboard(mActivity);
        // Moves focus off the search field onto the results list before the account search starts.
        recyclerView.requestFocus();
        //get the selected city state
        CityState cityState = cityStateViewModel.getCityStates().getValue().get(position);

        // Searches accounts by the code of the city at the tapped drop-down position. Results come
        // back through the wait-list-account observer.
        cityStateViewModel.getAccountsByCityCode(cityState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_placement_search, container, false);
        setupToolbar(view, "Search");

        recyclerView = (EmptyRecyclerView) view.findViewById(R.id.placement_search_recyclerview);
        recyclerView.setEmptyView(view.findViewById(R.id.recyclerview_empty));
        recyclerView.setAdapter(accountsResultsAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        // Returning false hides the keyboard but still lets the list handle the touch, so
        // scrolling and item clicks keep working.
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ViewUtils.hideSoftKeyboard(mActivity);
                return false;
            }
        });

        accountsResultsAdapter.setOnItemClickListener(listener);

        searchAutoComplete = (AutoCompleteTextView) view.findViewById(R.id.auto_complete);
        // Suggestions appear from three characters, the same minimum the text watcher uses before
        // posting a search.
        searchAutoComplete.setThreshold(3);
        searchAutoComplete.setAdapter(cityNamesAdapter);
        searchAutoComplete.addTextChangedListener(searchTextWatcher);
        searchAutoComplete.setOnItemClickListener(selectCityOnItemClickListener);

        ImageView clear = (ImageView) view.findViewById(R.id.auto_complete_x);
        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the field runs the watcher with a length of zero, which returns before
                // posting anything.
                searchAutoComplete.setText("");
            }
        });

        return view;
    }
}

/*
 * Displays one trip from a pay check as a list of label/value rows. The trip must be supplied
 * through setCheckTripDetail before the fragment is shown, and it is restored from saved state
 * after recreation. On each resume initViews rebuilds the rows from that trip and binds a new
 * adapter to the list, which shows an empty-state message when there are no rows.
 */
package com.quanelio.drivewerner.fragment.payroll;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.quanelio.drivewerner.R;
import com.quanelio.drivewerner.adapter.TripDetailRecyclerViewAdapter;
import com.quanelio.drivewerner.fragment.BaseFragment;
import com.quanelio.drivewerner.helper.StringUtils;
import com.quanelio.drivewerner.helper.WLog;
import com.quanelio.drivewerner.model.SimpleItem;
import com.quanelio.drivewerner.model.payroll.CheckTripDetail;
import com.quanelio.drivewerner.view.EmptyRecyclerView;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class TripDetailFragment extends BaseFragment 
{
	private static final String TAG = WLog.makeLogTag(TripDetailFragment.class);
	
	/**
	 * Created in onCreate and refilled by populateItems; the adapter is built around this same
	 * list object.
	 */
	private List<SimpleItem> items;
    private CheckTripDetail checkTripDetail;
	
	public TripDetailFragment() {}
	
	private void initViews()
	{
		View view = getView();
		if (view != null)
		{
			TextView emptyView = (TextView) view.findViewById(R.id.emptyView);
			emptyView.setText("No trip detail at this time");

			EmptyRecyclerView recyclerView = (EmptyRecyclerView) view.findViewById(R.id.recycler_view);
			recyclerView.setEmptyView(emptyView);
			recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));

			// The rows must be filled before the adapter is created, because the adapter receives
			// the list as it stands.
			populateItems();
			
			TripDetailRecyclerViewAdapter adapter = new TripDetailRecyclerViewAdapter(items);
			recyclerView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		}
	}
	
	private void populateItems()
	{
		// Per-mile rates print in US dollars with at least three decimals, so 0.5 becomes $0.500
		// and 0.455 becomes $0.455. The trip total goes through StringUtils.formatCurrency
		// instead.
		NumberFormat currency = NumberFormat.getCurrencyInstance(Locale.US);
		currency.setMinimumFractionDigits(3);

		// Cleared first so that each resume rebuilds the eight rows instead of appending
		// duplicates.
		items.clear();
		items.add(new SimpleItem("Trip ID", checkTripDetail.getTripId()));
		items.add(new SimpleItem("From", checkTripDetail.getFrom()));
		items.add(new SimpleItem("To", checkTripDetail.getTo()));
		items.add(new SimpleItem("Stops", String.valueOf(checkTripDetail.getNumberOfStops())));
		items.add(new SimpleItem("Dead Head", String.format("%s miles @ %s per mile", checkTripDetail.getDeadHeadMiles(), currency.format(checkTripDetail.getDeadHeadRate()))));
		items.add(new SimpleItem("Line Haul", String.format("%s miles @ %s per mile", checkTripDetail.getLineHaulMiles(), currency.format(checkTripDetail.getLineHaulRate()))));
		items.add(new SimpleItem("Trip Total", StringUtils.formatCurrency(checkTripDetail.getTripTotal())));
		items.add(new SimpleItem("Load Date", checkTripDetail.getLoadDate()));
	}
	

	/*
	 * Lifecycle
	 */

	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		if (savedInstanceState != null)
		{
			// Restores the trip that onSaveInstanceState wrote; without saved state, the value
			// given to setCheckTripDetail stays in place.
			checkTripDetail = savedInstanceState.getParcelable("check_trip_detail");
		}
		
		items = new ArrayList<>();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		// Reuses the pay check list layout, which supplies the emptyView and recycler_view that
		// initViews looks up.
		View v = inflater.inflate(R.layout.fragment_payroll, null, false);
		setupToolbar(v,  "Trip Detail");
		return v;
	}
	
	@Override
	public void onPause() 
	{
		super.onPause();
	}
	
	@Override
	public void onResume() 
	{
		super.onResume();
		initViews();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) 
	{
		outState.putParcelable("check_trip_detail", checkTripDetail);
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void onStop() 
	{
		super.onStop();
	}


	/*
	 * Setters
	 */
	
	public void setCheckTripDetail(CheckTripDetail detail)
	{
		this.checkTripDetail = detail;
	}
	
}

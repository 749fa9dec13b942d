/*
 * Shows the signed-in user's pay check summaries in a list and opens a detail screen for a tapped
 * entry. onCreate takes the user profile from saved state or from the hosting MainActivity, and
 * keeps its identity id. onCreateView builds the adapter and the list. Each onResume calls
 * initViews, which either shows a message for employee users or fetches pay checks. The fetch
 * result clears and refills the adapter, a pending request is cancelled on pause and on stop, and
 * back navigation empties the whole fragment back stack.
 */
package com.quanelio.drivewerner.fragment.payroll;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.android.volley.VolleyError;
import com.quanelio.drivewerner.DriveWernerApplication;
import com.quanelio.drivewerner.R;
import com.quanelio.drivewerner.activity.MainActivity;
import com.quanelio.drivewerner.adapter.PayChecksRecyclerViewAdapter;
import com.quanelio.drivewerner.adapter.SimpleDividerItemDecoration;
import com.quanelio.drivewerner.fragment.BaseFragment;
import com.quanelio.drivewerner.helper.AlertDialogUtils;
import com.quanelio.drivewerner.helper.FragmentUtils;
import com.quanelio.drivewerner.helper.WLog;
import com.quanelio.drivewerner.model.UserProfile;
import com.quanelio.drivewerner.model.UserType;
import com.quanelio.drivewerner.model.payroll.PayCheckSummary;
import com.quanelio.drivewerner.network.APIRequest;
import com.quanelio.drivewerner.network.api.payroll.PayChecksRequest;
import com.quanelio.drivewerner.view.EmptyRecyclerView;

import java.util.List;

import org.json.JSONException;

public class PayRollFragment extends BaseFragment 
{
	private static final String TAG = WLog.makeLogTag(PayRollFragment.class);
	
	/**
	 * Kept so onPause and onStop can cancel an in-flight fetch; each call to getPaychecks replaces
	 * it.
	 */
	private APIRequest request;
    private TextView emptyView;

    /**
     * Identity id of currentUser, copied in onCreate; getPaychecks builds no request when it is
     * null or empty.
     */
    private String identityKey;
    private UserProfile currentUser;
    private PayChecksRecyclerViewAdapter mAdapter;
	
	public PayRollFragment(){}
	
	/**
	 * Row taps pass the adapter position on to openPayCheckFragment.
	 */
	private PayChecksRecyclerViewAdapter.OnItemClickListener listener = new PayChecksRecyclerViewAdapter.OnItemClickListener() {
		@Override
		public void onItemClick(View view, int position) {
			openPayCheckFragment(position);
		}
	};
	
	private void getPaychecks()
	{
		// Without an identity id no request is sent and no progress dialog appears; the user gets
		// the generic error alert instead.
		if (identityKey == null || identityKey.length() <= 0) 
		{
			AlertDialogUtils.showAlertMessage(getString(R.string.generic_error_title), "An error occurred retrieving your information.", mActivity);
			return;
		}

		// Each exit path below dismisses the dialog again: the error callback, the success
		// callback, or a JSONException thrown while building the request.
		showProgressDialog();
		try 
		{
			request = new PayChecksRequest(mApplication, identityKey, 12, new APIRequest.APIResponseListener<List<PayCheckSummary>>(){
				@Override
				public void onError(DriveWernerApplication app, VolleyError error)
				{
					dismissProgressDialog();
					AlertDialogUtils.showAlertMessage(getString(R.string.generic_error_title), "An error occurred retrieving your information.", mActivity);
				}
				@Override
				public void onSuccess(DriveWernerApplication app, List<PayCheckSummary> response) 
				{
					dismissProgressDialog();
					// The adapter contents are replaced wholesale, so the fetch that runs on every
					// resume does not duplicate rows.
					refreshData(response);
				}});
			request.send();
		}
		catch (JSONException e)
		{
			WLog.e(TAG, "Error parsing JSON", e);
			dismissProgressDialog();
			AlertDialogUtils.showAlertMessage(getString(R.string.generic_error_title), "An error occurred retrieving your information.", mActivity);
		}
	}
	
	private void initViews()
	{
		View view = getView();
		if (view != null)
		{
			// Employees get an explanatory empty-state text and no network call, while every other
			// user type triggers a fetch. This runs on each resume, so the list is fetched again
			// whenever the fragment returns to the foreground.
			if (currentUser.getUserType() == UserType.EMPLOYEE)
			{
				emptyView.setText(getString(R.string.payroll_non_driver_message));
			}
			else
			{
				emptyView.setText(getString(R.string.payroll_empty_message));
				getPaychecks();
			}
		}
	}
	
	private void openPayCheckFragment(int position)
	{
		// The position comes from the adapter's click callback, so it indexes the adapter's
		// current items. The check and run numbers identify the pay check for the detail screen.
		PayCheckSummary item = mAdapter.getItem(position);
		PayCheckDetailsFragment frag = new PayCheckDetailsFragment();
		frag.setCheckNumber(item.getCheckNumber());
		frag.setRunNumber(item.getRunNumber());
		FragmentUtils.getInstance().pushFragment(mActivity.getSupportFragmentManager(), R.id.content, this, frag);
	}
	
	private void refreshData(List<PayCheckSummary> paychecks)
	{
		mAdapter.clear();
		for (PayCheckSummary item: paychecks)
		{
			mAdapter.addItem(item);
		}
	}
	

	/* (non-Javadoc)
	 * @see com.quanelio.drivewerner.fragment.BaseFragment#handleBack()
	 */
	@Override
	public boolean handleBack() 
	{
		// A null name together with POP_BACK_STACK_INCLUSIVE pops every entry on the activity's
		// back stack, not only this fragment.
		mActivity.getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		return false;
	}


	/* Lifecycle Methods */

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);

		if (savedInstanceState != null) 
		{
			// After recreation the profile comes from the bundle that onSaveInstanceState writes
			// under the same key. Otherwise it is read from the hosting activity, which must be a
			// MainActivity or the cast fails.
			currentUser = savedInstanceState.getParcelable("current_user");
		} else
		{
			MainActivity activity = (MainActivity) mActivity;
			currentUser = activity.getCurrentUserProfile();
		}
		identityKey = currentUser.getIdentityId();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		View v = inflater.inflate(R.layout.fragment_payroll, null, false);
		setupToolbar(v,  getString(R.string.pay_checks));
		
		mAdapter = new PayChecksRecyclerViewAdapter();
		mAdapter.setOnItemClickListener(listener);
		// Kept in a field because initViews sets its text later, depending on the user type.
		emptyView = (TextView) v.findViewById(R.id.emptyView);

		EmptyRecyclerView recyclerView = (EmptyRecyclerView) v.findViewById(R.id.recycler_view);
		recyclerView.setEmptyView(emptyView);
		recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
		recyclerView.addItemDecoration(new SimpleDividerItemDecoration(mActivity, true));
		recyclerView.setAdapter(mAdapter);
		
		return v;
	}
	
	@Override
	public void onPause() 
	{
		super.onPause();
		// Cancelled on both pause and stop; the isCanceled check stops the same request being
		// cancelled twice.
		if (request != null && !request.isCanceled())
		{
			request.cancel();
		}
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
		outState.putParcelable("current_user", currentUser);
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void onStop() 
	{
		super.onStop();
		if (request != null && !request.isCanceled())
		{
			request.cancel();
		}
	}

}

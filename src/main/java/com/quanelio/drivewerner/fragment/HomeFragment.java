/*
 * Home screen with a grid of feature tiles, a banner and an urgent-care warning, driven by
 * HomeViewModel. onCreate resets MainActivity's configuration to an empty one and starts a profile
 * fetch. onViewCreated attaches LiveData observers bound to the view lifecycle, and onResume asks
 * the view model for the configuration. When a configuration arrives it is stored on MainActivity,
 * and the drawer, tiles, banner and toolbar badge are refreshed before deep links are handled. A
 * tile tap maps the tile's identifier either to a fragment pushed into R.id.main_content or to a
 * direct intent or view-model call.
 */
package com.quanelio.drivewerner.fragment;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.quanelio.drivewerner.R;
import com.quanelio.drivewerner.activity.MainActivity;
import com.quanelio.drivewerner.adapter.HomeTilesRecyclerViewAdapter;
import com.quanelio.drivewerner.fragment.csa.PerformanceFragment;
import com.quanelio.drivewerner.fragment.loads.LoadsFragment;
import com.quanelio.drivewerner.fragment.maps.MapFragment;
import com.quanelio.drivewerner.fragment.messages.MessagesFragment;
import com.quanelio.drivewerner.fragment.orientation.OrientationFragment;
import com.quanelio.drivewerner.fragment.paperwork.PaperworkFragment;
import com.quanelio.drivewerner.fragment.placement.PlacementFragment;
import com.quanelio.drivewerner.fragment.profile.ProfileFragment;
import com.quanelio.drivewerner.fragment.quickcontacts.ContactsFragment;
import com.quanelio.drivewerner.fragment.reference_library.ReferenceLibraryFragment;
import com.quanelio.drivewerner.fragment.settings.SettingsFragment;
import com.quanelio.drivewerner.helper.AndroidUtils;
import com.quanelio.drivewerner.helper.FragmentUtils;
import com.quanelio.drivewerner.helper.IntentHelper;
import com.quanelio.drivewerner.helper.WLog;
import com.quanelio.drivewerner.helper.dialog_alerts.SimpleMessageDialogFragment;
import com.quanelio.drivewerner.model.Configuration;
import com.quanelio.drivewerner.model.HomeItem;
import com.quanelio.drivewerner.model.UserProfile;
import com.quanelio.drivewerner.model.profile.BannerMessage;
import com.quanelio.drivewerner.network.api.profile.ProfileRequest;
import com.quanelio.drivewerner.network.helper.ProfileHelper;
import com.quanelio.drivewerner.view.Banner;
import com.quanelio.drivewerner.viewmodel.HomeViewModel;

public class HomeFragment extends BaseFragment {
	private static final String TAG = WLog.makeLogTag(HomeFragment.class);

	private HomeTilesRecyclerViewAdapter mAdapter;
	private Banner mBanner;
	private View compBcbsWarning;
	private RecyclerView mRecyclerView;

	private ProfileRequest profileRequest;
	private UserProfile mUserProfile;
	private HomeViewModel homeVM;

	private SwipeRefreshLayout srlTiles;

	/**
	 * Called from both onPause and onStop. It cancels the profile request only if it is still
	 * live, then force-closes the progress dialog whatever its pending count.
	 */
	private void cancelRequests() {
		if (profileRequest != null && !profileRequest.isCanceled()) {
			profileRequest.cancel();
		}

		dismissProgressDialog(true);
	}

	private void checkAndHandleActionForLoad() {
		// Loads counts as available when the configuration's indexOf("loads") is not -1. The
		// launching intent's action is then matched against two string resources, and a match
		// opens LoadsFragment. This runs on every configuration update, through updateTiles.
		boolean isLoadAvailable = ((MainActivity) mActivity).configuration.indexOf("loads") != -1;
		boolean isNavigationFromTrailerReservationMap =
			getString(R.string.action_for_trailer_reservation_map).equals(getActivity().getIntent().getAction());
		boolean isNavigationFromPnotification =
			getString(R.string.action_for_loads).equals(getActivity().getIntent().getAction());

		if (isLoadAvailable && (isNavigationFromTrailerReservationMap || isNavigationFromPnotification)) {
			openMainTileSection(HomeFragment.this, new LoadsFragment(), "Loads");
		}
	}

	private void cleanUpOldSharedPreferences() {
		// Deletes the PREF_CONFIGURATIONS preference whenever it holds a non-empty string.
		if (!AndroidUtils.getPreferenceString("PREF_CONFIGURATIONS", mActivity).isEmpty()) {
			AndroidUtils.deletePreference("PREF_CONFIGURATIONS", mActivity);
		}
	}

	/**
	 * Identifiers that start an intent or a view-model action return early. The rest choose a
	 * fragment to push; only "profile" and "loads" get a push name, and the others are pushed with
	 * "". An unknown identifier opens a PlaceholderFragment titled with the tile's name and a
	 * "coming soon" text.
	 */
	private void handleTilePress(int position) {
		Fragment fragment = null;
		String pushName = "";
		HomeItem item = mAdapter.getItem(position);

		switch (item.getIdentifier()) {
			case "urgent-care":
				goToUrgentCare(item.getUrl());
				return;
			case "paperwork":
				fragment = new PaperworkFragment();
				break;
			case "contacts":
				fragment = new ContactsFragment();
				break;
			case "driving-opportunity":
				IntentHelper.showDrivingOpportunities(mActivity);
				return;
			case "profile":
				fragment = new ProfileFragment();
				pushName = "Profile";
				break;
			case "payroll":
				((MainActivity) mActivity).getNextPayFragment();
				return;
			case "loads":
				fragment = new LoadsFragment();
				pushName = "Loads";
				break;
			case "werner-news":
				IntentHelper.showDriverNews(mActivity);
				return;
			case "placement":
				fragment = new PlacementFragment();
				break;
			case "maps":
				// The map needs Google Play Services; if the check fails, no fragment is pushed.
				if (!AndroidUtils.checkGooglePlayServices(mActivity, getString(R.string.unable_to_open_map))) {
					return;
				}
				fragment = new MapFragment();
				break;
			case "safety":
				fragment = new PerformanceFragment();
				break;
			case "messages":
				fragment = new MessagesFragment();
				break;
			case "reference-library":
				fragment = new ReferenceLibraryFragment();
				break;
			case "welcome":
				fragment = new OrientationFragment();
				break;
			default:
				fragment = new PlaceholderFragment();
				Bundle args = new Bundle();
				args.putString("PLACEHOLDER_TITLE", item.getName());
				args.putString("PLACEHOLDER_TEXT_KEY", "This feature is coming soon!");
				fragment.setArguments(args);
				break;
		}

		if (fragment != null) {
			if (!HomeFragment.class.equals(fragment.getClass())) {
				openMainTileSection(HomeFragment.this, fragment, pushName);
			}
		}
	}

	/**
	 * Pushes the new fragment into the main_content container through FragmentUtils, passing the
	 * current fragment and the name.
	 */
	private void openMainTileSection(Fragment currentFragment, Fragment fragmentWrapper, String fragmentName) {
		FragmentUtils.getInstance()
			.pushFragment(mActivity.getSupportFragmentManager(), R.id.main_content, currentFragment, fragmentWrapper,
				fragmentName);
	}

	private void setupAdapter() {
		// The adapter starts with the tiles from the configuration MainActivity holds at this
		// point; updateTiles replaces them when a new configuration arrives.
		mAdapter = new HomeTilesRecyclerViewAdapter(((MainActivity) mActivity).configuration.getTileItems());
		mAdapter.setOnTileClickListener(new HomeTilesRecyclerViewAdapter.OnTileClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				// -1 marks a tile without a position
				if (position != -1) {
					handleTilePress(position);
				}
			}
		});
	}

	private void setupConfigurationObservers() {
		// Observers use the view lifecycle owner, so they are removed with the view and added
		// again in the next onViewCreated. A null configuration is ignored.
		this.homeVM.getConfigurationLiveData().observe(getViewLifecycleOwner(), (Configuration configuration) -> {
			if (configuration == null) {
				return;
			}

			((MainActivity) mActivity).configuration = configuration;
			((MainActivity) mActivity).updateNavigationDrawer();

			// The configuration is stored on MainActivity first because updateTiles, updateBanner
			// and checkAndHandleActionForLoad all read it from there.
			updateTiles();
			updateBanner();
			setToolbarBadge(configuration.getHasNotification());
			((MainActivity) mActivity).handleDeepLink();
		});

		this.homeVM.getConfigurationErrorLiveData().observe(getViewLifecycleOwner(), (String errorMessage) -> {
			// Each configuration error is shown as a dialog with the generic error title.
			SimpleMessageDialogFragment
				.newInstance(errorMessage, getString(R.string.generic_error_title), true)
				.show(mActivity.getSupportFragmentManager(), "");
		});

		this.homeVM.isConfigurationRetrievingLiveData().observe(getViewLifecycleOwner(),
			(Boolean isConfigRetrieving) -> {
				// The pull-to-refresh spinner mirrors the view model's retrieving state.
				srlTiles.setRefreshing(isConfigRetrieving);
			}
		);
	}

	private void setupRecyclerView(View v) {
		srlTiles = v.findViewById(R.id.hf_srl_tile_refresher);
		srlTiles.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Pull-to-refresh passes true, while onResume goes through the no-argument
				// retrieveConfiguration.
				homeVM.retrieveConfiguration(true);
			}
		});

		mRecyclerView = v.findViewById(R.id.hf_tiles);
		mRecyclerView.setHasFixedSize(true);

		int orientation = getResources().getConfiguration().orientation;
		GridLayoutManager mLayoutManager = new GridLayoutManager(mActivity,
			orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE ? 3 : 2);

		mRecyclerView.setLayoutManager(mLayoutManager);

		setupAdapter();

		mRecyclerView.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();
	}

	private void setupUrgentCareObservers() {
		this.homeVM.isWarningUrgentCareLiveData().observe(getViewLifecycleOwner(), (Boolean shouldWarn) -> {
			if (shouldWarn == null) {
				return;
			}

			// Shows or hides the warning label; null values are ignored above.
			compBcbsWarning.setVisibility(shouldWarn ? View.VISIBLE : View.GONE);
		});

		this.homeVM.shouldGoToUrgentCareLiveData().observe(getViewLifecycleOwner(), (String data) -> {
			if (data == null) {
				return;
			}

			// A non-null value from the view model opens urgent care through IntentHelper.
			IntentHelper.showUrgentCareNoLocation((MainActivity) mActivity, data);
		});
	}

	/**
	 * The urgent-care tile only asks the view model; the result comes back through
	 * shouldGoToUrgentCareLiveData.
	 */
	public void goToUrgentCare(String data) {
		this.homeVM.goToUrgentCare(data);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		cleanUpOldSharedPreferences();
		// The view model is scoped to this fragment and is shared by all observers set up in
		// onViewCreated.
		this.homeVM = ViewModelProviders.of(this).get(HomeViewModel.class);
		mUserProfile = ((MainActivity) mActivity).getCurrentUserProfile();
		((MainActivity) mActivity).configuration = new Configuration();

		// Runs on creation, not on each resume, unlike retrieveTiles.
		retrieveProfile();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_home, container, false);

		setupHomeToolbar(v);

		final ImageButton settings = v.findViewById(R.id.settings_button);
		// Fixed content description for the settings cog, which opens SettingsFragment over this
		// one.
		settings.setContentDescription("ic nav cog");
		settings.setVisibility(View.VISIBLE);
		settings.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FragmentUtils.getInstance()
					.pushFragment(mActivity.getSupportFragmentManager(), R.id.main_content, HomeFragment.this,
						SettingsFragment.Companion.newInstance(), "Settings");
			}
		});


		setupRecyclerView(v);

		mBanner = v.findViewById(R.id.hf_banner);
		compBcbsWarning = v.findViewById(R.id.label_bcbs_warning);

		return v;
	}

	@Override
	public void onPause() {
		super.onPause();

		cancelRequests();
	}

	@Override
	public void onResume() {
		super.onResume();

		// The configuration is requested again on every resume; the observers apply the result.
		retrieveTiles();
	}

	@Override
	public void onStop() {
		super.onStop();

		cancelRequests();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		setupUrgentCareObservers();
		setupConfigurationObservers();
	}

	public void refreshMUserProfile() {
		mUserProfile = ((MainActivity) mActivity).getCurrentUserProfile();
	}

	public void retrieveProfile() {
		profileRequest = ProfileHelper.getInstance()
			.getProfile(mApplication, new ProfileHelper.CompleteProfileRequest() {
				@Override
				public void onComplete(UserProfile userProfile) {
					// A result that arrives after the fragment is detached is dropped. Otherwise
					// the profile is kept locally and also handed to the session manager.
					if (!isAdded()) {
						return;
					}

					mUserProfile = userProfile;
					mApplication.getSessionManager().setCurrentUserProfile(mUserProfile, true);
				}

				@Override
				public void onError(String err) {
					// Profile errors are only logged; no dialog is shown.
					WLog.e(TAG, err);
				}
			});
	}

	public void retrieveTiles() {
		this.homeVM.retrieveConfiguration();
	}

	public void updateBanner() {
		BannerMessage banner = ((MainActivity) mActivity).configuration.getHighestPriorityBanner();

		// The banner is cleared and hidden unless the "fmcsa" feature is on and the
		// highest-priority banner exists and has a message.
		if (!MainActivity.hasFeature("fmcsa") || banner == null || !banner.hasMessage()) {
			mBanner.clear();
			mBanner.setVisibility(View.GONE);
			return;
		}

		// The message is rendered as HTML. A "Go to Link" button that opens the redirect URL is
		// shown only when the banner has a URL.
		mBanner.setMessage(Html.fromHtml(banner.getMessage()));
		if (banner.hasUrl()) {
			mBanner.setPrimaryActionButtonText("Go to Link");
			mBanner.setPrimaryActionButtonClickListener((View v) -> IntentHelper.showWeb(mActivity, banner.getRedirectUrl()));
			mBanner.setPrimaryActionButtonVisibility(true);
		} else {
			mBanner.setPrimaryActionButtonVisibility(false);
		}

		mBanner.setVisibility(View.VISIBLE);
	}

	public void updateTiles() {
		// Replaces the adapter's tiles with the current configuration's, then checks whether the
		// launch intent should open Loads.
		mAdapter.setTiles(((MainActivity) mActivity).configuration.getTileItems());
		checkAndHandleActionForLoad();
	}
}

/*
 * Base class for the app's fragments. It ties each fragment to its BaseActivity host and
 * application in onCreate, restores a back-navigation tag, and creates a progress dialog. The
 * progress dialog is reference-counted: each showProgressDialog call adds one, each normal dismiss
 * takes one away, and the dialog hides only at zero, while onPause and onStop force it closed. A
 * paused flag, set in onPause and cleared in onResume, decides whether the onPostAnimation hook
 * runs when a transition animation ends. The toolbar helpers look up R.id.toolbar in a layout and
 * install it as the activity's support action bar.
 */
package com.quanelio.drivewerner.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.quanelio.drivewerner.DriveWernerApplication;
import com.quanelio.drivewerner.R;
import com.quanelio.drivewerner.activity.BaseActivity;
import com.quanelio.drivewerner.helper.AlertDialogUtils;
import com.quanelio.drivewerner.helper.StringUtils;
import com.quanelio.drivewerner.helper.ViewUtils;
import com.quanelio.drivewerner.helper.analytics.AnalyticsUtils;
import com.quanelio.drivewerner.helper.trackers.ErrorTracker;

import java.lang.reflect.Field;

public class BaseFragment extends Fragment {
	/**
	 * Bundle key that onSaveInstanceState uses to store backToFragmentTag and onCreate uses to
	 * read it back.
	 */
	private static String KEY_FRAGMENT_TAG = "fragment_tag";

	public BaseActivity mActivity;
	public DriveWernerApplication mApplication;
	/**
	 * Back-stack entry name that handleBack pops to; left empty, handleBack lets the caller handle
	 * the back press.
	 */
	public String backToFragmentTag = "";
	protected Toolbar mToolbar;
	protected AlertDialog progressDialog;
	/**
	 * While true, showProgressDialog returns without showing or counting; onPause and onStop reset
	 * it to false.
	 */
	public boolean progressDialogLocked = false;
	protected boolean paused = false;
	public boolean shouldTrackFragment = true;
	/**
	 * Number of showProgressDialog calls not yet matched by a dismiss; the dialog is hidden only
	 * when this reaches zero.
	 */
	private int progressDialogCount = 0;

	private void decProgressDialogCount() {
		// Clamped at zero, so one show followed by two dismisses goes 1 to 0 to 0, and the next
		// show/dismiss pair still ends at zero.
		progressDialogCount = progressDialogCount <= 0 ? 0 : progressDialogCount - 1;
	}

	protected void cleanPrefs() {
	}

	public void dismissProgressDialog() {
		dismissProgressDialog(false);
	}

	/**
	 * With force the count is reset and the dialog hides at once; without it, two shows and one
	 * dismiss leave the count at 1 and the dialog visible. Nothing is dismissed while the fragment
	 * is not added.
	 */
	public void dismissProgressDialog(boolean force) {
		if (force) {
			progressDialogCount = 0;
		} else {
			decProgressDialogCount();
		}

		if (isAdded() && progressDialog != null && progressDialogCount <= 0) {
			progressDialog.dismiss();
		}
	}

	public String getFragmentName() {
		// Strips every occurrence of "Fragment" from the class name, so HomeFragment reports
		// "Home"; onResume and onPause send this name to analytics.
		return this.getClass().getSimpleName().replace("Fragment", "");
	}

	/**
	 * Returns true when there is no tag, so the caller handles the back press. Otherwise it pops
	 * the back stack down to the named entry (flag 0 keeps that entry) and returns false.
	 */
	public boolean handleBack() {
		if (StringUtils.isNullOrEmpty(backToFragmentTag)) {
			return true;
		}
		mActivity.getSupportFragmentManager().popBackStack(backToFragmentTag, 0);
		return false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The host must be a BaseActivity; every helper below goes through mActivity.
		mActivity = (BaseActivity) getActivity();
		mApplication = (DriveWernerApplication) mActivity.getApplication();

		if (savedInstanceState != null) {
			backToFragmentTag = savedInstanceState.getString(KEY_FRAGMENT_TAG);
		}

		// The dialog is built once here; showProgressDialog only rebuilds it if it is null.
		progressDialog = AlertDialogUtils.createProgressDialog(mActivity);

		cleanPrefs();
	}

	@Override
	public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
		// A nextAnim of 0 means no custom animation resource, so the default behaviour is used.
		if (nextAnim == 0) {
			return super.onCreateAnimation(transit, enter, nextAnim);
		}

		Animation anim = AnimationUtils.loadAnimation(getContext(), nextAnim);
		anim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// If the fragment was paused before the animation finished, onPostAnimation is
				// skipped.
				if (!paused) {
					onPostAnimation();
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});

		return anim;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// A re-attached fragment gets a fresh child fragment manager from the fragment library
		// itself (androidx.fragment 1.1 and later), which also fails on one reset to null here.
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		// The toolbar's home/up button is routed to the activity's own back handling.
		if (itemId == android.R.id.home) {
			mActivity.onBackPressed();
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		// The lock is released and the dialog force-closed so a pending count cannot leave it
		// showing after the fragment leaves the screen.
		progressDialogLocked = false;
		dismissProgressDialog(true);

		// Closes the analytics span opened by onFragmentStart in onResume, using the same fragment
		// name.
		if (shouldTrackFragment) {
			AnalyticsUtils.getInstance().onFragmentEnd(getFragmentName());
		}

		paused = true;
	}

	protected void onPostAnimation() {

	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onResume() {
		super.onResume();

		if (shouldTrackFragment) {
			AnalyticsUtils.getInstance().onFragmentStart(getFragmentName());
		}

		paused = false;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(KEY_FRAGMENT_TAG, backToFragmentTag);
	}

	@Override
	public void onStop() {
		super.onStop();

		progressDialogLocked = false;
		dismissProgressDialog(true);

		ViewUtils.hideSoftKeyboard(mActivity);
	}

	/**
	 * True shows the badged hamburger icon and false the plain one; nothing happens until
	 * setupToolbar has found a toolbar.
	 */
	protected void setToolbarBadge(Boolean b) {
		if (mToolbar == null) {
			return;
		}

		mToolbar.setNavigationIcon(b ? R.drawable.hamburger_badge : R.drawable.ic_bars_ffffff);
	}

	protected void setupHomeToolbar(View view) {
		setupToolbar(view, "", -1);
		setToolbarBadge(false);
	}

	protected void setupNavigationContentDescription(String contentDescription) {
		// Expects setupToolbar to have already set mToolbar.
		mToolbar.setNavigationContentDescription(contentDescription);
	}

	protected void setupToolbar(View view) {
		setupToolbar(view, "", -1);
	}

	protected void setupToolbar(View v, String title) {
		setupToolbar(v, title, -1);
	}

	/**
	 * A navigationIconRes of -1 keeps the toolbar's current icon. The logo is shown only for an
	 * empty title; a null title or a non-empty title hides it.
	 */
	protected void setupToolbar(View v, String title, int navigationIconRes) {
		if (v == null) {
			return;
		}

		mToolbar = v.findViewById(R.id.toolbar);
		if (mToolbar != null) {
			mActivity.setSupportActionBar(mToolbar);

			if (mActivity.getSupportActionBar() != null) {
				mActivity.getSupportActionBar().setDisplayShowHomeEnabled(true);
				mActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
				mActivity.getSupportActionBar().setHomeButtonEnabled(true);
				mActivity.getSupportActionBar().setTitle(title);
			}

			ImageView logo = mToolbar.findViewById(com.vellaria.transflodocscan.R.id.logo);
			if (logo != null) {
				logo.setVisibility((title != null && title.length() == 0) ? View.VISIBLE : View.GONE);
			}

			if (navigationIconRes > -1) {
				mToolbar.setNavigationIcon(navigationIconRes);
			}

			if (title != null) {
				mToolbar.setContentDescription(title);
			}
		}
	}

	public void showProgressDialog() {
		// A locked call returns before counting, so it needs no matching dismiss.
		if (progressDialogLocked) {
			return;
		}

		if (progressDialog == null) {
			progressDialog = AlertDialogUtils.createProgressDialog(mActivity);
		}

		// Each show must be balanced by a dismiss, or cleared by a forced dismiss, before the
		// dialog can hide.
		progressDialogCount++;
		if (isAdded() && progressDialog != null) {
			progressDialog.show();
		}
	}
}

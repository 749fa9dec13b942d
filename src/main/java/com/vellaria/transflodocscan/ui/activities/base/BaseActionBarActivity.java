/*
 * Base activity that replaces the standard action bar's content with a CustomActionBar and
 * receives its up and labeled-button taps. onCreate installs the custom bar and fills it with the
 * activity's manifest label. setTitle, showLogo, addLabeledButton and setOnActionsCallbacks then
 * act on that bar and do nothing when there is no action bar. Options menus and the hardware menu
 * key are disabled. An instructional page can be opened for a result, and cancelling that page
 * finishes this activity.
 */
package com.vellaria.transflodocscan.ui.activities.base;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NavUtils;

import com.vellaria.transflodocscan.ui.activities.home.InstructionalActivity;
import com.vellaria.transflodocscan.ui.widgets.actionbar.CustomActionBar;
import com.vellaria.transflodocscan.util.FontUtil;
import com.vellaria.transflodocscan.util.Log;
import com.vellaria.transflodocscan.util.StringUtils;

public class BaseActionBarActivity extends AppCompatActivity implements CustomActionBar.OnActionsCallbacks {

	private static final String TAG = Log.getNormalizedTag(BaseActionBarActivity.class);

	private CustomActionBar mActionBar;
	/**
	 * Request code shared by OpenInstructionalPageForResult and onActivityResult; both must use
	 * the same value for the cancel check to match.
	 */
	private int INSTRUCTIONAL_PAGE_REQUEST = 11300;

	/**
	 * Reads the label the package manager reports for the runtime subclass, because getClass() is
	 * used; throws NameNotFoundException if that class has no manifest entry.
	 */
	protected CharSequence getActivityTitle() throws PackageManager.NameNotFoundException {
		ComponentName componentName = new ComponentName(BaseActionBarActivity.this, getClass());
		PackageManager pm = getPackageManager();

		ActivityInfo ai = pm.getActivityInfo(componentName, 0);
		CharSequence result = ai.loadLabel(pm);

		return result;
	}



	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only a cancelled instructional page closes this screen; any other result leaves it open.
		if(requestCode == INSTRUCTIONAL_PAGE_REQUEST && resultCode == RESULT_CANCELED){
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FontUtil.init(getAssets());
		ActionBar actionBar = getSupportActionBar();

		if (actionBar != null) {
			mActionBar = new CustomActionBar(this);
			// Turns off home, up and title on the standard bar so that only the custom view shows.
			actionBar.setDisplayHomeAsUpEnabled(false);
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayShowTitleEnabled(false);
			actionBar.setDisplayShowCustomEnabled(true);
			actionBar.setCustomView(mActionBar);
			mActionBar.setOnActionsCallbacks(this);

			// The cast requires the custom view's parent to be a Toolbar, otherwise it throws
			// ClassCastException; zero insets and padding let the custom view span the full width.
			Toolbar parent = (Toolbar) mActionBar.getParent();
			parent.setContentInsetsAbsolute(0, 0);
			parent.setPadding(0, 0, 0, 0);

			try {
				CharSequence title = getActivityTitle();
				// A missing or empty label leaves the bar's existing title in place.
				if (title != null && title.length() != 0) {
					mActionBar.setTitle(title);
				}
			} catch (PackageManager.NameNotFoundException e) {
				// A missing manifest entry only loses the title; the screen still opens.
				e.printStackTrace();
			}
		}

	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Final and always returning false, so subclasses cannot add an options menu; actions go
	 * through the custom bar's callbacks instead.
	 */
	@Override
	@Deprecated
	public final boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}

	@Override
	@Deprecated
	public final boolean onOptionsItemSelected(MenuItem item) {
		return false;
	}

	@Override
	public void onUpButtonClicked() {
		Log.d(TAG, "on Up clicked");

		// The parent comes from the manifest's parent-activity metadata. Without one, the screen
		// just finishes; otherwise navigateUpTo goes to the parent and finishes this screen.
		Intent upIntent = NavUtils.getParentActivityIntent(this);
		if (upIntent == null) {
			Log.d(TAG, "up intent == null");
			finish();
		} else {
			Log.d(TAG, "intent = " + upIntent);
			Log.d(TAG, "should not UpRecreateTask");
			NavUtils.navigateUpTo(this, upIntent);
		}
	}

	@Override
	public void onLabeledButtonClicked() {

	}

	public void addInstructionalButton(String instructionalHTML) {

	}

	public void addLabeledButton(int textResId) {
		if (mActionBar != null) {
			mActionBar.setLabeledButton(getString(textResId));
		}
	}


	/**
	 * The intent is always built, but the page is started only when StringUtils.isEmpty reports
	 * the HTML as non-empty; otherwise nothing happens.
	 */
	public void OpenInstructionalPageForResult(String instructionalHTML) {
		Intent i = new Intent(this, InstructionalActivity.class);
		i.putExtra("extra_instructional_page_html", instructionalHTML);

		if(!StringUtils.isEmpty(instructionalHTML)){
			startActivityForResult(i, INSTRUCTIONAL_PAGE_REQUEST);
		}
	}

	@Override
	public void setTitle(int resId) {
		// Sends resource titles through the CharSequence overload so both forms end up on the
		// custom bar.
		setTitle(getString(resId));
	}

	@Override
	public void setTitle(CharSequence title) {

		// super.setTitle is not called, so the title appears only on the custom bar; without an
		// action bar it is dropped.
		if (mActionBar != null) {
			mActionBar.setTitle(title);
		}
	}

	public void setOnActionsCallbacks(CustomActionBar.OnActionsCallbacks callbacks) {
		if (mActionBar != null) {
			mActionBar.setOnActionsCallbacks(callbacks);
		}
	}

	public void showLogo() {
		if (mActionBar != null) {
			mActionBar.showLogo();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes the hardware menu key so no menu opens; all other keys go to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}

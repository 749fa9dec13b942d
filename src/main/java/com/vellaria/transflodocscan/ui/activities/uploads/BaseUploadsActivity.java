package com.vellaria.transflodocscan.ui.activities.uploads;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.vellaria.transflodocscan.R;
import com.vellaria.transflodocscan.data.model.helpers.BatchHelper;
import com.vellaria.transflodocscan.data.model.helpers.RecipientHelper;
import com.vellaria.transflodocscan.ui.activities.base.BaseActivity;
import com.vellaria.transflodocscan.ui.fragments.uploads.util.base.OnUserNavigationListener;
import com.vellaria.transflodocscan.util.Log;

/**
 * Abstract base activity for the uploads views.
 */
public abstract class BaseUploadsActivity extends BaseActivity implements OnUserNavigationListener {

	/** Class identification tag. */
	private static final String TAG = Log.getNormalizedTag(BaseUploadsActivity.class);

	/** Request-code to use with this activity. */
	public static final int REQUEST_CODE = 3842;

	/** Tag for uploads-list fragment. */
	private static final String TAG_UPLOADS_FRAGMENT = "uploads_list_fragment_tag";

	/** Bundle key for activity result to preserve for out-state. */
	private static final String KEY_ACTIVITY_RESULT = "activity_result_out";
	
	/** Is this the first screen. */
	protected boolean mIsFirstScreen = false;
	
	/** Resulting status of activity. */
	protected int mActivityResult = -3;
	
	/**
	 * Hides the soft-keyboard.
	 */
	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		View view = getCurrentFocus();
		if (view != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * Finds a placed fragment by tag.
	 */
	@Override
	protected final Fragment findFragmentByTag(String tag) {
		return super.findFragmentByTag(tag);
	}

	/**
	 * Retrieves the business entity marshaled by the underlying fragment.
	 * @param fragment Fragment component containing entity.
	 * @return Business entity.
	 */
	protected abstract BatchHelper getBatchFromFragment(final UploadsFragment fragment);
	
	/**
	 * Retrieves uploads-list fragment that has already been placed.
	 *
	 * @return Component wrapped in fragment.
	 */
	protected final Fragment getPlacedFragment() {
		return findFragmentByTag(TAG_UPLOADS_FRAGMENT);
	}

	/**
	 * Retrieves uploads-fragment wrapping the uploads-view.
	 * @return Fragment.
	 */
	protected UploadsFragment getUploadsFragment() {
		Fragment fragment = getPlacedFragment();
		// Null both when nothing is placed under the tag and when the placed fragment is detached;
		// callers must check.
		return null == fragment || fragment.isDetached() ? null : (UploadsFragment) fragment;
	}

	/**
	 * Is this the first screen.
	 */
	public boolean ismIsFirstScreen() {
		return mIsFirstScreen;
	}
	
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == REQUEST_CODE) {
			// The child's result code becomes this activity's result, so it passes up to whichever
			// screen started this one.
			setResult(resultCode);

			// Retrieve updated batch.
			if (resultCode == RESULT_OK && null != data) {
				UploadsFragment uploadsFragment = getUploadsFragment();
				if (uploadsFragment != null) {
					// Same extra key that onBackNavigation writes, so a nested uploads screen
					// hands its batch back here.
					BatchHelper model = data.getParcelableExtra("upload_model_extra");
					uploadsFragment.setBatch(model);
				}
			}
		}
	}

	/**
	 * Shared by back and up. Always sets a result that carries the current batch. Returns false
	 * when a confirmation dialog was shown instead, true otherwise, including when no fragment is
	 * placed.
	 */
	protected boolean onBackNavigation() {
		Log.d(TAG, "onBackNavigation");

		// Make sure the keyboard is closed.
		hideKeyboard();

		UploadsFragment fragment = (UploadsFragment) getPlacedFragment();
		if (fragment == null) {
			return true;
		}

		BatchHelper model = getBatchFromFragment(fragment);
		// Dirty means the batch has at least one document or field; a batch with neither counts as
		// unchanged.
		boolean dirty = model.getBatchDocs().size() != 0 || model.getFields().size() != 0;
		Intent result = new Intent();
		result.putExtra("upload_model_extra", model);

		// If upload-entity has been modified, signal it.
		if (dirty && !ismIsFirstScreen()) {
			setResult(RESULT_OK, result);
		}else{
			setResult(RESULT_CANCELED, result);
		}

		// Show prompt to verify deletion of upload-entity (dirty).
		if (mIsFirstScreen && dirty) {

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.dialog_title_confirm);
			builder.setMessage(R.string.dialog_message_delete_scanned_batch);
			// Not cancelable, so the dialog only closes through one of its two buttons.
			builder.setCancelable(false);
			builder.setPositiveButton(R.string.label_yes, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(final DialogInterface dialog, final int which) {
					// Goes to the base class directly; this class's own onUpButtonClicked would
					// run onBackNavigation again and show the same dialog.
					BaseUploadsActivity.super.onUpButtonClicked();
				}
			});
			builder.setNegativeButton(R.string.label_cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(final DialogInterface dialog, final int which) {
					dialog.dismiss();
				}
			});
			AlertDialog dialog = builder.create();
			dialog.show();
			return false;
		}

		Log.d(TAG, "onUpButtonClicked");
		return true;
	}

	@Override
	public void onBackPressed() {
		// Back goes through the same check as the up button; the default back handling runs only
		// when no confirmation dialog was shown.
		if (onBackNavigation()) {
			super.onBackPressed();
		}
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Read the first screen indicator.
		final Intent intent = getIntent();
		if(intent != null){
			// Defaults to false when the extra is missing.
			mIsFirstScreen = intent.getBooleanExtra("is_first", false);
			//We need to check that the recipient Helper/batch Helper linkage is correct
			RecipientHelper helper = intent.getParcelableExtra("recipient_model_extra");
			BatchHelper batch = intent.getParcelableExtra("upload_model_extra");
			// Expects the batch extra whenever a recipient extra is present. On a mismatch the
			// batch takes the recipient's id, is invalidated and written back to the intent, so
			// later getIntent() reads see the corrected batch.
			if(helper != null && !helper.getRecipientId().equals(batch.getRecipientId())) {
				batch.setRecipientId(helper.getRecipientId());
				batch.invalidate();
				intent.putExtra("upload_model_extra", batch);
			}
		}
		
	}

	@Override
	public abstract void onNext(final Bundle model);

	@Override
	protected void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putInt(KEY_ACTIVITY_RESULT, mActivityResult);
	}

	@Override
	public void onUpButtonClicked() {
		if (onBackNavigation()) {
			super.onUpButtonClicked();
		}
	}

	/**
	 * Proper implementation of "placeProperFragment" that will place fragment with the supplied name.
	 *
	 * @param fragmentClazz Target fragment name to place, cannot be {@code null}.
	 */
	@Override
	protected void placeProperFragment(String fragmentClazz) {
		// Same as the two-argument form with no arguments.
		placeProperFragment(fragmentClazz, null);
	}

	/**
	 * Proper implementation of "placeProperFragment" that will place fragment with the supplied name with the specified arguments.
	 *
	 * @param fragmentClazz Target fragment name to place, cannot be {@code null}.
	 * @param args          Fragment arguments to apply.
	 */
	@Override
	protected void placeProperFragment(String fragmentClazz, Bundle args) {
		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction transaction = manager.beginTransaction();

		// Place fragment with specified name.
		boolean elevated = !isFragmentContainerEmpty(manager);
		Fragment fragment = manager.findFragmentByTag(TAG_UPLOADS_FRAGMENT);
		// A fragment already under the tag is reused as it is, so args are only applied to a newly
		// created fragment.
		if (null == fragment) {
			fragment = Fragment.instantiate(this, fragmentClazz);
			if (null != args) {
				fragment.setArguments(args);
			}
		}
		transaction.replace(R.id.fragments_container, fragment, TAG_UPLOADS_FRAGMENT);

		if (elevated) {
			transaction.addToBackStack(TAG_UPLOADS_FRAGMENT);
		}

		transaction.commit();
	}

}

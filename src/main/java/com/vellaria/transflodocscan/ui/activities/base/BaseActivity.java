/*
 * Base for most screens. It shows one non-cancellable progress dialog and replaceable error
 * dialogs, swaps fragments in a single container, and on each start fetches the configuration when
 * it is missing. The progress dialog is held both in mProgressDialog and under the tag
 * progress_dialog, so after recreation onStart and hideProgressDialog find it again by tag. Every
 * showError overload removes any earlier error_dialog before showing a new one. When the
 * configuration fetch completes, the activity restarts itself with its own intent.
 */
package com.vellaria.transflodocscan.ui.activities.base;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.vellaria.transflodocscan.R;
import com.vellaria.transflodocscan.data.Chest;
import com.vellaria.transflodocscan.data.model.helpers.RecipientHelper;
import com.vellaria.transflodocscan.errors.ErrorsFabric;
import com.vellaria.transflodocscan.processor.Processor;
import com.vellaria.transflodocscan.processor.operations.impl.GetConfigOperation;
import com.vellaria.transflodocscan.ui.dialogs.ErrorDialogFragment;
import com.vellaria.transflodocscan.util.Log;

import rx.Observer;

public class BaseActivity extends BaseActionBarActivity{

	private static final String TAG = Log.getNormalizedTag(BaseActivity.class);

	/**
	 * Non-null while a dialog is tracked; showProgressDialog does nothing until hideProgressDialog
	 * clears this field, so only one progress dialog is created at a time.
	 */
	private ProgressDialog mProgressDialog;

	protected Fragment findFragmentByTag(String tag) {
		FragmentManager fm = getSupportFragmentManager();
		return fm.findFragmentByTag(tag);
	}

	public void hideProgressDialog() {
		try {
			// Does nothing while finishing; an IllegalStateException from dismissing is caught and
			// dropped below.
			if (!isFinishing()) {
				if (mProgressDialog == null) {
					// Falls back to a tag lookup when the field is empty, for example on a new
					// activity instance after recreation.
					mProgressDialog = (ProgressDialog) getSupportFragmentManager().findFragmentByTag("progress_dialog");
				}

				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
					mProgressDialog = null;
				}
			}
		}catch (IllegalStateException ex){

		}
	}

	protected boolean isFragmentContainerEmpty(FragmentManager fm) {
		Fragment currentFragment = fm.findFragmentById(R.id.fragments_container);
		// A detached fragment counts as empty, so the next placeProperFragment call does not add
		// to the back stack.
		return currentFragment == null || currentFragment.isDetached();
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayUseLogoEnabled(true);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	protected void placeProperFragment(String tag) {
		placeProperFragment(tag, null);
	}

	/**
	 * The tag is also the class name passed to Fragment.instantiate, so it must be a fully
	 * qualified Fragment subclass name. The args are applied only to a newly created fragment; a
	 * reused one keeps its existing arguments.
	 */
	protected void placeProperFragment(String tag, Bundle args) {
		Log.d(TAG, "placeProperFragment " + tag);
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction ft = fragmentManager.beginTransaction();

		boolean isStackEmpty = isFragmentContainerEmpty(fragmentManager);

		Fragment fragment = fragmentManager.findFragmentByTag(tag);
		if (fragment == null) {
			fragment = Fragment.instantiate(this, tag);
			if (args != null) {
				fragment.setArguments(args);
			}
		}

		ft.replace(R.id.fragments_container, fragment, tag);

		// The first fragment in an empty container is not stacked, so pressing Back from it leaves
		// the activity instead of showing an empty container; later replacements are stacked under
		// their tag.
		if (!isStackEmpty)
			ft.addToBackStack(tag);

		ft.commit();
	}

	/**
	 * The showError overloads differ only in how the message text is built: from one resource,
	 * from two resources, from a plain string, or through ErrorsFabric for a throwable.
	 */
	public void showError(int errorStringResource) {
		FragmentManager fm = getSupportFragmentManager();
		Fragment prev = fm.findFragmentByTag("error_dialog");
		if (prev != null) {
			FragmentTransaction ft = fm.beginTransaction();
			ft.remove(prev);
			ft.commit();
		}

		ErrorDialogFragment errorDialogFragment = ErrorDialogFragment.getInstance(getString(errorStringResource));
		errorDialogFragment.show(fm, "error_dialog");
	}

	public void showError(int errorStringResource, int errorStringResource2) {
		FragmentManager fm = getSupportFragmentManager();
		Fragment prev = fm.findFragmentByTag("error_dialog");
		if (prev != null) {
			FragmentTransaction ft = fm.beginTransaction();
			ft.remove(prev);
			ft.commit();
		}

		ErrorDialogFragment errorDialogFragment = ErrorDialogFragment.getInstance(getString(errorStringResource), getString(errorStringResource2));
		errorDialogFragment.show(fm, "error_dialog");
	}

	public void showError(String errorString) {
		FragmentManager fm = getSupportFragmentManager();
		Fragment prev = fm.findFragmentByTag("error_dialog");
		if (prev != null) {
			FragmentTransaction ft = fm.beginTransaction();
			ft.remove(prev);
			ft.commit();
		}

		ErrorDialogFragment errorDialogFragment = ErrorDialogFragment.getInstance(errorString);
		errorDialogFragment.show(fm, "error_dialog");
	}

	public void showError(Throwable throwable) {
		throwable.printStackTrace();

		FragmentManager fm = getSupportFragmentManager();
		Fragment prev = fm.findFragmentByTag("error_dialog");
		if (prev != null) {
			FragmentTransaction ft = fm.beginTransaction();
			ft.remove(prev);
			ft.commit();
		}

		ErrorDialogFragment errorDialogFragment = ErrorDialogFragment.getInstance(ErrorsFabric.getErrorString(this, throwable));
		errorDialogFragment.show(fm, "error_dialog");
	}

	public void showProgressDialog(int progressPlaceholderResource) {
		showProgressDialog(getString(progressPlaceholderResource));
	}

	public void showProgressDialog(String title) {
		if (isFinishing())
			return;
		// A second call while a dialog is tracked is ignored, even with a different title.
		if (mProgressDialog != null)
			return;

		Bundle args = new Bundle();
		// The message is passed in the arguments so the dialog can rebuild its text when it is
		// recreated.
		args.putString(ProgressDialog.KEY_MESSAGE, title);

		mProgressDialog = new ProgressDialog();
		mProgressDialog.setArguments(args);
		mProgressDialog.setCancelable(false);
		mProgressDialog.show(getSupportFragmentManager(), "progress_dialog");
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Reconnects the field to a dialog that survived recreation and makes it non-cancellable
		// again.
		mProgressDialog = (ProgressDialog) findFragmentByTag("progress_dialog");
		if (mProgressDialog != null) {
			mProgressDialog.setCancelable(false);
		}

		// Runs on every start, so returning to any screen checks the configuration again.
		CheckConfig();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	public void showToast(String message) {
		Toast toast = Toast.makeText(this, message, Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER , 0 ,0);
		toast.show();
	}

	private void CheckConfig(){
		// Fetches the configuration when the email is confirmed and either the user has no
		// recipients or the first recipient has no menu configuration. && binds tighter than ||,
		// so the email check applies to both cases, and an empty list stops the left side from
		// being true without ever reaching get(0) on the right only when the email is unconfirmed.
		if(Chest.RegistrationInfo.isEmailConfirmed() && Chest.getUserHelper(this).getRecipients().size()==0||
		Chest.RegistrationInfo.isEmailConfirmed() && ((RecipientHelper) Chest.getUserHelper(this).getRecipients().get(0)).getMenuConfiguration() == null){
			// Both onCompleted and onError hide the progress dialog; onNext ignores the Boolean,
			// so completion alone triggers the restart.
			new Processor<Boolean>().performOperation(Processor.getId(), new GetConfigOperation(this), new Observer<Boolean>() {

				@Override
				public void onCompleted() {
					((BaseActivity) BaseActivity.this).hideProgressDialog();

					// Restarts this screen with its own intent and finishes this one, so the screen
					// is rebuilt with the new configuration; a pending result goes to the new one.
					Intent newIntent = getIntent();
					newIntent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT | Intent.FLAG_ACTIVITY_NO_ANIMATION);
					startActivity(newIntent);
					finish();
				}

				@Override
				public void onError(Throwable e) {
					((BaseActivity) BaseActivity.this).hideProgressDialog();
					((BaseActivity) BaseActivity.this).showError(e);
				}

				@Override
				public void onNext(Boolean success) {

				}
			});

			// Shown after the operation starts and hidden again in onCompleted or onError.
			showProgressDialog(R.string.updating_config_msg);
		}
	}

	/**
	 * Dialog shown by showProgressDialog. It reads its message from the arguments under
	 * KEY_MESSAGE, so it must be created with those arguments set.
	 */
	public static class ProgressDialog extends DialogFragment {

		public static final String KEY_MESSAGE = "message";

		@Override
		public android.app.Dialog onCreateDialog(Bundle savedInstanceState) {
			android.app.ProgressDialog dialog = new android.app.ProgressDialog(getActivity());
			dialog.setMessage(getArguments().getString(KEY_MESSAGE));
			// An indeterminate spinner that neither the back key nor an outside touch can dismiss.
			dialog.setIndeterminate(true);
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
			return dialog;
		}

	}
}

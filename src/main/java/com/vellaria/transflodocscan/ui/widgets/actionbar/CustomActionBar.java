/*
 * Builds a top bar by inflating a fixed layout into this RelativeLayout and keeping references to
 * its logo, two titles, up button, recipient icon and action-button container. setTitle,
 * setTitleOnly and showLogo switch display modes only by toggling those views' visibility.
 * setLabeledButton adds at most one text button to the container. Clicks on the up button and that
 * text button go to whichever OnActionsCallbacks is registered when the click happens.
 */
package com.vellaria.transflodocscan.ui.widgets.actionbar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vellaria.transflodocscan.R;
import com.vellaria.transflodocscan.util.FontUtil;
import com.vellaria.transflodocscan.util.Log;

import java.util.Hashtable;

public class CustomActionBar extends RelativeLayout {

	/**
	 * Key under which the single labeled text button is stored in mButtonsHashMap.
	 */
	private static final int TEXT_BUTTON = 0;

	@SuppressWarnings("unused")
	private static final String TAG = Log.getNormalizedTag(CustomActionBar.class);
	private LayoutInflater mInflater;
	private View mUpButton;

	private View mChooseRecipientBtn;

	private LinearLayout mButtonsContainer;
	private TextView mTitle;
	private TextView mCenterTitle;
	private ImageView mLogoView;
	private OnActionsCallbacks mActionsListener;
	/**
	 * Keeps the labeled button between calls, so repeated setLabeledButton calls reuse one view
	 * instead of inflating another.
	 */
	private Hashtable<Integer, View> mButtonsHashMap = new Hashtable<Integer, View>();

	public CustomActionBar(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		mInflater = LayoutInflater.from(context);
		// With attachToRoot set to true the layout's views become children of this bar, which lets
		// the findViewById calls below find them.
		mInflater.inflate(R.layout.widget_action_bar, this, true);

		mLogoView = (ImageView) findViewById(R.id.ab_logo);

		mTitle = (TextView) findViewById(R.id.ab_title);
		FontUtil.setMediumTypeface(mTitle);

		mCenterTitle = (TextView) findViewById(R.id.ab_center_title);
		FontUtil.setMediumTypeface(mCenterTitle);

		mUpButton = findViewById(R.id.ab_btn_up);
		mChooseRecipientBtn = findViewById(R.id.iv_change_recipient);

		// The listener field is read at click time, so a callback registered after construction
		// still receives the click.
		mUpButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				if (mActionsListener != null) {
					mActionsListener.onUpButtonClicked();
				}
			}
		});

		mButtonsContainer = (LinearLayout) findViewById(R.id.ab_action_buttons_container);
	}

	/**
	 * The first call inflates the button without attaching it, so it gets the container's layout
	 * params, and the getParent check then adds it once. Later calls only change the text and
	 * replace the click listener.
	 */
	public void setLabeledButton(String text) {
		Button button = (Button) mButtonsHashMap.get(TEXT_BUTTON);
		if (button == null) {
			button = (Button) mInflater.inflate(R.layout.widget_action_bar_button_text, mButtonsContainer, false);
		}
		button.setText(text);
		FontUtil.setRegularTypeface(button);

		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mActionsListener != null) {
					mActionsListener.onLabeledButtonClicked();
				}
			}
		});
		mButtonsHashMap.put(TEXT_BUTTON, button);
		if (button.getParent() == null) {
			mButtonsContainer.addView(button);
		}
	}

	public void setOnActionsCallbacks(OnActionsCallbacks listener) {
		mActionsListener = listener;
	}

	/**
	 * Shows the up button beside the left title; setTitleOnly differs only in hiding the up
	 * button.
	 */
	public void setTitle(CharSequence title) {
		mLogoView.setVisibility(GONE);
		mUpButton.setVisibility(VISIBLE);
		mChooseRecipientBtn.setVisibility(GONE);
		mTitle.setVisibility(VISIBLE);
		mTitle.setText(title);
		mCenterTitle.setVisibility(GONE);
	}
	
	public void setTitleOnly(CharSequence title) {
		mLogoView.setVisibility(GONE);
		mUpButton.setVisibility(GONE);
		mChooseRecipientBtn.setVisibility(GONE);
		mTitle.setVisibility(VISIBLE);
		mTitle.setText(title);
		mCenterTitle.setVisibility(GONE);
	}

	/**
	 * Leaves the centre title's visibility as it was.
	 */
	public void showLogo() {
		mLogoView.setVisibility(VISIBLE);
		mUpButton.setVisibility(GONE);
		mTitle.setVisibility(GONE);
		mChooseRecipientBtn.setVisibility(GONE);
	}

	public interface OnActionsCallbacks {
		public void onUpButtonClicked();

		public void onLabeledButtonClicked();
	}
}

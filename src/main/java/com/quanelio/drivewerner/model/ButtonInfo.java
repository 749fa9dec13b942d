/*
 * Holds a button's title, optional click listener and image resource id, which are set only
 * through the constructors. The shorter constructors chain down, passing a null listener and -1 as
 * the image.
 */
package com.quanelio.drivewerner.model;

import android.view.View;

/**
 * Class for containing the information necessary for a button
 */
public class ButtonInfo {

	private String title;
	private View.OnClickListener onClickListener;
	private int imageRes;

	public ButtonInfo(String title) {
		this(title, null);
	}

	public ButtonInfo(String title, View.OnClickListener onClickListener) {
		this(title, onClickListener, -1);
	}

	public ButtonInfo(String title, View.OnClickListener onClickListener, int imageRes) {
		this.title = title;
		this.onClickListener = onClickListener;
		this.imageRes = imageRes;
	}

	public int getImageRes() {
		return imageRes;
	}

	public View.OnClickListener getOnClickListener() {
		return onClickListener;
	}

	public String getTitle() {
		return title;
	}
}

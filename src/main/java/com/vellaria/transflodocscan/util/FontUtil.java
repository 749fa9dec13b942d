package com.vellaria.transflodocscan.util;

import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Singleton that have the amount of information that a font utility class
 * should have.
 */
public class FontUtil {
	/**
	 * The typefaces are static but only the constructor assigns them, so they stay null until
	 * init() has run once.
	 */
	private static FontUtil instance;

	private static Typeface light;

	private static Typeface regular;

	private static Typeface medium;

	private FontUtil(final AssetManager assets) {
		light = Typeface.createFromAsset(assets, "fonts/Light.ttf");
		regular = Typeface.createFromAsset(assets, "fonts/Regular.ttf");
		medium = Typeface.createFromAsset(assets, "fonts/Medium.ttf");
	}

	public static FontUtil getInstance() {
		if (instance == null) {
			throw new IllegalStateException("Use init() function first!");
		}
		return instance;
	}

	/**
	 * Later calls are ignored, so the fonts loaded from the first AssetManager remain in use.
	 */
	public static void init(final AssetManager assets) {
		if (instance == null) {
			instance = new FontUtil(assets);
		}
	}

	/**
	 * The TextView check comes first so that TextView subclasses get the font directly. Children
	 * that are neither a TextView nor a ViewGroup are skipped.
	 */
	private static void processViewGroup(final ViewGroup viewTree,
			final int childCount, final Typeface typeface) {
		for (int i = 0; i < childCount; i++) {
			final View child = viewTree.getChildAt(i);
			if (child instanceof TextView) {
				setCustomFont((TextView) child, typeface);
			} else if (child instanceof ViewGroup) {
				// Recurses into nested groups, so the recursion depth equals the depth of the view
				// tree.
				setCustomFont((ViewGroup) child, typeface);
			}
		}
	}

	private static void setCustomFont(final ViewGroup v, final Typeface typeface) {
		final int childCount = v.getChildCount();
		processViewGroup(v, childCount, typeface);
	}

	/**
	 * Changes a specific TextView object typeface to the given typeface.
	 *
	 * @param text
	 *            the TextView scheduled to receive the selected typeface.
	 * @param typeface
	 *            the type face being applied
	 */
	private static void setCustomFont(final TextView text,
			final Typeface typeface) {
		text.setTypeface(typeface);
	}

	/**
	 * Changes a specific TextView object to light typeface.
	 *
	 * @param text
	 *            the TextView scheduled to receive the selected typeface.
	 */
	public static void setLightTypeface(final TextView text) {
		// Checking the field is equivalent to checking the instance, because only the constructor
		// sets it.
		if (light == null) {
			throw new IllegalStateException("Use init() function first!");
		}
		text.setTypeface(light);
	}

	/**
	 * Changes a specific TextView object to medium typeface.
	 *
	 * @param text
	 *            The TextView to be changed
	 */
	public static void setMediumTypeface(final TextView text) {
		if (medium == null) {
			throw new IllegalStateException("Use init() function first!");
		}
		text.setTypeface(medium);
	}

	/**
	 * Changes a specific TextView object to regular typeface.
	 *
	 * @param text
	 *            The TextView to be changed
	 */
	public static void setRegularTypeface(final TextView text) {
		if (regular == null) {
			throw new IllegalStateException("Use init() function first!");
		}
		text.setTypeface(regular);
	}
}

/*
 * Describes one row of a settings screen; each constructor fixes the row type for one kind of row
 * and fills only the fields that kind uses, leaving the rest at null, false or zero. Header and
 * hint-style rows carry a title or a styled title, switches carry isOn plus a medium or an index,
 * plain rows carry a click listener and subtitle, and event-type rows carry a string list. Code
 * that renders rows is expected to switch on getType and then read only the getters that match
 * that type.
 */
package com.quanelio.drivewerner.model.settings;

import android.text.SpannableStringBuilder;
import android.view.View;

import java.util.List;

@SuppressWarnings("UnusedDeclaration")
public class SettingsItem {
	/**
	 * Row-type codes returned by getType; each value is distinct, so they can serve directly as
	 * view-type keys.
	 */
	public static final int ROW_TYPE_HEADER = 0;
	public static final int ROW_TYPE_ROW = 1;
	public static final int ROW_TYPE_HINT = 2;
	public static final int ROW_TYPE_SWITCH = 3;
    public static final int ROW_TYPE_FILTER_SWITCH = 4;
	public static final int ROW_TYPE_EVENT_TYPES = 5;
	public static final int ROW_TYPE_HEADER_INFO = 6;

    private String title;
    private String subtitle;
	private SpannableStringBuilder titleStyled;
    private int type;
    private String medium;
    private boolean isOn;
    private View.OnClickListener onClickListener;
    private boolean hasDivider = false;
    private int index;
    List<String> itemList;

    /**
     * Title-only rows default to a header.
     */
    public SettingsItem(String title) {
        this.title = title;
        type = ROW_TYPE_HEADER;
    }

    /**
     * Delegates with hasDivider false, so the caller's row type gets no divider and no listener.
     */
    public SettingsItem(String title, int rowType) {
        this(title, rowType, false);
    }

    /**
     * The row type comes from the caller and is not checked against these constants; the subtitle
     * stays null.
     */
    public SettingsItem(String title, int rowType, View.OnClickListener onClickListener) {
        this.title = title;
        this.type = rowType;
        this.onClickListener = onClickListener;
    }

    public SettingsItem(String title, int rowType, boolean hasDivider) {
        this.title = title;
        this.type = rowType;
        this.hasDivider = hasDivider;
    }

    /**
     * Uses an empty subtitle rather than null, so a switch row built here always has a subtitle
     * string.
     */
    public SettingsItem(String title, boolean isOn, String medium) {
        this(title, "", isOn, medium);
    }

    public SettingsItem(String title, String subtitle, boolean isOn, String medium) {
        this.title = title;
        this.subtitle = subtitle;
        this.isOn = isOn;
        this.medium = medium;
        this.type = ROW_TYPE_SWITCH;
    }

	/**
	 * Plain clickable row; when reached through the two-argument constructor, the subtitle is the
	 * empty string.
	 */
	public SettingsItem(String title, String subtitle, View.OnClickListener onClickListener) {
		this.title = title;
		this.subtitle = subtitle;
		this.onClickListener = onClickListener;
		this.type = ROW_TYPE_ROW;
	}

    /**
     * Filter switches carry an index instead of a medium, so getMedium returns null for them.
     */
    public SettingsItem(String title, boolean isOn, int index) {
        this.title = title;
        this.isOn = isOn;
        this.index = index;
        this.type = ROW_TYPE_FILTER_SWITCH;
    }

    /**
     * Only the styled title is set, so getTitle returns null for rows built this way.
     */
    public SettingsItem(SpannableStringBuilder titleStyled, int rowType) {
        this.titleStyled = titleStyled;
        this.type = rowType;
    }

	/**
	 * Event-type rows hold only the list; the title, subtitle and listener stay null.
	 */
	public SettingsItem(List<String> itemList) {
		this.itemList = itemList;
		this.type = ROW_TYPE_EVENT_TYPES;
	}

	public SettingsItem(String title, View.OnClickListener onClickListener) {
		this(title, "", onClickListener);
	}

    public int getIndex() { return index; }

	public List<String> getItemList() {
		return itemList;
	}

    public String getMedium() {
        return medium;
    }

    public View.OnClickListener getOnClickListener() {
        return onClickListener;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getTitle() {
        return title;
    }

    public SpannableStringBuilder getTitleStyled() {
        return titleStyled;
    }

    /**
     * Only the constructor taking hasDivider can make this true; no setter changes it later.
     */
    public boolean hasDivider() {
        return hasDivider;
    }

    public boolean isOn() {
        return isOn;
    }

    public void setOn(boolean isOn) {
        this.isOn = isOn;
    }

    public void setOnClickListener(View.OnClickListener l) {
        this.onClickListener = l;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

	public int getType() {
		return type;
	}
}

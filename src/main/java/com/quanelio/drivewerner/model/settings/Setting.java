/*
 * Holds one settings-list row as either a header carrying only a name or a toggle carrying a name,
 * a boolean value and a listener to attach to a CompoundButton; isHeader tells which fields apply.
 */
package com.quanelio.drivewerner.model.settings;

import android.widget.CompoundButton;

public class Setting {
	private String name;
	private boolean value;
	private CompoundButton.OnCheckedChangeListener listener;
	private boolean header;

	/**
	 * Header form: value stays false and listener stays null, so a reader should check isHeader
	 * before using them.
	 */
	public Setting(String name) {
		this.name = name;
		header = true;
	}

	/**
	 * Toggle form sets header to false explicitly, so these rows are never treated as headers.
	 */
	public Setting(String name, boolean value, CompoundButton.OnCheckedChangeListener listener) {
		this.name = name;
		this.value = value;
		this.listener = listener;
		this.header = false;
	}

	public CompoundButton.OnCheckedChangeListener getListener() {
		return listener;
	}

	public String getName() {
		return name;
	}

	public boolean getValue() {
		return value;
	}

	public boolean isHeader() {
		return header;
	}

	public void setHeader(boolean header) {
		this.header = header;
	}

	public void setListener(CompoundButton.OnCheckedChangeListener listener) {
		this.listener = listener;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setValue(boolean value) {
		this.value = value;
	}
}

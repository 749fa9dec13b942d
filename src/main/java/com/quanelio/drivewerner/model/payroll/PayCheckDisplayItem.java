/*
 * Abstract base holding one integer display type, 0 until set.
 */
package com.quanelio.drivewerner.model.payroll;

public abstract class PayCheckDisplayItem {

	private int displayType;

	public int getDisplayType() {
		return displayType;
	}

	public void setDisplayType(int displayType) {
		this.displayType = displayType;
	}
}

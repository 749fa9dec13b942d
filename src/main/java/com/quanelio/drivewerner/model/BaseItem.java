/*
 * Base class whose item type code is 0 unless a subclass overrides getItemType.
 */
package com.quanelio.drivewerner.model;

public class BaseItem {

	public int getItemType() {
		return 0;
	}
}

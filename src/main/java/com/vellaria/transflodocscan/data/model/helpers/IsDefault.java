/*
 * Lets a type report whether it is the default recipient.
 */
package com.vellaria.transflodocscan.data.model.helpers;

public interface IsDefault {

	public boolean isDefaultRecipient();

}

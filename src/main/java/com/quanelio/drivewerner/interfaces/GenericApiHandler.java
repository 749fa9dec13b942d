/*
 * Callback interface with three no-argument hooks: one for success, one for failure, and one
 * shared by both outcomes.
 */
package com.quanelio.drivewerner.interfaces;

public interface GenericApiHandler {

	public void handleBoth();

	public void handleFailure();

	public void handleSuccess();
}

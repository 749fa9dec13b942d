/*
 * Callback interface for demo mode: entering it with a login response and password, failing to
 * enter it with a message, and leaving it with a user profile.
 */
package com.quanelio.drivewerner.interfaces;

import com.quanelio.drivewerner.model.UserProfile;
import com.quanelio.drivewerner.network.api.account.LoginResponse;

public interface UserHandler {

	public void onDemoModeEnterFail(String message);

	public void onDemoModeEntered(LoginResponse loginResponse, String password);

	public void onDemoModeExited(UserProfile userProfile);

}

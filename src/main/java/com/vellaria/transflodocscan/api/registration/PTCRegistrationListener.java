package com.vellaria.transflodocscan.api.registration;

import com.vellaria.transflodocscan.api.base.PTCListener;

/**
 * This listener will be called after the registration call completes,
 * whether it be a success or error event
 */
public interface PTCRegistrationListener extends PTCListener {

    /**
     * Callback for event once registration completes
     */
    void onRegistration();

}

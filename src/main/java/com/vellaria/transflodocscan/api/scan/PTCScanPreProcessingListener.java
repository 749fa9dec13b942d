/*
 * Callback registered through PTCScan.startListening, which passes it each invalid-document error
 * taken from the event bus.
 */
package com.vellaria.transflodocscan.api.scan;

import com.vellaria.transflodocscan.api.base.PTCListener;
import com.vellaria.transflodocscan.api.exception.PTCErrorInvalidDoc;

public interface PTCScanPreProcessingListener extends PTCListener {

    /**
     * Not called after stopListening, or after another startListening call replaces this listener.
     */
    void onError(PTCErrorInvalidDoc data);

}

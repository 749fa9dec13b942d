package com.vellaria.transflodocscan.api.base;

/**
 * Base of the SDK's callbacks: every listener hears of a failure through onError.
 */
public interface PTCListener {

    void onError(Throwable e);
}

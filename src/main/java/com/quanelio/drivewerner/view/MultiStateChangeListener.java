/*
 * Callback that MultiStateView calls with the state chosen by a tap.
 */
package com.quanelio.drivewerner.view;

public interface MultiStateChangeListener {

    void onChangeListener(MultiStateType newState);
}

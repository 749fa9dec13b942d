/*
 * Callback through which upload screens pass a Bundle to the next step.
 */
package com.vellaria.transflodocscan.ui.fragments.uploads.util.base;

import android.os.Bundle;

public interface OnUserNavigationListener {
    void onNext(Bundle sentData);
}

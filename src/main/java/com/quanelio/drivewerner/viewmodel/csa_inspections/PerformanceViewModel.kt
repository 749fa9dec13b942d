package com.quanelio.drivewerner.viewmodel.csa_inspections

import androidx.lifecycle.ViewModel

/**
 * Shared by the safety tabs so that only one network error dialog shows at a time.
 */
class PerformanceViewModel : ViewModel() {
    var isShowingNetworkError = false
}

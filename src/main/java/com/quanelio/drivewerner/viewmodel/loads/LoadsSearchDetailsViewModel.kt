/*
 * Runs the request that assigns the selected recommended load and reports its progress, errors and
 * resulting status through LiveData. selectLoad cancels any request still running, raises the busy
 * flag and starts a new request for selectedLoad, with its callbacks going to RequestDelegate. The
 * delegate lowers the busy flag on completion and posts errors as a pair of status code and
 * message. clearStatus and clearLoadSelectionError post null so an observer can reset after it has
 * handled a value.
 */
package com.quanelio.drivewerner.viewmodel.loads

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.quanelio.drivewerner.DriveWernerApplication
import com.quanelio.drivewerner.model.loads.RecommendedLoad
import com.quanelio.drivewerner.model.loads.TripAssignmentStatus
import com.quanelio.drivewerner.network.api.trip.LoadsSearchAssignmentRequest
import com.quanelio.drivewerner.network.helper.LoadsHelper
import com.quanelio.drivewerner.network.helper.LoadsHelper.LoadsSearchAssignmentRequestDelegate

class LoadsSearchDetailsViewModel : ViewModel() {

    private val status = MutableLiveData<TripAssignmentStatus>()
    var selectingLoadType = SelectionLoadType.FULL
        private set
    /**
     * Pair of the status code and the message passed to the delegate's onError.
     */
    private val loadSelectionError = MutableLiveData<Pair<Int, String>>()
    private val isSelectingLoad = MutableLiveData<Boolean>()

    /**
     * The load sent by selectLoad; it must be set before that call.
     */
    var selectedLoad: RecommendedLoad? = null

    private var loadsSearchAssignmentRequest: LoadsSearchAssignmentRequest? = null

    /**
     * Acts only on a request that exists and is not yet canceled, and lowers the busy flag itself
     * after cancelling.
     */
    private fun cancelLoadSelection() {
        loadsSearchAssignmentRequest?.run {
            if (!isCanceled) {
                cancel()
                isSelectingLoad.postValue(false)
            }
        }
    }

    fun clearLoadSelectionError() {
        loadSelectionError.postValue(null)
    }

    fun clearStatus() {
        status.postValue(null)
    }

    fun isSelectingLoad(): LiveData<Boolean> {
        return isSelectingLoad
    }

    fun loadSelectionError(): LiveData<Pair<Int, String>> {
        return loadSelectionError
    }

    fun selectLoad(driveWernerApplication: DriveWernerApplication) {
        // Cancelling first keeps at most one assignment request started by this view model in
        // flight.
        cancelLoadSelection()

        isSelectingLoad.postValue(true)
        selectingLoadType = SelectionLoadType.FULL
        loadsSearchAssignmentRequest = LoadsHelper.selectLoadsSearchAssignmentRequest(driveWernerApplication, RequestDelegate(this), selectedLoad)
    }

    fun status(): LiveData<TripAssignmentStatus> {
        return status
    }

    /**
     * Holds the view model so that its callbacks can post to the private LiveData fields.
     */
    class RequestDelegate(private val viewModel: LoadsSearchDetailsViewModel) : LoadsSearchAssignmentRequestDelegate {
        override fun onComplete() {
            viewModel.isSelectingLoad.postValue(false)
        }

        override fun onError(statusCode: Int, error: String) {
            viewModel.loadSelectionError.postValue(Pair(statusCode, error))
        }

        /**
         * A null status is ignored, so observers see no change.
         */
        override fun onSuccess(tripAssignmentStatus: TripAssignmentStatus?) {
            tripAssignmentStatus?.let {
                viewModel.status.postValue(tripAssignmentStatus)
            }
        }
    }
}

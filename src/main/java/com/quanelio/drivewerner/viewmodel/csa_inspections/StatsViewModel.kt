/*
 * Loads safe-miles stats through ProfileHelper and keeps one request in flight at a time.
 * retrieveStatsData cancels any earlier request, sets the fetching flag and stores the new
 * request. RequestAPIResponse then posts the data or the error and, on completion, clears the
 * flag. The class also has helpers that format milestone text, numbers and progress percentages
 * for StatsFragment.
 */
package com.quanelio.drivewerner.viewmodel.csa_inspections

import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.StyleSpan

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.quanelio.drivewerner.DriveWernerApplication
import com.quanelio.drivewerner.R
import com.quanelio.drivewerner.fragment.csa.StatsFragment
import com.quanelio.drivewerner.model.safety.StatsData
import com.quanelio.drivewerner.network.api.performance.SafeMilesRequest
import com.quanelio.drivewerner.network.helper.ProfileHelper

import java.text.DecimalFormat
import java.text.NumberFormat
import java.util.Locale

class StatsViewModel : ViewModel() {

    val statsData = MutableLiveData<StatsData>()
    val errorState = MutableLiveData<String>()
    val completeState = MutableLiveData<Boolean>()
    val isFetchingStatsData = MutableLiveData<Boolean>()
    val shouldPopBackStack = MutableLiveData<Boolean>()
    private var safeMilesRequest: SafeMilesRequest? = null

    private fun cancelStatsDataRequest() {
        // Nothing happens when there is no request or it is already cancelled. Otherwise the flag
        // is reset here because a cancelled request may never reach onComplete.
        if (safeMilesRequest != null && !safeMilesRequest!!.isCanceled) {
            safeMilesRequest!!.cancel()
            isFetchingStatsData.postValue(false)
        }
    }

    /**
     * This is a nested class, not an inner one, so it holds the view model through an explicit
     * constructor reference.
     */
    class RequestAPIResponse(private val viewModel: StatsViewModel) : ProfileHelper.StatsMilesDataRequest {
        override fun onSuccess(statsData: StatsData) {
            viewModel.statsData.postValue(statsData)
        }

        override fun onError(error: String) {
            viewModel.errorState.postValue(error)
        }

        override fun onComplete() {
            viewModel.completeState.postValue(true)
            viewModel.isFetchingStatsData.postValue(false)
        }
    }

    /**
     * Builds "<label> <bold formatString> <unit>". The bold span covers only formatString, from
     * the end of the label to the end of the appended text.
     */
    fun buildNextMilestoneText(formatString: String, fragment: StatsFragment, isSafeStops: Boolean = false): SpannableStringBuilder = SpannableStringBuilder()
            .append(fragment.resources.getString(R.string.stats_label_next_milestone) + " ")
            .also {
                val boldSpan = StyleSpan(Typeface.BOLD)
                val from = it.length
                it.append(formatString)
                it.setSpan(boldSpan, from, it.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            }
            .also {
                it.append(' ')
                // The default of false selects the miles unit.
                when (isSafeStops) {
                    true -> it.append(fragment.resources.getString(R.string.safe_stops_unit))
                    else -> it.append(fragment.resources.getString(R.string.safe_miles_unit))
                }
            }

    fun clearSafeMilesError() {
        // Posting null clears the error, and observers must accept a null value.
        errorState.postValue(null)
    }

    fun formatMilesInteger(miles: Int): String {
        // Locale.US makes the grouping separator a comma whatever the device locale. For example,
        // 1234567 becomes "1,234,567".
        val formatter = NumberFormat.getInstance(Locale.US) as DecimalFormat
        formatter.applyPattern("#,###,###,###")
        return formatter.format(miles)
    }

    /**
     * A total of 0 returns 0 instead of dividing by zero. Integer division truncates, so 7 of 9
     * gives 77. value * 100 is Int arithmetic and wraps for values above 21474836.
     */
    fun getProgressPercentage(value: Int, total: Int): Int = when (total) {
        0 -> 0
        else -> (value * 100) / total
    }

    fun retrieveStatsData(mApplication: DriveWernerApplication) {
        // The old request is cancelled first so that safeMilesRequest always points to the latest
        // one.
        cancelStatsDataRequest()
        isFetchingStatsData.postValue(true)
        safeMilesRequest = ProfileHelper.getInstance().getStatsMilesDataRequest(mApplication, RequestAPIResponse(this))
    }
}

/*
 * Shows a settings list in a RecyclerView: a fixed "Manage Account" row, then notification
 * subscriptions grouped under in-app and in-cab headers, then a hint row. On every resume it
 * starts two NotificationHelper requests, one for available subscriptions and one for the current
 * enrollment status. Each result is stored in a field, and the adapter list is rebuilt by
 * populateSettings. A subscription row opens its notification settings screen only after the
 * enrollment status has arrived. Both requests are cancelled on pause and stop, and both fields go
 * into the saved instance state and are read back in onCreate.
 */
package com.quanelio.drivewerner.fragment.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager

import com.quanelio.drivewerner.R
import com.quanelio.drivewerner.activity.MainActivity
import com.quanelio.drivewerner.adapter.SettingsRecyclerViewAdapter
import com.quanelio.drivewerner.fragment.BaseFragment
import com.quanelio.drivewerner.helper.FragmentUtils
import com.quanelio.drivewerner.helper.WLog
import com.quanelio.drivewerner.helper.dialog_alerts.SimpleMessageDialogFragment
import com.quanelio.drivewerner.model.UserProfile
import com.quanelio.drivewerner.model.notification.EnrollmentStatus
import com.quanelio.drivewerner.model.notification.NotificationSubscription
import com.quanelio.drivewerner.model.settings.SettingsItem
import com.quanelio.drivewerner.network.api.notification.NotificationGetAvailableSubscriptionsRequest
import com.quanelio.drivewerner.network.api.notification.NotificationGetCurrentEnrollmentStatusRequest
import com.quanelio.drivewerner.network.helper.NotificationHelper

import kotlinx.android.synthetic.main.fragment_settings.*

class SettingsFragment : BaseFragment() {
    // Request handles are kept so cancelRequests can stop them when the fragment leaves the
    // foreground.
    private var getCurrentEnrollmentStatusRequest: NotificationGetCurrentEnrollmentStatusRequest? = null
    private var fcmGetAvailableSubscriptionsRequest: NotificationGetAvailableSubscriptionsRequest? = null
    // The adapter is created once with the fragment, so it outlives a recreated view;
    // populateSettings clears and refills it each time.
    private var mAdapter: SettingsRecyclerViewAdapter = SettingsRecyclerViewAdapter()
    // Only toggleGroups writes these flags, and populateSettings reads them right after calling
    // it.
    private var hasInApp: Boolean = false
    private var hasInCab: Boolean = false
    // Stays null until the enrollment request returns a status or one is restored from the bundle,
    // and while null, tapping a subscription row does nothing.
    private var currentEnrollmentStatus: EnrollmentStatus? = null
    // Null means nothing has loaded yet or the last request returned null; otherwise it holds only
    // non-null entries.
    internal var notificationSubscriptions: List<NotificationSubscription>? = null

    // onPause and onStop both call this, so the isCanceled checks keep a request from being
    // cancelled twice. The handles are kept, not nulled.
    private fun cancelRequests() {
        if (fcmGetAvailableSubscriptionsRequest != null && !fcmGetAvailableSubscriptionsRequest!!.isCanceled) {
            fcmGetAvailableSubscriptionsRequest!!.cancel()
        }
        if (getCurrentEnrollmentStatusRequest != null && !getCurrentEnrollmentStatusRequest!!.isCanceled) {
            getCurrentEnrollmentStatusRequest!!.cancel()
        }
    }

    private fun getFcmGetAvailableSubscriptions() {
        showProgressDialog()
        // The returned handle replaces any earlier one, so only the newest request can be
        // cancelled.
        fcmGetAvailableSubscriptionsRequest = NotificationHelper.getInstance().getFcmGetAvailableSubscriptions(mApplication, object : NotificationHelper.CompleteFcmGetAvailableSubscriptions {
            override fun onComplete(notificationSubscriptions: List<NotificationSubscription>?) {
                // Callbacks can arrive after the fragment is detached, and getString or the
                // activity's fragment manager must not be used then.
                if (!isAdded) return
                dismissProgressDialog()

                // The field is reset first so a null result clears earlier data, and
                // populateSettings then drops the notification sections.
                this@SettingsFragment.notificationSubscriptions = null

                if (notificationSubscriptions != null) {
                    val list: MutableList<NotificationSubscription> = mutableListOf()
                    for (notificationSubscription in notificationSubscriptions) {
                        // Null elements are dropped, so a response of [a, null, b] is stored as
                        // [a, b].
                        if (notificationSubscription != null) {
                            list.add(notificationSubscription)
                        }
                    }

                    this@SettingsFragment.notificationSubscriptions = list
                }

                populateSettings()
                mAdapter.notifyDataSetChanged()
            }

            // A caught failure is only logged and shows no dialog.
            override fun onCatch(message: String) {
                if (!isAdded) return
                dismissProgressDialog()

                WLog.e(TAG, message)
            }

            override fun onError(error: String) {
                if (!isAdded) return
                dismissProgressDialog()

                // This path shows a fixed message and ignores the error text, unlike the
                // enrollment request's error handler.
                val dialogFragment = SimpleMessageDialogFragment.newInstance("Something went wrong, please try again later", getString(R.string.generic_error_title), true)
                dialogFragment.show(mActivity.supportFragmentManager, "")
            }
        })
    }

    // Only a non-null status reaches smsCompletionInterface; on a null result the callback is not
    // called and currentEnrollmentStatus keeps its old value.
    private fun handleSMSDeviceEnrollment(smsCompletionInterface: NotificationHelper.SMSCompletionInterface) {
        showProgressDialog()
        getCurrentEnrollmentStatusRequest = NotificationHelper.getInstance().getCurrentEnrollmentStatus(mApplication, object : NotificationHelper.CompleteGetCurrentEnrollmentStatus {
            override fun onComplete(enrollmentStatus: EnrollmentStatus?) {
                if (!isAdded) return
                dismissProgressDialog()

                if (enrollmentStatus != null) {
                    smsCompletionInterface.onComplete(enrollmentStatus)
                }
            }

            override fun onCatch(message: String) {
                if (!isAdded) return
                dismissProgressDialog()

                WLog.e(TAG, message)
            }

            override fun onError(error: String) {
                if (!isAdded) return
                dismissProgressDialog()

                // Here the server's error text is shown to the user.
                val dialogFragment = SimpleMessageDialogFragment.newInstance(error, getString(R.string.generic_error_title), true)
                dialogFragment.show(mActivity.supportFragmentManager, "")
            }
        })
    }

    // Requires a loaded enrollment status; without one the call does nothing and the tap is
    // ignored.
    internal fun openSettingsNotificationSettingsFragment(subscription: NotificationSubscription, profile: UserProfile) {
        if (this.currentEnrollmentStatus != null) {
            FragmentUtils.openFragment(SettingsNotificationSettingsFragment.newInstance(subscription, this.currentEnrollmentStatus!!), profile, false, mActivity, "NotificationSettings")
        }
    }

    // Rebuilds the whole list from the current fields. The host activity must be a MainActivity,
    // as the cast requires.
    private fun populateSettings() {
        mAdapter.clear()
        val userProfile = (mActivity as MainActivity).currentUserProfile

        mAdapter.addItem(SettingsItem("Manage Account", View.OnClickListener { FragmentUtils.openFragment(ManageAccountFragment.newInstance(), userProfile, false, mActivity, ManageAccountFragment::class.java.name) }))


        // With no subscriptions, or an empty list, only the Manage Account row is shown.
        if (this.notificationSubscriptions != null && this.notificationSubscriptions!!.isNotEmpty()) {
            toggleGroups(this.notificationSubscriptions!!)

            if (hasInApp) {
                // The header row's click shows an explanation dialog rather than opening a screen.
                mAdapter.addItem(SettingsItem(getString(R.string.in_app_messaging), SettingsItem.ROW_TYPE_HEADER_INFO, View.OnClickListener {
                    val dialogFragment = SimpleMessageDialogFragment.newInstance(getString(R.string.in_app_info), getString(R.string.in_app_messaging), true)
                    dialogFragment.show(mActivity.supportFragmentManager, "")
                }))

                // Rows keep the server's order within each group. For groups [IN_CAB, IN_APP,
                // IN_CAB] the list becomes: in-app header, one row, in-cab header, two rows. A
                // subscription in neither group gets no row.
                for (subscription in this.notificationSubscriptions!!) {
                    if (subscription.messagingGroup == NotificationSubscription.IN_APP) {
                        mAdapter.addItem(SettingsItem(subscription.name, View.OnClickListener {
                            openSettingsNotificationSettingsFragment(subscription, userProfile)
                        }))
                    }
                }
            }

            if (hasInCab) {
                mAdapter.addItem(SettingsItem(getString(R.string.in_cab_messaging), SettingsItem.ROW_TYPE_HEADER_INFO, View.OnClickListener {
                    val dialogFragment = SimpleMessageDialogFragment.newInstance(getString(R.string.in_cab_info), getString(R.string.in_cab_messaging), true)
                    dialogFragment.show(mActivity.supportFragmentManager, "")
                }))

                for (subscription in this.notificationSubscriptions!!) {
                    if (subscription.messagingGroup == NotificationSubscription.IN_CAB) {
                        mAdapter.addItem(SettingsItem(subscription.name, View.OnClickListener {
                            openSettingsNotificationSettingsFragment(subscription, userProfile)
                        }))
                    }
                }
            }

            // The hint is added whenever the list is non-empty, even if no entry belongs to either
            // group.
            mAdapter.addItem(SettingsItem("Set the way you'd like to be contacted about different types of messages.", SettingsItem.ROW_TYPE_HINT))
        }
    }

    // Runs from onViewCreated, so the first fill uses any fields restored in onCreate.
    private fun setupRecyclerview() {
        recyclerView.adapter = mAdapter
        recyclerView.layoutManager = LinearLayoutManager(mActivity)

        populateSettings()
    }

    // The flags are cleared and then set from the given subscriptions on each call.
    private fun toggleGroups(notificationSubscriptions: List<NotificationSubscription>) {
        hasInApp = false
        hasInCab = false
        // A flag only changes from false to true inside the loop, so a list holding both groups
        // sets both flags.
        for (notificationSubscription in notificationSubscriptions) {
            if (notificationSubscription.messagingGroup == NotificationSubscription.IN_APP) {
                hasInApp = true
            }
            if (notificationSubscription.messagingGroup == NotificationSubscription.IN_CAB) {
                hasInCab = true
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) {
            // The keys match those written in onSaveInstanceState. This runs before the view
            // exists, so the first populate shows the restored data.
            this.currentEnrollmentStatus = savedInstanceState.getParcelable("enrollment_status")
            this.notificationSubscriptions = savedInstanceState.getParcelableArrayList("notification_subscriptions")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val v: View = inflater.inflate(R.layout.fragment_settings, container, false)
        setupToolbar(v, "Settings")
        return v
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onPause() {
        super.onPause()
        cancelRequests()
    }

    // Each resume starts both requests and fills the list at once. populateSettings can run three
    // times: now, when the subscriptions return and when the status returns.
    override fun onResume() {
        super.onResume()
        getFcmGetAvailableSubscriptions()
        handleSMSDeviceEnrollment(object : NotificationHelper.SMSCompletionInterface {
            override fun onComplete(enrollmentStatus: EnrollmentStatus?) {
                if (!isAdded) return
                // The status is never null here, because handleSMSDeviceEnrollment passes on only
                // non-null results.
                currentEnrollmentStatus = enrollmentStatus

                populateSettings()
            }
        })

        // Shows restored or earlier data until the requests return.
        populateSettings()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable("enrollment_status", currentEnrollmentStatus)
        // The cast needs an ArrayList: mutableListOf builds one in onComplete, and
        // getParcelableArrayList returns one.
        outState.putParcelableArrayList("notification_subscriptions", notificationSubscriptions as ArrayList<NotificationSubscription>?)
    }

    override fun onStop() {
        super.onStop()
        cancelRequests()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupRecyclerview()
    }

    companion object {
        /**
         * The tag passed to the error logs in the request callbacks.
         */
        private val TAG = WLog.makeLogTag(SettingsFragment::class.java)

        /**
         * Takes no arguments, because all state comes from the network or the saved instance
         * state.
         */
        fun newInstance(): SettingsFragment {
            return SettingsFragment()
        }
    }
}

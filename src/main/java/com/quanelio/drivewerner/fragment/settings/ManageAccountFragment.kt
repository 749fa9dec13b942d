/*
 * Builds the account settings list in a RecyclerView and fetches the SMS notification enrollment
 * status that decides whether the SMS section appears. Each onResume installs a fresh adapter and
 * fills the list at once, then asks for the enrollment status; when the status arrives it is
 * stored in a field and the list is rebuilt with the SMS rows. Tapping the SMS row runs the same
 * status request again, and that result chooses between the agreement screen and the phone-number
 * picker. The pending request is kept in a field so that onPause and onStop can cancel it.
 */
package com.quanelio.drivewerner.fragment.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.quanelio.drivewerner.R
import com.quanelio.drivewerner.activity.BaseActivity
import com.quanelio.drivewerner.activity.MainActivity
import com.quanelio.drivewerner.adapter.SettingsRecyclerViewAdapter
import com.quanelio.drivewerner.fragment.BaseFragment
import com.quanelio.drivewerner.fragment.profile.ChallengeQuestionFragment
import com.quanelio.drivewerner.fragment.profile.CurrentPasswordFragment
import com.quanelio.drivewerner.fragment.profile.PinViewFragment
import com.quanelio.drivewerner.fragment.settings.twilio.TwilioAgreementFragment
import com.quanelio.drivewerner.fragment.settings.twilio.TwilioPickNumberFragment
import com.quanelio.drivewerner.helper.AlertDialogUtils
import com.quanelio.drivewerner.helper.FragmentUtils
import com.quanelio.drivewerner.helper.WLog
import com.quanelio.drivewerner.model.UserType
import com.quanelio.drivewerner.model.notification.EnrollmentStatus
import com.quanelio.drivewerner.model.settings.SettingsItem
import com.quanelio.drivewerner.network.api.notification.NotificationGetCurrentEnrollmentStatusRequest
import com.quanelio.drivewerner.network.helper.NotificationHelper

class ManageAccountFragment : BaseFragment() {

    // network
    private var getCurrentEnrollmentStatusRequest: NotificationGetCurrentEnrollmentStatusRequest? = null

    // properties
    private var currentEnrollmentStatus: EnrollmentStatus? = null

    /**
     * Cancels only when a request exists and is not already canceled, so the second call from
     * onStop after onPause does nothing. The field is not cleared, so later calls see the same
     * canceled request.
     */
    private fun cancelRequests() {
        if (getCurrentEnrollmentStatusRequest != null && !getCurrentEnrollmentStatusRequest!!.isCanceled) {
            getCurrentEnrollmentStatusRequest!!.cancel()
        }
    }

    /**
     * Shows a progress dialog and dismisses it on every callback path. Only onComplete passes the
     * status to the caller. onError shows an alert and onCatch only logs, so on those paths the
     * caller's interface is never called and nothing is rebuilt or opened.
     */
    fun handleSMSDeviceEnrollment(smsCompletionInterface: NotificationHelper.SMSCompletionInterface) {

        showProgressDialog()

        // This assignment replaces any earlier request reference, so cancelRequests can only reach
        // the latest request.
        getCurrentEnrollmentStatusRequest = NotificationHelper.getInstance().getCurrentEnrollmentStatus(mApplication,
            object : NotificationHelper.CompleteGetCurrentEnrollmentStatus {
                override fun onError(error: String) {
                    dismissProgressDialog()

                    AlertDialogUtils.showAlertMessage(
                        getString(R.string.generic_error_title),
                        error, mActivity
                    )
                }

                override fun onComplete(enrollmentStatus: EnrollmentStatus) {
                    dismissProgressDialog()
                    smsCompletionInterface.onComplete(enrollmentStatus)
                }

                override fun onCatch(message: String) {
                    dismissProgressDialog()
                    WLog.e("manage_account", message)
                }
            })
    }

    /**
     * Rebuilds the rows from scratch: clear runs first because this runs once in onResume and
     * again when the status arrives, and without it the rows would be duplicated. It depends on
     * onResume having installed a SettingsRecyclerViewAdapter, because the cast fails otherwise.
     */
    private fun populateManageAccountSettings() {
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.recyclerView)
        val settingsRecyclerViewAdapter = recyclerView.adapter as SettingsRecyclerViewAdapter
        settingsRecyclerViewAdapter.clear()

        val currentUserProfile = (mActivity as MainActivity).currentUserProfile
        val userType = currentUserProfile.userType

        // Employees get no password, challenge question or PIN rows. Until an enrollment status is
        // known, their list stays empty.
        if (userType != UserType.EMPLOYEE) {

            settingsRecyclerViewAdapter.addItem(SettingsItem(
                getString(R.string.change_password),
                object : View.OnClickListener {
                    override fun onClick(view: View) {

                        // go to change password
                        val currentPasswordFragment = CurrentPasswordFragment()
                        FragmentUtils.openFragment(
                            currentPasswordFragment, currentUserProfile,
                            true, mActivity
                        )
                    }
                })
            )

            settingsRecyclerViewAdapter.addItem(SettingsItem(
                getString(R.string.change_challenge_question),
                object : View.OnClickListener {
                    override fun onClick(view: View) {
                        // go to update the challenge question
                        val challengeQuestionFragment =
                            ChallengeQuestionFragment.newInstance(
                                PinViewFragment.GotoPay.FALSE,
                                ChallengeQuestionFragment.ActionType.UPDATE
                            )
                        FragmentUtils.openFragment(
                            challengeQuestionFragment, currentUserProfile,
                            true, mActivity
                        )
                    }
                })
            )

            settingsRecyclerViewAdapter.addItem(SettingsItem(
                getString(R.string.pin),
                object : View.OnClickListener {
                    override fun onClick(view: View) {
                        showPin()
                    }
                })
            )
        }

        // SMS notifications
        if (currentEnrollmentStatus != null) {
            // The notification header and the SMS row are added only after a status has been
            // stored.
            settingsRecyclerViewAdapter.addItem(SettingsItem(getString(R.string.notification_defaults)))

            var phoneNumber: String = getString(R.string.not_registered_tap_to_setup)

            // With an active phone, the subtitle becomes the register_with text followed by the
            // subscribed phone's formatted number. Otherwise it keeps the not-registered prompt.
            if (currentEnrollmentStatus?.activePhone != null)
                phoneNumber = getString(R.string.register_with) + currentEnrollmentStatus?.subscribedPhone?.formattedNumber

            settingsRecyclerViewAdapter.addItem(SettingsItem(
                getString(R.string.tex_message_sms),
                phoneNumber,
                object : View.OnClickListener {
                    override fun onClick(view: View) {
                        // The tap fetches the status again instead of using
                        // currentEnrollmentStatus, so the routing below works on the latest reply.
                        handleSMSDeviceEnrollment(object : NotificationHelper.SMSCompletionInterface {
                            override fun onComplete(enrollmentStatus: EnrollmentStatus) {

                                val fragmentUtils = FragmentUtils.getInstance()
                                val fragmentManager = mActivity.supportFragmentManager

                                // present the agreement if it was denied or the first step is not complete,
                                // otherwise pick a phone
                                if (enrollmentStatus.isAgreementCompleteAndDenied || (!enrollmentStatus.enrollmentSteps[0].isComplete)) {

                                    // The agreement screen is chosen when the agreement was
                                    // completed and denied, or when the first enrollment step is
                                    // incomplete. Reading index 0 assumes the status carries at
                                    // least one step.
                                    val twilioAgreementFragment = TwilioAgreementFragment.newInstance(enrollmentStatus,
                                        ManageAccountFragment::class.java.name)
                                    fragmentUtils.pushFragment(
                                        fragmentManager, R.id.content_wrapper,
                                        this@ManageAccountFragment, twilioAgreementFragment
                                    )
                                } else {
                                    // In every other case, the status goes straight to the number
                                    // picker. Both branches push the new screen into
                                    // content_wrapper with this fragment as the one being left.
                                    val twilioPickNumberFragment = TwilioPickNumberFragment.newInstance(
                                        enrollmentStatus,
                                        ManageAccountFragment::class.java.name
                                    )
                                    fragmentUtils.pushFragment(
                                        fragmentManager, R.id.content_wrapper,
                                        this@ManageAccountFragment, twilioPickNumberFragment
                                    )
                                }
                            }
                        })
                    }
                }))
        }
    }

    /**
     * A user without a PIN first answers the challenge question in VERIFY mode. A user with a PIN
     * gets the PIN view in VERIFY mode. Both branches use mActivity, and the profile comes from it
     * as a MainActivity.
     */
    private fun showPin() {
        // go to answer current challenge question if pin is not set otherwise show the pin view
        val fragment: BaseFragment
        val activity: BaseActivity

        if (!(mActivity as MainActivity).hasPin()) {
            fragment = ChallengeQuestionFragment.newInstance(
                PinViewFragment.GotoPay.FALSE,
                ChallengeQuestionFragment.ActionType.VERIFY
            )
            activity = mActivity
        } else {
            fragment = PinViewFragment.newInstance(PinViewFragment.GotoPay.FALSE, PinViewFragment.ActionType.VERIFY)
            activity = mActivity
        }

        val currentUserProfile = (activity as MainActivity).currentUserProfile
        FragmentUtils.openFragment(fragment, currentUserProfile, true, mActivity)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflates the layout without attaching it. The adapter and the rows are set in onResume,
        // not here.
        return inflater.inflate(R.layout.fragment_settings_account, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Cancels the status request on pause, because its completion calls
     * populateManageAccountSettings, which needs the view through requireView.
     */
    override fun onPause() {
        super.onPause()

        cancelRequests()
    }

    override fun onResume() {
        super.onResume()

        // The toolbar is set on each resume, not once at view creation.
        setupToolbar(view, getString(R.string.manage_account))

        // Each resume builds a new adapter. It must be attached before
        // populateManageAccountSettings runs, since that method reads it back from the
        // RecyclerView and casts it.
        val settingsRecyclerViewAdapter = SettingsRecyclerViewAdapter()

        val recyclerView = requireView().findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.adapter = settingsRecyclerViewAdapter

        // This looks up the same RecyclerView again to give it a vertical linear layout.
        val recyclerView2 = requireView().findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView2.layoutManager = LinearLayoutManager(mActivity)

        // This request is asynchronous: its completion stores the status and runs a second rebuild
        // that adds the SMS rows.
        handleSMSDeviceEnrollment(object : NotificationHelper.SMSCompletionInterface {
            override fun onComplete(enrollmentStatus: EnrollmentStatus) {
                this@ManageAccountFragment.currentEnrollmentStatus = enrollmentStatus

                populateManageAccountSettings()
            }
        })

        // This rebuild runs before the reply arrives. It uses whatever currentEnrollmentStatus
        // holds from an earlier resume, so the SMS rows may show the previous status until the new
        // one comes in, or be absent on first entry.
        populateManageAccountSettings()
    }

    override fun onStop() {
        // Cancels again on stop. This covers a request started after onPause, because onPause
        // cancels only the request stored at that moment.
        super.onStop()

        cancelRequests()
    }

    companion object {
        /**
         * Takes no arguments. Everything the screen shows comes from the activity's profile and
         * the status request.
         */
        fun newInstance(): ManageAccountFragment {
            return ManageAccountFragment()
        }
    }
}

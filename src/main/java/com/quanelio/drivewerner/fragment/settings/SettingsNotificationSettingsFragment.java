/*
 * Shows the settings of one notification subscription as a list of rows: a header and one row per
 * delivery medium, a propagation hint, a switch and hint for each filter, and one row of event
 * names. The email row opens an email editor, and switching any other medium row subscribes or
 * unsubscribes that medium through NotificationHelper. A filter switch posts a subscription copied
 * from the current one with that filter changed. The shared notificationSubscription and
 * enrollmentStatus come from newInstance or saved state and are updated in place by success
 * callbacks, which then rebuild subtitles. The list is rebuilt on resume and again once a fresh
 * enrollment status arrives, and pending requests are cancelled on pause and stop.
 */
package com.quanelio.drivewerner.fragment.settings;

import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.quanelio.drivewerner.DriveWernerApplication;
import com.quanelio.drivewerner.R;
import com.quanelio.drivewerner.adapter.SettingsRecyclerViewAdapter;
import com.quanelio.drivewerner.fragment.BaseFragment;
import com.quanelio.drivewerner.fragment.settings.twilio.TwilioAgreementFragment;
import com.quanelio.drivewerner.fragment.settings.twilio.TwilioPickNumberFragment;
import com.quanelio.drivewerner.helper.AlertDialogUtils;
import com.quanelio.drivewerner.helper.FragmentUtils;
import com.quanelio.drivewerner.helper.StringUtils;
import com.quanelio.drivewerner.helper.WLog;
import com.quanelio.drivewerner.model.notification.DeliveryTarget;
import com.quanelio.drivewerner.model.notification.EnrollmentStatus;
import com.quanelio.drivewerner.model.notification.EventType;
import com.quanelio.drivewerner.model.notification.NotificationFilter;
import com.quanelio.drivewerner.model.notification.NotificationSubscription;
import com.quanelio.drivewerner.model.settings.SettingsItem;
import com.quanelio.drivewerner.network.api.notification.NotificationGetCurrentEnrollmentStatusRequest;
import com.quanelio.drivewerner.network.api.notification.NotificationPostSubscribeRequest;
import com.quanelio.drivewerner.network.api.notification.NotificationPostUnsubscribeRequest;
import com.quanelio.drivewerner.network.helper.NotificationHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class SettingsNotificationSettingsFragment extends BaseFragment {

    /**
     * Log tag used when the enrollment status call reports a caught failure.
     */
    private static final String TAG = WLog.makeLogTag(SettingsNotificationSettingsFragment.class);

    /**
     * Read without a null check by the SMS checks, subtitles and registration dialog, so it must
     * be set before rows are built or a switch is toggled; refreshed by
     * getCurrentEnrollmentStatus.
     */
    EnrollmentStatus enrollmentStatus;
    /**
     * The model the rows mirror; onCreateView reads its name, so it must come from newInstance or
     * restored state before the view is created.
     */
    NotificationSubscription notificationSubscription;
    RecyclerView mRecyclerView;
    private SettingsRecyclerViewAdapter mAdapter;

    /**
     * Each new call overwrites its field, so cancelRequests can only cancel the latest request of
     * each kind.
     */
    NotificationPostSubscribeRequest notificationPostSubscribeRequest;
    NotificationPostUnsubscribeRequest notificationPostUnsubscribeRequest;
    NotificationGetCurrentEnrollmentStatusRequest notificationGetCurrentEnrollmentStatusRequest;

    /*
    Methods
     */

    /**
     * Single place to handle the subscribe call with success closure
     *
     * @param application DriveWernerApplication used to make the call
     * @param sw          Switch which is reverted if the call fails
     * @param enabled     The new state being sent to the call
     * @param index       The index of the filter being changed, or -1 to update the delivery targets
     */
    private void callSubscribe(final DriveWernerApplication application, final Switch sw, final boolean enabled, final int index, NotificationSubscription subscription, String deliveryTarget) {
        // With no subscription loaded nothing is posted and no callback runs, so the switch keeps
        // whatever state the user gave it.
        if (notificationSubscription != null) {
            showProgressDialog();
            // The four-argument overload passes null here, so delivery target changes post and
            // then mutate the fragment's own subscription; filter changes pass the subscription
            // built in switchFilterListener instead.
            if (subscription == null) {
                subscription = notificationSubscription;
            }
            final NotificationSubscription currentNotificationSubscription = subscription;
            notificationPostSubscribeRequest = NotificationHelper.getInstance().postSubscribe(application, subscription, deliveryTarget, new NotificationHelper.GenericComplete() {
                @Override
                public void onComplete() {
                    dismissProgressDialog();
                    // A filter index writes the confirmed state into the shared model at that
                    // index; for example, turning filter 2 on sets notificationSubscription's
                    // filter 2 enabled only after the server call completes.
                    if (index != -1) {
                        notificationSubscription.getFilters().get(index).setEnabled(enabled);
                    } else {
                        // Media are matched case-insensitively, so a target "SMS" matches "sms";
                        // each match is updated and, for SMS, its subtitle is rewritten.
                        for (DeliveryTarget target : currentNotificationSubscription.getDeliveryTargets()) {
                            if (target.getDeliveryMedium().equalsIgnoreCase(deliveryTarget)) {
                                target.setEnabled(enabled);
                                updateItemSubtitle(target);
                            }
                        }
                        // After a target change the filter rows are enabled only if at least one
                        // delivery target is still on.
                        currentNotificationSubscription.setEnabled(enabled);
                        mAdapter.setFilterEnabled(isFilterEnabled(currentNotificationSubscription));
                    }
                }

                @Override
                public void onError(String errorMessage) {
                    dismissProgressDialog();
                    // While the switch is flipped back, a no-op row listener is installed and the
                    // filter listener removed, so the revert is not handled as a new user toggle;
                    // the real listeners are restored afterwards.
                    mAdapter.setRowOnSwitchListener(switchSubscriptionFailureListener);
                    mAdapter.setSubRowSwitchListener(null);
                    sw.setChecked(!enabled);
                    mAdapter.setRowOnSwitchListener(switchSubscriptionListener);
                    mAdapter.setSubRowSwitchListener(switchFilterListener);
                    AlertDialogUtils.showAlertMessage("Something went wrong, please try again later!", mActivity);
                }
            });
        }
    }

    /**
     * @see #callSubscribe(DriveWernerApplication, android.widget.Switch, boolean, int, NotificationSubscription, String)
     */
    private void callSubscribe(final DriveWernerApplication application, final Switch sw, final boolean enabled, String deliveryTarget) {
        // Delivery target variant: index -1 selects the target branch and null falls back to the
        // shared subscription.
        callSubscribe(application, sw, enabled, -1, null, deliveryTarget);
    }

    /**
     * Single place to handle the unsubscribe call with success closure
     *
     * @param application DriveWernerApplication used to make the call
     * @param sw          Switch which is checked again if the call fails
     */
    private void callUnsubscribe(final DriveWernerApplication application, final Switch sw, final List<Switch> switches, String deliveryTarget) {
        // Only the push medium ("gcm_direct") sends the Firebase instance ID; every other medium
        // sends an empty push ID.
        String pushId = "";
        if (deliveryTarget.toLowerCase().equals("gcm_direct")) {
            pushId = FirebaseInstanceId.getInstance().getId();
        }
        showProgressDialog();
        // The unsubscribe is keyed by the subscription's event code plus the medium being turned
        // off.
        notificationPostUnsubscribeRequest = NotificationHelper.getInstance().postUnsubscribe(application, notificationSubscription.getEventCode(), pushId, deliveryTarget, new NotificationHelper.GenericComplete() {
            @Override
            public void onComplete() {
                dismissProgressDialog();
                // On success every target with this medium is disabled, then the whole
                // subscription and every filter, so the model matches an unsubscribed state.
                for (DeliveryTarget target : notificationSubscription.getDeliveryTargets()) {
                    if (target.getDeliveryMedium().equalsIgnoreCase(deliveryTarget)) {
                        target.setEnabled(false);
                        updateItemSubtitle(target);
                    }
                }
                notificationSubscription.setEnabled(false);
                if (notificationSubscription.getFilters() != null) {
                    for (NotificationFilter filter : notificationSubscription.getFilters()) {
                        filter.setEnabled(false);
                    }
                }
                // The filter listener is detached meanwhile, so unchecking reports nothing.
                mAdapter.setSubRowSwitchListener(null);
                // These are the filter switches the adapter supplies; unchecking them keeps the UI
                // in step with the filters just disabled.
                if (switches != null) {
                    for (Switch sw : switches) {
                        sw.setChecked(false);
                    }
                }
                // Recomputed after the targets changed, so the filter rows become unusable when no
                // target is left enabled.
                mAdapter.setFilterEnabled(isFilterEnabled(notificationSubscription));
                mAdapter.setSubRowSwitchListener(switchFilterListener);
            }

            @Override
            public void onError(String errorMessage) {
                dismissProgressDialog();
                // Only the row listener is detached while the switch is rechecked, so restoring
                // the checked state does not start another subscribe call.
                mAdapter.setRowOnSwitchListener(null);
                sw.setChecked(true);
                mAdapter.setRowOnSwitchListener(switchSubscriptionListener);
                AlertDialogUtils.showAlertMessage("Something went wrong, please try again later!", mActivity);
            }
        });
    }

    /**
     * Verifies that the delivery target wanting to be selected has been validated
     *
     * @param deliveryTarget The string representing the delivery medium being selected
     * @return The status of the delivery medium
     */
    private boolean canProceed(String deliveryTarget) {
        // Only SMS is gated, and only on an active phone in the enrollment status; email, push and
        // any other medium always proceed.
        switch (deliveryTarget.toLowerCase()) {
            case "sms":
                return (enrollmentStatus.getActivePhone() != null);
            default:
                return true;
        }
    }

    /**
     * Cancels any outstanding requests which have been made
     */
    private void cancelRequests() {
        // A null field means that request was never made; already cancelled requests are skipped.
        if (notificationPostSubscribeRequest != null && !notificationPostSubscribeRequest.isCanceled()) {
            notificationPostSubscribeRequest.cancel();
        }
        if (notificationPostUnsubscribeRequest != null && !notificationPostUnsubscribeRequest.isCanceled()) {
            notificationPostUnsubscribeRequest.cancel();
        }
        if (notificationGetCurrentEnrollmentStatusRequest != null && !notificationGetCurrentEnrollmentStatusRequest.isCanceled()) {
            notificationGetCurrentEnrollmentStatusRequest.cancel();
        }
    }

    /**
     * Call to retrieve the current enrollment status
     */
    private void getCurrentEnrollmentStatus() {
        // Every callback below dismisses the progress dialog it opened.
        showProgressDialog();
        notificationGetCurrentEnrollmentStatusRequest = NotificationHelper.getInstance().getCurrentEnrollmentStatus(mApplication, new NotificationHelper.CompleteGetCurrentEnrollmentStatus() {


            @Override
            public void onCatch(String message) {
                // A caught failure is only logged; the previous enrollment status and rows stay as
                // they were.
                dismissProgressDialog();
                WLog.e(TAG, message);

            }

            @Override
            public void onComplete(EnrollmentStatus unpackedResponse) {
                dismissProgressDialog();
                // The new status replaces the old one and the list is rebuilt, so an SMS subtitle
                // picks up a newly registered phone.
                enrollmentStatus = unpackedResponse;
                populateSettings();

            }

            @Override
            public void onError(String errorMessage) {
                dismissProgressDialog();
                AlertDialogUtils.showAlertMessage(getString(R.string.generic_error_title), errorMessage, mActivity);
            }
        });
    }

    /**
     * Formats the delivery target to present to the end user
     *
     * @param deliveryTarget The specific content which needs formatted
     * @return A SettingsItem representing the delivery target
     */
    private SettingsItem getItem(final DeliveryTarget deliveryTarget) {
        // Title and subtitle are computed before choosing the row type, so every medium gets both.
        String title = getRowTitle(deliveryTarget.getDeliveryMedium());
        String subtitle = getRowSubtitle(deliveryTarget);
        // Email becomes a clickable row that pushes the email editor for this subscription and
        // target; every other medium becomes a switch row carrying its enabled state and medium
        // string.
        switch (deliveryTarget.getDeliveryMedium().toLowerCase()) {
            case "email":
                return new SettingsItem(title, subtitle, new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        SettingsEmailsFragment fragment = SettingsEmailsFragment.newInstance(notificationSubscription, deliveryTarget);
                        FragmentUtils.getInstance().pushFragment(mActivity.getSupportFragmentManager(), R.id.FrameLayout_SettingsHolder,
                                SettingsNotificationSettingsFragment.this, fragment);
                    }
                });
            default:
                return new SettingsItem(title, subtitle, deliveryTarget.isEnabled(), deliveryTarget.getDeliveryMedium());
        }
    }

    /**
     * Formats the subtitle based on specific data requirements
     *
     * @param deliveryTarget Object to format based on the medium its telling you to
     * @return Each delivery target has special values they require to evaluate
     */
    private String getRowSubtitle(DeliveryTarget deliveryTarget) {
        // Stays null for push and unknown media, so those rows show no subtitle.
        String subTitle = null;
        switch (deliveryTarget.getDeliveryMedium().toLowerCase()) {
            case "sms":
                // Both conditions are required: an active phone with the SMS target disabled still
                // yields "Not registered".
                if ((enrollmentStatus.getActivePhone() != null) && deliveryTarget.isEnabled()) {
                    subTitle = "Sending to " + enrollmentStatus.getActivePhone().getFormattedNumber();
                } else {
                    subTitle = "Not registered";
                }
                break;
            case "email":
                // An empty destination list gives "No email selected"; two destinations give
                // "Sending to " followed by both joined by a comma and a space.
                if (deliveryTarget.getDeliveryDestination().isEmpty()) {
                    subTitle = "No email selected";
                } else {
                    subTitle = "Sending to " + StringUtils.join(deliveryTarget.getDeliveryDestination(), ", ");
                }
            default:
                break;
        }
        return subTitle;
    }

    /**
     * Renames the delivery target to a more user friendly value
     *
     * @param string The actual delivery target (sms, email)
     * @return The friendly value of the delivery target
     */
    private String getRowTitle(String string) {
        // Matching is case-insensitive; an unknown medium such as "fax" becomes "Receive fax
        // notification".
        switch (string.toLowerCase()) {
            case "sms":
                return "Text Messages (SMS)";
            case "email":
                return "Email Notifications";
            case "gcm_direct":
                return "Push Notifications";
            default:
                return "Receive " + string + " notification";
        }
    }

    /**
     * Turning a row on subscribes only if canProceed allows it, otherwise it opens the
     * registration dialog and turns the switch back off; turning it off unsubscribes and passes
     * along the filter switches to uncheck.
     */
    SettingsRecyclerViewAdapter.OnRowSwitchListener switchSubscriptionListener = new SettingsRecyclerViewAdapter.OnRowSwitchListener() {
        @Override
        public void onItemClick(boolean isChecked, Switch sw, List<Switch> notificationFilters, String deliveryTarget) {
            if (isChecked) {
                if (canProceed(deliveryTarget)) {
                    callSubscribe(mApplication, sw, true, deliveryTarget);
                } else {
                    showDialog(deliveryTarget);
                    sw.setChecked(false);
                }
            } else {
                callUnsubscribe(mApplication, sw, notificationFilters, deliveryTarget);
            }
        }
    };

    /**
     * Installed only while callSubscribe reverts a failed switch, so that change is ignored.
     */
    SettingsRecyclerViewAdapter.OnRowSwitchListener switchSubscriptionFailureListener = new SettingsRecyclerViewAdapter.OnRowSwitchListener() {
        @Override
        public void onItemClick(boolean isChecked, Switch sw, List<Switch> notificationFilters, String deliveryTarget) {
        }
    };

    /**
     * Builds a subscription from the current one with the toggled filter at the same index, and
     * posts it; the empty medium is never matched because the index is not -1.
     */
    SettingsRecyclerViewAdapter.OnSubRowSwitchListener switchFilterListener = new SettingsRecyclerViewAdapter.OnSubRowSwitchListener() {
        @Override
        public void onItemClick(int index, boolean isChecked, Switch sw) {
                NotificationSubscription changedNotificationSubscription = new NotificationSubscription(notificationSubscription);
                changedNotificationSubscription.getFilters().get(index).setEnabled(isChecked);
                callSubscribe(mApplication, sw, isChecked, index, changedNotificationSubscription, "");
        }
    };

    /**
     * Creates the fragment for the given subscription and enrollment status
     *
     * @return A Notification Subscription Settings fragment
     */
    public static SettingsNotificationSettingsFragment newInstance(NotificationSubscription subscription, EnrollmentStatus status) {
        // Fields are set directly rather than through an arguments bundle, so after recreation
        // they come back only from onSaveInstanceState.
        SettingsNotificationSettingsFragment fragment = new SettingsNotificationSettingsFragment();
        fragment.notificationSubscription = subscription;
        fragment.enrollmentStatus = status;
        return fragment;
    }

    /**
     * Based on the data passed from the Notification Subscriptions list build the list of settings
     * which need to be displayed
     */
    private void populateSettings() {
        // Cleared first because this runs from setup, from onResume and after each enrollment
        // status response; without it rows would be duplicated.
        mAdapter.clear();
        if (notificationSubscription != null) {
            // The "notification type" header appears only when at least one delivery target
            // exists.
            if (notificationSubscription.getDeliveryTargets().size() > 0) {
                mAdapter.addItem(new SettingsItem(getString(R.string.notification_type)));
                for (DeliveryTarget deliveryTarget : notificationSubscription.getDeliveryTargets()) {
                    mAdapter.addItem(getItem(deliveryTarget));
                }
            }
            // The propagation hint is added for every loaded subscription, even one with no
            // targets or filters.
            String message = "Changes to these settings can take up to 5 minutes to propagate to all devices.";
            mAdapter.addItem(new SettingsItem(message, SettingsItem.ROW_TYPE_HINT, true));
            if (notificationSubscription.getFilters().size() > 0) {
                mAdapter.addItem(new SettingsItem(getString(R.string.options)));
                for (int i = 0; i < notificationSubscription.getFilters().size(); i++) {
                    NotificationFilter filter = notificationSubscription.getFilters().get(i);
                    // The row stores index i, which the filter listener receives back to change
                    // the same filter.
                    SettingsItem item = new SettingsItem(filter.getName(), filter.isEnabled(), i);
                    mAdapter.addItem(item);
                    // Each filter row is followed by its own copy of the same hint.
                    SpannableStringBuilder sb = new SpannableStringBuilder("Turning this setting ON means Werner may send notifications even during times you are scheduled to be in your sleeper.");
                    // Characters 21 and 22 are "ON", so only that word is bold.
                    sb.setSpan(new StyleSpan(Typeface.BOLD), 21, 23, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    mAdapter.addItem(new SettingsItem(sb, SettingsItem.ROW_TYPE_HINT));
                    // Each filter schedules the same update 100 ms later, after the rows have been
                    // added; with three filters it runs three times with the same result.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mAdapter.setFilterEnabled(isFilterEnabled(notificationSubscription));
                        }
                    }, 100);

                }
            }


            // All event names go into a single row rather than one row each.
            if (notificationSubscription.getEventTypes().size() > 0) {
                List<String> eventNames = new ArrayList<>();
                for (EventType eventType : notificationSubscription.getEventTypes()) {
                    eventNames.add(eventType.getName());
                }
                mAdapter.addItem(new SettingsItem(eventNames));
            }
        }

    }

    /**
     * Sets up the recycler adapter which handles how the list data is rendered
     *
     * @param view XML view which the recycler view is defined
     */
    private void setupRecyclerview(View view) {
        mAdapter = new SettingsRecyclerViewAdapter();
        mAdapter.isStyleClear = true;
        mRecyclerView = (RecyclerView) view.findViewById(R.id.RecyclerView_Settings);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        // Rows are built at once from the data passed to newInstance or restored from state,
        // before any server refresh.
        populateSettings();
        // The listeners are set in a runnable posted to the view, so they are attached only after
        // this setup code has returned.
        mRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                mAdapter.setRowOnSwitchListener(switchSubscriptionListener);
                mAdapter.setSubRowSwitchListener(switchFilterListener);
            }
        });
    }

    /**
     * Launches the twilio registration process and allows the user to begin the process to
     * receive SMS
     *
     * @param deliveryTarget The server specific delivery target string (sms)
     */
    private void showDialog(String deliveryTarget) {
        // Only SMS has a registration dialog; any other medium shows nothing.
        switch (deliveryTarget.toLowerCase()) {
            case "sms":
                AlertDialogUtils.showAlertMessage("Register your phone number", "Before Werner can send text messages to your device, you must register and confirm your phone number", mActivity, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int index) {
                        // Goes straight to number picking when the agreement is not
                        // completed-and-denied and the first enrollment step is complete;
                        // otherwise starts at the agreement screen. At least one enrollment step
                        // must exist.
                        if (!enrollmentStatus.isAgreementCompleteAndDenied() && enrollmentStatus.getEnrollmentSteps().get(0).isComplete()) {
                            FragmentUtils.getInstance().pushFragment(mActivity.getSupportFragmentManager(), R.id.FrameLayout_SettingsHolder,
                                    SettingsNotificationSettingsFragment.this, TwilioPickNumberFragment.newInstance(enrollmentStatus, "NotificationSettings"));

                        } else {
                            FragmentUtils.getInstance().pushFragment(mActivity.getSupportFragmentManager(), R.id.FrameLayout_SettingsHolder,
                                    SettingsNotificationSettingsFragment.this, TwilioAgreementFragment.newInstance(enrollmentStatus, "NotificationSettings"));
                        }

                    }
                }, "Register Number", true);
            default:
                break;
        }
    }

    /**
     * Updates the subtitle of the SMS row after the delivery target's state changed
     *
     * @param deliveryTarget The delivery target which needs to be updated
     */
    private void updateItemSubtitle(DeliveryTarget deliveryTarget) {
        // Only SMS rows are updated, using the same rule as getRowSubtitle; other media keep their
        // subtitle.
        switch (deliveryTarget.getDeliveryMedium().toLowerCase()) {
            case "sms":
                mAdapter.updateItem(deliveryTarget, (enrollmentStatus.getActivePhone() != null && deliveryTarget.isEnabled())
                                ?
                                ("Sending to " + enrollmentStatus.getActivePhone().getFormattedNumber())
                                :
                                ("Not registered"));

        }
    }

    /**
     * Determines whether any of the notification delivery targets have been enabled
     *
     * @param subscription The subscription for which the filters will pull their status from
     * @return Flag whether any of the delivery targets have been enabled
     */
    public boolean isFilterEnabled(NotificationSubscription subscription) {
        // Stops at the first enabled target; for example, push off and SMS on returns true, and an
        // empty target list returns false.
        boolean isEnabled = false;
        for (DeliveryTarget target : subscription.getDeliveryTargets()) {
            if (target.isEnabled()) {
                isEnabled = target.isEnabled();
                break;
            }
        }
        return isEnabled;
    }
    /*
    Lifecycles
     */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the two models under the same keys onSaveInstanceState writes.
        if (savedInstanceState != null) {
            notificationSubscription = savedInstanceState.getParcelable("fcm_subscription");
            enrollmentStatus = savedInstanceState.getParcelable("enrollment_status");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        view.setBackgroundColor(getResources().getColor(R.color.white));
        // The toolbar title reads the subscription, so it must be non-null here.
        setupToolbar(view, notificationSubscription.getName());
        setupRecyclerview(view);
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancelled here and again in onStop; the second pass skips requests already cancelled.
        cancelRequests();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Shows the current data at once, then fetches the enrollment status, whose success
        // rebuilds the list again.
        populateSettings();
        getCurrentEnrollmentStatus();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both models are saved so onCreate can restore them when the fragment is recreated.
        outState.putParcelable("fcm_subscription", notificationSubscription);
        outState.putParcelable("enrollment_status", enrollmentStatus);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stopping also cancels outstanding requests, so no callback touches the list while the
        // fragment is stopped.
        cancelRequests();

    }
}

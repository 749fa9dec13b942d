/*
 * Builds and immediately sends the notification-service requests (enrollment status, available
 * subscriptions, device association, registration, subscribe and unsubscribe) and turns each
 * APIRequest listener outcome into a call on a small caller-supplied interface. For the
 * availability, association and registration calls and for gcm_direct subscription targets, the
 * Firebase instance ID is read at call time and passed in. Successful association and registration
 * also write a marker string through AndroidUtils.setPreferenceString before the caller is
 * notified. Each method returns its request object, which is null if a JSONException stopped its
 * creation, and postSubscribe also returns null when given no subscription.
 */
package com.quanelio.drivewerner.network.helper;

import com.android.volley.VolleyError;
import com.google.firebase.iid.FirebaseInstanceId;
import com.quanelio.drivewerner.DriveWernerApplication;
import com.quanelio.drivewerner.helper.AndroidUtils;
import com.quanelio.drivewerner.model.notification.DeliveryTarget;
import com.quanelio.drivewerner.model.notification.EnrollmentStatus;
import com.quanelio.drivewerner.model.notification.NotificationSubscription;
import com.quanelio.drivewerner.network.APIRequest;
import com.quanelio.drivewerner.network.api.notification.NotificationGetAvailableSubscriptionsRequest;
import com.quanelio.drivewerner.network.api.notification.NotificationGetCurrentEnrollmentStatusRequest;
import com.quanelio.drivewerner.network.api.notification.NotificationPostAssociateRequest;
import com.quanelio.drivewerner.network.api.notification.NotificationPostRegisterRequest;
import com.quanelio.drivewerner.network.api.notification.NotificationPostSubscribeRequest;
import com.quanelio.drivewerner.network.api.notification.NotificationPostUnsubscribeRequest;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Network helper class for notification subscriptions
 */
public class NotificationHelper {
    /**
     * Created eagerly when the class loads; the helper keeps no other fields, so the shared
     * instance carries no state between calls.
     */
    private static final NotificationHelper ourInstance = new NotificationHelper();

    private NotificationHelper() {
    }

    public static NotificationHelper getInstance() {
        return ourInstance;
    }

    /**
     * Request for get current enrollment status
     *
     * @param driveWernerApplication driveWernerApplication
     */
    public NotificationGetCurrentEnrollmentStatusRequest getCurrentEnrollmentStatus(DriveWernerApplication driveWernerApplication, final CompleteGetCurrentEnrollmentStatus completeGetCurrentEnrollmentStatus) {
        // Stays null if a JSONException stops construction, and that null is returned.
        NotificationGetCurrentEnrollmentStatusRequest notificationGetCurrentEnrollmentStatusRequest = null;
        try {
            if (false) {
                throw (JSONException) null;
            }
            notificationGetCurrentEnrollmentStatusRequest = new NotificationGetCurrentEnrollmentStatusRequest(driveWernerApplication,
                    new APIRequest.APIResponseListener<EnrollmentStatus>() {
                        @Override
                        public void onError(DriveWernerApplication driveWernerApplication, VolleyError volleyError) {
                            // Volley failures go to onError, while a caught JSONException goes to
                            // onCatch, so callers can tell a network failure from a failure to
                            // build the request.
                            completeGetCurrentEnrollmentStatus.onError(volleyError.getMessage());
                        }

                        @Override
                        public void onSuccess(DriveWernerApplication driveWernerApplication, EnrollmentStatus response) {
                            // Success passes the parsed status through onComplete; there is no
                            // extra completion call after onError here, unlike the LocationHelper
                            // handlers.
                            completeGetCurrentEnrollmentStatus.onComplete(response);
                        }
                    });
            notificationGetCurrentEnrollmentStatusRequest.send();
        } catch (JSONException e) {
            // Construction failures are reported through onCatch, kept apart from the
            // network-error path.
            completeGetCurrentEnrollmentStatus.onCatch(e.getMessage());
        }
        return notificationGetCurrentEnrollmentStatusRequest;
    }

    /**
     * Request for get fcm get available subscriptions
     *
     * @param driveWernerApplication driveWernerApplication
     */
    public NotificationGetAvailableSubscriptionsRequest getFcmGetAvailableSubscriptions(DriveWernerApplication driveWernerApplication, final CompleteFcmGetAvailableSubscriptions completionHandler) {
        // The Firebase instance ID is read once, before the request is built, and sent as the
        // token for this install.
        String token = FirebaseInstanceId.getInstance().getId();
        NotificationGetAvailableSubscriptionsRequest getAvailableSubscriptionsRequest = null;
        try {
            if (false) {
                throw (JSONException) null;
            }
            getAvailableSubscriptionsRequest = new NotificationGetAvailableSubscriptionsRequest(driveWernerApplication, token,
                    new APIRequest.APIResponseListener<List<NotificationSubscription>>() {
                        @Override
                        public void onError(DriveWernerApplication driveWernerApplication, VolleyError volleyError) {
                            completionHandler.onError(volleyError.getMessage());
                        }

                        @Override
                        public void onSuccess(DriveWernerApplication driveWernerApplication, List<NotificationSubscription> response) {
                            // The parsed subscription list is handed over through onComplete as it
                            // arrives.
                            completionHandler.onComplete(response);
                        }
                    });
            getAvailableSubscriptionsRequest.send();
        } catch (JSONException e) {
            // As with the enrollment status call, a JSONException is routed to onCatch rather than
            // onError.
            completionHandler.onCatch(e.getMessage());
        }
        return getAvailableSubscriptionsRequest;
    }

    /**
     * Post Fcm Associate
     *
     * @param driveWernerApplication
     */
    public NotificationPostAssociateRequest postAssociate(DriveWernerApplication driveWernerApplication, final PostAssociateComplete postAssociate) {
        NotificationPostAssociateRequest notificationPostAssociateRequest = null;
        try {
            // The instance ID is read inline at the moment the request is created, so the current
            // value is the one associated.
            notificationPostAssociateRequest = new NotificationPostAssociateRequest(driveWernerApplication, FirebaseInstanceId.getInstance().getId(),
                    new APIRequest.APIResponseListener<String>() {
                        @Override
                        public void onError(DriveWernerApplication driveWernerApplication, VolleyError volleyError) {
                            // The handler is optional on the network paths: a null handler simply
                            // means no callback on error or success.
                            if (postAssociate != null) {
                                postAssociate.onError(volleyError.getMessage());
                            }
                        }

                        @Override
                        public void onSuccess(DriveWernerApplication driveWernerApplication, String response) {
                            // The server's response text is saved under "fcm_is_associated" before
                            // the handler is notified, so the stored value is already in place
                            // when onComplete runs.
                            AndroidUtils.setPreferenceString("fcm_is_associated", response, driveWernerApplication);
                            if (postAssociate != null) {
                                postAssociate.onComplete(response);
                            }
                        }
                    });
            notificationPostAssociateRequest.send();
        } catch (JSONException e) {
            postAssociate.onError(e.getMessage());
        }
        return notificationPostAssociateRequest;
    }

    /**
     * Post Register to notifications
     *
     * @param driveWernerApplication
     * @param selectedCompanyId
     */
    public NotificationPostRegisterRequest postRegister(DriveWernerApplication driveWernerApplication, final String selectedCompanyId, final GenericComplete postRegister) {
        NotificationPostRegisterRequest notificationPostRegisterRequest = null;
        try {
            // The company id and the current Firebase instance ID are both handed to the register
            // request.
            notificationPostRegisterRequest = new NotificationPostRegisterRequest(driveWernerApplication, selectedCompanyId, FirebaseInstanceId.getInstance().getId(),
                    new APIRequest.APIResponseListener<Integer>() {
                        @Override
                        public void onError(DriveWernerApplication driveWernerApplication, VolleyError volleyError) {
                            // As in postAssociate, a null handler means no callback on the network
                            // paths.
                            if (postRegister != null) {
                                postRegister.onError(volleyError.getMessage());
                            }
                        }

                        @Override
                        public void onSuccess(DriveWernerApplication driveWernerApplication, Integer response) {
                            // The app's version code is stored under "fcm_is_registered", not the
                            // Integer response; for example, a build with version code 42 stores
                            // "42".
                            AndroidUtils.setPreferenceString("fcm_is_registered", String.valueOf(AndroidUtils.getVersionCode(driveWernerApplication)), driveWernerApplication);
                            if (postRegister != null) {
                                postRegister.onComplete();
                            }
                        }
                    });
            notificationPostRegisterRequest.send();
        } catch (JSONException e) {
            postRegister.onError(e.getMessage());
        }
        return notificationPostRegisterRequest;
    }

    /**
     * Post Subscribe to notifications
     *
     * @param driveWernerApplication
     * @param notificationsubscription
     * @param gcmDestination
     * @param postSubscribe
     */
    public NotificationPostSubscribeRequest postSubscribe(DriveWernerApplication driveWernerApplication, NotificationSubscription notificationsubscription, String gcmDestination, final GenericComplete postSubscribe) {
        // Stays null on the early return below and whenever a JSONException stops construction.
        NotificationPostSubscribeRequest notificationPostSubscribeRequest = null;
        // With no subscription, nothing is sent and no callback is invoked; the caller only gets
        // null back.
        if (notificationsubscription == null) {
            return null;
        }
        try {
            // Collects the delivery targets sent with the subscribe request, built from the
            // subscription's own targets.
            JSONArray jsonArrayRequestDeliveryTargets = new JSONArray();
            for (DeliveryTarget deliveryTarget : notificationsubscription.getDeliveryTargets()) {
                JSONObject jsonObjectNotificationDeliveryTargets = new JSONObject();
                // A target is included when it is enabled, or when its medium matches
                // gcmDestination ignoring case, so the medium named by gcmDestination is sent even
                // while disabled. Example: gcm_direct (disabled), email (enabled, two
                // destinations), sms (disabled) with gcmDestination "GCM_DIRECT" yields three
                // entries, one gcm_direct and two email; sms is dropped.
                if (deliveryTarget.isEnabled() || deliveryTarget.getDeliveryMedium().toLowerCase().equals(gcmDestination.toLowerCase())) {
                    jsonObjectNotificationDeliveryTargets.put("deliveryMedium", deliveryTarget.getDeliveryMedium());
                    // A gcm_direct target always uses the current Firebase instance ID as its
                    // destination, ignoring any destinations stored on the target.
                    if (deliveryTarget.getDeliveryMedium().toLowerCase().equals("gcm_direct")) {
                        jsonObjectNotificationDeliveryTargets.put("destination", FirebaseInstanceId.getInstance().getId());
                    } else if (deliveryTarget.getDeliveryMedium().toLowerCase().equals("sms")) {
                        // An sms target gets a blank destination rather than any of the
                        // destinations listed on the target.
                        jsonObjectNotificationDeliveryTargets.put("destination", "");
                    } else {
                        // Other media get one entry per destination
                        if (deliveryTarget.getDeliveryDestination().size() > 0) {
                            // One entry per listed destination is added straight to the array, so
                            // a target with three destinations contributes three entries.
                            for (String destination : deliveryTarget.getDeliveryDestination()) {
                                JSONObject loopObjectNotificationDeliveryTargets = new JSONObject();
                                loopObjectNotificationDeliveryTargets.put("deliveryMedium", deliveryTarget.getDeliveryMedium());
                                loopObjectNotificationDeliveryTargets.put("destination", destination);
                                jsonArrayRequestDeliveryTargets.put(loopObjectNotificationDeliveryTargets);
                            }
                        }
                        // Skips the single-entry put below, because per-destination entries were
                        // already added; the object prepared for this target is discarded.
                        continue;
                    }
                    // gcm_direct and sms each contribute exactly one entry per included target.
                    jsonArrayRequestDeliveryTargets.put(jsonObjectNotificationDeliveryTargets);

                }
            }
            // The request receives both the subscription and the array built above.
            notificationPostSubscribeRequest = new NotificationPostSubscribeRequest(driveWernerApplication, notificationsubscription, jsonArrayRequestDeliveryTargets,
                    new APIRequest.APIResponseListener<Map<String, String>>() {
                        @Override
                        public void onError(DriveWernerApplication driveWernerApplication, VolleyError volleyError) {
                            // A network failure reports the Volley message; there is no separate
                            // completion call after it.
                            postSubscribe.onError(volleyError.getMessage());
                        }

                        @Override
                        public void onSuccess(DriveWernerApplication driveWernerApplication, Map<String, String> response) {
                            // The response map is dropped, so the handler learns only that the
                            // subscribe succeeded.
                            postSubscribe.onComplete();
                        }
                    });
            notificationPostSubscribeRequest.send();
        } catch (JSONException e) {
            // A JSONException from building the array or the request goes to onError, and the
            // method then returns whatever request was created, possibly null.
            postSubscribe.onError(e.getMessage());
        }

        return notificationPostSubscribeRequest;
    }


    /**
     * Post unsubscribe from notifications
     *
     * @param driveWernerApplication
     * @param selectedCompanyId
     * @param unsubscribeFromTopic
     * @param couponState
     * @param postUnsubscribe
     */
    public NotificationPostUnsubscribeRequest postUnsubscribe(DriveWernerApplication driveWernerApplication, String selectedCompanyId, String unsubscribeFromTopic, String couponState, final GenericComplete postUnsubscribe) {
        NotificationPostUnsubscribeRequest notificationPostUnsubscribeRequest = null;
        try {
            // The company id, topic and coupon state are passed through unchanged; this helper
            // does no checking of them.
            notificationPostUnsubscribeRequest = new NotificationPostUnsubscribeRequest(driveWernerApplication, selectedCompanyId, unsubscribeFromTopic, couponState,
                    new APIRequest.APIResponseListener<Map<String, String>>() {
                        @Override
                        public void onError(DriveWernerApplication driveWernerApplication, VolleyError volleyError) {
                            postUnsubscribe.onError(volleyError.getMessage());
                        }

                        @Override
                        public void onSuccess(DriveWernerApplication driveWernerApplication, Map<String, String> response) {
                            // The response map is dropped, so the handler learns only that the
                            // unsubscribe succeeded.
                            postUnsubscribe.onComplete();
                        }
                    });
            notificationPostUnsubscribeRequest.send();
        } catch (JSONException e) {
            postUnsubscribe.onError(e.getMessage());
        }
        return notificationPostUnsubscribeRequest;

    }

    /**
     * Callbacks for getCurrentEnrollmentStatus: exactly one of them runs per call, with onComplete
     * for success, onError for a network failure and onCatch for a JSONException during
     * construction.
     */
    public interface CompleteGetCurrentEnrollmentStatus {
        void onComplete(EnrollmentStatus enrollmentStatus);

        void onCatch(String exceptionMessage);

        void onError(String errorMessage);
    }

    /**
     * Callbacks for getFcmGetAvailableSubscriptions, following the same rule: exactly one of
     * onComplete, onError or onCatch runs per call.
     */
    public interface CompleteFcmGetAvailableSubscriptions {
        void onComplete(List<NotificationSubscription> notificationSubscriptionList);

        void onCatch(String exceptionMessage);

        void onError(String errorMessage);
    }


    public interface SMSCompletionInterface {
        void onComplete(EnrollmentStatus enrollmentStatus);
    }

    /**
     * Shared by postRegister, postSubscribe and postUnsubscribe: after a network result onComplete
     * signals success and onError carries the failure message, and a caught JSONException also
     * ends in onError.
     */
    public interface GenericComplete {
        void onComplete();

        void onError(String error);
    }

    /**
     * Callbacks for postAssociate; onComplete receives the server's response text, the same string
     * saved to preferences just before the call.
     */
    public interface PostAssociateComplete {
        void onComplete(String text);

        void onError(String error);
    }
}

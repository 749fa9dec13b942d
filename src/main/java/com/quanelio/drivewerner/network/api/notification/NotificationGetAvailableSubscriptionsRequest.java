/*
 * Lists the notification subscriptions the user can customize for one destination. The constructor
 * puts the destination into a one-entry parameter map and passes it to APINotificationRequest with
 * GET and the "notification/v2/subscriptions" endpoint. On success, parseSuccessResponse reads the
 * body as a JSON array and builds one NotificationSubscription per element, in array order.
 */
package com.quanelio.drivewerner.network.api.notification;

import com.android.volley.NetworkResponse;
import com.quanelio.drivewerner.DriveWernerApplication;
import com.quanelio.drivewerner.helper.WLog;
import com.quanelio.drivewerner.model.notification.NotificationSubscription;
import com.quanelio.drivewerner.network.APIRequest;
import com.quanelio.drivewerner.network.category.APINotificationRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Get all notification subscriptions that are available for the user to customize
 */
public class NotificationGetAvailableSubscriptionsRequest extends APINotificationRequest<List<NotificationSubscription>> {
    private static final String TAG = WLog.makeLogTag(NotificationGetAvailableSubscriptionsRequest.class);

    private static String getEndPoint() {
        return "notification/v2/subscriptions";
    }

    /**
     * Builds a new map on each call with the single key "destination". A null destination is
     * stored as a null value, since HashMap accepts null values.
     */
    private static Map<String, String> buildParams(String notificationDestination) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("destination", notificationDestination);
        return params;
    }

    public NotificationGetAvailableSubscriptionsRequest(DriveWernerApplication application, String notificationDestination,
                                                        APIRequest.APIResponseListener<List<NotificationSubscription>> listener) {
        super(Method.GET,
                getEndPoint(),
                buildParams(notificationDestination), application,
                listener);
    }

    @Override
    protected List<NotificationSubscription> parseSuccessResponse(NetworkResponse successResponse) throws JSONException {
        List<NotificationSubscription> subs = new ArrayList<>();
        // The reply must be a top-level JSON array, so an object or malformed text throws
        // JSONException. An empty array yields an empty list, not null.
        JSONArray rawArray = new JSONArray(new String(successResponse.data));
        for (int i = 0; i < rawArray.length(); i++) {
            // optJSONObject returns null for an element that is not a JSON object, and that null
            // is then handed to the NotificationSubscription constructor.
            JSONObject subJson = rawArray.optJSONObject(i);
            NotificationSubscription sub = new NotificationSubscription(subJson);
            subs.add(sub);
        }
        return subs;
    }
}

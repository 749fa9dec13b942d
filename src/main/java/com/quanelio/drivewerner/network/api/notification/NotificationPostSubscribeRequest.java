/*
 * Saves one notification subscription by POSTing to "notification/subscribe" its event code, the
 * caller's delivery targets, and the name, code and enabled flag of each filter. The reply is
 * flattened into a two-entry map of strings: "success" as "true" or "false", and "message".
 * Callers read both the outcome and its text from that one map.
 */
package com.quanelio.drivewerner.network.api.notification;

import com.android.volley.NetworkResponse;
import com.quanelio.drivewerner.DriveWernerApplication;
import com.quanelio.drivewerner.helper.WLog;
import com.quanelio.drivewerner.model.notification.NotificationFilter;
import com.quanelio.drivewerner.model.notification.NotificationSubscription;
import com.quanelio.drivewerner.network.APIRequest;
import com.quanelio.drivewerner.network.category.APINotificationRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationPostSubscribeRequest extends APINotificationRequest<Map<String, String>> {
    private static final String TAG = WLog.makeLogTag(NotificationPostSubscribeRequest.class);

    private static String getEndPoint() {
        return "notification/subscribe";
    }

    /**
     * deliveryTargetsArray is put into the body as given. A null array leaves "deliveryTargets"
     * out of the body.
     */
    private static String buildBody(NotificationSubscription sub, JSONArray deliveryTargetsArray) throws JSONException {
        JSONObject jsonBody = new JSONObject();
        jsonBody.put("eventCode", sub.getEventCode());
        jsonBody.put("deliveryTargets", deliveryTargetsArray);

        JSONArray filtersJsonArray = new JSONArray();
        // Filters are written in the order sub.getFilters() returns them. An empty collection
        // still sends "filters":[].
        for (NotificationFilter filter : sub.getFilters()) {
            JSONObject filterJson = new JSONObject();
            filterJson.put("name", filter.getName());
            filterJson.put("code", filter.getCode());
            // For example, one enabled filter with name "Late" and code "L1" produces
            // "filters":[{"name":"Late","code":"L1","isEnabled":true}].
            filterJson.put("isEnabled", filter.isEnabled());
            filtersJsonArray.put(filterJson);
        }

        jsonBody.put("filters", filtersJsonArray);
        return jsonBody.toString();
    }


    public NotificationPostSubscribeRequest(DriveWernerApplication application, NotificationSubscription sub,
                                            JSONArray deliveryTargetsArray, APIRequest.APIResponseListener<Map<String, String>> listener) throws JSONException {
        super(Method.POST,
                getEndPoint(),
                buildBody(sub, deliveryTargetsArray), application,
                listener);
    }

    @Override
    protected Map<String, String> parseSuccessResponse(NetworkResponse successResponse) throws JSONException {
        JSONObject json = new JSONObject(new String(successResponse.data));
        Map<String, String> response = new HashMap<>();
        json.optBoolean("success", false);
        // The boolean is stored as the string "true" or "false". A missing or non-boolean
        // "success" counts as false.
        response.put("success", json.optBoolean("success", false) ? "true" : "false");
        // A missing message becomes "" rather than null, so the returned map never holds a null
        // value.
        response.put("message", json.optString("message", ""));
        return response;
    }


}

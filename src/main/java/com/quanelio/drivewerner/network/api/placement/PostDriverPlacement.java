/*
 * Creates a driver placement by POSTing the id and account code as a JSON body string to
 * "DriverPlacement" and reading the JSON object reply into a GenericSuccessResponse. buildBody
 * runs before the superclass constructor, so a JSONException it throws escapes the constructor and
 * no request object is created.
 */
package com.quanelio.drivewerner.network.api.placement;

import com.android.volley.NetworkResponse;
import com.quanelio.drivewerner.DriveWernerApplication;
import com.quanelio.drivewerner.helper.WLog;
import com.quanelio.drivewerner.network.APIRequest;
import com.quanelio.drivewerner.network.GenericSuccessResponse;
import com.quanelio.drivewerner.network.category.APIDriverPlacementRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class PostDriverPlacement extends APIDriverPlacementRequest<GenericSuccessResponse> {

    private final static String TAG =
            WLog.makeLogTag(PostDriverPlacement.class);

    public PostDriverPlacement(DriveWernerApplication app, String id, String accountCode, APIRequest.APIResponseListener<GenericSuccessResponse> listener) throws JSONException {
        super(Method.POST,
                getEndPoint(),
                buildBody(id, accountCode),
                app,
                listener);
    }

    /**
     * With id "42" and accountCode "AC1" the body is {"id":"42","accountCode":"AC1"}. Android's
     * JSONObject.put removes the key when the value is null, so a null argument is left out of the
     * body.
     */
    private static String buildBody(String id, String accountCode) throws JSONException {
        JSONObject params = new JSONObject();
        params.put("id", id);
        params.put("accountCode", accountCode);
        return params.toString();
    }

    private static String getEndPoint() {
        return "DriverPlacement";
    }


    @Override
    protected GenericSuccessResponse parseSuccessResponse(NetworkResponse networkResponse) throws JSONException {
        return new GenericSuccessResponse(new JSONObject(new String(networkResponse.data)));
    }
}

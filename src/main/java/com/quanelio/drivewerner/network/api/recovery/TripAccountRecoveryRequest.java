/*
 * Sends the shorter account recovery call as a POST to "account/Recovery", identified only by
 * employee number and delivery zip code. The body string is built before the superclass
 * constructor runs, and the reply is parsed into the same VerifyUserResponse type that the driver
 * variant uses.
 */
package com.quanelio.drivewerner.network.api.recovery;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.quanelio.drivewerner.DriveWernerApplication;
import com.quanelio.drivewerner.helper.WLog;
import com.quanelio.drivewerner.model.recovery.VerifyUserResponse;
import com.quanelio.drivewerner.network.APIRequest;
import com.quanelio.drivewerner.network.category.APIAccountRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class TripAccountRecoveryRequest extends APIAccountRequest<VerifyUserResponse> {
    private static final String PURE_URL = "account/Recovery";
    private static final String TAG = WLog.makeLogTag(TripAccountRecoveryRequest.class);

    public TripAccountRecoveryRequest(DriveWernerApplication application, String employee,
                                      String deliveryZipCode,
                                      APIRequest.APIResponseListener<VerifyUserResponse> listener) throws JSONException {
        super(Request.Method.POST,
                PURE_URL,
                buildBody(employee, deliveryZipCode),
                application,
                listener);
    }

    /**
     * Runs inside the super(...) argument list, so it must stay static. It uses the same
     * "EmployeeNumber" and "zipcode" keys as the driver variant, so both calls share one shape for
     * these two fields.
     */
    private static String buildBody(String employee, String deliveryZipCode) throws JSONException {
        JSONObject object = new JSONObject();
        object.put("EmployeeNumber", employee);
        object.put("zipcode", deliveryZipCode);
        return object.toString();
    }

    @Override
    protected VerifyUserResponse parseSuccessResponse(NetworkResponse response) throws JSONException {
        // Any body that is not a single JSON object, including an empty one, fails here with
        // JSONException.
        JSONObject json = new JSONObject(new String(response.data));
        return new VerifyUserResponse(json);
    }

}

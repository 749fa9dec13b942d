/*
 * Builds the driver variant of the account recovery call. buildBody packs tractor, trip, employee
 * and zip code into one JSON string, and that string goes with the POST method and the
 * "account/Recovery/driver" path to the superclass constructor. parseSuccessResponse turns the
 * reply bytes into a VerifyUserResponse for the listener.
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

public class TripAccountRecoveryDriverRequest extends APIAccountRequest<VerifyUserResponse> {
    private static final String PURE_URL = "account/Recovery/driver";
    private static final String TAG = WLog.makeLogTag(TripAccountRecoveryDriverRequest.class);

    public TripAccountRecoveryDriverRequest(DriveWernerApplication application, String tractor, String trip,
                                            String employee, String deliveryZipCode,
                                            APIRequest.APIResponseListener<VerifyUserResponse> listener) throws JSONException {
        super(Request.Method.POST,
                PURE_URL,
                buildBody(tractor, trip, employee, deliveryZipCode),
                application,
                listener);
    }

    /**
     * Static because it runs inside the super(...) argument list, before the instance exists. The
     * key spellings, including the lowercase "zipcode", are part of the sent text, so renaming one
     * changes the request. A null argument makes JSONObject.put drop that key instead of sending a
     * JSON null.
     */
    private static String buildBody(String tractor,
                                    String trip,
                                    String employee,
                                    String deliveryZipCode) throws JSONException {
        JSONObject object = new JSONObject();
        object.put("TractorNumber", tractor);
        object.put("TripId", trip);
        object.put("EmployeeNumber", employee);
        object.put("zipcode", deliveryZipCode);
        return object.toString();
    }

    @Override
    protected VerifyUserResponse parseSuccessResponse(NetworkResponse response) throws JSONException {
        // The bytes are decoded with the platform default charset. A body that is not a single
        // JSON object, including an empty one, throws JSONException here.
        JSONObject json = new JSONObject(new String(response.data));
        return new VerifyUserResponse(json);
    }

}

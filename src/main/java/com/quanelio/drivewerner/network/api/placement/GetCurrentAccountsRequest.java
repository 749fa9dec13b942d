/*
 * Retrieves the wait lists a given driver is currently on with a GET and parses the JSON array
 * reply into WaitListAccount objects. getEndPoint formats the driver id into the path template,
 * and the unformatted template is passed to the superclass as well, the same pattern the payroll
 * and orientation requests follow.
 */
package com.quanelio.drivewerner.network.api.placement;

import com.android.volley.NetworkResponse;
import com.quanelio.drivewerner.DriveWernerApplication;
import com.quanelio.drivewerner.helper.WLog;
import com.quanelio.drivewerner.model.placement.WaitListAccount;
import com.quanelio.drivewerner.network.APIRequest;
import com.quanelio.drivewerner.network.category.APIDriverPlacementRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class GetCurrentAccountsRequest extends APIDriverPlacementRequest<List<WaitListAccount>> {

    private final static String TAG =
            WLog.makeLogTag(GetCurrentAccountsRequest.class);

    private static String pureUrl = "DriverPlacement/%s/waitlists";

    public GetCurrentAccountsRequest(DriveWernerApplication app,
                                     String driverid,
                                     APIRequest.APIResponseListener<List<WaitListAccount>> listener) throws JSONException {
        super(Method.GET,
                getEndPoint(driverid),
                pureUrl,
                new HashMap<String, String>(),
                app,
                listener);
    }

    /**
     * Driver id "D123" gives "DriverPlacement/D123/waitlists", and a null id formats as
     * "DriverPlacement/null/waitlists".
     */
    private static String getEndPoint(String driverid) {
        return String.format(pureUrl, driverid);
    }

    @Override
    protected List<WaitListAccount> parseSuccessResponse(NetworkResponse networkResponse) throws JSONException {
        List<WaitListAccount> result = new ArrayList<>();

        JSONArray array = new JSONArray(new String(networkResponse.data));

        // An empty array gives an empty list, while a non-object element throws JSONException and
        // ends parsing.
        for (int j = 0; j < array.length(); ++j) {
            result.add(new WaitListAccount(array.getJSONObject(j)));
        }

        return result;
    }
}

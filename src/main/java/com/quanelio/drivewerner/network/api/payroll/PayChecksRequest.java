/*
 * Lists pay check summaries for a filter and a number of days with a GET, turning each element of
 * the JSON array response into a PayCheckSummary. getEndPoint places the filter and the days in
 * two path segments, and parseSuccessResponse walks the array by index, so the list keeps the
 * server's order.
 */
package com.quanelio.drivewerner.network.api.payroll;

import com.android.volley.NetworkResponse;
import com.quanelio.drivewerner.DriveWernerApplication;
import com.quanelio.drivewerner.model.payroll.PayCheckSummary;
import com.quanelio.drivewerner.network.APIRequest;
import com.quanelio.drivewerner.network.category.APIPayrollRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class PayChecksRequest extends APIPayrollRequest<List<PayCheckSummary>> {

    private static String pureUrl = "payroll/%s/%s";

    public PayChecksRequest(DriveWernerApplication app, String filter, int days, APIRequest.APIResponseListener<List<PayCheckSummary>> listener) throws JSONException {
        super(Method.GET,
                getEndPoint(filter, days),
                pureUrl,
                new HashMap<String, String>(),
                app,
                listener);
    }

    /**
     * Filter "all" with 30 days gives "payroll/all/30"; the filter string is inserted as is, with
     * no escaping, and a null filter becomes "null".
     */
    private static String getEndPoint(String filter, int days) {
        return String.format(pureUrl, filter, days);
    }

    @Override
    protected List<PayCheckSummary> parseSuccessResponse(NetworkResponse networkResponse) throws JSONException {
        List<PayCheckSummary> resp = new ArrayList<>();

        JSONArray jArray = new JSONArray(new String(networkResponse.data));

        // An empty array yields an empty list, while any element that is not a JSON object makes
        // getJSONObject throw JSONException and the whole parse fails.
        for (int index = 0; index < jArray.length(); ++index) {
            resp.add(new PayCheckSummary(jArray.getJSONObject(index)));
        }

        return resp;
    }

}

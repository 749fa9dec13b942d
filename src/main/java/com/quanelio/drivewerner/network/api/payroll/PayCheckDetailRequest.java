/*
 * Requests one pay check's details by check id and run number with a GET, then parses the returned
 * JSON object into a PayCheck. getEndPoint fills both numbers into the query-string template
 * before the superclass constructor runs, and the unfilled template goes to the superclass as a
 * separate argument.
 */
package com.quanelio.drivewerner.network.api.payroll;

import com.android.volley.NetworkResponse;
import com.quanelio.drivewerner.DriveWernerApplication;
import com.quanelio.drivewerner.model.payroll.PayCheck;
import com.quanelio.drivewerner.network.APIRequest;
import com.quanelio.drivewerner.network.category.APIPayrollRequest;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PayCheckDetailRequest extends APIPayrollRequest<PayCheck> {

    private static String pureUrl = "payroll?CheckId=%s&RunNumber=%s";

    public PayCheckDetailRequest(DriveWernerApplication app, int checkId, int runNumber, APIRequest.APIResponseListener<PayCheck> listener) {
        super(Method.GET,
                getEndPoint(checkId, runNumber),
                pureUrl,
                new HashMap<String, String>(),
                app,
                listener);
    }


    /**
     * For checkId 1042 and runNumber 3 the result is "payroll?CheckId=1042&RunNumber=3"; each int
     * is printed through %s in plain decimal form.
     */
    private static String getEndPoint(int checkId, int runNumber) {
        return String.format(pureUrl, checkId, runNumber);
    }

    @Override
    protected PayCheck parseSuccessResponse(NetworkResponse networkResponse) throws JSONException {
        return new PayCheck(new JSONObject(new String(networkResponse.data)));
    }
}

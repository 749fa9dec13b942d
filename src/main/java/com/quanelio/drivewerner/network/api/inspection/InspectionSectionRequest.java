/*
 * Fetches the pre-trip checklist with a GET that has no parameters. Gson then maps the JSON array
 * in the reply straight onto a list of InspectionSection objects.
 */
package com.quanelio.drivewerner.network.api.inspection;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanelio.drivewerner.DriveWernerApplication;
import com.quanelio.drivewerner.model.inspection.InspectionSection;
import com.quanelio.drivewerner.network.APIRequest;
import com.quanelio.drivewerner.network.category.APITripRequest;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class InspectionSectionRequest extends APITripRequest<ArrayList<InspectionSection>> {
    public InspectionSectionRequest(DriveWernerApplication application, APIRequest.APIResponseListener<ArrayList<InspectionSection>> apiResponseListener) {
        // An empty parameter map is passed because this endpoint takes no inputs.
        super(Request.Method.GET, "trip/inspection/PreTripChecklist", new HashMap<>(),application, apiResponseListener);
    }
    @Override
    protected ArrayList<InspectionSection> parseSuccessResponse(NetworkResponse response) {
        // The anonymous TypeToken subclass keeps the element type at runtime, which erasure would
        // otherwise lose, so Gson builds InspectionSection objects rather than generic maps.
        Type listType = new TypeToken<ArrayList<InspectionSection>>() {}.getType();
        // Gson returns null for an empty body, and malformed JSON raises its unchecked
        // JsonSyntaxException rather than JSONException.
        ArrayList<InspectionSection> sectionList = new Gson().fromJson(new String(response.data), listType);
        return sectionList;
    }
}

/*
 * Submits a filled-in trip envelope with a POST to "trip/tripPak". buildBody flattens the
 * TripEnvelope into JSON, and the reply's "envelopeId" string is returned to the listener.
 */
package com.quanelio.drivewerner.network.api.trip;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.quanelio.drivewerner.DriveWernerApplication;
import com.quanelio.drivewerner.helper.DateUtils;
import com.quanelio.drivewerner.helper.WLog;
import com.quanelio.drivewerner.model.loads.TripEnvelope;
import com.quanelio.drivewerner.network.APIRequest;
import com.quanelio.drivewerner.network.category.APITripRequest;

import java.util.TimeZone;

import lombok.SneakyThrows;

import org.json.JSONException;
import org.json.JSONObject;

public class TripSendTripEnvelopeRequest extends APITripRequest<String> {
    private static final String TAG = WLog.makeLogTag(TripSendTripEnvelopeRequest.class);

    public TripSendTripEnvelopeRequest(DriveWernerApplication application, TripEnvelope tripEnvelope, APIRequest.APIResponseListener<String> listener) {
        super(Request.Method.POST, "trip/tripPak", buildBody(tripEnvelope), application, listener, false, false);
    }

    /**
     * SneakyThrows lets JSONException leave without a throws clause, which is why the constructor
     * declares none. A body error still reaches the caller as the original JSONException, but the
     * compiler does not require it to be caught.
     */
    @SneakyThrows
    private static String buildBody(TripEnvelope tripEnvelope) {
        JSONObject object = new JSONObject();
        object.put("driverName", tripEnvelope.getDriverName());
        object.put("fleetManager", tripEnvelope.getFleetManager());
        object.put("tractorNumber", tripEnvelope.getTractorNumber());
        object.put("trailerNumber", tripEnvelope.getTrailerNumber());
        object.put("tripId", tripEnvelope.getTripId());
        // The load date is shifted to America/Chicago and printed with the same offset-free
        // pattern the scan confirmation uses, so both requests send Central local time.
        object.put("loadDate", DateUtils.INSTANCE.getDateForPattern(DateUtils.INSTANCE.getDateForTimeZone(tripEnvelope.getLoadDate(), TimeZone.getTimeZone("America/Chicago")), "yyyy-MM-dd'T'HH:mm:ss.SSS"));
        object.put("tripType", tripEnvelope.getTripTypeStr());
        // The first stop is sent as shipper and the last as receiver; with a single stop, both are
        // the same object. An empty stop list makes get(0) throw IndexOutOfBoundsException, so at
        // least one stop is required.
        object.put("shipper", tripEnvelope.getStops().get(0).jsonObject());
        object.put("receiver", tripEnvelope.getStops().get(tripEnvelope.getStops().size() - 1).jsonObject());
        object.put("extraPickupDrops", tripEnvelope.stopsJsonObject());
        object.put("isSplitTrip", tripEnvelope.isSplitTrip());
        // Split origin and destination are read and sent only when isSplitTrip is true, so they
        // may be unset otherwise.
        if (tripEnvelope.isSplitTrip()) {
            object.put("splitOrigin", tripEnvelope.getSplitOrigin().jsonObject());
            object.put("splitDestination", tripEnvelope.getSplitDest().jsonObject());
        }
        // The "deadhead" key is left out entirely when there is no deadhead, rather than sent
        // empty.
        if (!tripEnvelope.getDeadhead().isEmpty()) {
            object.put("deadhead", tripEnvelope.deadheadJsonObject());
        }
        object.put("tripExpense", tripEnvelope.tripExpensesJsonArray());
        object.put("isCashFuel", tripEnvelope.getHasCashFuel());
        return object.toString();
    }

    @Override
    protected String parseSuccessResponse(NetworkResponse response) throws JSONException {
        JSONObject object = new JSONObject(new String(response.data));
        // optString returns an empty string when "envelopeId" is absent, so listeners then receive
        // "" rather than null.
        return object.optString("envelopeId");
    }
}

/*
 * Reports a finished document scan with a POST to "trip/paperwork/scanConfirmation". buildBody
 * nests the trip context under "trip" and the PTCScanResult details under "scan". The reply is
 * parsed into a Paperwork for the listener.
 */
package com.quanelio.drivewerner.network.api.trip;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.vellaria.transflodocscan.api.entity.PTCScanResult;
import com.quanelio.drivewerner.DriveWernerApplication;
import com.quanelio.drivewerner.helper.WLog;
import com.quanelio.drivewerner.model.loads.Paperwork;
import com.quanelio.drivewerner.network.APIRequest;
import com.quanelio.drivewerner.network.category.APITripRequest;

import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.json.JSONException;
import org.json.JSONObject;

public class TripSendScanResultRequest extends APITripRequest<Paperwork> {
    private static final String TAG = WLog.makeLogTag(TripSendScanResultRequest.class);

    public TripSendScanResultRequest(DriveWernerApplication application,
                                     String tripId,
                                     String segmentId,
                                     String origin,
                                     String carrier,
                                     int sequence,
                                     PTCScanResult scanResult,
                                     APIRequest.APIResponseListener<Paperwork> listener) throws JSONException {
        // The argument order differs from the constructor: buildBody takes sequence before
        // carrier, and this call reorders them to match. Reordering parameters therefore has to be
        // done in both places.
        super(Request.Method.POST,
                "trip/paperwork/scanConfirmation",
                buildBody(tripId, segmentId, origin, sequence, carrier, scanResult),
                application,
                listener,
                true,
                false);
    }

    private static String buildBody(String tripId, String segmentId, String origin, int stopSequence, String carrier, PTCScanResult scanResult) throws JSONException {
        JSONObject object = new JSONObject();

        JSONObject trip = new JSONObject();
        trip.put("tripId", tripId);
        trip.put("segmentId", segmentId);
        // The origin argument is sent under the key "account".
        trip.put("account", origin);
        trip.put("stopSequence", stopSequence);
        object.put("trip", trip);

        JSONObject scan = new JSONObject();
        scan.put("confirmationCode", scanResult.getConfirmationNumber());
        // The scan timestamp is moved into the America/Chicago zone and printed without an offset,
        // so the server receives Central local time. For an instant at 15:30 UTC, the time part
        // prints as 09:30:00.000 under standard time (UTC−6) and 10:30:00.000 under daylight time
        // (UTC−5). The fixed locale keeps the output independent of device settings.
        scan.put("scanDateTime",
                DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss.SSS").withLocale(Locale.ENGLISH).print(new DateTime(scanResult.getTimestamp()).withZone(DateTimeZone.forID("America/Chicago"))));
        scan.put("numberOfPages", scanResult.getNumberOfImages());
        // The carrier is sent as "fleetCode" inside the scan object, not with the trip.
        scan.put("fleetCode", carrier);
        object.put("scan", scan);

        return object.toString();
    }

    @Override
    protected Paperwork parseSuccessResponse(NetworkResponse response) throws JSONException {
        // The reply must be a single JSON object, or JSONException is thrown.
        return new Paperwork(new JSONObject(new String(response.data)));
    }
}

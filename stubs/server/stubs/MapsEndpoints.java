// API stand-in (stubs/server): the maps, feedback and safety endpoints of ApiServer (points of interest, map filters, place suggestions, feedback), from api-seed-maps.json.
package stubs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import stubs.ApiServer.ApiError;
import stubs.ApiServer.Call;
import stubs.ApiServer.Reply;

/** One method per endpoint; the state (feedback received) lives as long as the server. */
public final class MapsEndpoints {

    /** The query keys of GET v1/poi that say where to search; every other key must be a filter's httpParam. */
    private static final Set<String> ORIGIN_KEYS = Set.of("originPosition", "cityState", "magicKey", "originZip", "routeBuffer");
    private static final double EARTH_RADIUS_MILES = 3958.8;
    private static final int MAX_ROUTE_BUFFER = 250;

    /** The instance of the server started last, for the tests' read-back. */
    private static MapsEndpoints latest;

    private final ApiData data;
    private final List<JsonObject> feedback = new ArrayList<>();

    MapsEndpoints(ApiData data) {
        this.data = data;
        latest = this;
    }

    /** The feedback received so far by the server started last, oldest first, each with the sender's user name. */
    public static List<JsonObject> feedback() {
        return Collections.unmodifiableList(latest.feedback);
    }

    // ---- feedback ----

    /**
     * POST v1/Feedback: keeps a subject and body; the app may send it signed out (the feedback screen
     * and the offline queue), so the session only names the sender when there is one.
     */
    Reply feedback(Call call) {
        String subject = call.text("subject");
        String body = call.text("body");
        JsonObject user = data.sessionUser(call.token());
        JsonObject kept = call.body().deepCopy();
        kept.addProperty("subject", subject.trim());
        kept.addProperty("body", body);
        kept.addProperty("sender", user != null ? Endpoints.str(user, "userName") : Endpoints.str(call.body(), "userName"));
        kept.addProperty("id", feedback.size() + 1);
        feedback.add(kept);
        return Reply.ok(Endpoints.object("success", true, "message", "Thank you, your feedback was sent."));
    }

    // ---- maps ----

    /** GET v1/poi/filters/{identityId}: the filter groups, for the signed-in user only. */
    Reply poiFilters(Call call) {
        JsonObject user = data.signedIn(call);
        if (!call.params().get(0).equals(ApiData.identityId(user))) {
            throw new ApiError(403, "You can only read your own map filters.");
        }
        return Reply.ok(data.seed.get("poiFilters").deepCopy());
    }

    /** GET v1/poi/citystate?input=: the places whose name has a word starting with the input (3+ letters). */
    Reply citySuggestions(Call call) {
        data.signedIn(call);
        String input = call.query().getOrDefault("input", "").trim().toLowerCase(Locale.ROOT);
        if (input.length() < 3) {
            throw new ApiError(400, "Type at least 3 letters to search for a place.");
        }
        JsonArray out = new JsonArray();
        for (JsonElement element : data.seed.getAsJsonArray("places")) {
            JsonObject place = element.getAsJsonObject();
            String name = Endpoints.str(place, "suggestion").toLowerCase(Locale.ROOT);
            if (name.startsWith(input) || name.contains(" " + input)) {
                out.add(Endpoints.object("suggestion", Endpoints.str(place, "suggestion"), "magicKey", Endpoints.str(place, "magicKey")));
            }
        }
        return Reply.ok(out);
    }

    /**
     * GET v1/poi: the points of interest within routeBuffer miles of the origin (a position, a suggested
     * place with its magicKey, or a zip code), nearest first, one array per group asked for with "true".
     */
    Reply pois(Call call) {
        data.signedIn(call);
        Map<String, String> query = call.query();
        double[] origin = origin(query);
        double radius = routeBuffer(query.get("routeBuffer"));
        JsonObject groups = data.seed.getAsJsonObject("pois");
        JsonObject out = new JsonObject();
        for (Map.Entry<String, String> param : query.entrySet()) {
            if (ORIGIN_KEYS.contains(param.getKey())) {
                continue;
            }
            String group = filterGroup(param.getKey());
            if (!param.getValue().equals("true") && !param.getValue().equals("false")) {
                throw new ApiError(400, "The filter '" + param.getKey() + "' must be true or false.");
            }
            if (param.getValue().equals("true")) {
                out.add(param.getKey(), near(groups.has(group) ? groups.getAsJsonArray(group) : new JsonArray(),
                        origin, radius, group.equals("terminals")));
            }
        }
        return Reply.ok(out);
    }

    private double[] origin(Map<String, String> query) {
        if (query.containsKey("originPosition")) {
            String[] parts = query.get("originPosition").split(",");
            try {
                double lat = Double.parseDouble(parts[0].trim());
                double lng = Double.parseDouble(parts[1].trim());
                if (Math.abs(lat) <= 90 && Math.abs(lng) <= 180) {
                    return new double[] {lat, lng};
                }
            } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
                // answered below
            }
            throw new ApiError(400, "originPosition must be 'latitude,longitude'.");
        }
        if (query.containsKey("magicKey") || query.containsKey("cityState")) {
            for (JsonElement element : data.seed.getAsJsonArray("places")) {
                JsonObject place = element.getAsJsonObject();
                if (Endpoints.str(place, "magicKey").equals(query.get("magicKey"))
                        && Endpoints.str(place, "suggestion").equalsIgnoreCase(query.getOrDefault("cityState", "").trim())) {
                    return latLng(place);
                }
            }
            throw new ApiError(404, "That place could not be found.");
        }
        if (query.containsKey("originZip")) {
            JsonObject zips = data.seed.getAsJsonObject("zipCodes");
            String zip = query.get("originZip").trim();
            if (!zip.matches("\\d{5}")) {
                throw new ApiError(400, "A zip code has 5 digits.");
            }
            if (!zips.has(zip)) {
                throw new ApiError(404, "Zip code " + zip + " was not found.");
            }
            return latLng(zips.getAsJsonObject(zip));
        }
        throw new ApiError(400, "Give originPosition, cityState with magicKey, or originZip.");
    }

    private static double routeBuffer(String text) {
        try {
            double miles = Double.parseDouble(text == null ? "" : text.trim());
            if (miles >= 0 && miles <= MAX_ROUTE_BUFFER) {
                return miles;
            }
        } catch (NumberFormatException e) {
            // answered below
        }
        throw new ApiError(400, "routeBuffer must be a number of miles from 0 to " + MAX_ROUTE_BUFFER + ".");
    }

    /** The POI group of a filter's httpParam (compared without case), or a 400 for an unknown one. */
    private String filterGroup(String httpParam) {
        for (Map.Entry<String, JsonElement> filter : data.seed.getAsJsonObject("poiFilters").entrySet()) {
            if (filter.getValue().isJsonObject()
                    && Endpoints.str(filter.getValue().getAsJsonObject(), "httpParam").equalsIgnoreCase(httpParam)) {
                return Endpoints.str(filter.getValue().getAsJsonObject(), "httpParam").toLowerCase(Locale.ROOT);
            }
        }
        throw new ApiError(400, "There is no map filter '" + httpParam + "'.");
    }

    /** The stops within radius miles, nearest first; terminals carry their distance. */
    private static JsonArray near(JsonArray stops, double[] origin, double radius, boolean withDistance) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement element : stops) {
            JsonObject stop = element.getAsJsonObject().deepCopy();
            double miles = miles(origin, latLng(stop.getAsJsonObject("location")));
            if (miles <= radius) {
                stop.addProperty("distance", Math.round(miles * 10) / 10.0);
                found.add(stop);
            }
        }
        found.sort(Comparator.comparingDouble(stop -> stop.get("distance").getAsDouble()));
        JsonArray out = new JsonArray();
        for (JsonObject stop : found) {
            if (!withDistance) {
                stop.remove("distance");
            }
            out.add(stop);
        }
        return out;
    }

    private static double[] latLng(JsonObject json) {
        return new double[] {json.get("latitude").getAsDouble(), json.get("longitude").getAsDouble()};
    }

    /** Great-circle distance in miles. */
    static double miles(double[] a, double[] b) {
        double dLat = Math.toRadians(b[0] - a[0]);
        double dLng = Math.toRadians(b[1] - a[1]);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * EARTH_RADIUS_MILES * Math.asin(Math.sqrt(h));
    }
}

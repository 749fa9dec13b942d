// API stand-in (stubs/server): loads and trips endpoints (v2 trip/..., v2 Location/Feedback), state seeded from api-seed-loads.json.
package stubs;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import javax.imageio.ImageIO;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import stubs.ApiServer.ApiError;
import stubs.ApiServer.Call;
import stubs.ApiServer.Reply;

/**
 * Each driver's trips (current, next, history), scanned documents, location feedback and trip
 * envelopes, kept in memory per identityId and changed by the calls.
 */
public final class LoadsEndpoints {

    private static volatile LoadsEndpoints latest;
    private static final int MAX_LABEL = 50;
    private static final String RECEIVED_COLOR = "#2E7D32";
    private static final List<String> TRIP_TYPES = List.of("SoloTrip", "TeamTrip", "TrainerTrip");

    private final ApiData data;
    private JsonObject drivers;   // identityId -> {current, next, history[], documents[], feedback[], envelopes{}}
    private JsonArray offers;     // loads on offer (trip/loadselection)
    private int envelopeCount;
    private boolean outage;       // while true every loads call answers 503

    LoadsEndpoints(ApiData data) {
        this.data = data;
        reset();
        JsonObject menu = data.seed.getAsJsonObject("menu");
        if (data.seed.has("loadsFeatures") && menu != null) {
            for (JsonElement feature : data.seed.getAsJsonArray("loadsFeatures")) {
                if (!menu.getAsJsonArray("features").contains(feature)) {
                    menu.getAsJsonArray("features").add(feature);
                }
            }
        }
        if (data.seed.has("loadsPermissions")) {
            for (JsonElement element : data.seed.getAsJsonArray("users")) {
                JsonObject profile = element.getAsJsonObject().getAsJsonObject("profile");
                JsonElement extra = data.seed.getAsJsonObject("loadsPermissions").get(Endpoints.str(profile, "identityId"));
                if (extra != null) {
                    if (!profile.has("permissions")) {
                        profile.add("permissions", new JsonArray());
                    }
                    for (JsonElement permission : extra.getAsJsonArray()) {
                        if (!profile.getAsJsonArray("permissions").contains(permission)) {
                            profile.getAsJsonArray("permissions").add(permission);
                        }
                    }
                }
            }
        }
        latest = this;
    }

    /** The loads state of the server started last (tests read the server's state through it). */
    public static LoadsEndpoints latest() {
        return latest;
    }

    /** GET v2/trip/current: the driver's trip in progress, or a literal null. */
    synchronized Reply current(Call call) {
        return Reply.ok(orNull(driver(call).get("current")));
    }

    /** GET v2/trip/next: the driver's next (pre-assigned) trip, or a literal null. */
    synchronized Reply next(Call call) {
        return Reply.ok(orNull(driver(call).get("next")));
    }

    /** GET v2/trip/history: the driver's past trips. */
    synchronized Reply history(Call call) {
        return Reply.ok(driver(call).getAsJsonArray("history").deepCopy());
    }

    /** GET v2/trip/{tripId}/paperwork/confirmationCodes: the driver's documents of that trip, newest first. */
    synchronized Reply tripDocuments(Call call) {
        String tripId = call.params().get(0);
        JsonArray out = new JsonArray();
        for (JsonObject document : documentsNewestFirst(driver(call))) {
            if (Endpoints.str(document, "tripId").equalsIgnoreCase(tripId)) {
                out.add(document.deepCopy());
            }
        }
        return Reply.ok(out);
    }

    /** GET v2/trip/paperwork/confirmationCodes: all the driver's documents, newest first. */
    synchronized Reply documents(Call call) {
        JsonArray out = new JsonArray();
        documentsNewestFirst(driver(call)).forEach(document -> out.add(document.deepCopy()));
        return Reply.ok(out);
    }

    /** PUT v2/trip/paperwork/{confirmationCode}/label: renames one of the driver's documents. */
    synchronized Reply label(Call call) {
        JsonObject document = document(driver(call), call.params().get(0));
        require(document != null, 404, "No scan with confirmation code " + call.params().get(0) + " was found.");
        String label = Endpoints.str(call.body(), "label").trim();
        require(label.length() <= MAX_LABEL, 400, "A label can have at most " + MAX_LABEL + " characters.");
        document.addProperty("label", label);
        return Reply.ok(Endpoints.object("success", true, "message", "The label has been saved."));
    }

    /**
     * POST v2/trip/paperwork/scanConfirmation: records a finished scan as the driver's document and
     * marks the scanned stop's paperwork received; answers with that stop's paperwork status.
     */
    synchronized Reply scanConfirmation(Call call) {
        JsonObject driver = driver(call);
        JsonObject trip = member(call.body(), "trip");
        JsonObject scan = member(call.body(), "scan");
        String tripId = Endpoints.str(trip, "tripId").trim();
        String code = Endpoints.str(scan, "confirmationCode").trim();
        require(!tripId.isEmpty(), 400, "The field 'trip.tripId' is required.");
        require(!code.isEmpty(), 400, "The field 'scan.confirmationCode' is required.");
        require(Endpoints.str(scan, "scanDateTime").matches("\\d{4}-\\d{2}-\\d{2}T\\d{2}:\\d{2}:\\d{2}(\\.\\d+)?"),
                400, "The field 'scan.scanDateTime' must be a date and time.");
        require(Endpoints.str(scan, "fleetCode").length() > 0, 400, "The field 'scan.fleetCode' is required.");
        int pages = scan.has("numberOfPages") ? scan.get("numberOfPages").getAsInt() : 0;
        require(pages > 0, 400, "A scan must have at least one page.");
        require(document(driver, code) == null, 409, "The scan " + code + " was already reported.");
        driver.getAsJsonArray("documents").add(Endpoints.object("confirmationCode", code,
                "scanDatetime", Endpoints.str(scan, "scanDateTime"), "numberOfPages", pages, "label", "", "tripId", tripId));

        JsonObject received = Endpoints.object("text", "Received", "color", RECEIVED_COLOR, "scannable", false);
        int sequence = trip.has("stopSequence") ? trip.get("stopSequence").getAsInt() : 0;
        String segmentId = Endpoints.str(trip, "segmentId");
        for (JsonObject load : trips(driver)) {
            if (!Endpoints.str(load, "tripId").equalsIgnoreCase(tripId) || sequence <= 0) {
                continue;
            }
            for (JsonElement segment : array(load, "segments")) {
                boolean inSegment = segmentId.isEmpty() || segmentId.equals(Endpoints.str(segment.getAsJsonObject(), "segmentNumber"));
                for (JsonElement stop : array(segment.getAsJsonObject(), "stops")) {
                    if (inSegment && stop.getAsJsonObject().has("stopSequence")
                            && stop.getAsJsonObject().get("stopSequence").getAsInt() == sequence) {
                        stop.getAsJsonObject().add("paperworkStatus", received.deepCopy());
                    }
                }
            }
        }
        return Reply.ok(received);
    }

    /** GET v2/trip/loadselection: the loads on offer, or a literal null when there are none. */
    synchronized Reply loadSelection(Call call) {
        JsonObject user = user(call);
        require(hasPermission(user, "LOAD_SELECTION"), 403, "You are not allowed to select loads.");
        return Reply.ok(offers.isEmpty() ? JsonNull.INSTANCE : Endpoints.object("recommendedLoads", offers.deepCopy()));
    }

    /**
     * POST v2/trip/assignment: takes a load on offer for the driver. It becomes the driver's next
     * (pre-assigned) load and leaves the offers; status false with a message when it can't be had.
     */
    synchronized Reply assignment(Call call) {
        JsonObject user = user(call);
        require(hasPermission(user, "LOAD_SELECTION"), 403, "You are not allowed to select loads.");
        String tripId = Endpoints.str(call.body(), "tripId").trim();
        require(!tripId.isEmpty(), 400, "The field 'tripId' is required.");
        long split = call.number("splitNumber");
        for (int i = 0; i < offers.size(); i++) {
            JsonObject offer = offers.get(i).getAsJsonObject();
            if (Endpoints.str(offer, "tripId").equals(tripId) && offer.get("splitNumber").getAsLong() == split) {
                offers.remove(i);
                driver(call).add("next", assignedLoad(offer));
                return Reply.ok(Endpoints.object("status", true,
                        "message", "Load " + tripId + " is now your pre-assigned load."));
            }
        }
        return Reply.ok(Endpoints.object("status", false, "message", "Load " + tripId + " is no longer available."));
    }

    /** GET v2/Location/Feedback/Template?LocationCode=: the feedback form of that location. */
    synchronized Reply feedbackTemplate(Call call) {
        user(call);
        String code = call.query().getOrDefault("LocationCode", "");
        require(!code.isBlank(), 400, "The query parameter 'LocationCode' is required.");
        JsonObject template = template(code);
        require(template != null, 404, "There is no feedback form for location " + code + ".");
        return Reply.ok(template.deepCopy());
    }

    /** POST v2/Location/Feedback: checks the answers against the location's template and keeps them. */
    synchronized Reply feedback(Call call) {
        JsonObject driver = driver(call);
        JsonObject body = call.body();
        String code = call.text("locationCode");
        JsonObject template = template(code);
        require(template != null, 404, "There is no feedback form for location " + code + ".");
        double rating = body.has("overallRating") ? body.get("overallRating").getAsDouble() : 0;
        require(rating >= 0 && rating <= 5, 400, "The overall rating must be between 0 and 5.");
        String category = Endpoints.str(body, "categoryIdentifier");
        boolean knownCategory = category.isEmpty();
        for (JsonElement element : array(template, "feedbackCategories")) {
            knownCategory |= Endpoints.str(element.getAsJsonObject(), "identifier").equals(category);
        }
        require(knownCategory, 400, "Unknown comment category '" + category + "'.");
        for (JsonElement answer : array(body, "answers")) {
            long id = answer.getAsJsonObject().get("templateQuestionId").getAsLong();
            boolean known = false;
            for (JsonElement question : array(template, "templateQuestions")) {
                known |= question.getAsJsonObject().get("templateQuestionId").getAsLong() == id;
            }
            require(known, 400, "Question " + id + " is not on this location's form.");
        }
        require(rating > 0 || !array(body, "answers").isEmpty() || !Endpoints.str(body, "comment").isBlank(),
                400, "The feedback is empty.");
        if (!driver.has("feedback")) {
            driver.add("feedback", new JsonArray());
        }
        JsonObject kept = body.deepCopy();
        kept.addProperty("templateId", template.get("templateId").getAsLong());
        driver.getAsJsonArray("feedback").add(kept);
        return Reply.ok(Endpoints.object("success", true, "message", "Thank you for your feedback."));
    }

    /** POST v2/trip/tripPak: checks and keeps a trip envelope; answers its envelopeId. */
    synchronized Reply tripPak(Call call) {
        JsonObject driver = driver(call);
        JsonObject body = call.body();
        for (String key : new String[] {"driverName", "tractorNumber", "trailerNumber", "tripId", "loadDate"}) {
            call.text(key);
        }
        require(TRIP_TYPES.contains(Endpoints.str(body, "tripType")), 400, "The trip type must be one of " + TRIP_TYPES + ".");
        for (String key : new String[] {"shipper", "receiver"}) {
            JsonObject location = member(member(body, key), "location");
            require(!Endpoints.str(member(body, key), "name").isBlank() && !Endpoints.str(location, "city").isBlank(),
                    400, "The " + key + " needs a name and a city.");
        }
        if (Endpoints.flag(body, "isSplitTrip")) {
            require(body.has("splitOrigin") && body.has("splitDestination"), 400, "A split trip needs its origin and destination.");
        }
        for (JsonElement expense : array(body, "tripExpense")) {
            int category = expense.getAsJsonObject().get("expenseCategory").getAsInt();
            require(category >= 1 && category <= 18, 400, "Unknown expense category " + category + ".");
        }
        if (!driver.has("envelopes")) {
            driver.add("envelopes", new JsonObject());
        }
        String envelopeId = String.format("ENV-%05d", ++envelopeCount);
        driver.getAsJsonObject("envelopes").add(envelopeId, body.deepCopy());
        return Reply.ok(Endpoints.object("envelopeId", envelopeId));
    }

    /** GET v2/trip/trippak/{envelopeId}: the envelope's cover form as a Base64 TIFF image. */
    synchronized Reply tripPakForm(Call call) {
        JsonObject driver = driver(call);
        JsonObject envelopes = driver.has("envelopes") ? driver.getAsJsonObject("envelopes") : new JsonObject();
        JsonObject envelope = envelopes.has(call.params().get(0)) ? envelopes.getAsJsonObject(call.params().get(0)) : null;
        require(envelope != null, 404, "No trip envelope " + call.params().get(0) + " was found.");
        return Reply.ok(Endpoints.object("imageContent", Base64.getEncoder().encodeToString(envelopeForm(envelope))));
    }

    // ---- state accessors for tests ----

    /** Back to the seed's trips, documents and offers; sent feedback and envelopes are forgotten. */
    public synchronized void reset() {
        drivers = data.seed.has("loadsByDriver") ? data.seed.getAsJsonObject("loadsByDriver").deepCopy() : new JsonObject();
        offers = data.seed.has("loadSelection") ? data.seed.getAsJsonArray("loadSelection").deepCopy() : new JsonArray();
        envelopeCount = 0;
        outage = false;
    }

    /** Takes the loads service down (every call answers 503) or brings it back. */
    public synchronized void outage(boolean down) {
        outage = down;
    }

    /** The driver's current trip id, or null when there is none. */
    public synchronized String currentTripId(String identityId) {
        JsonElement current = drivers.getAsJsonObject(identityId).get("current");
        return current == null || current.isJsonNull() ? null : Endpoints.str(current.getAsJsonObject(), "tripId");
    }

    /** The driver's next (pre-assigned) trip id, or null when there is none. */
    public synchronized String nextTripId(String identityId) {
        JsonElement next = drivers.getAsJsonObject(identityId).get("next");
        return next == null || next.isJsonNull() ? null : Endpoints.str(next.getAsJsonObject(), "tripId");
    }

    /** A copy of the driver's document with this confirmation code, or null. */
    public synchronized JsonObject document(String identityId, String code) {
        JsonObject document = document(drivers.getAsJsonObject(identityId), code);
        return document == null ? null : document.deepCopy();
    }

    /** Copies of the location feedback the driver sent, oldest first. */
    public synchronized List<JsonObject> feedback(String identityId) {
        List<JsonObject> out = new ArrayList<>();
        array(drivers.getAsJsonObject(identityId), "feedback").forEach(f -> out.add(f.getAsJsonObject().deepCopy()));
        return out;
    }

    /** A copy of the trip envelope the driver sent under this id, or null. */
    public synchronized JsonObject envelope(String identityId, String envelopeId) {
        JsonObject envelopes = member(drivers.getAsJsonObject(identityId), "envelopes");
        return envelopes.has(envelopeId) ? envelopes.getAsJsonObject(envelopeId).deepCopy() : null;
    }

    // ---- helpers ----

    /** The signed-in user; a 503 while the loads service is out. */
    private JsonObject user(Call call) {
        JsonObject user = data.signedIn(call);
        require(!outage, 503, "The trip service is unavailable. Please try again later.");
        return user;
    }

    /** The signed-in driver's loads state; a driver without one gets an empty state. */
    private JsonObject driver(Call call) {
        String identityId = ApiData.identityId(user(call));
        if (!drivers.has(identityId)) {
            drivers.add(identityId, Endpoints.object("current", JsonNull.INSTANCE, "next", JsonNull.INSTANCE,
                    "history", new JsonArray(), "documents", new JsonArray()));
        }
        return drivers.getAsJsonObject(identityId);
    }

    private static JsonElement orNull(JsonElement value) {
        return value == null ? JsonNull.INSTANCE : value.deepCopy();
    }

    /** All trips the driver has or had: current, next and history. */
    private static List<JsonObject> trips(JsonObject driver) {
        List<JsonObject> trips = new ArrayList<>();
        for (String key : new String[] {"current", "next"}) {
            if (driver.has(key) && driver.get(key).isJsonObject()) {
                trips.add(driver.getAsJsonObject(key));
            }
        }
        driver.getAsJsonArray("history").forEach(trip -> trips.add(trip.getAsJsonObject()));
        return trips;
    }

    private static JsonObject member(JsonObject json, String key) {
        return json.has(key) && json.get(key).isJsonObject() ? json.getAsJsonObject(key) : new JsonObject();
    }

    private static JsonArray array(JsonObject json, String key) {
        return json.has(key) && json.get(key).isJsonArray() ? json.getAsJsonArray(key) : new JsonArray();
    }

    private static JsonObject document(JsonObject driver, String code) {
        for (JsonElement document : driver.getAsJsonArray("documents")) {
            if (Endpoints.str(document.getAsJsonObject(), "confirmationCode").equals(code)) {
                return document.getAsJsonObject();
            }
        }
        return null;
    }

    private static List<JsonObject> documentsNewestFirst(JsonObject driver) {
        List<JsonObject> documents = new ArrayList<>();
        driver.getAsJsonArray("documents").forEach(document -> documents.add(document.getAsJsonObject()));
        // ISO date-times sort as text; the newest first.
        documents.sort(Comparator.comparing((JsonObject document) -> Endpoints.str(document, "scanDatetime")).reversed());
        return documents;
    }

    private JsonObject template(String locationCode) {
        JsonObject templates = data.seed.has("locationFeedbackTemplates") ? data.seed.getAsJsonObject("locationFeedbackTemplates") : new JsonObject();
        for (String code : templates.keySet()) {
            if (code.equalsIgnoreCase(locationCode)) {
                return templates.getAsJsonObject(code);
            }
        }
        return null;
    }

    private static boolean hasPermission(JsonObject user, String permission) {
        JsonObject profile = user.getAsJsonObject("profile");
        return profile.has("permissions") && profile.getAsJsonArray("permissions").contains(new JsonPrimitive(permission));
    }

    /** A load on offer as the Load the trip calls answer: one segment, a stop per offered stop. */
    private static JsonObject assignedLoad(JsonObject offer) {
        JsonArray stops = new JsonArray();
        JsonArray offered = array(offer, "loadStops");
        for (int i = 0; i < offered.size(); i++) {
            JsonObject stop = offered.get(i).getAsJsonObject();
            stops.add(Endpoints.object("stopId", "S" + (i + 1), "stopSequence", stop.get("sequence"),
                    "stopType", i == 0 ? "Pickup" : "Drop", "targetDatetime", Endpoints.str(stop, "targetTimeStamp"),
                    "pickupAppointmentType", Endpoints.flag(offer, "liveLoad") ? "Live load" : "Preloaded trailer",
                    "location", Endpoints.object("locationName", Endpoints.str(stop, "name"),
                            "address", Endpoints.object("addressLine1", Endpoints.str(stop, "address1"), "city", Endpoints.str(stop, "city"),
                                    "state", Endpoints.str(stop, "state"), "postalCode", Endpoints.str(stop, "postalCode")),
                            "coordinates", Endpoints.object("latitude", stop.get("latitude"), "longitude", stop.get("longitude")))));
        }
        String customer = offered.isEmpty() ? "" : Endpoints.str(offered.get(0).getAsJsonObject(), "name");
        JsonArray segments = new JsonArray();
        segments.add(Endpoints.object("segmentNumber", Endpoints.str(offer, "tripId") + "-" + offer.get("splitNumber").getAsInt(),
                "stops", stops));
        return Endpoints.object("tripId", Endpoints.str(offer, "tripId"), "customer", Endpoints.object("name", customer),
                "split", offer.get("splitNumber"), "segments", segments);
    }

    /** The envelope's cover form: a white page with the trip's lines, as an uncompressed TIFF. */
    private static byte[] envelopeForm(JsonObject envelope) {
        BufferedImage image = new BufferedImage(170, 220, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.setColor(Color.BLACK);
        g.drawString("TRIP " + Endpoints.str(envelope, "tripId"), 10, 20);
        g.drawString(Endpoints.str(envelope, "driverName"), 10, 40);
        g.drawRect(5, 5, image.getWidth() - 10, image.getHeight() - 10);
        g.dispose();
        ByteArrayOutputStream tiff = new ByteArrayOutputStream();
        try {
            if (!ImageIO.write(image, "tiff", tiff)) {
                throw new IllegalStateException("no TIFF writer");
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return tiff.toByteArray();
    }

    static void require(boolean condition, int status, String message) {
        if (!condition) {
            throw new ApiError(status, message);
        }
    }
}

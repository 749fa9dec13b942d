// API stand-in (stubs/server): the safety endpoints of ApiServer (safe-miles awards, CSA roadside inspections, critical events) and the pre-trip checklist, from the "safety" and "preTripChecklist" members of api-seed-maps.json.
package stubs;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import stubs.ApiServer.ApiError;
import stubs.ApiServer.Call;
import stubs.ApiServer.Reply;

/** One method per endpoint; each answers for the signed-in user's own records. */
final class SafetyEndpoints {

    /** CSA counts an inspection for 24 months; its time weight is 3 in the first 6, 2 up to 12, then 1. */
    private static final int DAYS_COUNTED = 730;
    private static final int PROJECTION_DAYS = 182;
    private static final DateTimeFormatter INSPECTION_DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'08:30:00");

    private final ApiData data;

    SafetyEndpoints(ApiData data) {
        this.data = data;
    }

    /** GET v2/safety/awards: the profile's safe miles and the seed's safe stops; {} when the user has no award record. */
    Reply awards(Call call) {
        JsonObject user = data.signedIn(call);
        JsonObject profile = user.getAsJsonObject("profile");
        JsonObject awards = profile.has("awards") ? profile.getAsJsonObject("awards") : new JsonObject();
        JsonObject out = new JsonObject();
        if (awards.has("safeMiles")) {
            out.add("safeMiles", awards.get("safeMiles").deepCopy());
            JsonObject mine = safety(user);
            if (mine.has("safeStop")) {
                out.add("safeStop", mine.get("safeStop").deepCopy());
            }
        }
        return Reply.ok(out);
    }

    /**
     * GET v2/safety/csa?id={identityId}: the inspections of the last 24 months, dated from their age,
     * each violation weighted by its age (points = severity x time weight), the total and the total
     * projected 6 months ahead, and the BASIC categories with their names on each violation.
     */
    Reply csa(Call call) {
        JsonObject user = data.signedIn(call);
        String id = call.query().getOrDefault("id", "");
        if (id.isBlank()) {
            throw new ApiError(400, "The query parameter 'id' is required.");
        }
        if (!id.equals(ApiData.identityId(user))) {
            throw new ApiError(403, "You can only read your own CSA inspections.");
        }
        JsonObject csa = safety(user).has("csa") ? safety(user).getAsJsonObject("csa") : new JsonObject();
        JsonArray basics = csa.has("basics") ? csa.getAsJsonArray("basics") : new JsonArray();
        LocalDate today = LocalDate.now();
        JsonArray inspections = new JsonArray();
        int total = 0;
        int projected = 0;
        for (JsonElement element : csa.has("inspections") ? csa.getAsJsonArray("inspections") : new JsonArray()) {
            JsonObject seed = element.getAsJsonObject();
            int age = seed.get("daysAgo").getAsInt();
            if (age > DAYS_COUNTED) {
                continue;
            }
            int severity = seed.get("severityWeight").getAsInt();
            int points = severity * timeWeight(age);
            total += points;
            projected += age + PROJECTION_DAYS > DAYS_COUNTED ? 0 : severity * timeWeight(age + PROJECTION_DAYS);
            String basicId = Endpoints.str(seed, "basicId");
            inspections.add(Endpoints.object(
                    "reportNumber", Endpoints.str(seed, "reportNumber"),
                    "reportState", Endpoints.str(seed, "reportState"),
                    "inspectionDate", today.minusDays(age).format(INSPECTION_DATE),
                    "inspectionValue", seed.get("inspectionValue").getAsInt(),
                    "basicName", basicName(basics, basicId),
                    "basicId", basicId,
                    "section", Endpoints.str(seed, "section"),
                    "riskIndicator", Endpoints.str(seed, "riskIndicator"),
                    "sectionDescription", Endpoints.str(seed, "sectionDescription"),
                    "timeWeight", timeWeight(age),
                    "severityWeight", severity,
                    "points", points,
                    "oos", Endpoints.str(seed, "oos"),
                    "isInspection", basicId.isEmpty()));
        }
        return Reply.ok(Endpoints.object(
                "summary", Endpoints.object("totalPoints", String.valueOf(total), "projectedPoints", String.valueOf(projected)),
                "basics", basics.deepCopy(),
                "inspections", inspections));
    }

    /** GET v1/Safety/criticalevents: the user's events, newest first, as the list shows them. */
    Reply criticalEvents(Call call) {
        List<JsonObject> events = new ArrayList<>();
        for (JsonElement element : events(data.signedIn(call))) {
            JsonObject event = element.getAsJsonObject();
            events.add(Endpoints.object("eventId", event.get("eventId").getAsInt(), "name", Endpoints.str(event, "name"),
                    "eventCode", Endpoints.str(event, "eventCode"), "eventDateTime", Endpoints.str(event, "eventDateTime")));
        }
        events.sort(Comparator.comparing((JsonObject event) -> Endpoints.str(event, "eventDateTime")).reversed());
        JsonArray out = new JsonArray();
        events.forEach(out::add);
        return Reply.ok(out);
    }

    /** GET v1/Safety/criticalevents/{eventId}: one of the user's events in full; 404 for anyone else's. */
    Reply criticalEvent(Call call) {
        JsonObject user = data.signedIn(call);
        for (JsonElement element : events(user)) {
            if (Endpoints.str(element.getAsJsonObject(), "eventId").equals(call.params().get(0))) {
                return Reply.ok(element.deepCopy());
            }
        }
        throw new ApiError(404, "There is no critical event " + call.params().get(0) + ".");
    }

    /** GET v2/trip/inspection/PreTripChecklist: the checklist sections, every task unanswered. */
    Reply preTripChecklist(Call call) {
        data.signedIn(call);
        JsonArray sections = data.seed.getAsJsonArray("preTripChecklist").deepCopy();
        for (JsonElement section : sections) {
            int position = 0;
            for (JsonElement task : section.getAsJsonObject().getAsJsonArray("tasks")) {
                task.getAsJsonObject().addProperty("position", position++);
                task.getAsJsonObject().addProperty("multiStateType", "UNSELECTED");
            }
        }
        return Reply.ok(sections);
    }

    private JsonObject safety(JsonObject user) {
        JsonObject all = data.seed.getAsJsonObject("safety");
        String id = ApiData.identityId(user);
        return all != null && all.has(id) ? all.getAsJsonObject(id) : new JsonObject();
    }

    private JsonArray events(JsonObject user) {
        JsonObject mine = safety(user);
        return mine.has("criticalEvents") ? mine.getAsJsonArray("criticalEvents") : new JsonArray();
    }

    private static int timeWeight(int daysAgo) {
        return daysAgo <= 182 ? 3 : daysAgo <= 365 ? 2 : 1;
    }

    private static String basicName(JsonArray basics, String basicId) {
        for (JsonElement basic : basics) {
            if (Endpoints.str(basic.getAsJsonObject(), "basicId").equals(basicId)) {
                return Endpoints.str(basic.getAsJsonObject(), "basicName");
            }
        }
        return "";
    }
}

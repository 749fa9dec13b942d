// API stand-in (stubs/server): driver placement endpoints (wait-list search by zip or city, account detail, the driver's requests), from the seed's "placement".
package stubs;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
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

/**
 * Searches only accounts visible to drivers; the zip search matches the leading digits of an
 * account's zip codes, the city search its city codes. Each driver's requests are kept in memory.
 */
public final class PlacementEndpoints {

    private final ApiData data;
    private final List<JsonObject> accounts = new ArrayList<>();
    private final Map<String, Set<String>> requests = new HashMap<>();   // identityId -> account codes
    private final List<String> searches = new ArrayList<>();              // the searches asked, e.g. "zipcode=681"

    /** The instance of the server started last (tests read its state). */
    private static PlacementEndpoints last;

    PlacementEndpoints(ApiData data) {
        this.data = data;
        JsonObject seed = data.seed.has("placement") ? data.seed.getAsJsonObject("placement") : new JsonObject();
        if (seed.has("accounts")) {
            seed.getAsJsonArray("accounts").forEach(a -> accounts.add(a.getAsJsonObject()));
        }
        if (seed.has("requests")) {
            for (Map.Entry<String, JsonElement> entry : seed.getAsJsonObject("requests").entrySet()) {
                Set<String> codes = new LinkedHashSet<>();
                entry.getValue().getAsJsonArray().forEach(c -> codes.add(c.getAsString()));
                requests.put(entry.getKey(), codes);
            }
        }
        last = this;
    }

    /** The account codes the driver has requested on the server started last. */
    public static Set<String> requestsOf(String identityId) {
        return Set.copyOf(last.requests.getOrDefault(identityId, Set.of()));
    }

    /** The searches (zip, city name, city code) the server started last was asked, in order. */
    public static List<String> searches() {
        return List.copyOf(last.searches);
    }

    /** GET v1/DriverPlacement/citystates?cityName=: cities whose name starts with the text, by name. */
    Reply cityStates(Call call) {
        data.signedIn(call);
        searches.add("cityName=" + call.query().getOrDefault("cityName", ""));
        String name = call.query().getOrDefault("cityName", "").trim().toLowerCase(Locale.ROOT);
        if (name.length() < 3) {
            throw new ApiError(400, "Enter at least three letters of the city.");
        }
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement c : data.seed.getAsJsonObject("placement").getAsJsonArray("cities")) {
            if (Endpoints.str(c.getAsJsonObject(), "cityName").toLowerCase(Locale.ROOT).startsWith(name)) {
                found.add(c.getAsJsonObject());
            }
        }
        found.sort(Comparator.comparing(c -> Endpoints.str(c, "cityName")));
        JsonArray out = new JsonArray();
        found.forEach(c -> out.add(c.deepCopy()));
        return Reply.ok(out);
    }

    /**
     * GET v1/DriverPlacement/account: with code= one account (an object); with zipcode= or
     * cityCode= the visible accounts hiring there (an array, by name).
     */
    Reply account(Call call) {
        data.signedIn(call);
        Map<String, String> query = call.query();
        if (query.containsKey("code")) {
            return Reply.ok(view(find(query.get("code"))));
        }
        String zip = query.getOrDefault("zipcode", "").trim();
        String cityCode = query.getOrDefault("cityCode", "").trim();
        searches.add(cityCode.isEmpty() ? "zipcode=" + zip : "cityCode=" + cityCode);
        if (!zip.matches("\\d{3,5}") && cityCode.isEmpty()) {
            throw new ApiError(400, "Search by a zip code of 3 to 5 digits or by a city.");
        }
        JsonArray out = new JsonArray();
        accounts.stream()
                .filter(a -> Endpoints.flag(a, "visibleToDriver"))
                .filter(a -> cityCode.isEmpty()
                        ? contains(a, "zipCodes", z -> z.startsWith(zip))
                        : contains(a, "cityCodes", c -> c.equalsIgnoreCase(cityCode)))
                .sorted(Comparator.comparing(a -> Endpoints.str(a, "name")))
                .forEach(a -> out.add(view(a)));
        return Reply.ok(out);
    }

    /** GET v1/DriverPlacement/{identityId}/waitlists: the accounts the driver asked to be placed on. */
    Reply waitlists(Call call) {
        String identityId = own(call, call.params().get(0));
        JsonArray out = new JsonArray();
        requests.getOrDefault(identityId, Set.of()).forEach(code -> out.add(view(find(code))));
        return Reply.ok(out);
    }

    /** POST v1/DriverPlacement {id, accountCode}: adds the request; success false when already there. */
    Reply request(Call call) {
        String identityId = own(call, call.text("id"));
        JsonObject account = find(call.text("accountCode"));
        String code = Endpoints.str(account, "accountCode");
        String name = Endpoints.str(account, "name");
        if (!requests.computeIfAbsent(identityId, k -> new LinkedHashSet<>()).add(code)) {
            return Reply.ok(Endpoints.object("success", false, "message", "You are already on the " + name + " wait list."));
        }
        return Reply.ok(Endpoints.object("success", true, "message", "You have been added to the " + name + " wait list."));
    }

    /** DELETE v1/DriverPlacement?id=&accountCode=: removes the request; success false when there was none. */
    Reply cancel(Call call) {
        String identityId = own(call, call.query().getOrDefault("id", ""));
        String code = call.query().getOrDefault("accountCode", "");
        JsonObject account = find(code);
        if (!requests.getOrDefault(identityId, new LinkedHashSet<>()).remove(Endpoints.str(account, "accountCode"))) {
            return Reply.ok(Endpoints.object("success", false, "message", "You are not on the " + Endpoints.str(account, "name") + " wait list."));
        }
        return Reply.ok(Endpoints.object("success", true, "message", "You have been removed from the " + Endpoints.str(account, "name") + " wait list."));
    }

    private JsonObject find(String code) {
        for (JsonObject a : accounts) {
            if (Endpoints.str(a, "accountCode").equalsIgnoreCase(code) && Endpoints.flag(a, "visibleToDriver")) {
                return a;
            }
        }
        throw new ApiError(404, "There is no wait-list account " + code + ".");
    }

    /** The account as WaitListAccount reads it: without the search keys. */
    private static JsonObject view(JsonObject account) {
        JsonObject out = account.deepCopy();
        out.remove("zipCodes");
        out.remove("cityCodes");
        return out;
    }

    private static boolean contains(JsonObject account, String key, java.util.function.Predicate<String> test) {
        for (JsonElement e : account.getAsJsonArray(key)) {
            if (test.test(e.getAsString())) {
                return true;
            }
        }
        return false;
    }

    private String own(Call call, String identityId) {
        JsonObject user = data.signedIn(call);
        if (!identityId.equals(ApiData.identityId(user))) {
            throw new ApiError(403, "You can only manage your own placement requests.");
        }
        return identityId;
    }
}

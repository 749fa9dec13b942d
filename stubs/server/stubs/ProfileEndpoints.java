// API stand-in (stubs/server): profile and settings endpoints - profile edits, PINs, passwords, challenge answers, notification subscriptions, SMS enrollment.
package stubs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import stubs.ApiServer.ApiError;
import stubs.ApiServer.Call;
import stubs.ApiServer.Reply;

/**
 * The profile area's endpoints. Their state lives on the users' seed objects (phones, e-mails,
 * "pin", "hasPin", "password", "challenge") and in the maps below; "profileUsers" in
 * api-seed-profile.json adds per-user fields to the seed users at start.
 */
public final class ProfileEndpoints {

    /** Wrong PINs in a row after which validation is refused until the PIN is set anew. */
    static final int PIN_TRIES = 3;

    private final ApiData data;
    private final Endpoints api;
    private final Map<String, Integer> pinFailures = new HashMap<>(); // identityId -> wrong PINs in a row

    /** The instance of the running server, for the tests' look at its state. */
    private static ProfileEndpoints current;
    private final JsonArray seedUsers;

    ProfileEndpoints(ApiData data) {
        current = this;
        this.data = data;
        this.api = new Endpoints(data);
        JsonObject extra = data.seed.has("profileUsers") ? data.seed.getAsJsonObject("profileUsers") : new JsonObject();
        for (Map.Entry<String, JsonElement> entry : extra.entrySet()) {
            JsonObject user = data.user(entry.getKey());
            if (user == null) {
                throw new IllegalArgumentException("profileUsers names an unknown user " + entry.getKey());
            }
            entry.getValue().getAsJsonObject().entrySet().forEach(field -> user.add(field.getKey(), field.getValue().deepCopy()));
        }
        seedUsers = data.seed.getAsJsonArray("users").deepCopy();
    }

    /** Puts every user back as seeded and forgets the area's own state (tests start from the seed with it). */
    public static void restoreSeed() {
        JsonArray users = current.data.seed.getAsJsonArray("users");
        for (int i = 0; i < users.size(); i++) {
            JsonObject user = users.get(i).getAsJsonObject();
            new ArrayList<>(user.keySet()).forEach(user::remove);
            current.seedUsers.get(i).getAsJsonObject().deepCopy().entrySet().forEach(e -> user.add(e.getKey(), e.getValue()));
        }
        current.pinFailures.clear();
    }

    // ---------------------------------------------------------------- profile

    /**
     * PATCH v2/profile: phones and emailAddresses (each optional). An entry whose phoneId / id names
     * one of the user's entries updates it; one without an id (or 0) adds a new entry unless the
     * same number / address is already there. Entries not named stay as they are. Answers the whole
     * profile, as GET v2/profile does.
     */
    Reply patchProfile(Call call) {
        JsonObject user = data.signedIn(call);
        JsonObject profile = user.getAsJsonObject("profile");
        JsonArray phones = profile.getAsJsonArray("phones").deepCopy();
        JsonArray emails = profile.getAsJsonArray("emailAddresses").deepCopy();
        for (JsonElement element : array(call.body(), "phones")) {
            patchPhone(phones, element.getAsJsonObject());
        }
        for (JsonElement element : array(call.body(), "emailAddresses")) {
            patchEmail(emails, element.getAsJsonObject());
        }
        // All entries are checked before anything is kept, so a bad entry changes nothing.
        profile.add("phones", phones);
        profile.add("emailAddresses", emails);
        return api.profile(call);
    }

    private static void patchPhone(JsonArray phones, JsonObject change) {
        String international = digits(change, "internationalCode", "1");
        String area = Endpoints.str(change, "areaCode").replaceAll("\\D", "");
        String number = Endpoints.str(change, "number").replaceAll("\\D", "");
        if (!international.matches("\\d{1,3}") || !area.matches("[2-9]\\d{2}") || !number.matches("\\d{7}")) {
            throw new ApiError(400, "The phone number " + area + number + " is not valid: it needs a 3-digit area code and a 7-digit number.");
        }
        String phoneId = Endpoints.str(change, "phoneId");
        JsonObject phone = find(phones, "phoneId", phoneId);
        if (phone == null && !(phoneId.isEmpty() || phoneId.equals("0"))) {
            throw new ApiError(404, "There is no phone " + phoneId + " in your profile.");
        }
        for (JsonElement other : phones) {
            JsonObject o = other.getAsJsonObject();
            if (o != phone && Endpoints.str(o, "areaCode").equals(area) && Endpoints.str(o, "number").equals(number)
                    && Endpoints.str(o, "internationalCode").equals(international)) {
                if (phone == null) {
                    return; // adding a number the profile already has: nothing to do
                }
                throw new ApiError(409, "The number " + formatted(international, area, number) + " is already in your profile.");
            }
        }
        if (phone == null) {
            phone = Endpoints.object("phoneId", String.valueOf(nextId(phones, "phoneId", 600)),
                    "phoneTypeDescription", "Other", "phoneType", "Other", "isPrimary", phones.isEmpty(),
                    "isPrivate", false, "carrierId", "");
            phones.add(phone);
        }
        phone.addProperty("internationalCode", international);
        phone.addProperty("areaCode", area);
        phone.addProperty("number", number);
        phone.addProperty("formattedNumber", formatted(international, area, number));
        copyFlags(change, phone);
    }

    private static void patchEmail(JsonArray emails, JsonObject change) {
        String address = Endpoints.str(change, "emailAddress").trim();
        if (!address.matches("[^@\\s]+@[^@\\s]+\\.[A-Za-z]{2,}")) {
            throw new ApiError(400, "The e-mail address '" + address + "' is not valid.");
        }
        String id = Endpoints.str(change, "id");
        JsonObject email = find(emails, "id", id);
        if (email == null && !(id.isEmpty() || id.equals("0") || id.equals("-1"))) {
            throw new ApiError(404, "There is no e-mail address " + id + " in your profile.");
        }
        for (JsonElement other : emails) {
            JsonObject o = other.getAsJsonObject();
            if (o != email && Endpoints.str(o, "emailAddress").equalsIgnoreCase(address)) {
                if (email == null) {
                    return;
                }
                throw new ApiError(409, "The address " + address + " is already in your profile.");
            }
        }
        if (email == null) {
            email = Endpoints.object("id", nextId(emails, "id", 800), "isPrimary", emails.isEmpty(), "isPrivate", false,
                    "emailTypeId", 3, "emailTypeDescription", "Other");
            emails.add(email);
        }
        email.addProperty("emailAddress", address);
        copyFlags(change, email);
    }

    /** The formatted phone numbers and the e-mail addresses of the user's profile (for tests). */
    public static List<String> contacts(String userName) {
        JsonObject profile = current.data.user(userName).getAsJsonObject("profile");
        List<String> out = new ArrayList<>();
        profile.getAsJsonArray("phones").forEach(p -> out.add(Endpoints.str(p.getAsJsonObject(), "formattedNumber")));
        profile.getAsJsonArray("emailAddresses").forEach(e -> out.add(Endpoints.str(e.getAsJsonObject(), "emailAddress")));
        return out;
    }

    // ---------------------------------------------------------------- PIN

    /** POST v1/preferences/pin {id: identityId, pin: encrypted}: sets the first PIN. */
    Reply createPin(Call call) {
        JsonObject user = pinOwner(call, call.text("id"));
        if (flag(user, "hasPin")) {
            throw new ApiError(409, "A PIN is already set for this account. Change it instead.");
        }
        setPin(user, readPin(call, user));
        return Reply.ok(Endpoints.object("success", true, "message", "Your PIN has been created."));
    }

    /** PUT v1/preferences/pin/{identityId} {id, pin}: replaces the PIN. */
    Reply changePin(Call call) {
        JsonObject user = pinOwner(call, call.params().get(0));
        if (!call.text("id").equals(call.params().get(0))) {
            throw new ApiError(400, "The id in the body does not match the address.");
        }
        if (!flag(user, "hasPin")) {
            throw new ApiError(404, "No PIN is set for this account. Create one first.");
        }
        setPin(user, readPin(call, user));
        return Reply.ok(Endpoints.object("success", true, "message", "Your PIN has been updated."));
    }

    /**
     * POST v1/preferences/pin/validate {id, pin}: success tells whether the PIN is right. After
     * PIN_TRIES wrong PINs in a row the PIN is locked (403) until it is set anew through "Forgot PIN".
     * The demo user has no PIN of its own: any 4 digits pass.
     */
    Reply validatePin(Call call) {
        JsonObject user = data.signedIn(call);
        if (!call.text("id").equals(ApiData.identityId(user))) {
            throw new ApiError(403, "You can only check your own PIN.");
        }
        String pin = readPin(call, user);
        if (data.isDemo(user)) {
            return Reply.ok(Endpoints.object("success", true, "message", "Demo mode: any PIN is accepted."));
        }
        if (!flag(user, "hasPin")) {
            throw new ApiError(404, "No PIN is set for this account. Create one first.");
        }
        String identityId = ApiData.identityId(user);
        if (pinFailures.getOrDefault(identityId, 0) >= PIN_TRIES) {
            throw new ApiError(403, "Your PIN is locked after " + PIN_TRIES + " incorrect tries. Use Forgot PIN to set a new one.");
        }
        if (!pin.equals(Endpoints.str(user, "pin"))) {
            int failures = pinFailures.merge(identityId, 1, Integer::sum);
            return Reply.ok(Endpoints.object("success", false,
                    "message", "The PIN is incorrect. Tries left: " + (PIN_TRIES - failures) + "."));
        }
        pinFailures.remove(identityId);
        return Reply.ok(Endpoints.object("success", true, "message", "The PIN is correct."));
    }

    /** The signed-in user when the id is theirs; demo users may not set PINs. */
    private JsonObject pinOwner(Call call, String identityId) {
        JsonObject user = data.signedIn(call);
        if (!identityId.equals(ApiData.identityId(user))) {
            throw new ApiError(403, "You can only set your own PIN.");
        }
        if (data.isDemo(user)) {
            throw new ApiError(403, "As a demo user you are not allowed to execute this request.");
        }
        return user;
    }

    /** The 4-digit PIN in the body, encrypted with the user name as the app does it. */
    private static String readPin(Call call, JsonObject user) {
        String pin = PasswordScheme.decrypt(call.text("pin"), Endpoints.str(user, "userName"));
        if (pin == null || !pin.matches("\\d{4}")) {
            throw new ApiError(400, "The PIN must be 4 digits.");
        }
        return pin;
    }

    private void setPin(JsonObject user, String pin) {
        user.addProperty("pin", pin);
        user.addProperty("hasPin", true);
        pinFailures.remove(ApiData.identityId(user));
    }

    /** The user's PIN in clear, or null (for tests). */
    public static String pin(String userName) {
        JsonObject user = current.data.user(userName);
        return user.has("pin") ? Endpoints.str(user, "pin") : null;
    }

    // ---------------------------------------------------------------- helpers

    private static JsonArray array(JsonObject body, String key) {
        JsonElement value = body.get(key);
        if (value == null || value.isJsonNull()) {
            return new JsonArray();
        }
        if (!value.isJsonArray()) {
            throw new ApiError(400, "The field '" + key + "' must be a list.");
        }
        for (JsonElement element : value.getAsJsonArray()) {
            if (!element.isJsonObject()) {
                throw new ApiError(400, "Each entry of '" + key + "' must be an object.");
            }
        }
        return value.getAsJsonArray();
    }

    private static JsonObject find(JsonArray items, String key, String id) {
        if (id.isEmpty()) {
            return null;
        }
        for (JsonElement item : items) {
            if (Endpoints.str(item.getAsJsonObject(), key).equals(id)) {
                return item.getAsJsonObject();
            }
        }
        return null;
    }

    private static long nextId(JsonArray items, String key, long floor) {
        long max = floor;
        for (JsonElement item : items) {
            try {
                max = Math.max(max, Long.parseLong(Endpoints.str(item.getAsJsonObject(), key)));
            } catch (NumberFormatException e) {
                // a non-numeric id does not count
            }
        }
        return max + 1;
    }

    private static void copyFlags(JsonObject from, JsonObject to) {
        for (String flag : new String[] {"isPrimary", "isPrivate"}) {
            if (from.has(flag) && from.get(flag).isJsonPrimitive()) {
                to.addProperty(flag, from.get(flag).getAsBoolean());
            }
        }
    }

    private static String digits(JsonObject json, String key, String fallback) {
        String value = Endpoints.str(json, key).replaceAll("\\D", "");
        return value.isEmpty() ? fallback : value;
    }

    private static String formatted(String international, String area, String number) {
        return "+" + international + " (" + area + ") " + number.substring(0, 3) + "-" + number.substring(3);
    }

    private static boolean flag(JsonObject json, String key) {
        return json.has(key) && json.get(key).getAsBoolean();
    }

    static String lower(String s) {
        return s.toLowerCase(Locale.ROOT);
    }
}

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
    private final java.security.SecureRandom random = new java.security.SecureRandom();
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

    // ---------------------------------------------------------------- password and challenge answer

    /** POST v1/account/validatePassword {username, password}: a 403 unless the password is the caller's own. */
    Reply validatePassword(Call call) {
        JsonObject user = accountOwner(call, call.text("username"));
        String password = PasswordScheme.decrypt(call.text("password"), Endpoints.str(user, "userName"));
        if (!Endpoints.str(user, "password").equals(password)) {
            throw new ApiError(403, "The password you entered is incorrect.");
        }
        return Reply.ok(Endpoints.object("success", true, "message", "The password is correct."));
    }

    /**
     * POST v1/account/changePassword {userName, newPassword, confirmPassword}: the caller's session
     * (after sign-in, or after the challenge answer of a reset) changes its own password, which
     * AuthenticateUser then checks.
     */
    Reply changePassword(Call call) {
        JsonObject user = accountOwner(call, call.text("userName"));
        String userName = Endpoints.str(user, "userName");
        String password = PasswordScheme.decrypt(call.text("newPassword"), userName);
        String confirm = PasswordScheme.decrypt(call.text("confirmPassword"), userName);
        if (password == null || confirm == null) {
            throw new ApiError(400, "The password could not be read.");
        }
        if (!password.equals(confirm)) {
            throw new ApiError(400, "The passwords do not match.");
        }
        List<String> broken = passwordRuleErrors(password);
        if (!broken.isEmpty()) {
            throw new ApiError(400, String.join(" ", broken));
        }
        if (password.equals(Endpoints.str(user, "password"))) {
            throw new ApiError(400, "The new password must differ from the current one.");
        }
        user.addProperty("password", password);
        return Reply.ok(Endpoints.object("success", true, "message", "Your password has been changed."));
    }

    /** The rules a new password must meet, as the app states them; empty when it meets them all. */
    static List<String> passwordRuleErrors(String password) {
        List<String> errors = new ArrayList<>();
        if (password.length() < 8) {
            errors.add("Password must be 8 characters.");
        }
        if (!password.matches(".*[A-Z].*")) {
            errors.add("An uppercase letter is required.");
        }
        if (!password.matches(".*[a-z].*")) {
            errors.add("A lowercase letter is required.");
        }
        if (!password.matches(".*[0-9].*")) {
            errors.add("A number is required.");
        }
        return errors;
    }

    /** PUT v1/account/challengeQuestion/{questionId} {userName, identityKey, questionId, answer}: a new question and answer. */
    Reply changeChallengeAnswer(Call call) {
        JsonObject user = accountOwner(call, call.text("userName"));
        if (!call.text("identityKey").equals(ApiData.identityId(user))) {
            throw new ApiError(403, "You may not change the challenge question of this account.");
        }
        long questionId = call.number("questionId");
        if (!String.valueOf(questionId).equals(call.params().get(0))) {
            throw new ApiError(400, "The question in the body does not match the address.");
        }
        boolean known = false;
        for (JsonElement question : data.seed.getAsJsonArray("challengeQuestions")) {
            known |= question.getAsJsonObject().get("questionId").getAsLong() == questionId;
        }
        if (!known) {
            throw new ApiError(400, "There is no challenge question " + questionId + ".");
        }
        String answer = PasswordScheme.decrypt(call.text("answer"), Endpoints.str(user, "userName"));
        if (answer == null || answer.isBlank()) {
            throw new ApiError(400, "The answer could not be read.");
        }
        user.add("challenge", Endpoints.object("questionId", questionId, "answer", answer.trim()));
        return Reply.ok(Endpoints.object("success", true, "message", "Your challenge answer has been changed."));
    }

    /** The signed-in user if the name is theirs; the demo user may not change its account. */
    private JsonObject accountOwner(Call call, String userName) {
        JsonObject user = data.signedIn(call);
        if (data.user(userName) != user) {
            throw new ApiError(403, "You can only change your own account.");
        }
        if (data.isDemo(user)) {
            throw new ApiError(403, "As a demo user you are not allowed to execute this request.");
        }
        return user;
    }

    // ---------------------------------------------------------------- notification subscriptions

    /**
     * GET v2/notification/v2/subscriptions?destination=<push instance id>: every event of the seed
     * with the user's delivery targets (push for this device, SMS to the enrolled phone, e-mail
     * addresses) and filters.
     */
    Reply subscriptions(Call call) {
        JsonObject user = data.signedIn(call);
        String device = call.query().getOrDefault("destination", "");
        JsonArray out = new JsonArray();
        for (JsonElement element : data.seed.getAsJsonArray("notificationEvents")) {
            JsonObject event = element.getAsJsonObject();
            JsonObject state = subscription(user, Endpoints.str(event, "eventCode"));
            JsonArray targets = new JsonArray();
            for (JsonElement medium : event.getAsJsonArray("media")) {
                JsonArray destinations = new JsonArray();
                switch (medium.getAsString()) {
                    case "gcm_direct" -> {
                        if (!device.isEmpty() && state.getAsJsonArray("gcm_direct").contains(new com.google.gson.JsonPrimitive(device))) {
                            destinations.add(device);
                        }
                    }
                    case "sms" -> {
                        JsonObject phone = smsPhone(user);
                        if (flag(state, "sms") && phone != null) {
                            destinations.add(Endpoints.str(phone, "formattedNumber"));
                        }
                    }
                    default -> destinations.addAll(state.getAsJsonArray(medium.getAsString()));
                }
                targets.add(Endpoints.object("deliveryMedium", medium.getAsString(), "deliveryDestination", destinations,
                        "isEnabled", !destinations.isEmpty()));
            }
            JsonArray filters = new JsonArray();
            for (JsonElement f : event.getAsJsonArray("filters")) {
                String code = Endpoints.str(f.getAsJsonObject(), "code");
                filters.add(Endpoints.object("code", code, "name", Endpoints.str(f.getAsJsonObject(), "name"),
                        "isEnabled", flag(state.getAsJsonObject("filters"), code)));
            }
            JsonArray types = new JsonArray();
            event.getAsJsonArray("includedEventTypes").forEach(t -> types.add(Endpoints.object("name", t.getAsString())));
            out.add(Endpoints.object("name", Endpoints.str(event, "name"), "eventCode", Endpoints.str(event, "eventCode"),
                    "messagingGroup", event.get("messagingGroup").getAsInt(), "deliveryTargets", targets,
                    "filters", filters, "includedEventTypes", types));
        }
        return Reply.ok(out);
    }

    /**
     * POST v2/notification/subscribe {eventCode, deliveryTargets[{deliveryMedium, destination}],
     * filters[{code, isEnabled}]}: adds the targets (an e-mail address new to the profile joins
     * it) and sets the filters.
     */
    Reply subscribe(Call call) {
        JsonObject user = data.signedIn(call);
        JsonObject event = event(call.text("eventCode"));
        JsonObject state = subscription(user, Endpoints.str(event, "eventCode")).deepCopy();
        JsonArray emails = user.getAsJsonObject("profile").getAsJsonArray("emailAddresses").deepCopy();
        for (JsonElement element : array(call.body(), "deliveryTargets")) {
            JsonObject target = element.getAsJsonObject();
            String medium = medium(event, Endpoints.str(target, "deliveryMedium"));
            String destination = Endpoints.str(target, "destination").trim();
            switch (medium) {
                case "gcm_direct" -> addOnce(state.getAsJsonArray(medium), required(destination, "A push destination is required."));
                case "sms" -> {
                    if (smsPhone(user) == null) {
                        throw new ApiError(409, "Register and confirm a phone number before turning on text messages.");
                    }
                    state.addProperty("sms", true);
                }
                default -> {
                    patchEmail(emails, Endpoints.object("emailAddress", required(destination, "An e-mail address is required.")));
                    addOnce(state.getAsJsonArray(medium), destination);
                }
            }
        }
        for (JsonElement element : array(call.body(), "filters")) {
            JsonObject filter = element.getAsJsonObject();
            String code = Endpoints.str(filter, "code");
            if (!hasFilter(event, code)) {
                throw new ApiError(400, "There is no option " + code + " for " + Endpoints.str(event, "name") + ".");
            }
            state.getAsJsonObject("filters").addProperty(code, flag(filter, "isEnabled"));
        }
        subscriptions(user).add(Endpoints.str(event, "eventCode"), state);
        user.getAsJsonObject("profile").add("emailAddresses", emails);
        return Reply.ok(Endpoints.object("success", true, "message", "Subscribed."));
    }

    /**
     * POST v2/notification/unsubscribe {destination, eventCode, deliveryMedium}: removes that target
     * (an e-mail address or push device; SMS needs none; an empty e-mail destination removes all)
     * and switches the event's options off, as the app shows it.
     */
    Reply unsubscribe(Call call) {
        JsonObject user = data.signedIn(call);
        JsonObject event = event(call.text("eventCode"));
        String medium = medium(event, call.text("deliveryMedium"));
        String destination = Endpoints.str(call.body(), "destination").trim();
        JsonObject state = subscription(user, Endpoints.str(event, "eventCode"));
        switch (medium) {
            case "sms" -> state.addProperty("sms", false);
            case "gcm_direct" -> state.getAsJsonArray(medium).remove(new com.google.gson.JsonPrimitive(
                    required(destination, "A push destination is required.")));
            default -> {
                JsonArray list = state.getAsJsonArray(medium);
                if (destination.isEmpty()) {
                    list.asList().clear();
                } else {
                    list.asList().removeIf(e -> e.getAsString().equalsIgnoreCase(destination));
                }
            }
        }
        state.getAsJsonObject("filters").keySet().forEach(code -> state.getAsJsonObject("filters").addProperty(code, false));
        return Reply.ok(Endpoints.object("success", true, "message", "Unsubscribed."));
    }

    /** Which targets of the user's subscription to the event are on, e.g. "email:a@b.example", "sms", "filter:SLEEPER" (for tests). */
    public static List<String> subscribed(String userName, String eventCode) {
        JsonObject state = subscription(current.data.user(userName), eventCode);
        List<String> out = new ArrayList<>();
        state.getAsJsonArray("gcm_direct").forEach(d -> out.add("gcm_direct:" + d.getAsString()));
        if (flag(state, "sms")) {
            out.add("sms");
        }
        state.getAsJsonArray("email").forEach(d -> out.add("email:" + d.getAsString()));
        state.getAsJsonObject("filters").entrySet().stream().filter(e -> e.getValue().getAsBoolean())
                .forEach(e -> out.add("filter:" + e.getKey()));
        return out;
    }

    private static JsonObject subscriptions(JsonObject user) {
        if (!user.has("notifications")) {
            user.add("notifications", new JsonObject());
        }
        return user.getAsJsonObject("notifications");
    }

    /** The user's state for one event, with every member present (absent parts are off). */
    private static JsonObject subscription(JsonObject user, String eventCode) {
        JsonObject all = subscriptions(user);
        JsonObject state = all.has(eventCode) ? all.getAsJsonObject(eventCode) : new JsonObject();
        for (String list : new String[] {"gcm_direct", "email"}) {
            if (!state.has(list)) {
                state.add(list, new JsonArray());
            }
        }
        if (!state.has("filters")) {
            state.add("filters", new JsonObject());
        }
        all.add(eventCode, state);
        return state;
    }

    private JsonObject event(String eventCode) {
        for (JsonElement element : data.seed.getAsJsonArray("notificationEvents")) {
            if (Endpoints.str(element.getAsJsonObject(), "eventCode").equals(eventCode)) {
                return element.getAsJsonObject();
            }
        }
        throw new ApiError(404, "There is no notification " + eventCode + ".");
    }

    private static String medium(JsonObject event, String medium) {
        String lower = medium.toLowerCase(Locale.ROOT);
        if (!event.getAsJsonArray("media").contains(new com.google.gson.JsonPrimitive(lower))) {
            throw new ApiError(400, Endpoints.str(event, "name") + " cannot be sent by " + medium + ".");
        }
        return lower;
    }

    private static boolean hasFilter(JsonObject event, String code) {
        for (JsonElement f : event.getAsJsonArray("filters")) {
            if (Endpoints.str(f.getAsJsonObject(), "code").equals(code)) {
                return true;
            }
        }
        return false;
    }

    private static void addOnce(JsonArray list, String value) {
        for (JsonElement e : list) {
            if (e.getAsString().equalsIgnoreCase(value)) {
                return;
            }
        }
        list.add(value);
    }

    private static String required(String value, String message) {
        if (value.isEmpty()) {
            throw new ApiError(400, message);
        }
        return value;
    }

    // ---------------------------------------------------------------- SMS enrollment

    /**
     * GET v2/notification/sms/enrollment: the four steps (agreement, code sent, code entered, text
     * messages on), the profile's mobile phones (the confirmed one marked isSubscribed) and whether
     * the agreement was denied.
     */
    Reply enrollment(Call call) {
        JsonObject user = data.signedIn(call);
        JsonObject sms = sms(user);
        boolean agreed = sms.has("agreementID");
        boolean confirmed = sms.has("phoneId");
        boolean sent = confirmed || sms.has("pending");
        JsonArray steps = new JsonArray();
        steps.add(step(1, agreed, agreed ? "The text message agreement is accepted." : "Accept the text message agreement."));
        steps.add(step(2, sent, sent ? "A code was sent to your phone." : "Choose the phone to receive text messages."));
        steps.add(step(3, confirmed, confirmed ? "Your phone number is confirmed." : "Enter the code sent to your phone."));
        steps.add(step(4, confirmed, confirmed ? "Text messages can be sent to your phone." : "Text messages are off."));
        JsonArray phones = new JsonArray();
        for (JsonElement element : user.getAsJsonObject("profile").getAsJsonArray("phones")) {
            JsonObject phone = element.getAsJsonObject();
            if (Endpoints.str(phone, "phoneType").equalsIgnoreCase("Mobile")) {
                JsonObject copy = phone.deepCopy();
                copy.addProperty("isSubscribed", confirmed && Endpoints.str(phone, "phoneId").equals(Endpoints.str(sms, "phoneId")));
                phones.add(copy);
            }
        }
        return Reply.ok(Endpoints.object("enrollmentSteps", steps, "mobilePhones", phones,
                "isAgreementCompleteAndDenied", flag(sms, "denied")));
    }

    /** GET v2/notification/sms/agreement: the current agreement text; userAgreementID is the one the user accepted, or -1. */
    Reply agreement(Call call) {
        JsonObject user = data.signedIn(call);
        JsonObject agreement = data.seed.getAsJsonObject("smsAgreement");
        JsonObject sms = sms(user);
        return Reply.ok(Endpoints.object("agreementID", agreement.get("agreementID").getAsInt(),
                "agreement", Endpoints.str(agreement, "agreement"),
                "userAgreementID", sms.has("agreementID") ? sms.get("agreementID").getAsInt() : -1));
    }

    /** POST v2/notification/sms/agreement {agreementID}: accepts the current agreement. */
    Reply acceptAgreement(Call call) {
        JsonObject user = data.signedIn(call);
        long id = call.number("agreementID");
        if (id != data.seed.getAsJsonObject("smsAgreement").get("agreementID").getAsLong()) {
            throw new ApiError(409, "The agreement has changed. Please read it again.");
        }
        JsonObject sms = sms(user);
        sms.addProperty("agreementID", id);
        sms.addProperty("denied", false);
        return Reply.ok(Endpoints.object("success", true, "message", "Agreement accepted."));
    }

    /**
     * POST v2/notification/sms/textverification {phoneID, internationalCode, areaCode, number}: one
     * of the profile's mobile phones, or phoneID "0" with a new number; texts it a 4-digit code.
     */
    Reply textVerification(Call call) {
        JsonObject user = data.signedIn(call);
        JsonObject sms = sms(user);
        if (!sms.has("agreementID")) {
            throw new ApiError(403, "Accept the text message agreement first.");
        }
        String phoneId = call.text("phoneID");
        JsonObject phone;
        if (phoneId.equals("0")) {
            JsonArray scratch = new JsonArray();
            patchPhone(scratch, Endpoints.object("internationalCode", Endpoints.str(call.body(), "internationalCode"),
                    "areaCode", Endpoints.str(call.body(), "areaCode"), "number", Endpoints.str(call.body(), "number")));
            phone = scratch.get(0).getAsJsonObject();
            phone.addProperty("phoneId", "0");
        } else {
            phone = find(user.getAsJsonObject("profile").getAsJsonArray("phones"), "phoneId", phoneId);
            if (phone == null || !Endpoints.str(phone, "phoneType").equalsIgnoreCase("Mobile")) {
                throw new ApiError(404, "There is no mobile phone " + phoneId + " in your profile.");
            }
            phone = phone.deepCopy();
        }
        sms.add("pending", Endpoints.object("phone", phone, "code", newSmsCode()));
        return Reply.ok(Endpoints.object("success", true, "message", "A code was sent to " + Endpoints.str(phone, "formattedNumber") + "."));
    }

    /** POST v2/notification/sms/retrytextverification: sends a new code to the same phone. */
    Reply retryTextVerification(Call call) {
        JsonObject user = data.signedIn(call);
        JsonObject pending = pending(user);
        pending.addProperty("code", newSmsCode());
        return Reply.ok(Endpoints.object("success", true, "message", "A new code was sent."));
    }

    /**
     * POST v2/notification/sms/verifypin {pin}: the code texted last confirms the phone; a number
     * typed in as new joins the profile's phones as a mobile phone.
     */
    Reply verifySmsCode(Call call) {
        JsonObject user = data.signedIn(call);
        JsonObject pending = pending(user);
        if (!call.text("pin").trim().equals(Endpoints.str(pending, "code"))) {
            throw new ApiError(400, "The code you entered is incorrect.");
        }
        JsonObject phone = pending.getAsJsonObject("phone");
        if (Endpoints.str(phone, "phoneId").equals("0")) {
            JsonArray phones = user.getAsJsonObject("profile").getAsJsonArray("phones").deepCopy();
            patchPhone(phones, Endpoints.object("internationalCode", Endpoints.str(phone, "internationalCode"),
                    "areaCode", Endpoints.str(phone, "areaCode"), "number", Endpoints.str(phone, "number")));
            JsonObject added = phones.get(phones.size() - 1).getAsJsonObject();
            added.addProperty("phoneType", "Mobile");
            added.addProperty("phoneTypeDescription", "Mobile");
            user.getAsJsonObject("profile").add("phones", phones);
            phone = added;
        }
        JsonObject sms = sms(user);
        sms.remove("pending");
        sms.addProperty("phoneId", Endpoints.str(phone, "phoneId"));
        return Reply.ok(Endpoints.object("success", true, "message", "Your phone number is confirmed."));
    }

    /** The code last texted to the user, or null (the tests read the user's phone with it). */
    public static String smsCode(String userName) {
        JsonObject sms = sms(current.data.user(userName));
        return sms.has("pending") ? Endpoints.str(sms.getAsJsonObject("pending"), "code") : null;
    }

    private static JsonObject sms(JsonObject user) {
        if (!user.has("sms")) {
            user.add("sms", new JsonObject());
        }
        return user.getAsJsonObject("sms");
    }

    private static JsonObject pending(JsonObject user) {
        JsonObject sms = sms(user);
        if (!sms.has("pending")) {
            throw new ApiError(409, "Choose a phone number to send a code to first.");
        }
        return sms.getAsJsonObject("pending");
    }

    /** The confirmed SMS phone of the profile, or null. */
    private static JsonObject smsPhone(JsonObject user) {
        JsonObject sms = sms(user);
        return sms.has("phoneId") ? find(user.getAsJsonObject("profile").getAsJsonArray("phones"), "phoneId", Endpoints.str(sms, "phoneId")) : null;
    }

    private static JsonObject step(int stage, boolean complete, String message) {
        return Endpoints.object("enrollmentStage", stage, "isComplete", complete, "message", message);
    }

    private String newSmsCode() {
        return String.format("%04d", random.nextInt(10_000));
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

}

// API stand-in (stubs/server): account endpoints beyond sign-in: username recovery, registration, the API status, driver referrals.
package stubs;

import static stubs.Endpoints.flag;
import static stubs.Endpoints.object;
import static stubs.Endpoints.str;

import java.time.Instant;
import java.util.Locale;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import stubs.ApiServer.ApiError;
import stubs.ApiServer.Call;
import stubs.ApiServer.Reply;

/**
 * One method per endpoint. Accounts and sessions live in ApiData; the trips a driver can name to
 * recover a username ("recoveryTrips", by user name) and the API status come from
 * api-seed-account.json.
 */
public final class AccountEndpoints {

    /** What recovery answers when nothing matches; the app then shows its failure screen. */
    private static final String NO_MATCH = "We could not find an account with that information.";

    /** The instance of the server started last, for the tests' look at the server's state. */
    private static AccountEndpoints running;

    private final ApiData data;
    private int registered;
    private final JsonArray referrals = new JsonArray();

    AccountEndpoints(ApiData data) {
        this.data = data;
        running = this;
    }

    /**
     * POST v1/account/Recovery {EmployeeNumber, zipcode}: the username when the employee number and
     * home ZIP code match an account. An account with trips on record must also name one of them
     * (the second step): then success comes with an empty userName.
     */
    Reply recovery(Call call) {
        JsonObject user = recoveryMatch(call);
        if (user == null) {
            return Reply.ok(object("success", false, "message", NO_MATCH));
        }
        boolean needsTrip = !trips(user).isEmpty();
        return Reply.ok(object("success", true, "userName", needsTrip ? "" : str(user, "userName"),
                "message", needsTrip ? "Please confirm a recent trip." : ""));
    }

    /** POST v1/account/Recovery/driver: the first step's facts plus a tractor and trip of that account. */
    Reply recoveryDriver(Call call) {
        JsonObject user = recoveryMatch(call);
        String tractor = call.text("TractorNumber").trim();
        String trip = call.text("TripId").trim();
        if (user != null) {
            for (JsonElement element : trips(user)) {
                JsonObject known = element.getAsJsonObject();
                if (str(known, "tripId").equalsIgnoreCase(trip) && str(known, "tractorNumber").equals(tractor)) {
                    return Reply.ok(object("success", true, "userName", str(user, "userName"), "message", ""));
                }
            }
        }
        return Reply.ok(object("success", false, "message", NO_MATCH));
    }

    private JsonObject recoveryMatch(Call call) {
        String employeeNumber = call.text("EmployeeNumber").trim();
        String zipCode = call.text("zipcode").trim();
        for (JsonObject user : data.users()) {
            JsonObject profile = user.getAsJsonObject("profile");
            if (employeeNumber.equals(str(profile, "employeeNumber")) && zipCode.equals(str(profile, "homeZipCode"))) {
                return user;
            }
        }
        return null;
    }

    private JsonArray trips(JsonObject user) {
        JsonObject all = data.seed.getAsJsonObject("recoveryTrips");
        String key = str(user, "userName").toLowerCase(Locale.ROOT);
        return all != null && all.has(key) ? all.getAsJsonArray(key) : new JsonArray();
    }

    /**
     * POST v1/account/Register: creates a PUBLIC account with the given name, phone, password and
     * challenge question, signs it in and returns {session, profile}. The password must follow the
     * app's rules (8 characters, an upper- and a lower-case letter and a digit).
     */
    Reply register(Call call) {
        String userName = call.text("userName").trim();
        if (!userName.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            throw new ApiError(400, "The user name must be an e-mail address.");
        }
        String firstName = call.text("firstName").trim();
        String lastName = call.text("lastName").trim();
        JsonObject phone = call.body().has("phone") && call.body().get("phone").isJsonObject()
                ? call.body().getAsJsonObject("phone") : new JsonObject();
        String areaCode = str(phone, "areaCode");
        String number = str(phone, "number");
        if (!areaCode.matches("\\d{3}") || !number.matches("\\d{7}")) {
            throw new ApiError(400, "The phone number must have 10 digits.");
        }
        String password = PasswordScheme.decrypt(call.text("encryptedPassword"), userName);
        String confirmed = PasswordScheme.decrypt(call.text("encryptedConfirmedPassword"), userName);
        if (password == null || confirmed == null) {
            throw new ApiError(400, "The password could not be read.");
        }
        if (!password.equals(confirmed)) {
            throw new ApiError(400, "The passwords do not match.");
        }
        if (!meetsPasswordRules(password)) {
            throw new ApiError(400, "The password must have at least 8 characters, an upper-case letter, a lower-case letter and a number.");
        }
        long questionId = call.number("challengeQuestionId");
        if (!questionExists(questionId)) {
            throw new ApiError(400, "There is no challenge question " + questionId + ".");
        }
        String answer = PasswordScheme.decrypt(call.text("challengeQuestionAnswer"), userName);
        if (answer == null || answer.isBlank()) {
            throw new ApiError(400, "The answer could not be read.");
        }
        registered++;
        JsonArray phones = new JsonArray();
        phones.add(object("phoneId", String.valueOf(9000 + registered), "phoneTypeDescription", "Mobile",
                "phoneType", "Mobile", "internationalCode", "1", "areaCode", areaCode, "number", number,
                "isPrimary", true, "isPrivate", false, "carrierId", "",
                "formattedNumber", "+1 (" + areaCode + ") " + number.substring(0, 3) + "-" + number.substring(3)));
        JsonArray emails = new JsonArray();
        emails.add(object("id", 9000 + registered, "emailAddress", userName, "isPrimary", true, "isPrivate", false,
                "emailTypeId", 1, "emailTypeDescription", "Personal"));
        JsonObject profile = object("identityId", String.format("ID-P%05d", registered), "employeeNumber", "",
                "firstName", firstName, "lastName", lastName, "personType", "Public", "title", "", "homeZipCode", "",
                "phones", phones, "emailAddresses", emails);
        for (String list : new String[] {"addresses", "fleetManagers", "trainers", "trainees", "emergencyContacts",
                "driverTypes", "permissions"}) {
            profile.add(list, new JsonArray());
        }
        JsonObject user = object("userName", userName, "password", password, "userType", "PUBLIC",
                "challenge", object("questionId", questionId, "answer", answer.trim()), "hasPin", false,
                "notificationCounts", new JsonObject(), "profile", profile);
        if (!data.addUser(user)) {
            registered--;
            throw new ApiError(400, "An account already exists for " + userName + ".");
        }
        JsonObject session = object("success", true, "token", data.openSession(user), "message", "",
                "userType", ApiData.userTypeIndex(user));
        JsonObject shown = profile.deepCopy();
        shown.addProperty("userName", userName);
        shown.addProperty("userType", ApiData.userTypeIndex(user));
        shown.addProperty("profilePictureUrl", "/api/v2/profile/photo");
        return Reply.ok(object("session", session, "profile", shown));
    }

    static boolean meetsPasswordRules(String password) {
        return password.length() >= 8 && password.matches(".*[A-Z].*") && password.matches(".*[a-z].*")
                && password.matches(".*[0-9].*");
    }

    private boolean questionExists(long questionId) {
        for (JsonElement question : data.seed.getAsJsonArray("challengeQuestions")) {
            if (question.getAsJsonObject().get("questionId").getAsLong() == questionId) {
                return true;
            }
        }
        return false;
    }

    /**
     * GET v1/configuration/status?platform=&version=: 200 while the API is up, 503 with the seed's
     * message while it is down for maintenance. Only the app's platforms are served.
     */
    Reply status(Call call) {
        String platform = call.query().getOrDefault("platform", "");
        if (!platform.equalsIgnoreCase("Android") && !platform.equalsIgnoreCase("iOS")) {
            throw new ApiError(400, "The query parameter 'platform' must be Android or iOS.");
        }
        JsonObject status = data.seed.getAsJsonObject("apiStatus");
        if (flag(status, "maintenance")) {
            throw new ApiError(503, str(status, "maintenanceMessage"));
        }
        return Reply.ok(object("status", "OK", "platform", platform, "version", call.query().getOrDefault("version", ""),
                "serverTime", Instant.now().toString()));
    }

    /**
     * POST v1/Referral {FullName, Phone, Email (optional), Message}: keeps the signed-in user's
     * referral of a driver. The phone must have 10 digits; an e-mail, when given, must look like one.
     */
    Reply referral(Call call) {
        JsonObject user = data.signedIn(call);
        String fullName = call.text("FullName").trim();
        String phone = call.text("Phone").replaceAll("\\D", "");
        if (phone.length() == 11 && phone.startsWith("1")) {
            phone = phone.substring(1);
        }
        if (phone.length() != 10) {
            throw new ApiError(400, "The phone number must have 10 digits.");
        }
        String email = str(call.body(), "Email").trim();
        if (!email.isEmpty() && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            throw new ApiError(400, "The e-mail address is not valid.");
        }
        referrals.add(object("referredBy", str(user, "userName"), "fullName", fullName, "phone", phone,
                "email", email, "message", str(call.body(), "Message"), "createdAt", Instant.now().toString()));
        return Reply.ok(object("success", true, "message", "Thank you for your referral."));
    }

    // For the tests: the server's state.

    /** Copies of the referrals kept so far, oldest first. */
    public JsonArray referrals() {
        return referrals.deepCopy();
    }

    public static AccountEndpoints running() {
        return running;
    }

    /** The user name a session token belongs to, or null. */
    public String sessionUserName(String token) {
        JsonObject user = data.sessionUser(token);
        return user == null ? null : str(user, "userName");
    }

    /** A copy of the account (null when there is none): userName, password, userType, challenge, profile. */
    public JsonObject account(String userName) {
        JsonObject user = data.user(userName);
        return user == null ? null : user.deepCopy();
    }

    /** Takes the API down for maintenance (true) or back up. */
    public void setMaintenance(boolean down) {
        data.seed.getAsJsonObject("apiStatus").addProperty("maintenance", down);
    }
}

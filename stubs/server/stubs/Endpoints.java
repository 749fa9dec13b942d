// API stand-in (stubs/server): the endpoint handlers of ApiServer, written from the app's request classes and parsers.
package stubs;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import javax.imageio.ImageIO;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import stubs.ApiServer.ApiError;
import stubs.ApiServer.Call;
import stubs.ApiServer.Reply;

/** One method per endpoint. signedIn answers 401 (the app then logs out) for a missing or unknown token. */
final class Endpoints {

    private final ApiData data;

    Endpoints(ApiData data) {
        this.data = data;
    }

    /** GET v1/configuration/versionstatus: valid is false when AppVersion is below the seed minimum. */
    Reply versionStatus(Call call) {
        String appVersion = call.query().get("AppVersion");
        if (appVersion == null || !appVersion.matches("\\D*\\d.*")) {
            throw new ApiError(400, "The query parameter 'AppVersion' must be a version number.");
        }
        boolean valid = compareVersions(appVersion, str(data.seed, "minimumAppVersion")) >= 0;
        JsonObject links = object("getToken", object("href", "/api/v1/account/AuthenticateUser"));
        if (!valid) {
            links.add("upgrade", object("href", str(data.seed, "upgradeUrl")));
        }
        return Reply.ok(object("valid", valid, "_links", links));
    }

    /** GET v1/configuration/menuItems: the seed menu, filtered for the signed-in user. */
    Reply menuItems(Call call) {
        JsonObject user = signedIn(call);
        JsonObject menu = data.seed.getAsJsonObject("menu");
        return Reply.ok(object(
                "tileAndDrawerItems", menuFor(user, menu.getAsJsonArray("tileAndDrawerItems")),
                "drawerItems", menuFor(user, menu.getAsJsonArray("drawerItems")),
                "messages", menu.get("messages").deepCopy(),
                "features", menu.get("features").deepCopy()));
    }

    /** GET v1/account/challengeQuestions: every question a user can pick. No session needed. */
    Reply challengeQuestions(Call call) {
        return Reply.ok(data.seed.get("challengeQuestions").deepCopy());
    }

    /** POST v1/account/AuthenticateUser: checks the encrypted password and opens a session. */
    Reply authenticate(Call call) {
        String userName = call.text("userName");
        String password = PasswordScheme.decrypt(call.text("encryptedPassword"), userName);
        JsonObject user = data.user(userName);
        // A 200 with success false: the app then shows "message" in its login-help alert.
        if (user == null || password == null || !password.equals(str(user, "password"))) {
            return Reply.ok(object("success", false, "message", "The user name or password is incorrect."));
        }
        return Reply.ok(loginResponse(user));
    }

    /** GET v1/account/{userName}/challengeQuestion. The app takes any error as "no question set". */
    Reply userChallengeQuestion(Call call) {
        JsonObject user = data.user(call.params().get(0));
        if (user == null) {
            throw new ApiError(404, "No account was found for that user name.");
        }
        if (!user.has("challenge")) {
            throw new ApiError(404, "No challenge question is set for this account.");
        }
        long questionId = user.getAsJsonObject("challenge").get("questionId").getAsLong();
        return Reply.ok(object("questionId", questionId, "question", questionText(questionId),
                "identityKey", ApiData.identityId(user)));
    }

    /** POST v1/account/validateAnswer: a right answer opens a new session and returns its token. */
    Reply validateAnswer(Call call) {
        String userName = call.text("userName");
        long questionId = call.number("questionId");
        String answer = PasswordScheme.decrypt(call.text("answer"), userName);
        String identityKey = str(call.body(), "identityKey");
        JsonObject user = data.user(userName);
        JsonObject challenge = user == null ? null : user.getAsJsonObject("challenge");
        boolean right = challenge != null
                && challenge.get("questionId").getAsLong() == questionId
                && (identityKey.isEmpty() || identityKey.equals(ApiData.identityId(user)))
                && answer != null
                && answer.trim().equalsIgnoreCase(str(challenge, "answer").trim());
        if (!right) {
            throw new ApiError(403, "The answer to the challenge question is incorrect.");
        }
        return Reply.ok(loginResponse(user));
    }

    /**
     * POST v1/account/challengeQuestion. The app sends it at first login before it stores a session,
     * so the user's own session or an identityKey equal to the profile's identityId is accepted.
     */
    Reply setChallengeQuestion(Call call) {
        String userName = call.text("userName");
        long questionId = call.number("questionId");
        JsonObject user = data.user(userName);
        if (user == null) {
            throw new ApiError(404, "No account was found for that user name.");
        }
        if (data.sessionUser(call.token()) != user && !call.text("identityKey").equals(ApiData.identityId(user))) {
            throw new ApiError(403, "You may not change the challenge question of this account.");
        }
        if (questionText(questionId) == null) {
            throw new ApiError(400, "There is no challenge question " + questionId + ".");
        }
        String answer = PasswordScheme.decrypt(call.text("answer"), userName);
        if (answer == null || answer.isBlank()) {
            throw new ApiError(400, "The answer could not be read.");
        }
        user.add("challenge", object("questionId", questionId, "answer", answer.trim()));
        return Reply.ok(object("success", true, "message", "Your challenge question has been saved."));
    }

    /** POST v1/account/logOff: ends the caller's session. Always 200, so a stale token cannot loop the app's logout. */
    Reply logOff(Call call) {
        boolean ended = data.closeSession(call.token());
        return Reply.ok(object("success", ended, "message", ended ? "Signed out." : "There was no active session."));
    }

    /** POST v1/account/proxy: a signed-in user gets a session for the demo user; their own stays valid. */
    Reply proxy(Call call) {
        signedIn(call);
        if (!"DEMOUSER".equalsIgnoreCase(call.text("name"))) {
            throw new ApiError(400, "Only the demo user can be used by proxy.");
        }
        JsonObject demo = data.user(str(data.seed, "demoUserName"));
        if (demo == null) {
            throw new ApiError(404, "The demo user is not set up.");
        }
        return Reply.ok(loginResponse(demo));
    }

    /** GET v2/profile: the signed-in user's profile. */
    Reply profile(Call call) {
        JsonObject user = signedIn(call);
        JsonObject profile = user.getAsJsonObject("profile").deepCopy();
        profile.addProperty("userName", str(user, "userName"));
        profile.addProperty("userType", ApiData.userTypeIndex(user));
        profile.addProperty("profilePictureUrl", "/api/v2/profile/photo");
        return Reply.ok(profile);
    }

    /** GET v2/profile/photo: the signed-in user's photo, a square in a colour of their own. */
    Reply profilePhoto(Call call) {
        JsonObject user = signedIn(call);
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(str(user, "userName").hashCode() & 0x7F7F7F));
        g.fillRect(0, 0, 64, 64);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", png);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return new Reply(200, null, png.toByteArray());
    }

    /** GET v1/preferences/pin/hasPin/{identityId}: success tells whether the user has a PIN. */
    Reply hasPin(Call call) {
        JsonObject user = signedIn(call);
        if (!call.params().get(0).equals(ApiData.identityId(user))) {
            throw new ApiError(403, "You can only ask about your own PIN.");
        }
        boolean hasPin = flag(user, "hasPin");
        return Reply.ok(object("success", hasPin, "message", hasPin ? "A PIN is set." : "No PIN is set."));
    }

    /** GET v1/Message/pocs: the points of contact a driver can message. */
    Reply pocs(Call call) {
        signedIn(call);
        return Reply.ok(data.seed.get("pocs").deepCopy());
    }

    /** POST v2/notification/push/register: records the device's push token. No session needed. */
    Reply pushRegister(Call call) {
        if (!"drive-werner".equals(call.text("AppCode"))) {
            throw new ApiError(400, "Unknown AppCode.");
        }
        data.registerPush(call.text("InstanceId"), call.text("Token"));
        return Reply.ok(object("success", true, "message", "Registered."));
    }

    /** POST v2/notification/push/associate: links the device to the signed-in user. */
    Reply pushAssociate(Call call) {
        String code = data.associate(signedIn(call), call.text("InstanceId"));
        return Reply.ok(object("success", true, "deactivateCode", code));
    }

    /**
     * POST v2/notification/push/disassociate: the code proves the caller; sent at logout, so no session
     * needed. A code that links no such instance (gone or replaced) is a 404.
     */
    Reply pushDisassociate(Call call) {
        if (!data.disassociate(call.text("DeactivationCode"), call.text("InstanceId"))) {
            throw new ApiError(404, "No such association.");
        }
        return Reply.ok(object("success", true, "message", "Disassociated."));
    }

    private JsonObject signedIn(Call call) {
        return data.signedIn(call);
    }

    /** What LoginResponse reads: success, token, message and userType as an index. */
    private JsonObject loginResponse(JsonObject user) {
        return object("success", true, "token", data.openSession(user), "message", "",
                "userType", ApiData.userTypeIndex(user));
    }

    private String questionText(long questionId) {
        for (JsonElement question : data.seed.getAsJsonArray("challengeQuestions")) {
            if (question.getAsJsonObject().get("questionId").getAsLong() == questionId) {
                return str(question.getAsJsonObject(), "question");
            }
        }
        return null;
    }

    /**
     * The seed items this user sees: "userTypes" limits an item to those types, "demo" shows it only
     * to (true) or only not to (false) the demo user, "countKey" picks its count from notificationCounts.
     */
    private JsonArray menuFor(JsonObject user, JsonArray items) {
        JsonObject counts = user.has("notificationCounts") ? user.getAsJsonObject("notificationCounts") : null;
        JsonArray out = new JsonArray();
        for (JsonElement element : items) {
            JsonObject item = element.getAsJsonObject();
            boolean forType = !item.has("userTypes")
                    || item.getAsJsonArray("userTypes").contains(user.get("userType"));
            boolean forDemo = !item.has("demo") || flag(item, "demo") == data.isDemo(user);
            if (forType && forDemo) {
                String countKey = str(item, "countKey");
                int count = counts != null && counts.has(countKey) ? counts.get(countKey).getAsInt() : 0;
                out.add(object("identifier", str(item, "identifier"), "name", str(item, "name"),
                        "url", str(item, "url"), "notificationCount", count));
            }
        }
        return out;
    }

    /** Compares versions number by number ("1.9" < "1.27"); missing numbers count as 0. */
    private static int compareVersions(String a, String b) {
        String[] left = a.replaceFirst("^\\D+", "").split("\\D+");
        String[] right = b.replaceFirst("^\\D+", "").split("\\D+");
        for (int i = 0; i < Math.max(left.length, right.length); i++) {
            long l = i < left.length ? Long.parseLong(left[i]) : 0;
            long r = i < right.length ? Long.parseLong(right[i]) : 0;
            if (l != r) {
                return Long.compare(l, r);
            }
        }
        return 0;
    }

    /** A JSON object from key, value pairs; values are JSON, numbers, booleans or (anything else) text. */
    static JsonObject object(Object... keysAndValues) {
        JsonObject json = new JsonObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            Object value = keysAndValues[i + 1];
            json.add((String) keysAndValues[i], value instanceof JsonElement element ? element
                    : value instanceof Number number ? new JsonPrimitive(number)
                    : value instanceof Boolean bool ? new JsonPrimitive(bool)
                    : new JsonPrimitive(String.valueOf(value)));
        }
        return json;
    }

    /** A string member, or "" when it is absent, null or not a plain value. */
    static String str(JsonObject json, String key) {
        JsonElement value = json.get(key);
        return value == null || !value.isJsonPrimitive() ? "" : value.getAsString();
    }

    static boolean flag(JsonObject json, String key) {
        return json.has(key) && json.get(key).getAsBoolean();
    }
}

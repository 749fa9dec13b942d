// API stand-in (stubs/server): the in-memory state behind ApiServer, loaded from the seed file.
package stubs;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Users (from the seed), sessions and push links, kept in memory while the server runs. ApiServer
 * handles one request at a time, so there is no locking.
 */
final class ApiData {

    /** The app reads userType as an index into this list (the order of its UserType enum). */
    static final List<String> USER_TYPES = List.of(
            "UNKNOWN", "DRIVER", "ONBOARDING", "NONWERNERDRIVER", "EXWERNERDRIVER", "EMPLOYEE", "SYSTEM", "PUBLIC");

    private record Association(String userName, String instanceId) {
    }

    final JsonObject seed;
    private final Map<String, JsonObject> users = new HashMap<>();           // lower-case user name -> user
    private final Map<String, JsonObject> sessions = new HashMap<>();        // token -> user
    private final Map<String, String> pushTokens = new HashMap<>();          // instance id -> push token
    private final Map<String, Association> associations = new HashMap<>();   // deactivate code -> association
    private final Set<String> expired = new HashSet<>();                     // tokens of sessions that ran out
    private final SecureRandom random = new SecureRandom();

    private ApiData(JsonObject seed) {
        this.seed = seed;
        for (JsonElement element : seed.getAsJsonArray("users")) {
            JsonObject user = element.getAsJsonObject();
            userTypeIndex(user); // a misspelt type fails at start-up rather than at login
            users.put(key(Endpoints.str(user, "userName")), user);
        }
    }

    /** Reads the seed file, then adds the top-level members of each "api-seed-<area>.json" beside it. */
    static ApiData load(Path seedFile) throws IOException {
        JsonObject seed = read(seedFile);
        Path dir = seedFile.toAbsolutePath().getParent();
        try (DirectoryStream<Path> areas = Files.newDirectoryStream(dir, "api-seed-*.json")) {
            for (Path area : areas) {
                read(area).entrySet().forEach(member -> seed.add(member.getKey(), member.getValue()));
            }
        }
        return new ApiData(seed);
    }

    private static JsonObject read(Path file) throws IOException {
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        }
    }

    /** The user with this name in any case, or null. */
    JsonObject user(String userName) {
        return userName == null ? null : users.get(key(userName));
    }

    /** Every user, seeded or registered since the start. */
    Collection<JsonObject> users() {
        return users.values();
    }

    /** Adds an account (registration); false when its user name is taken in any case. */
    boolean addUser(JsonObject user) {
        userTypeIndex(user);
        return users.putIfAbsent(key(Endpoints.str(user, "userName")), user) == null;
    }

    static String identityId(JsonObject user) {
        return Endpoints.str(user.getAsJsonObject("profile"), "identityId");
    }

    static int userTypeIndex(JsonObject user) {
        int index = USER_TYPES.indexOf(Endpoints.str(user, "userType"));
        if (index < 0) {
            throw new IllegalArgumentException("Unknown userType for " + Endpoints.str(user, "userName"));
        }
        return index;
    }

    boolean isDemo(JsonObject user) {
        return user == user(Endpoints.str(seed, "demoUserName"));
    }

    /** Starts a session for the user and returns its token. */
    String openSession(JsonObject user) {
        String token = newCode(24);
        sessions.put(token, user);
        return token;
    }

    /** The user a token belongs to, or null when the token is missing or unknown. */
    JsonObject sessionUser(String token) {
        return token == null ? null : sessions.get(token);
    }

    /** The caller's user; a 498 for a session that ran out, a 401 for a missing or unknown token (the app then logs out). */
    JsonObject signedIn(ApiServer.Call call) {
        JsonObject user = sessionUser(call.token());
        if (user == null && expired.contains(call.token())) {
            throw new ApiServer.ApiError(498, "Your session has expired.");
        }
        if (user == null) {
            throw new ApiServer.ApiError(401, "Authorization has been denied for this request.");
        }
        return user;
    }

    /** Ends the session as when it runs out: later calls with its token get a 498. */
    void expireSession(String token) {
        if (closeSession(token)) {
            expired.add(token);
        }
    }

    /** Ends the session; false when there was none. */
    boolean closeSession(String token) {
        return token != null && sessions.remove(token) != null;
    }

    void registerPush(String instanceId, String pushToken) {
        pushTokens.put(instanceId, pushToken);
    }

    /** Links a device instance to the user (replacing its earlier link) and returns the code that undoes it. */
    String associate(JsonObject user, String instanceId) {
        associations.values().removeIf(a -> a.instanceId().equals(instanceId));
        String code = newCode(12);
        associations.put(code, new Association(key(Endpoints.str(user, "userName")), instanceId));
        return code;
    }

    /** The push token registered for the instance, or null. */
    String pushToken(String instanceId) {
        return pushTokens.get(instanceId);
    }

    /** The deactivate code of the instance's link, or null when it is not linked. */
    String associationCode(String instanceId) {
        return associations.entrySet().stream().filter(e -> e.getValue().instanceId().equals(instanceId))
                .map(Map.Entry::getKey).findFirst().orElse(null);
    }

    /** Removes the link if the code belongs to that instance; false otherwise. */
    boolean disassociate(String code, String instanceId) {
        Association association = associations.get(code);
        return association != null && association.instanceId().equals(instanceId) && associations.remove(code) != null;
    }

    private String newCode(int bytes) {
        byte[] value = new byte[bytes];
        random.nextBytes(value);
        return HexFormat.of().formatHex(value);
    }

    private static String key(String userName) {
        return userName.trim().toLowerCase(Locale.ROOT);
    }
}

// API stand-in (stubs/server): the main shell's view of the stand-in's state (sessions, push links, the menu) for tests.
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * The shell's calls (menuItems, logOff, proxy, push register/associate/disassociate) are served by
 * Endpoints; this class reads and changes the state behind them, as other parts of the backend
 * would (a new message raises a count, a feature is switched, a session runs out).
 */
public final class CoreEndpoints {

    private static CoreEndpoints current;

    private final ApiData data;

    CoreEndpoints(ApiData data) {
        this.data = data;
        current = this;
    }

    /** The user a session token belongs to, or null when the session is closed or unknown. */
    public static String sessionUser(String token) {
        JsonObject user = current.data.sessionUser(token);
        return user == null ? null : Endpoints.str(user, "userName");
    }

    /** Ends a session as the backend does when it runs out; the next call with it gets a 498. */
    public static void expireSession(String token) {
        current.data.expireSession(token);
    }

    /** The push token the device instance registered, or null. */
    public static String pushToken(String instanceId) {
        return current.data.pushToken(instanceId);
    }

    /** The deactivate code of the instance's link to a user, or null when it is not linked. */
    public static String associationCode(String instanceId) {
        return current.data.associationCode(instanceId);
    }

    /** Sets the count the menu shows on a user's items with this countKey (e.g. "messages"). */
    public static void setNotificationCount(String userName, String countKey, int count) {
        JsonObject user = current.data.user(userName);
        if (!user.has("notificationCounts")) {
            user.add("notificationCounts", new JsonObject());
        }
        user.getAsJsonObject("notificationCounts").addProperty(countKey, count);
    }

    /** Replaces the features the menu lists. */
    public static void setFeatures(String... features) {
        JsonArray list = new JsonArray();
        for (String feature : features) {
            list.add(feature);
        }
        current.data.seed.getAsJsonObject("menu").add("features", list);
    }

    /** Removes every banner message from the menu. */
    public static void clearBannerMessages() {
        current.data.seed.getAsJsonObject("menu").add("messages", new JsonArray());
    }

    /** Sets the lowest app version that versionstatus accepts as valid. */
    public static void setMinimumAppVersion(String version) {
        current.data.seed.addProperty("minimumAppVersion", version);
    }
}

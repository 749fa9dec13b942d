// API stand-in (stubs/server): account endpoints beyond sign-in: recovery, registration, the API status.
package stubs;

import static stubs.Endpoints.object;
import static stubs.Endpoints.str;

import com.google.gson.JsonObject;

import stubs.ApiServer.ApiError;
import stubs.ApiServer.Call;
import stubs.ApiServer.Reply;

/** One method per endpoint; the state lives in ApiData (accounts, sessions) and in the seed. */
public final class AccountEndpoints {

    /** The instance of the server started last, for the tests' look at the server's state. */
    private static AccountEndpoints running;

    private final ApiData data;

    AccountEndpoints(ApiData data) {
        this.data = data;
        running = this;
    }

    public static AccountEndpoints running() {
        return running;
    }

    /** The user name a session token belongs to, or null. */
    public String sessionUserName(String token) {
        JsonObject user = data.sessionUser(token);
        return user == null ? null : str(user, "userName");
    }

    /** The user's stored challenge {questionId, answer}, or null. */
    public JsonObject challenge(String userName) {
        JsonObject user = data.user(userName);
        return user == null || !user.has("challenge") ? null : user.getAsJsonObject("challenge").deepCopy();
    }
}

/*
 * Builds JSON HTTP requests against a versioned API host, adds device headers and a session-token
 * Authorization header, and sends them through a Volley queue with a 30-second timeout and no
 * retries. A success is parsed by the subclass's parseSuccessResponse and handed to the caller's
 * listener. It also prunes the stored queue of failed calls and replays its first entry. A failure
 * is reshaped by parseNetworkError into a message from the server's JSON body or a generic error,
 * may broadcast AUTHENTICATION_FAILURE, and is stored for replay when retryFailedCall is set. The
 * static apiRequest, networkResponse and isNetworkQueueRetrying fields are shared by every
 * request.
 */
package com.quanelio.drivewerner.network;

import android.content.Intent;
import android.net.Uri;

import androidx.test.espresso.idling.net.UriIdlingResource;

import com.android.volley.Network;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.JsonRequest;
import com.android.volley.toolbox.NoCache;
import com.quanelio.drivewerner.DriveWernerApplication;
import com.quanelio.drivewerner.helper.AlertDialogUtils;
import com.quanelio.drivewerner.helper.AndroidUtils;
import com.quanelio.drivewerner.helper.StringUtils;
import com.quanelio.drivewerner.helper.UserUtils;
import com.quanelio.drivewerner.helper.WLog;
import com.quanelio.drivewerner.helper.WernerUtils;
import com.quanelio.drivewerner.helper.trackers.APITracker;
import com.quanelio.drivewerner.helper.trackers.ErrorTracker;
import com.quanelio.drivewerner.model.NetworkQueueRequest;
import com.quanelio.drivewerner.model.UserProfile;
import com.quanelio.drivewerner.network.api.feedback.SendFeedbackRequest;
import com.quanelio.drivewerner.network.api.profile.OkHttp3Stack;
import com.quanelio.drivewerner.security.Credential;

import java.sql.SQLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses only supply parseSuccessResponse. The constructors differ in whether the payload is a
 * string body or a map turned into query parameters, and in whether a separate analytics path is
 * given.
 */
@SuppressWarnings({"SameParameterValue"})
public abstract class APIRequest<T> extends JsonRequest<T> {

    public static final String TAG = WLog.makeLogTag(APIRequest.class);

    // The pattern carries no zone, so the static block sets GMT and signRequest appends " GMT" by
    // hand. SimpleDateFormat is not thread-safe, which is why its use is synchronized on it.
    private static final DateFormat DATE_FORMAT = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss", Locale.ENGLISH);
    // One queue, with no cache and an OkHttp-backed network, is started at class load and receives
    // every send() call.
    private static final RequestQueue DEFAULT_QUEUE;
    public static final UriIdlingResource uriIdlingResource;
    // Set just before a replay is sent and cleared by the replay's listener on success or error,
    // so no second replay starts while one is pending.
    public static boolean isNetworkQueueRetrying = false;

    private String idSignature;

    private final DriveWernerApplication application;

    // Holds base exactly as passed, without the host prefix or any query parameters.
    public final String url;
    public final int method;
    // The JSON body for string-payload requests, or an empty string for map-payload requests,
    // whose parameters go into the URL instead.
    public final String requestBody;
    public final String analyticsUrl;
    // Overwritten by every constructor, so it refers to the most recently built request; the
    // tracking methods read its analyticsUrl.
    public static APIRequest apiRequest;
    // Set by parseNetworkResponse to the last raw response that reached parsing; the tracking
    // methods read its status code and network time, and callers check it for null first.
    public static NetworkResponse networkResponse;
    // getHeaders returns this live map, so headers that signRequest adds after construction are
    // still sent.
    private final Map<String, String> defaultHeaders = new HashMap<String, String>();

    static {
        DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("GMT"));
        final Network network = new BasicNetwork(new OkHttp3Stack());
        // NoCache together with setShouldCache(false) in the constructors means no response is
        // ever served from cache.
        DEFAULT_QUEUE = new RequestQueue(new NoCache(), network);
        DEFAULT_QUEUE.start();

        uriIdlingResource = new UriIdlingResource("API Requests", 500);
    }

    private boolean hasEndedLoad = false;

    // The shorter constructors pass false for retryFailedCall and useSessionAuth and, when no
    // analytics path is given, reuse base for it.
    public APIRequest(int method, String base, String path, DriveWernerApplication application, APIResponseListener<T> listener, String version) {
        this(method, base, path, application, listener, version, false, false);
    }

    public APIRequest(int method, String base, String path, DriveWernerApplication application, APIResponseListener<T> listener, String version, boolean retryFailedCall, boolean useSessionAuth) {
        this(method, base, base, path, application, listener, version, retryFailedCall, useSessionAuth);
    }

    public APIRequest(int method, String base, String analyticPath, String path, DriveWernerApplication application, APIResponseListener<T> listener, String version) {
        this(method, base, analyticPath, path, application, listener, version, false, false);
    }

    // This is the main string-payload constructor. The URL is the versioned host path plus base,
    // and path becomes the JSON request body. For example, version "2" with base "loads" requests
    // the host path plus "v2/loads" and reports "v2/loads" to analytics.
    public APIRequest(int method, String base, String analyticPath, String path, DriveWernerApplication application, APIResponseListener<T> listener, String version, boolean retryFailedCall, boolean useSessionAuth) {
        super(
                method,
                getApiHostBasePath(version) + base,
                path,
                new ResponseListenerWrapper<T>(application, listener),
                new ErrorResponseListenerWrapper(application, listener, method, base, path, retryFailedCall, version, useSessionAuth)
        );
        // This runs after super(), so apiRequest points at this request until the next one is
        // constructed.
        apiRequest = this;
        this.method = method;
        this.application = application;
        this.requestBody = path;
        Map<String, String> pathMap = new HashMap<>();
        this.url = base;
        this.analyticsUrl = getAnalyticsUrl(version, analyticPath);
        setShouldCache(false);

        // Must run after application is assigned, because the headers read the device id and
        // version from it.
        addDefaultHeaders();
    }

    public APIRequest(int method, String base, Map<String, String> path, DriveWernerApplication application, APIResponseListener<T> listener, String version) {
        this(method, base, path, application, listener, version, false, false);
    }

    public APIRequest(int method, String base, Map<String, String> path, DriveWernerApplication application, APIResponseListener<T> listener, String version, boolean retryFailedCall, boolean useSessionAuth) {
        this(method, base, base, path, application, listener, version, retryFailedCall, useSessionAuth);
    }

    public APIRequest(int method, String base, String analyticPath, Map<String, String> path, DriveWernerApplication application, APIResponseListener<T> listener, String version) {
        this(method, base, analyticPath, path, application, listener, version, false, false);
    }

    // This is the map-payload constructor. The map becomes URL query parameters and the body is
    // null, so JsonRequest sends no body. For example, base "loads" with {"id":"7"} requests
    // ".../v2/loads?id=7".
    public APIRequest(int method, String base, String analyticPath, Map<String, String> path, DriveWernerApplication application, APIResponseListener<T> listener, String version, boolean retryFailedCall, boolean useSessionAuth) {
        super(
                method,
                addParamsToURL(getApiHostBasePath(version) + base, path),
                null,
                new ResponseListenerWrapper<T>(application, listener),
                new ErrorResponseListenerWrapper(application, listener, method, base, path, retryFailedCall, version, useSessionAuth)
        );
        apiRequest = this;
        this.method = method;
        this.application = application;
        this.requestBody = "";
        this.url = base;
        this.analyticsUrl = getAnalyticsUrl(version, analyticPath);
        setShouldCache(false);

        addDefaultHeaders();
    }

    @SuppressWarnings("Duplicates")
    private void addDefaultHeaders() {
        this.defaultHeaders.put("Accept", "application/json");
        this.defaultHeaders.put("Accept-Charset", "utf-8");
        this.defaultHeaders.put("Accept-Language", Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry());
        this.defaultHeaders.put("deviceName", this.application.getDeviceId_2());
        this.defaultHeaders.put("applicationIdentifier", this.application.getApplicationIdentifier());
        this.defaultHeaders.put("appVersion", AndroidUtils.getVersion(application));
        this.defaultHeaders.put("appBuild", String.valueOf(AndroidUtils.getVersionCode(application)));
        this.defaultHeaders.put("User-Agent", String.format("DriveWerner/%s (Android; %s; %s; %s)", AndroidUtils.getVersion(application), AndroidUtils.getOsVersion(), application.getDeviceId_2(), String.valueOf(AndroidUtils.getVersionCode(application))));
        this.idSignature = UUID.randomUUID().toString();
    }

    // A null or empty map returns url unchanged. Otherwise Uri.Builder percent-encodes each key
    // and value. Parameters follow the HashMap copy's iteration order, not the caller's order.
    private static String addParamsToURL(String url, Map<String, String> params) {
        if (params != null && !params.isEmpty()) {
            Uri.Builder builder = Uri.parse(url).buildUpon();
            Map<String, String> paramsCopy = new HashMap<>(params);
            for (Map.Entry<String, String> param : paramsCopy.entrySet()) {
                String key = param.getKey();
                String value = param.getValue();
                builder.appendQueryParameter(key, value);
            }
            return builder.toString();
        }
        return url;
    }

    // Format placeholders in the path are reported as "$" to analytics.
    private String getAnalyticsUrl(String version, String path) {
        // For example, version "2" and path "loads/%s/stops" give "v2/loads/$/stops".
        return ("v" + version + "/" + path).replace("%s", "$");
    }

    // Ends with a slash, so base must not start with "/". The system property
    // drivewerner.api.url points the app at another server.
    public static String getApiHostBasePath(String version) {
        return System.getProperty("drivewerner.api.url", "https://api.fleet-app.example/api/") + "v" + version + "/";
    }

    public static RequestQueue getDefaultQueue() {
        return DEFAULT_QUEUE;
    }

    // Labels a request method in feedback messages, and names it for the HTTP stack. Unknown
    // codes give an empty string.
    public static String getMethodName(int method) {
        switch (method) {
            case Request.Method.DEPRECATED_GET_OR_POST:
                return "DEPRECATED_GET_OR_POST";
            case Request.Method.GET:
                return "GET";
            case Request.Method.POST:
                return "POST";
            case Request.Method.PUT:
                return "PUT";
            case Request.Method.DELETE:
                return "DELETE";
            case Request.Method.HEAD:
                return "HEAD";
            case Request.Method.OPTIONS:
                return "OPTIONS";
            case Request.Method.TRACE:
                return "TRACE";
            case Request.Method.PATCH:
                return "PATCH";
            default:
                return "";
        }
    }

    private void beginIdlingResourceLoad() {
    }

    private void endIdlingResourceLoad() {
    }

    private void logRequest() {
    }

    private void logResponse(NetworkResponse response) {
    }

    // Overwrites DATE and Authorization each time it runs. The token is inserted as given, so a
    // null token yields the header "Basic null".
    private void signRequest(String initialSessionToken) {
        synchronized (DATE_FORMAT) {
            this.defaultHeaders.put("DATE", DATE_FORMAT.format(new Date()) + " GMT");
        }
        this.defaultHeaders.put("Authorization", String.format("Basic %s", initialSessionToken));
    }

    private static void trackResponseEvent() {
        // Combines the analytics URL of the most recently constructed request with the status of
        // the last parsed response, both read from static fields.
        APITracker.getInstance().trackResponseEvent(APIRequest.apiRequest.analyticsUrl, networkResponse.statusCode);
    }

    private static void trackResponseTiming() {
        APITracker.getInstance().trackResponseTiming(APIRequest.apiRequest.analyticsUrl, networkResponse.statusCode, networkResponse.networkTimeMs);
    }

    @Override
    public final void cancel() {
        // Ends the idling load before Volley marks the request cancelled; because the method is
        // final, subclasses cannot bypass this.
        endIdlingResourceLoad();
        super.cancel();
    }

    @Override
    public String getBodyContentType() {
        // With Volley's default params encoding this yields "application/json; charset=UTF-8".
        return "application/json; charset=" + getParamsEncoding();
    }

    @Override
    public Map<String, String> getHeaders() {
        return this.defaultHeaders;
    }

    // Runs on Volley's network thread. A JSONException thrown here is turned into a
    // ServerParseError by parseNetworkResponse.
    protected abstract T parseSuccessResponse(NetworkResponse response) throws JSONException;

    // Returns one of five results: a DWVolleyError built from a JSON error body, the original
    // TimeoutError, a new TimeoutError for status 408 or 409, a generic "unknown error", or a
    // ServerParseError for any other error that has a message.
    @Override
    protected VolleyError parseNetworkError(VolleyError volleyError) {
        endIdlingResourceLoad();
        super.parseNetworkError(volleyError);
        VolleyError error = volleyError;

        if (error.networkResponse != null && error.networkResponse.headers.containsKey("Content-Type") && error.networkResponse.headers.get("Content-Type").startsWith("application/json")) {

            StringBuilder errorMessage = new StringBuilder();
            // Decodes the body with the platform default charset.
            String data = new String(error.networkResponse.data);
            WLog.d(TAG, "Response: statusCode = " + String.valueOf(error.networkResponse.statusCode));
            WLog.d(TAG, "Response: data = " + data);
            JSONObject object = new JSONObject();

            // A body that is not valid JSON is kept verbatim as the message, and the empty object
            // then contributes nothing further.
            try {
                object = new JSONObject(data);
            } catch (JSONException e) {
                errorMessage.append(data);
            }

            // These statuses broadcast AUTHENTICATION_FAILURE unless the stored credential belongs
            // to a demo user; when no credential is stored, the broadcast is still sent.
            if (error.networkResponse.statusCode == 401 || error.networkResponse.statusCode == 498 || error.networkResponse.statusCode == 499) {
                boolean isDemo = application.getSessionManager().getCredential() != null && UserUtils.isDemo(application.getSessionManager().getCredential().getUsername());
                if (application.getApplicationContext() != null && !isDemo) {
                    application.getApplicationContext().sendBroadcast(new Intent("AUTHENTICATION_FAILURE"));
                }
            }

            // For example, {"message":"Bad","errors":[{"message":"a"},"b"]} gives "Bad\na\nb\n":
            // object entries contribute their message, and plain string entries contribute
            // themselves.
            if (object.has("message")) {
                errorMessage.append(String.format("%s\n", object.optString("message", "")));
            }

            if (object.has("errors")) {
                JSONArray errors = object.optJSONArray("errors");
                for (int i = 0; errors != null && i < errors.length(); i++) {
                    JSONObject errorJson = errors.optJSONObject(i);
                    errorMessage.append(String.format("%s\n", errorJson != null ? errorJson.optString("message", "") : errors.optString(i, "")));
                }
            }

            return new DWVolleyError(errorMessage.toString(), error, error.networkResponse);
        }

        // Errors without a message: a plain TimeoutError is returned unchanged, so callers can
        // still recognise it by type.
        if (error.getLocalizedMessage() == null) {
            if (error.getClass() == TimeoutError.class) {
                WLog.e(TAG, "Timeout network error", error);
                return error;
            }
            WLog.e(TAG, "Non-timeout network error with no message", error);
            if (error.networkResponse != null) {
                WLog.d(TAG, "Response: statusCode = " + String.valueOf(error.networkResponse.statusCode));
                WLog.d(TAG, "Response: data = " + new String(error.networkResponse.data));
                if (408 == error.networkResponse.statusCode || 409 == error.networkResponse.statusCode) {
                    WLog.d(TAG, "Handling statusCode as a TimeoutError");
                    return new TimeoutError();
                }

                // This 401 broadcast has no demo-user exclusion. A 499 first shows the
                // session-expired alert and then broadcasts.
                if (401 == error.networkResponse.statusCode) {
                    if (application.getApplicationContext() != null) {
                        application.getApplicationContext().sendBroadcast(new Intent("AUTHENTICATION_FAILURE"));
                    }
                } else if (499 == error.networkResponse.statusCode) {
                    AlertDialogUtils.showAlertMessage("Your session has expired. Please login again.", application.getApplicationContext());
                    application.getApplicationContext().sendBroadcast(new Intent("AUTHENTICATION_FAILURE"));
                }
            } else {
                WLog.d(TAG, "no network response");
            }
            return new VolleyError("An unknown error occurred.", error);
        }

        // Any error that carries a message ends here and is reported as a lost connection,
        // whatever its status.
        WLog.e(TAG, "Network error", error);
        if (error.networkResponse != null) {
            WLog.d(TAG, "Response: statusCode4 = " + String.valueOf(error.networkResponse.statusCode));
            WLog.d(TAG, "Response: data = " + new String(error.networkResponse.data));
        }
        return new ServerParseError("The connection was lost or timed out.  Please try again.", error);
    }

    @Override
    protected final Response<T> parseNetworkResponse(NetworkResponse response) {
        endIdlingResourceLoad();
        logResponse(response);
        // The response is stored before parsing, so ResponseListenerWrapper can track timing once
        // the listener has run.
        APIRequest.networkResponse = response;
        try {
            // A null cache entry matches setShouldCache(false); the cast is unchecked.
            return Response.success((T) parseSuccessResponse(response), null);
        } catch (JSONException e) {
            WLog.e(TAG, "JSON Exception parsing network response", e);
            WLog.d(TAG, "Response: statusCode = " + String.valueOf(response.statusCode));
            WLog.d(TAG, "Response: data = " + new String(response.data));

            return Response.<T>error(new ServerParseError("Unable to parse the server response.", e));
        }
    }

    // Both callbacks receive the application, so listeners need not hold it themselves.
    public interface APIResponseListener<T> {

        void onSuccess(DriveWernerApplication application, T response);

        void onError(DriveWernerApplication application, VolleyError error);
    }

    public void send() {
        send("");
    }

    // A null or empty token falls back to the stored credential's session token, and stays as it
    // is when no credential exists. Signing at send time gives each send a fresh DATE header.
    // NoRetryPolicy rethrows from retry(), so the first failure or the 30-second timeout is final.
    public void send(String initialSessionToken) {
        if (initialSessionToken == null || "".equals(initialSessionToken)) {
            Credential credential = this.application.getSessionManager().getCredential();
            if (credential != null) {
                initialSessionToken = credential.getSessionToken();
            }
        }

        signRequest(initialSessionToken);
        setRetryPolicy(new NoRetryPolicy(30000, 0, 1.0F));
        logRequest();
        beginIdlingResourceLoad();
        getDefaultQueue().add(this);
    }

    public void sendLikePatchMethod() {
        sendLikePatchMethod("");
    }

    // Works like send() but, instead of the shared queue, builds a private queue whose finish
    // listener stops it once this request completes. Each call therefore starts and tears down its
    // own dispatcher threads.
    public void sendLikePatchMethod(String initialSessionToken) {
        if (initialSessionToken == null || "".equals(initialSessionToken)) {
            Credential credential = this.application.getSessionManager().getCredential();
            if (credential != null) {
                initialSessionToken = credential.getSessionToken();
            }
        }

        signRequest(initialSessionToken);
        setRetryPolicy(new NoRetryPolicy(30000, 0, 1.0F));
        logRequest();
        final Network network = new BasicNetwork(new OkHttp3Stack());
        final RequestQueue queue = new RequestQueue(new NoCache(), network);
        queue.addRequestFinishedListener(new RequestQueue.RequestFinishedListener<T>() {
            @Override
            public void onRequestFinished(Request<T> request) {
                queue.stop();
            }
        });
        queue.start();
        beginIdlingResourceLoad();
        queue.add(this);
    }

    // Delivers the success to the caller, then treats every success as the signal to prune the
    // stored failed-request queue and replay its first entry. With a null listener, nothing is
    // tracked or replayed.
    private static class ResponseListenerWrapper<T> implements Response.Listener<T> {

        private final APIResponseListener<T> listener;
        private final DriveWernerApplication application;

        private ResponseListenerWrapper(DriveWernerApplication applicationContext, APIResponseListener<T> listener) {
            this.application = applicationContext;
            this.listener = listener;
        }

        @Override
        public void onResponse(T response) {
            if (this.listener != null) {
                this.listener.onSuccess(this.application, response);

                if (APIRequest.networkResponse != null) {
                    trackResponseTiming();
                    trackResponseEvent();
                }

                // Pruning runs before the replay, and both only consult application state.
                clearNetworkQueue();
                retryNetworkQueue();
            }
        }

        private void clearNetworkQueue() {
            if (!this.application.isUserAuthenticated()) {
                return;
            }

            this.application.cleanNetworkQueue();
        }

        private void retryNetworkQueue() {
            // Replays only the first stored request, and only when none is pending. A successful
            // replay runs onSuccess, which deletes the entry and clears the flag, and is then
            // wrapped by this same class. Its onResponse calls retryNetworkQueue again, so the
            // stored queue drains one entry per success.
            final NetworkQueueRequest networkCall = this.application.getFirstRequestInNetworkQueue();

            if (networkCall == null) {
                return;
            }
            if (isNetworkQueueRetrying) {
                return;
            }

            ErrorTracker.getInstance().trackOnNetworkQueueRetry();

            final APIResponseListener<Object> responseListener = new APIResponseListener<Object>() {

                private String buildMessage(VolleyError error) {
                    StringBuilder message = new StringBuilder("<b>Failed network request details:</b>");
                    message.append("<p /><b>Request URL:</b> ").append(networkCall.getUrl());
                    message.append("<br /><b>Request Method:</b> ").append(getMethodName(networkCall.getMethod()));
                    message.append("<br /><b>Request Body:</b> ").append(networkCall.getParamsString());

                    if (error.networkResponse != null) {
                        message.append("<br /><b>Response Code:</b> ").append(error.networkResponse.statusCode);
                    }
                    message.append("<br /><b>Response Message:</b> ").append(error.getMessage());

                    return message.toString();
                }

                @Override
                public void onError(DriveWernerApplication application, VolleyError error) {
                    // Once the attempts exceed three, a feedback report is sent instead. The entry
                    // is deleted only if that report succeeds, and updated if it fails. Before
                    // that point, each failure just saves the incremented count.
                    networkCall.incrementAttempts();

                    if (networkCall.getAttempts() > 3) {
                        String message = buildMessage(error);
                        UserProfile currentUser = null;

                        try {
                            if (application.getSessionManager() != null) {
                                currentUser = application.getSessionManager().getCurrentUser();
                            }
                        } catch (SQLException e) {
                            WLog.e(TAG, "Could not retrieve current user profile");
                        }

                        try {
                            new SendFeedbackRequest(application, WernerUtils.buildNetworkQueueFeedback(currentUser, message.toString(), "Network Queue Issue", application), new APIResponseListener<GenericSuccessResponse>() {
                                @Override
                                public void onSuccess(DriveWernerApplication application, GenericSuccessResponse response) {
                                    application.deleteApiCall(networkCall.getId());
                                }

                                @Override
                                public void onError(DriveWernerApplication application, VolleyError error) {
                                    application.updateApiCall(networkCall);
                                }
                            }).send();
                        } catch (JSONException e) {
                            WLog.e(TAG, "Could not parse JSON");
                        }
                    } else {
                        application.updateApiCall(networkCall);
                    }

                    // The flag clears while a feedback request may still be in flight, so the next
                    // success can start another replay.
                    isNetworkQueueRetrying = false;
                }

                @Override
                public void onSuccess(DriveWernerApplication application, Object response) {
                    application.deleteApiCall(networkCall.getId());
                    isNetworkQueueRetrying = false;
                }
            };

            isNetworkQueueRetrying = true;

            // isParamsString picks the same payload shape as the failed call: a string body, or a
            // map deserialized back into query parameters. The replay uses the short constructors,
            // so retryFailedCall is false and a failing replay is not stored a second time.
            if (networkCall.isParamsString()) {
                new APIRequest(networkCall.getMethod(), networkCall.getUrl(), networkCall.getParamsString(), this.application, responseListener, networkCall.getVersion()) {
                    @Override
                    protected Object parseSuccessResponse(NetworkResponse response) {
                        return null;
                    }
                }.send();
            } else {
                new APIRequest(networkCall.getMethod(), networkCall.getUrl(), StringUtils.deserializeMap(networkCall.getParamsString()), this.application, responseListener, networkCall.getVersion()) {
                    @Override
                    protected Object parseSuccessResponse(NetworkResponse response) {
                        return null;
                    }
                }.send();
            }
        }
    }

    // Built alongside every request, it records the call as a NetworkQueueRequest so a failure can
    // be stored for replay, then forwards the error to the caller's listener.
    private static class ErrorResponseListenerWrapper implements Response.ErrorListener {

        private final APIResponseListener listener;
        private final DriveWernerApplication application;
        private final NetworkQueueRequest networkQueueRequest;
        private final boolean retryFailedCall;

        private ErrorResponseListenerWrapper(DriveWernerApplication application, APIResponseListener listener, int method, String base, String path, boolean retryFailedCall, String version, boolean useSessionAuth) {
            this.application = application;
            this.listener = listener;

            // Any failure while reading the current user, including a missing session, leaves
            // userId empty instead of aborting request construction.
            String userId = "";
            try {
                userId = application.getSessionManager().getCurrentUser().getIdentityId();
            } catch (Exception e) {
                e.printStackTrace();
            }
            this.networkQueueRequest = new NetworkQueueRequest(base, method, path, true, 0, version, userId, useSessionAuth);
            this.retryFailedCall = retryFailedCall;
        }

        private ErrorResponseListenerWrapper(DriveWernerApplication application, APIResponseListener listener, int method, String base, Map<String, String> path, boolean retryFailedCall, String version, boolean useSessionAuth) {
            this.application = application;
            this.listener = listener;

            String userId = "";
            try {
                userId = this.application.getSessionManager().getCurrentUser().getIdentityId();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The map is serialized for storage, and retryNetworkQueue deserializes it again for
            // the replay.
            this.networkQueueRequest = new NetworkQueueRequest(base, method, StringUtils.serializeMap(path), false, 0, version, userId, useSessionAuth);
            this.retryFailedCall = retryFailedCall;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            if (APIRequest.networkResponse != null) {
                trackResponseTiming();
                trackResponseEvent();
            }

            // When enabled, every failure is stored, including authentication errors and timeouts.
            if (this.retryFailedCall) {
                this.application.addFailedApiRequestToNetworkQueue(networkQueueRequest);
            }

            // A 401, or a lost connection caused by an authentication challenge, counts as an auth failure.
            boolean isAuthError = error != null && error.networkResponse != null && error.networkResponse.statusCode == 401;
            // The error counts as an auth failure when a credential with a username exists and the
            // cause is a NoConnectionError whose message contains "authentication challenge".
            if (application.getSessionManager() != null && application.getSessionManager().getCredential() != null && application.getSessionManager().getCredential().getUsername() != null && !isAuthError && error != null && error.getCause() != null && error.getCause() instanceof NoConnectionError && error.getCause().getMessage().toLowerCase().contains("authentication challenge")) {
                isAuthError = true;
            }

            if (isAuthError) {
                // The listener is notified before the broadcast. A 401 response was already
                // broadcast by parseNetworkError, which also applies the demo exclusion.
                if (listener != null) {
                    listener.onError(this.application, error);
                }
                // Only connection-level auth failures, which have no response, broadcast here.
                if (application.getApplicationContext() != null && error.networkResponse == null) {
                    application.getApplicationContext().sendBroadcast(new Intent("AUTHENTICATION_FAILURE"));
                }
            } else if (listener != null) {
                // A null error is replaced, so listeners always receive a non-null VolleyError.
                listener.onError(this.application, error == null ? new VolleyError("Null error") : error);
            }
        }
    }
}

// API stand-in (stubs/server): a small local replacement for the app's backend API at http://127.0.0.1:<port>/api/.
package stubs;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * The seed is read from the file named by system property "stubs.seed" (default
 * stubs/server/api-seed.json, relative to the working directory). Requests are handled one at a
 * time on the server's own thread.
 */
public final class ApiServer {

    private static final String PREFIX = "/api/";
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    /**
     * One API call: the route's {placeholders}, the query, the JSON body ({} when empty) and the
     * token from "Authorization: Basic <token>" (null when absent or "null").
     */
    record Call(List<String> params, Map<String, String> query, JsonObject body, String token) {

        /** A non-blank string field of the body, or a 400 naming the missing key. */
        String text(String key) {
            String value = Endpoints.str(body, key);
            if (value.isBlank()) {
                throw new ApiError(400, "The field '" + key + "' is required.");
            }
            return value;
        }

        /** A whole-number field of the body (a JSON number or numeric text), or a 400. */
        long number(String key) {
            try {
                return Long.parseLong(text(key).trim());
            } catch (NumberFormatException e) {
                throw new ApiError(400, "The field '" + key + "' must be a whole number.");
            }
        }
    }

    record Reply(int status, JsonElement json, byte[] png) {
        Reply(int status, JsonElement json) {
            this(status, json, null);
        }

        static Reply ok(JsonElement json) {
            return new Reply(200, json);
        }
    }

    /** Thrown by an endpoint to answer with an error status and a message the app can show. */
    static final class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;

        ApiError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private record Route(String method, Pattern path, Function<Call, Reply> endpoint) {
    }

    private final HttpServer server;
    private final List<Route> routes = new ArrayList<>();

    private ApiServer(HttpServer server, ApiData data) {
        this.server = server;
        Endpoints api = new Endpoints(data);
        route("GET", "v1/configuration/versionstatus", api::versionStatus);
        route("GET", "v1/configuration/menuItems", api::menuItems);
        route("GET", "v1/account/challengeQuestions", api::challengeQuestions);
        route("POST", "v1/account/AuthenticateUser", api::authenticate);
        route("GET", "v1/account/{userName}/challengeQuestion", api::userChallengeQuestion);
        route("POST", "v1/account/validateAnswer", api::validateAnswer);
        route("POST", "v1/account/challengeQuestion", api::setChallengeQuestion);
        route("POST", "v1/account/logOff", api::logOff);
        route("POST", "v1/account/proxy", api::proxy);
        route("GET", "v2/profile", api::profile);
        route("GET", "v2/profile/photo", api::profilePhoto);
        route("GET", "v1/preferences/pin/hasPin/{identityId}", api::hasPin);
        route("GET", "v1/Message/pocs", api::pocs);
        route("POST", "v2/notification/push/register", api::pushRegister);
        route("POST", "v2/notification/push/associate", api::pushAssociate);
        route("POST", "v2/notification/push/disassociate", api::pushDisassociate);
        // Payroll, messages, placement, orientation, reference library (misc)
        PayrollEndpoints payroll = new PayrollEndpoints(data);
        route("GET", "v1/payroll/{identityId}/{count}", payroll::checks);
        route("GET", "v1/payroll", payroll::statement);
        MessageEndpoints messages = new MessageEndpoints(data);
        route("GET", "v1/Message/{identityId}/inbox", messages::inbox);
        route("GET", "v1/Message/{threadId}", messages::thread);
        route("POST", "v1/Message/reply", messages::reply);
        route("POST", "v1/Message", messages::compose);
        route("DELETE", "v1/Message/deleteThread/{threadId}/{identityId}", messages::deleteThread);
        PlacementEndpoints placement = new PlacementEndpoints(data);
        route("GET", "v1/DriverPlacement/citystates", placement::cityStates);
        route("GET", "v1/DriverPlacement/account", placement::account);
        route("GET", "v1/DriverPlacement/{identityId}/waitlists", placement::waitlists);
        route("POST", "v1/DriverPlacement", placement::request);
        route("DELETE", "v1/DriverPlacement", placement::cancel);
        MiscEndpoints misc = new MiscEndpoints(data);
        route("GET", "v1/orientation/{identityId}", misc::orientation);
        route("GET", "v1/QuickReference", misc::sections);
        route("GET", "v1/QuickReference/{sectionId}", misc::section);
        // Profile and settings (ProfileEndpoints)
        ProfileEndpoints profile = new ProfileEndpoints(data);
        route("PATCH", "v2/profile", profile::patchProfile);
        route("POST", "v1/preferences/pin", profile::createPin);
        route("PUT", "v1/preferences/pin/{identityId}", profile::changePin);
        route("POST", "v1/preferences/pin/validate", profile::validatePin);
        route("POST", "v1/account/validatePassword", profile::validatePassword);
        route("POST", "v1/account/changePassword", profile::changePassword);
        route("PUT", "v1/account/challengeQuestion/{questionId}", profile::changeChallengeAnswer);
        route("GET", "v2/notification/v2/subscriptions", profile::subscriptions);
        route("POST", "v2/notification/subscribe", profile::subscribe);
        route("POST", "v2/notification/unsubscribe", profile::unsubscribe);
        route("GET", "v2/notification/sms/enrollment", profile::enrollment);
        route("GET", "v2/notification/sms/agreement", profile::agreement);
        route("POST", "v2/notification/sms/agreement", profile::acceptAgreement);
        route("POST", "v2/notification/sms/textverification", profile::textVerification);
        route("POST", "v2/notification/sms/retrytextverification", profile::retryTextVerification);
        route("POST", "v2/notification/sms/verifypin", profile::verifySmsCode);
        // core (main shell): no routes of its own; CoreEndpoints lets tests see and change the state behind the shell's calls
        new CoreEndpoints(data);
        // maps, feedback and safety (MapsEndpoints)
        MapsEndpoints maps = new MapsEndpoints(data);
        route("POST", "v1/Feedback", maps::feedback);
        route("GET", "v1/poi/filters/{identityId}", maps::poiFilters);
        route("GET", "v1/poi/citystate", maps::citySuggestions);
        route("GET", "v1/poi", maps::pois);
        // Loads and trips (LoadsEndpoints)
        LoadsEndpoints loads = new LoadsEndpoints(data);
        route("GET", "v2/trip/current", loads::current);
        route("GET", "v2/trip/next", loads::next);
        route("GET", "v2/trip/history", loads::history);
        route("GET", "v2/trip/{tripId}/paperwork/confirmationCodes", loads::tripDocuments);
        route("GET", "v2/trip/paperwork/confirmationCodes", loads::documents);
        route("PUT", "v2/trip/paperwork/{confirmationCode}/label", loads::label);
        route("POST", "v2/trip/paperwork/scanConfirmation", loads::scanConfirmation);
        route("GET", "v2/trip/loadselection", loads::loadSelection);
        route("POST", "v2/trip/assignment", loads::assignment);
        route("POST", "v2/trip/tripPak", loads::tripPak);
        route("GET", "v2/trip/trippak/{envelopeId}", loads::tripPakForm);
        route("GET", "v2/Location/Feedback/Template", loads::feedbackTemplate);
        route("POST", "v2/Location/Feedback", loads::feedback);
        // Account: recovery, registration, API status, driver referral
        AccountEndpoints account = new AccountEndpoints(data);
        route("POST", "v1/account/Recovery", account::recovery);
        route("POST", "v1/account/Recovery/driver", account::recoveryDriver);
        route("POST", "v1/account/Register", account::register);
        route("GET", "v1/configuration/status", account::status);
        route("POST", "v1/Referral", account::referral);
    }

    /** Starts the server on 127.0.0.1; port 0 picks any free port. */
    public static ApiServer start(int port) {
        try {
            ApiData data = ApiData.load(Path.of(System.getProperty("stubs.seed", "stubs/server/api-seed.json")));
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
            ApiServer api = new ApiServer(http, data);
            http.createContext(PREFIX, api::handle);
            http.start(); // no executor set: one thread serves every request in turn
            return api;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The base the app builds its URLs on: "http://127.0.0.1:port/api/". */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + PREFIX;
    }

    public void stop() {
        server.stop(0);
    }

    /** Serves on the port in args[0] (default 8089) until the process is stopped. */
    public static void main(String[] args) throws InterruptedException {
        ApiServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println(server.baseUrl());
        new CountDownLatch(1).await();
    }

    private void route(String method, String template, Function<Call, Reply> endpoint) {
        // {name} matches one path segment. Case is ignored, as the app mixes "Message" and "account".
        String regex = Pattern.quote(template).replaceAll("\\{\\w+}", "\\\\E([^/]+)\\\\Q");
        routes.add(new Route(method, Pattern.compile(regex, Pattern.CASE_INSENSITIVE), endpoint));
    }

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            reply = dispatch(exchange);
        } catch (ApiError e) {
            // The app shows an error body's "message" only when the Content-Type is application/json.
            reply = new Reply(e.status, Endpoints.object("success", false, "message", e.getMessage()));
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = new Reply(500, Endpoints.object("success", false, "message", "The stand-in failed: " + e));
        }
        System.out.printf("%s %s -> %d%n", exchange.getRequestMethod(), exchange.getRequestURI(), reply.status());
        byte[] body = reply.png() != null ? reply.png() : GSON.toJson(reply.json()).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", reply.png() != null ? "image/png" : "application/json; charset=utf-8");
        exchange.sendResponseHeaders(reply.status(), body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private Reply dispatch(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(PREFIX.length());
        for (Route route : routes) {
            Matcher matcher = route.path().matcher(path);
            if (route.method().equalsIgnoreCase(exchange.getRequestMethod()) && matcher.matches()) {
                List<String> params = new ArrayList<>();
                for (int i = 1; i <= matcher.groupCount(); i++) {
                    params.add(matcher.group(i));
                }
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
                return route.endpoint().apply(new Call(params, query, body(body), token(exchange)));
            }
        }
        throw new ApiError(404, "The stand-in has no endpoint " + exchange.getRequestMethod() + " " + path + ".");
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            String[] nameValue = pair.split("=", 2);
            query.put(URLDecoder.decode(nameValue[0], StandardCharsets.UTF_8),
                    nameValue.length > 1 ? URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8) : "");
        }
        return query;
    }

    /** The JSON object body; an empty body counts as {}. */
    private static JsonObject body(String text) {
        try {
            JsonElement json = text.isBlank() ? new JsonObject() : JsonParser.parseString(text);
            if (json.isJsonObject()) {
                return json.getAsJsonObject();
            }
        } catch (JsonParseException e) {
            // not JSON at all: answered below
        }
        throw new ApiError(400, "The request body must be a JSON object.");
    }

    /** The token of "Authorization: Basic <token>"; the app sends "Basic null" when signed out. */
    private static String token(HttpExchange exchange) {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        if (header == null || !header.regionMatches(true, 0, "Basic ", 0, 6)) {
            return null;
        }
        String token = header.substring(6).trim();
        return token.isEmpty() || token.equals("null") ? null : token;
    }
}

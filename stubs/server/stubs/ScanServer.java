// Scan server stand-in (stubs/server): a small local replacement for the scan SDK's own server at http://127.0.0.1:<port>/api/v3/.
package stubs;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Registrations, the fleet's scan config and the uploaded batches, kept in memory while it runs.
 * The seed is read from the file named by system property "stubs.scanSeed" (default
 * stubs/server/scan-seed.json). Errors answer {"error": "..."}, which the SDK shows. Requests are
 * handled one at a time on the server's own thread.
 */
public final class ScanServer {

    private static final String PREFIX = "/api/v3/";
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();

    /** A registered user: the token the SDK sends back as its password, and the recipients chosen. */
    public record Registration(String email, String token, JsonObject user, Set<String> recipients) {
    }

    /** One uploaded batch: the zip as received, its entries by name and its BatchInfo.json. */
    public record Batch(String confirmationNumber, String email, String recipientId, byte[] zip,
                        Map<String, byte[]> entries, JsonObject batchInfo) {
    }

    private static final class Failure extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;

        Failure(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private final HttpServer server;
    private final JsonObject seed;
    private final Map<String, Registration> registrations = new HashMap<>(); // lower-case email -> registration
    private final List<Batch> batches = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();

    private ScanServer(HttpServer server, JsonObject seed) {
        this.server = server;
        this.seed = seed;
    }

    /** Starts the server on 127.0.0.1; port 0 picks any free port. */
    public static ScanServer start(int port) {
        try (Reader reader = Files.newBufferedReader(
                Path.of(System.getProperty("stubs.scanSeed", "stubs/server/scan-seed.json")), StandardCharsets.UTF_8)) {
            JsonObject seed = JsonParser.parseReader(reader).getAsJsonObject();
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
            ScanServer scan = new ScanServer(http, seed);
            http.createContext(PREFIX, scan::handle);
            http.start();
            return scan;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The host the SDK builds its URLs on ("/api/v3" is its own): "http://127.0.0.1:port". */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Serves on the port in args[0] (default 8090) until the process is stopped. */
    public static void main(String[] args) throws InterruptedException {
        ScanServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
        System.out.println(server.baseUrl());
        new CountDownLatch(1).await();
    }

    /** The registration of this email (the app registers the identity id), or null. */
    public synchronized Registration registration(String email) {
        return registrations.get(email.toLowerCase(Locale.ROOT));
    }

    /** The batches uploaded so far, oldest first. */
    public synchronized List<Batch> batches() {
        return List.copyOf(batches);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        JsonElement reply;
        try {
            reply = dispatch(exchange);
        } catch (Failure e) {
            status = e.status;
            reply = object("error", e.getMessage());
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            reply = object("error", "The scan stand-in failed: " + e);
        }
        System.out.printf("scan %s %s -> %d%n", exchange.getRequestMethod(), exchange.getRequestURI(), status);
        byte[] body = GSON.toJson(reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JsonElement dispatch(HttpExchange exchange) throws IOException {
        String route = exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath().substring(PREFIX.length());
        byte[] body = exchange.getRequestBody().readAllBytes();
        switch (route) {
            case "PUT registration":
                return register(json(body));
            case "GET system/config":
                return config(caller(exchange));
            case "PUT batches":
                return upload(caller(exchange), exchange.getRequestHeaders().getFirst("Content-Type"), body);
            case "POST index/validation":
                return validateIndex(caller(exchange), json(body));
            default:
                throw new Failure(404, "The scan stand-in has no endpoint " + route + ".");
        }
    }

    /**
     * PUT registration: {"user": {email, firstName, lastName, phone}, "recipients": [{recipientId,
     * isDefault, fields}]}. Every recipient must exist and have the email on its roster; the new
     * registration replaces the user's earlier one and gets a new token.
     */
    private JsonElement register(JsonObject request) {
        JsonObject user = request.has("user") && request.get("user").isJsonObject() ? request.getAsJsonObject("user") : new JsonObject();
        String email = text(user, "email");
        if (email.isBlank()) {
            throw new Failure(400, "An email is required to register.");
        }
        JsonArray requested = request.has("recipients") && request.get("recipients").isJsonArray()
                ? request.getAsJsonArray("recipients") : new JsonArray();
        if (requested.isEmpty()) {
            throw new Failure(400, "Choose at least one recipient to register with.");
        }
        Set<String> recipients = new LinkedHashSet<>();
        JsonObject enrolment = seed.getAsJsonObject("enrolment");
        for (JsonElement element : requested) {
            String recipientId = text(element.getAsJsonObject(), "recipientId");
            if (recipientConfig(recipientId) == null) {
                throw new Failure(404, "Unknown recipient " + recipientId + ".");
            }
            if (!contains(enrolment.getAsJsonArray(recipientId), email)) {
                throw new Failure(403, email + " is not enrolled with " + recipientId + ".");
            }
            recipients.add(recipientId);
        }
        String token = HexFormat.of().formatHex(randomBytes(16));
        registrations.put(email.toLowerCase(Locale.ROOT),
                new Registration(email, token, user.deepCopy(), Collections.unmodifiableSet(recipients)));
        return object("emailConfirmationRequired", false, "authorizationToken", token);
    }

    /** GET system/config: the seed config with only the caller's registered recipients. */
    private JsonElement config(Registration caller) {
        JsonObject config = seed.getAsJsonObject("config").deepCopy();
        JsonArray recipients = new JsonArray();
        for (JsonElement recipient : config.getAsJsonArray("recipients")) {
            if (caller.recipients().contains(text(recipient.getAsJsonObject(), "recipientId"))) {
                recipients.add(recipient);
            }
        }
        config.add("recipients", recipients);
        return object("config", config);
    }

    /**
     * PUT batches: a multipart body whose part "batch" is a zip of the pages and BatchInfo.json.
     * The batch must go to one of the caller's recipients and every document it names must be in
     * the zip. The zip is kept and the batch gets the next confirmation number.
     */
    private JsonElement upload(Registration caller, String contentType, byte[] body) {
        byte[] zip = multipartFile(contentType, body, "batch");
        Map<String, byte[]> entries = unzip(zip);
        byte[] info = entries.get("BatchInfo.json");
        if (info == null) {
            throw new Failure(400, "The batch has no BatchInfo.json.");
        }
        JsonObject batchInfo = json(info);
        String recipientId = text(batchInfo, "recipientId");
        if (!caller.recipients().contains(recipientId)) {
            throw new Failure(403, "You are not registered with " + recipientId + ".");
        }
        JsonArray documents = batchInfo.has("documents") && batchInfo.get("documents").isJsonArray()
                ? batchInfo.getAsJsonArray("documents") : new JsonArray();
        if (documents.isEmpty()) {
            throw new Failure(400, "The batch holds no documents.");
        }
        for (JsonElement document : documents) {
            String name = text(document.getAsJsonObject(), "name");
            if (!entries.containsKey(name)) {
                throw new Failure(400, "The batch names " + name + " but the zip does not hold it.");
            }
        }
        String confirmation = String.valueOf(seed.get("firstConfirmationNumber").getAsLong() + batches.size());
        batches.add(new Batch(confirmation, caller.email(), recipientId, zip, entries, batchInfo));
        SimpleDateFormat stamp = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss Z", Locale.US);
        stamp.setTimeZone(TimeZone.getTimeZone("UTC"));
        JsonObject recipient = recipientConfig(recipientId);
        return object("notification", object(
                "notificationId", HexFormat.of().formatHex(randomBytes(8)),
                "recipientId", recipientId,
                "title", "Batch received by " + text(recipient, "name"),
                "objectId", confirmation,
                "objectType", "Batch",
                "timeStamp", stamp.format(new Date()),
                "messageHtml", "<p>" + documents.size() + " document(s) received. Confirmation number " + confirmation + ".</p>"));
    }

    /**
     * POST index/validation: checks each index field of the recipient's documents config: required,
     * length, digits for "Numeric", letters for "Alpha"; the "driverid" field must be the caller.
     */
    private JsonElement validateIndex(Registration caller, JsonObject request) {
        String recipientId = text(request, "DivisionId");
        JsonObject recipient = caller.recipients().contains(recipientId) ? recipientConfig(recipientId) : null;
        if (recipient == null) {
            return object("systemFailed", true, "validationPassed", false, "docTypes", new JsonArray(),
                    "indexValidation", new JsonArray());
        }
        Map<String, String> values = new HashMap<>();
        if (request.has("IndexFields") && request.get("IndexFields").isJsonArray()) {
            for (JsonElement field : request.getAsJsonArray("IndexFields")) {
                values.put(text(field.getAsJsonObject(), "name"), text(field.getAsJsonObject(), "value"));
            }
        }
        JsonObject documents = recipient.getAsJsonObject("documents");
        JsonArray results = new JsonArray();
        boolean passed = true;
        for (JsonElement element : documents.getAsJsonArray("fields")) {
            JsonObject field = element.getAsJsonObject();
            String reason = fieldProblem(field, values.getOrDefault(text(field, "id"), ""), caller);
            passed &= reason == null;
            results.add(object("fieldName", text(field, "id"), "isValid", reason == null, "reason", reason == null ? "" : reason));
        }
        JsonArray docTypes = new JsonArray();
        for (JsonElement docType : documents.getAsJsonArray("docTypes")) {
            docTypes.add(text(docType.getAsJsonObject(), "id"));
        }
        return object("systemFailed", false, "validationPassed", passed, "docTypes", docTypes, "indexValidation", results);
    }

    /** Why the value doesn't fit the field's config, or null when it does. */
    private static String fieldProblem(JsonObject field, String value, Registration caller) {
        if (value.isEmpty()) {
            return field.has("required") && field.get("required").getAsBoolean() ? "is required" : null;
        }
        int min = field.has("minLength") ? field.get("minLength").getAsInt() : 0;
        int max = field.has("maxLength") ? field.get("maxLength").getAsInt() : 0;
        if (min > 0 && value.length() < min) {
            return "needs at least " + min + " characters";
        }
        if (max > 0 && value.length() > max) {
            return "takes at most " + max + " characters";
        }
        String dataType = text(field, "dataType");
        if (dataType.equals("Numeric") && !value.chars().allMatch(Character::isDigit)) {
            return "takes digits only";
        }
        if (dataType.equals("Alpha") && !value.chars().allMatch(Character::isLetter)) {
            return "takes letters only";
        }
        if (text(field, "usageType").equalsIgnoreCase("driverid") && !value.equalsIgnoreCase(caller.email())) {
            return "does not match the registered driver";
        }
        return null;
    }

    /** The registration named by "Authorization: Basic base64(email:token)"; a 401 otherwise. */
    private Registration caller(HttpExchange exchange) {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        if (header != null && header.regionMatches(true, 0, "Basic ", 0, 6)) {
            try {
                String[] credentials = new String(Base64.getDecoder().decode(header.substring(6).trim()),
                        StandardCharsets.UTF_8).split(":", 2);
                Registration registration = credentials.length == 2 ? registrations.get(credentials[0].toLowerCase(Locale.ROOT)) : null;
                if (registration != null && registration.token().equals(credentials[1])) {
                    return registration;
                }
            } catch (IllegalArgumentException e) {
                // not base64: refused below
            }
        }
        throw new Failure(401, "Register before using the scan service.");
    }

    private JsonObject recipientConfig(String recipientId) {
        for (JsonElement recipient : seed.getAsJsonObject("config").getAsJsonArray("recipients")) {
            if (text(recipient.getAsJsonObject(), "recipientId").equals(recipientId)) {
                return recipient.getAsJsonObject();
            }
        }
        return null;
    }

    /** The bytes of the file part with this name in a multipart/form-data body. */
    private static byte[] multipartFile(String contentType, byte[] body, String partName) {
        int at = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (at < 0) {
            throw new Failure(400, "The batch must be sent as multipart/form-data.");
        }
        byte[] delimiter = ("--" + contentType.substring(at + 9).trim()).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headersStart = start + delimiter.length + 2;
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            int next = indexOf(body, ("\r\n" + new String(delimiter, StandardCharsets.ISO_8859_1)).getBytes(StandardCharsets.ISO_8859_1), headersStart);
            if (headersEnd < 0 || next < 0) {
                break;
            }
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
            if (headers.contains("name=\"" + partName + "\"")) {
                byte[] part = new byte[next - headersEnd - 4];
                System.arraycopy(body, headersEnd + 4, part, 0, part.length);
                return part;
            }
            start = next + 2;
        }
        throw new Failure(400, "The request has no part named '" + partName + "'.");
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static Map<String, byte[]> unzip(byte[] zip) {
        Map<String, byte[]> entries = new LinkedHashMap<>();
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
                entries.put(entry.getName(), in.readAllBytes());
            }
        } catch (IOException e) {
            throw new Failure(400, "The batch is not a readable zip: " + e.getMessage());
        }
        if (entries.isEmpty()) {
            throw new Failure(400, "The batch is not a readable zip.");
        }
        return entries;
    }

    private static JsonObject json(byte[] body) {
        try {
            JsonElement json = body.length == 0 ? new JsonObject() : JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
            if (json.isJsonObject()) {
                return json.getAsJsonObject();
            }
        } catch (JsonParseException e) {
            // answered below
        }
        throw new Failure(400, "The request body must be a JSON object.");
    }

    private byte[] randomBytes(int count) {
        byte[] bytes = new byte[count];
        random.nextBytes(bytes);
        return bytes;
    }

    private static boolean contains(JsonArray array, String value) {
        if (array != null) {
            for (JsonElement element : array) {
                if (element.getAsString().equalsIgnoreCase(value)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static String text(JsonObject json, String key) {
        JsonElement value = json == null ? null : json.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static JsonObject object(Object... keysAndValues) {
        return Endpoints.object(keysAndValues);
    }
}

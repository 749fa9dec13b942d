// API stand-in (stubs/server): message endpoints (inbox, thread, reply, delete, compose), threads kept in memory from the seed's "messages".
package stubs;

import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.HashMap;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import stubs.ApiServer.ApiError;
import stubs.ApiServer.Call;
import stubs.ApiServer.Reply;

/**
 * Each driver's threads (per identityId), in the shape MessageThread reads. attachmentCount and
 * updatedDate are computed from the messages; opening a thread marks it read; replies, new
 * threads and deletions change the state the next inbox shows.
 */
public final class MessageEndpoints {

    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");

    private final ApiData data;
    private final Map<String, JsonArray> threads = new HashMap<>();   // identityId -> threads
    private long nextId;

    /** The instance of the server started last (tests read its state). */
    private static MessageEndpoints last;

    MessageEndpoints(ApiData data) {
        this.data = data;
        JsonObject seed = data.seed.has("messages") ? data.seed.getAsJsonObject("messages") : new JsonObject();
        for (Map.Entry<String, JsonElement> entry : seed.entrySet()) {
            if (entry.getValue().isJsonArray()) {
                threads.put(entry.getKey(), entry.getValue().getAsJsonArray().deepCopy());
                for (JsonElement t : entry.getValue().getAsJsonArray()) {
                    nextId = Math.max(nextId, t.getAsJsonObject().get("threadId").getAsLong());
                    for (JsonElement m : t.getAsJsonObject().getAsJsonArray("messages")) {
                        nextId = Math.max(nextId, m.getAsJsonObject().get("messageId").getAsLong());
                    }
                }
            }
        }
        last = this;
    }

    /** The thread with this subject in the user's inbox on the server started last, or null. */
    public static JsonObject thread(String identityId, String subject) {
        for (JsonElement t : last.threadsOf(identityId)) {
            if (Endpoints.str(t.getAsJsonObject(), "subject").equals(subject)) {
                return t.getAsJsonObject();
            }
        }
        return null;
    }

    /** GET v1/Message/{identityId}/inbox: the caller's threads without their messages. */
    Reply inbox(Call call) {
        String identityId = own(call, call.params().get(0));
        JsonArray out = new JsonArray();
        for (JsonElement t : threadsOf(identityId)) {
            JsonObject summary = summary(t.getAsJsonObject());
            summary.remove("messages");
            out.add(summary);
        }
        return Reply.ok(Endpoints.object("pageSize", out.size(), "skipCount", 0, "threads", out));
    }

    /** GET v1/Message/{threadId}: one of the caller's threads with its messages; it is read from now on. */
    Reply thread(Call call) {
        JsonObject user = data.signedIn(call);
        JsonObject thread = find(ApiData.identityId(user), threadId(call.params().get(0)));
        JsonObject out = summary(thread);
        thread.addProperty("isDriverRead", true);
        thread.getAsJsonArray("messages").forEach(m -> m.getAsJsonObject().addProperty("messageRead", true));
        return Reply.ok(out);
    }

    /** POST v1/Message/reply {threadId, body, identityId}: adds the driver's message to the thread. */
    Reply reply(Call call) {
        JsonObject user = data.signedIn(call);
        String identityId = own(call, call.text("identityId"));
        JsonObject thread = find(identityId, call.number("threadId"));
        if (!Endpoints.flag(thread, "canReply")) {
            throw new ApiError(400, "This message cannot be replied to.");
        }
        String body = call.text("body");
        String now = now(thread);
        thread.getAsJsonArray("messages").add(message(user, body, now));
        return Reply.ok(summary(thread));
    }

    /** DELETE v1/Message/deleteThread/{threadId}/{identityId}: success false when there is no such thread. */
    Reply deleteThread(Call call) {
        String identityId = own(call, call.params().get(1));
        long threadId = threadId(call.params().get(0));
        JsonArray list = threadsOf(identityId);
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getAsJsonObject().get("threadId").getAsLong() == threadId) {
                list.remove(i);
                return Reply.ok(Endpoints.object("success", true, "message", "The conversation was deleted."));
            }
        }
        return Reply.ok(Endpoints.object("success", false, "message", "There is no conversation " + threadId + "."));
    }

    /** POST v1/Message {routingType, subject, body, identityId}: starts a thread to an active point of contact. */
    Reply compose(Call call) {
        JsonObject user = data.signedIn(call);
        String identityId = own(call, call.text("identityId"));
        long routingType = call.number("routingType");
        boolean active = false;
        for (JsonElement poc : data.seed.getAsJsonArray("pocs")) {
            JsonObject p = poc.getAsJsonObject();
            active |= p.get("routingType").getAsLong() == routingType && Endpoints.flag(p, "isActive");
        }
        if (!active) {
            throw new ApiError(400, "Messages cannot be sent to that category.");
        }
        String subject = call.text("subject");
        String body = call.text("body");
        JsonObject thread = Endpoints.object("threadId", ++nextId, "routingType", routingType, "subject", subject,
                "canReply", true, "isDriverRead", true, "author", name(user), "fromId", identityId);
        String now = now(null);
        thread.addProperty("createdDate", now);
        JsonArray messages = new JsonArray();
        messages.add(message(user, body, now));
        thread.add("messages", messages);
        threadsOf(identityId).add(thread);
        return Reply.ok(summary(thread));
    }

    private JsonObject message(JsonObject user, String body, String date) {
        JsonObject message = Endpoints.object("messageId", ++nextId, "submittedBy", name(user),
                "createdBy", Endpoints.str(user, "userName"), "body", body, "createdDate", date, "messageRead", true);
        message.add("messageAttachments", new JsonArray());
        return message;
    }

    /** A copy with attachmentCount and updatedDate (the last message's date) computed. */
    private static JsonObject summary(JsonObject thread) {
        JsonObject out = thread.deepCopy();
        int attachments = 0;
        String updated = Endpoints.str(thread, "createdDate");
        for (JsonElement m : thread.getAsJsonArray("messages")) {
            JsonObject message = m.getAsJsonObject();
            attachments += message.getAsJsonArray("messageAttachments").size();
            String date = Endpoints.str(message, "createdDate");
            updated = date.compareTo(updated) > 0 ? date : updated;
        }
        out.addProperty("attachmentCount", attachments);
        out.addProperty("updatedDate", updated);
        return out;
    }

    /** Now, or a minute after the thread's last activity if the clock is behind it, so new messages sort last. */
    private static String now(JsonObject thread) {
        LocalDateTime now = LocalDateTime.now(ZoneOffset.UTC).truncatedTo(ChronoUnit.SECONDS);
        if (thread != null) {
            LocalDateTime latest = LocalDateTime.parse(Endpoints.str(summary(thread), "updatedDate"), DATE);
            now = now.isAfter(latest) ? now : latest.plusMinutes(1);
        }
        return now.format(DATE);
    }

    private String own(Call call, String identityId) {
        JsonObject user = data.signedIn(call);
        if (!identityId.equals(ApiData.identityId(user))) {
            throw new ApiError(403, "You can only use your own messages.");
        }
        return identityId;
    }

    private JsonArray threadsOf(String identityId) {
        return threads.computeIfAbsent(identityId, k -> new JsonArray());
    }

    private JsonObject find(String identityId, long threadId) {
        for (JsonElement t : threadsOf(identityId)) {
            if (t.getAsJsonObject().get("threadId").getAsLong() == threadId) {
                return t.getAsJsonObject();
            }
        }
        throw new ApiError(404, "That message could not be found.");
    }

    private static long threadId(String text) {
        try {
            return Long.parseLong(text);
        } catch (NumberFormatException e) {
            throw new ApiError(400, "The thread id must be a whole number.");
        }
    }

    private static String name(JsonObject user) {
        JsonObject profile = user.getAsJsonObject("profile");
        return (Endpoints.str(profile, "firstName") + " " + Endpoints.str(profile, "lastName")).trim();
    }
}

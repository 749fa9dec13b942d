// API stand-in (stubs/server): orientation details and the reference library, from the seed's "orientation" and "referenceLibrary".
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import stubs.ApiServer.ApiError;
import stubs.ApiServer.Call;
import stubs.ApiServer.Reply;

final class MiscEndpoints {

    private final ApiData data;

    MiscEndpoints(ApiData data) {
        this.data = data;
    }

    /** GET v1/orientation/{identityId}: the driver's orientation class; 404 when none is scheduled. */
    Reply orientation(Call call) {
        JsonObject user = data.signedIn(call);
        String identityId = call.params().get(0);
        if (!identityId.equals(ApiData.identityId(user))) {
            throw new ApiError(403, "You can only see your own orientation.");
        }
        JsonObject all = data.seed.getAsJsonObject("orientation");
        if (all == null || !all.has(identityId)) {
            throw new ApiError(404, "No orientation is scheduled for you.");
        }
        return Reply.ok(all.get(identityId).deepCopy());
    }

    /** GET v1/QuickReference: the sections with their document counts (as text, as the app reads them). */
    Reply sections(Call call) {
        data.signedIn(call);
        JsonArray out = new JsonArray();
        for (JsonElement s : sectionList()) {
            JsonObject section = s.getAsJsonObject();
            int documents = 0;
            for (JsonElement folder : section.getAsJsonArray("folders")) {
                documents += folder.getAsJsonObject().getAsJsonArray("documents").size();
            }
            out.add(Endpoints.object("sectionId", Endpoints.str(section, "sectionId"), "name", Endpoints.str(section, "name"),
                    "numberOfDocuments", String.valueOf(documents)));
        }
        return Reply.ok(out);
    }

    /** GET v1/QuickReference/{sectionId}: the section's folders and their documents. */
    Reply section(Call call) {
        data.signedIn(call);
        for (JsonElement s : sectionList()) {
            if (Endpoints.str(s.getAsJsonObject(), "sectionId").equals(call.params().get(0))) {
                return Reply.ok(s.getAsJsonObject().getAsJsonArray("folders").deepCopy());
            }
        }
        throw new ApiError(404, "There is no reference section " + call.params().get(0) + ".");
    }

    private JsonArray sectionList() {
        JsonObject library = data.seed.getAsJsonObject("referenceLibrary");
        return library == null ? new JsonArray() : library.getAsJsonArray("sections");
    }
}

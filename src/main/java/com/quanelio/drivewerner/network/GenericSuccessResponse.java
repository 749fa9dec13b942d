/*
 * Reads a success envelope from a JSON object. success stays false when the key is absent, and
 * message stays null when the key is absent or JSON null. A null object keeps both defaults.
 */
package com.quanelio.drivewerner.network;

import org.json.JSONObject;

public class GenericSuccessResponse {

    private boolean success = false;
    private String message;

    public GenericSuccessResponse(JSONObject object) {
        if (object != null) {
            if (object.has("success")) {
                this.success = object.optBoolean("success");
            }

            if (object.has("message") && !object.isNull("message")) {
                this.message = object.optString("message", "");
            }
        }
    }

    public String getMessage() {
        return this.message;
    }

    public boolean isSuccess() {
        return this.success;
    }
}

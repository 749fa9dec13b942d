/*
 * Wraps a PIN endpoint's JSON reply as one success flag, which is false when the reply is null or
 * lacks a boolean "success".
 */
package com.quanelio.drivewerner.network.api.profile;

import org.json.JSONObject;

public class SecurityPinResponse {

    private boolean success;

    public SecurityPinResponse(JSONObject response) {
        if (response != null) {
            success = response.optBoolean("success");
            response.optString("message");
        }
    }

    public boolean isSuccess() {
        return success;
    }
}

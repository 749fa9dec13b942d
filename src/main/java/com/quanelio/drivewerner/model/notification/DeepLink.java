/*
 * Splits a link string at its first "?". The part before it becomes the action, lowercased. Each
 * "&"-separated key=value pair after it goes into a Bundle, with the key lowercased and the value
 * kept as given.
 */
package com.quanelio.drivewerner.model.notification;

import android.os.Bundle;

/**
 * Utility class for deep links.
 */
public class DeepLink {
    String action;
    Bundle params = null;

    public DeepLink(String deepLink) {
        StringBuilder deepLinkSB = new StringBuilder(deepLink);
        int index = deepLinkSB.indexOf("?");
        if (index >= 0) {
            action = deepLinkSB.substring(0, index).toLowerCase();
            params = new Bundle();
            String strParams = deepLinkSB.delete(0, index + 1).toString();
            // For example, "Trip?ID=7&Mode" gives the action "trip" and the params id="7" and
            // mode="". If a key appears twice, it keeps its last value.
            for (String s : strParams.split("&")) {
                String key_value[] = s.split("=");
                params.putString(key_value[0].toLowerCase(), key_value.length > 1 ? key_value[1] : "");
            }
        }
        else
            action = deepLinkSB.toString().toLowerCase();
    }

    public String getAction() {
        return action;
    }

    public Bundle getParams() {
        return params;
    }
}

/*
 * Parses a search suggestion from JSON into a suggestion text and a magic key, each defaulting to
 * an empty string when absent, null or empty.
 */
package com.quanelio.drivewerner.model.map;

import org.json.JSONObject;

public class Suggestion {
    final String DEFAULT = "";
    final String KEY_SUGGESTION = "suggestion";
    final String KEY_MAGIC_KEY = "magicKey";

    String suggestion;
    String magicKey;

    public Suggestion(JSONObject jsonObject) {
        this.suggestion = keyExists(jsonObject, KEY_SUGGESTION) ? jsonObject.optString(KEY_SUGGESTION) : DEFAULT;
        this.magicKey = keyExists(jsonObject, KEY_MAGIC_KEY) ? jsonObject.optString(KEY_MAGIC_KEY) : DEFAULT;
    }

    public String getMagicKey() {
        return magicKey;
    }

    /**
     * Joins both parts with an underscore: "Omaha" and key "k1" give "Omaha_k1", and two empty
     * parts give just "_".
     */
    public String getSearchTerm() {
        return suggestion + "_" + magicKey;
    }

    public String getSuggestion() {
        return suggestion;
    }

    /**
     * False when the key is absent, JSON null or has an empty string form.
     */
    public boolean keyExists(JSONObject object, String key) {
        if (object.isNull(key)) return false;
        return !object.optString(key, DEFAULT).equals("");
    }
}

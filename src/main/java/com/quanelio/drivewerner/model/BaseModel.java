/*
 * Base class with helpers that read typed values out of a JSONObject. When keyExists reports a key
 * as unusable, each helper returns a fixed fallback: -1 for numbers, false or a caller-given
 * default for booleans, and an empty string, array or object otherwise.
 */
package com.quanelio.drivewerner.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseModel {

	protected JSONArray getArray(JSONObject jsonObject, String key) {
		return keyExists(jsonObject, key) ? jsonObject.optJSONArray(key) : new JSONArray();
	}

	protected boolean getBoolean(JSONObject jsonObject, String key) {
		return getBoolean(jsonObject, key, false);
	}

	protected boolean getBoolean(JSONObject jsonObject, String key, boolean valueIfNotFound) {
		return keyExists(jsonObject, key) ? jsonObject.optBoolean(key) : valueIfNotFound;
	}

	protected double getDouble(JSONObject jsonObject, String key) {
		return keyExists(jsonObject, key) ? jsonObject.optDouble(key) : -1;
	}

	protected int getInt(JSONObject jsonObject, String key) {
		return keyExists(jsonObject, key) ? jsonObject.optInt(key) : -1;
	}

	protected JSONArray getJSONArray(JSONObject jsonObject, String key) {
		return keyExists(jsonObject, key) ? jsonObject.optJSONArray(key) : new JSONArray();
	}

	protected JSONObject getJSONObject(JSONObject jsonObject, String key) {
		return keyExists(jsonObject, key) ? jsonObject.optJSONObject(key) : new JSONObject();
	}

	protected String getString(JSONObject jsonObject, String key) {
		return keyExists(jsonObject, key) ? jsonObject.optString(key) : "";
	}

	public JSONObject jsonObject() throws JSONException {
		return null;
	}

	/**
	 * A key is usable only if it is not JSON null and its string form is non-empty; a missing key
	 * counts as null. Example: {"count": ""} makes getInt return -1, while {"count": 0} returns 0.
	 */
	protected boolean keyExists(JSONObject jsonObject, String key) {
		return !(jsonObject.isNull(key) || jsonObject.optString(key, "").equals(""));
	}
}

/*
 * Converts between objects, JSON strings and org.json JSONObject using one static Gson built once
 * with IDENTITY naming, so JSON keys equal the Java field names.
 */
package com.vellaria.transflodocscan.processor.json;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.vellaria.transflodocscan.errors.ErrorsFabric;
import com.vellaria.transflodocscan.errors.JustThrowable;
import com.vellaria.transflodocscan.util.Log;

import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonHandler<T> {
    private static final String TAG = Log.getNormalizedTag(JsonHandler.class);

    private static Gson gsonParser;

    static {
        final GsonBuilder gsonBuilder = new GsonBuilder();

        gsonBuilder.setFieldNamingPolicy(FieldNamingPolicy.IDENTITY);
        gsonParser = gsonBuilder.create();
    }

    public JsonHandler() {
        super();
    }

    /**
     * Goes through the object's string form, since Gson reads text rather than a JSONObject.
     */
    public T fromJsonObject(final JSONObject jsonObject, final Class<T> klass) {
        return gsonParser.fromJson(jsonObject.toString(), klass);
    }

    public T fromJsonString(final String json, final Class<T> klass) {
        return gsonParser.fromJson(json, klass);
    }

    /**
     * Overload for generic targets that a Class cannot express, such as a list of models.
     */
    public T fromJsonString(final String json, final Type type) {
        return gsonParser.fromJson(json, type);
    }

    public JSONObject toJsonObject(final T item, final Class klass) throws JustThrowable {
        JSONObject res = null;
        try {
            // Serializes with Gson first and reparses the text, turning a JSONException into a
            // JustThrowable with JSON_PARSING_ERROR.
            res = new JSONObject(toJsonString(item));
        } catch (JSONException e) {
            throw new JustThrowable(ErrorsFabric.JSON_PARSING_ERROR);
        }

        return res;
    }

    public String toJsonString(T item) {
        // Uses the runtime class, so fields of a subclass are written too; a null item throws.
        return gsonParser.toJson(item, item.getClass());
    }
}

/*
 * Stop subtype whose JSON constructor adds directions after Stop's parsing.
 */
package com.quanelio.drivewerner.model.map;

import org.json.JSONObject;

public class TruckWash extends Stop {
    public TruckWash(double latitude, double longitude, String name, double rating, String type) {
        super(latitude, longitude, name, rating, type);
    }

    public TruckWash(JSONObject element, String type) {
        super(element, type);
        directions = element.optString("directions", "");
        // "directions" wins; the singular "direction" is read only when the first is missing or
        // empty.
        if (directions.isEmpty()) directions = element.optString("direction", "");
    }
}

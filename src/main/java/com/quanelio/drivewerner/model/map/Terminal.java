/*
 * Stop subtype whose JSON constructor also reads fax and distance after Stop's own parsing.
 */
package com.quanelio.drivewerner.model.map;

import org.json.JSONObject;

public class Terminal extends Stop {
    public Terminal(double latitude, double longitude, String name, double rating, String type) {
        super(latitude, longitude, name, rating, type);
    }

    public Terminal(JSONObject element, String type) {
        super(element, type);
        this.fax = element.optString("fax", "");
        // A missing distance leaves 0, the same value Stop starts with.
        this.distance = element.optDouble("distance", 0);
    }
}

/*
 * Stop subtype with no fields or behavior of its own; both constructors pass their arguments
 * unchanged to the matching Stop constructor.
 */
package com.quanelio.drivewerner.model.map;

import org.json.JSONObject;

public class ChainBank extends Stop {
    public ChainBank(double latitude, double longitude, String name, double rating, String type) {
        super(latitude, longitude, name, rating, type);
    }

    public ChainBank(JSONObject element, String type) {
        super(element, type);
    }
}

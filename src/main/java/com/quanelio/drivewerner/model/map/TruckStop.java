/*
 * Stop subtype with no fields or behavior of its own; both constructors forward their arguments
 * unchanged.
 */
package com.quanelio.drivewerner.model.map;

import org.json.JSONObject;

public class TruckStop extends Stop {
    public TruckStop(double latitude, double longitude, String name, double rating, String type) {
        super(latitude, longitude, name, rating, type);
    }

    public TruckStop(JSONObject element, String type) {
        super(element, type);
    }
}

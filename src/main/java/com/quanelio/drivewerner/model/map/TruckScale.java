/*
 * Stop subtype whose JSON constructor adds fax and brand after Stop's parsing, leaving each empty
 * when absent.
 */
package com.quanelio.drivewerner.model.map;

import org.json.JSONObject;

public class TruckScale extends Stop {
    public TruckScale(double latitude, double longitude, String name, double rating, String type) {
        super(latitude, longitude, name, rating, type);
    }

    public TruckScale(JSONObject element, String type) {
        super(element, type);
        this.fax = element.optString("fax", "");
        this.brand = element.optString("brand", "");
    }
}

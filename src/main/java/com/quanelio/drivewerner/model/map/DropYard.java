/*
 * Stop subtype with no fields or behavior of its own; both constructors hand their arguments
 * straight to Stop.
 */
package com.quanelio.drivewerner.model.map;

import org.json.JSONObject;

public class DropYard extends Stop {
    public DropYard(double latitude, double longitude, String name, double rating, String type) {
        super(latitude, longitude, name, rating, type);
    }

    public DropYard(JSONObject element, String type) {
        super(element, type);
    }
}

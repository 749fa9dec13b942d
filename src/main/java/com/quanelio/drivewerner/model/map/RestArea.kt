/*
 * Builds a stop that also carries parking data, either passed in directly or parsed from the
 * stop's own JSON object.
 */
package com.quanelio.drivewerner.model.map

import org.json.JSONObject

class RestArea : Stop {

    constructor(latitude: Double,
                longitude: Double,
                name: String,
                rating: Double,
                type: String,
                parking: Parking) : super(latitude, longitude, name, rating, type) {
        this.parking = parking
    }

    constructor(jsonObject: JSONObject, type: String) : super(jsonObject, type) {
        this.parking = Parking(jsonObject)
    }
}

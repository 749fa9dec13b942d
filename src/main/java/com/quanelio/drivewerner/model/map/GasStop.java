/*
 * Gas stop built from JSON. It first runs Stop's JSON parsing, then overwrites the inherited id,
 * stall counts, brand, directions, fax and links fields with values read from the element. Absent
 * numbers become -1 and absent strings become empty, matching the unset values Stop uses. Its
 * getters return those same inherited fields, and its setters let callers replace them after
 * parsing.
 */
package com.quanelio.drivewerner.model.map;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GasStop extends Stop {
    public GasStop(double latitude, double longitude, String name, double rating, String type) {
        super(latitude, longitude, name, rating, type);
    }

    public GasStop(JSONObject element, String type) {
        super(element, type);
        // These replace the -1 defaults set by Stop only when the element carries the keys.
        id = element.optInt("id", -1);
        fax = element.optString("phoneFax", "");
        parkingStalls = element.optInt("parkingStalls", -1);
        showerStalls = element.optInt("showerStalls", -1);
        brand = element.optString("brand", "");
        tripPak = element.optString("tripPak", "");
        directions = element.optString("directions", "");
        // The "directions" key wins; the singular "direction" is read only when the first is
        // absent or empty.
        if (directions.isEmpty()) directions = element.optString("direction", "");
        // This replaces the value set from "phoneFax" above, so "fax" takes precedence and
        // "phoneFax" is used only when "fax" is missing or empty.
        fax = element.optString("fax", "");
        if (fax.isEmpty()) fax = element.optString("phoneFax", "");
        // Reads an optional "links" array. Each entry adds its "name" value in array order, or an empty
        // string when the entry has no name.
        JSONArray linksArray = element.optJSONArray("links");
        links = new ArrayList<>();
        for (int i = 0; linksArray != null && i < linksArray.length(); i++) {
            links.add(linksArray.optJSONObject(i).optString("name"));
        }
    }

    /**
     * Each override returns the same inherited field as Stop's getter, so both give identical
     * results.
     */
    @Override
    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    @Override
    public String getDirections() {
        return directions;
    }

    public void setDirections(String directions) {
        this.directions = directions;
    }

    @Override
    public String getFax() {
        return fax;
    }

    public void setFax(String fax) {
        this.fax = fax;
    }

    @Override
    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    @Override
    public List<String> getLinks() {
        return links;
    }

    public void setLinks(List<String> links) {
        this.links = links;
    }

    @Override
    public Integer getParkingStalls() {
        return parkingStalls;
    }

    public void setParkingStalls(Integer parkingStalls) {
        this.parkingStalls = parkingStalls;
    }

    @Override
    public Integer getShowerStalls() {
        return showerStalls;
    }

    public void setShowerStalls(Integer showerStalls) {
        this.showerStalls = showerStalls;
    }

    @Override
    public String getTripPak() {
        return tripPak;
    }

    public void setTripPak(String tripPak) {
        this.tripPak = tripPak;
    }
}

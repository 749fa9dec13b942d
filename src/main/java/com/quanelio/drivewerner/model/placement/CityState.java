/*
 * Holds a city code, city name, state code and county read from a JSON object with optString, so
 * each missing key yields an empty string. Unlike the other placement models it does not implement
 * Parcelable, and its setters let callers overwrite any field after construction.
 */
package com.quanelio.drivewerner.model.placement;

import org.json.JSONObject;

public class CityState {
    private String cityCode;
    private String cityName;
    private String stateCode;
    private String county;

    private static final String ATTR_CITY_CODE = "cityCode";
    private static final String ATTR_CITY_NAME = "cityName";
    private static final String ATTR_STATE_CODE = "stateCode";
    private static final String ATTR_COUNTY = "county";

    /**
     * Takes a non-null JSONObject; each field is read independently, so a partly filled object
     * still builds.
     */
    public CityState(JSONObject data) {
        cityCode = data.optString(ATTR_CITY_CODE);
        cityName = data.optString(ATTR_CITY_NAME);
        stateCode = data.optString(ATTR_STATE_CODE);
        county = data.optString(ATTR_COUNTY);
    }

    public String getCityCode() {
        return cityCode;
    }

    public String getCityName() {
        return cityName;
    }

    public String getCounty() {
        return county;
    }

    public String getStateCode() {
        return stateCode;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public void setCounty(String county) {
        this.county = county;
    }

    public void setStateCode(String stateCode) {
        this.stateCode = stateCode;
    }
}

/*
 * Carries the pay breakdown of one trip on a check: route, stop count, deadhead and line-haul
 * miles and rates, the per-diem total and the trip total. An instance is either built from a JSON
 * object or rebuilt from an Android Parcel so it can be passed between components, and
 * writeToParcel and the Parcel constructor must keep the same field order. Money values and
 * line-haul miles are BigDecimal and cross the Parcel as strings, while stop count and deadhead
 * miles are plain ints.
 */
package com.quanelio.drivewerner.model.payroll;

import android.os.Parcel;
import android.os.Parcelable;

import java.math.BigDecimal;

import org.json.JSONObject;

public class CheckTripDetail implements Parcelable {

    private static final String ATTR_DEAD_HEAD_FLAT_RATE = "deadHeadFlatRate";
    private static final String ATTR_DEAD_HEAD_MILES = "deadHeadMiles";
    private static final String ATTR_DEAD_HEAD_PER_DIEM_RATE = "deadHeadPerDiemRate";
    private static final String ATTR_DEAD_HEAD_RATE = "deadHeadRate";
    private static final String ATTR_FROM = "from";
    private static final String ATTR_LINE_HAUL_FLAT_RATE = "lineHaulFlatRate";
    private static final String ATTR_LINE_HAUL_MILES = "lineHaulMiles";
    private static final String ATTR_LINE_HAUL_PER_DIEM_RATE = "lineHaulPerDiemRate";
    private static final String ATTR_LINE_HAUL_RATE = "lineHaulRate";
    private static final String ATTR_LOAD_DATE = "loadDate";
    private static final String ATTR_NUMBER_OF_STOPS = "numberOfStops";
    private static final String ATTR_PER_DIEM_TOTAL = "perDiemTotal";
    private static final String ATTR_TO = "to";
    private static final String ATTR_TRIP_ID = "tripId";
    private static final String ATTR_TRIP_TOTAL = "tripTotal";

    /**
     * Required by Parcelable: createFromParcel hands off to the Parcel constructor, and newArray
     * only allocates an empty array of the given size.
     */
    public static final Creator<CheckTripDetail> CREATOR = new Creator<CheckTripDetail>() {
        @Override
        public CheckTripDetail createFromParcel(Parcel in) {
            return new CheckTripDetail(in);
        }

        @Override
        public CheckTripDetail[] newArray(int size) {
            return new CheckTripDetail[size];
        }
    };

    private String tripId;
    private String from;
    private String to;
    /**
     * numberOfStops and deadHeadMiles are ints, so a missing JSON value reads as 0 instead of
     * failing the way the decimal fields do.
     */
    private int numberOfStops;

    private int deadHeadMiles;
    private BigDecimal deadHeadPerDiemRate;
    private BigDecimal deadHeadRate;
    private BigDecimal deadHeadFlatRate;

    /**
     * Line-haul miles are a BigDecimal, unlike the int deadhead miles, so fractional line-haul
     * mileage is kept exactly.
     */
    private BigDecimal lineHaulMiles;
    private BigDecimal lineHaulPerDiemRate;
    private BigDecimal lineHaulRate;
    private BigDecimal lineHaulFlatRate;
    private BigDecimal perDiemTotal;
    private BigDecimal tripTotal;

    private String loadDate;

    /**
     * Leaves every BigDecimal null, and each of them must be set before writeToParcel runs,
     * because it calls toString on each one.
     */
    public CheckTripDetail() {
    }

    /**
     * Reads values in exactly the order writeToParcel writes them; a Parcel has no field names, so
     * reordering or adding a field on one side only shifts every later value into the wrong field.
     */
    protected CheckTripDetail(Parcel in) {
        this.tripId = in.readString();
        this.from = in.readString();
        this.to = in.readString();
        this.numberOfStops = in.readInt();
        this.deadHeadMiles = in.readInt();

        // Each decimal was written in its toString form, which may use exponent notation such as
        // "1E+3"; the BigDecimal constructor parses that back to the same value and scale.
        this.deadHeadPerDiemRate = new BigDecimal(in.readString());
        this.deadHeadRate = new BigDecimal(in.readString());
        this.deadHeadFlatRate = new BigDecimal(in.readString());

        this.lineHaulMiles = new BigDecimal(in.readString());
        this.lineHaulPerDiemRate = new BigDecimal(in.readString());
        this.lineHaulRate = new BigDecimal(in.readString());
        this.lineHaulFlatRate = new BigDecimal(in.readString());
        this.perDiemTotal = new BigDecimal(in.readString());
        this.tripTotal = new BigDecimal(in.readString());
        this.loadDate = in.readString();
    }

    /**
     * optString returns "" for a missing key and new BigDecimal throws NumberFormatException on
     * it, so if any one of the nine decimal keys is absent or non-numeric, construction fails; the
     * text fields default to empty strings.
     */
    public CheckTripDetail(JSONObject jsonObject) {
        this.tripId = jsonObject.optString(ATTR_TRIP_ID);
        this.from = jsonObject.optString(ATTR_FROM);
        this.to = jsonObject.optString(ATTR_TO);
        // optInt returns 0 when the key is absent or its value cannot be read as a number, and it
        // turns a numeric string such as "3" into 3.
        this.numberOfStops = jsonObject.optInt(ATTR_NUMBER_OF_STOPS);
        this.deadHeadMiles = jsonObject.optInt(ATTR_DEAD_HEAD_MILES);
        this.deadHeadPerDiemRate = new BigDecimal(jsonObject.optString(ATTR_DEAD_HEAD_PER_DIEM_RATE));
        this.deadHeadRate = new BigDecimal(jsonObject.optString(ATTR_DEAD_HEAD_RATE));
        this.deadHeadFlatRate = new BigDecimal(jsonObject.optString(ATTR_DEAD_HEAD_FLAT_RATE));
        this.lineHaulMiles = new BigDecimal(jsonObject.optString(ATTR_LINE_HAUL_MILES));
        this.lineHaulPerDiemRate = new BigDecimal(jsonObject.optString(ATTR_LINE_HAUL_PER_DIEM_RATE));
        this.lineHaulRate = new BigDecimal(jsonObject.optString(ATTR_LINE_HAUL_RATE));
        this.lineHaulFlatRate = new BigDecimal(jsonObject.optString(ATTR_LINE_HAUL_FLAT_RATE));
        this.perDiemTotal = new BigDecimal(jsonObject.optString(ATTR_PER_DIEM_TOTAL));
        this.tripTotal = new BigDecimal(jsonObject.optString(ATTR_TRIP_TOTAL));
        this.loadDate = jsonObject.optString(ATTR_LOAD_DATE);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    public BigDecimal getDeadHeadFlatRate() {
        return deadHeadFlatRate;
    }

    public int getDeadHeadMiles() {
        return deadHeadMiles;
    }

    public BigDecimal getDeadHeadPerDiemRate() {
        return deadHeadPerDiemRate;
    }

    public BigDecimal getDeadHeadRate() {
        return deadHeadRate;
    }

    public String getFrom() {
        return from;
    }

    public BigDecimal getLineHaulFlatRate() {
        return lineHaulFlatRate;
    }

    public BigDecimal getLineHaulMiles() {
        return lineHaulMiles;
    }

    public BigDecimal getLineHaulPerDiemRate() {
        return lineHaulPerDiemRate;
    }

    public BigDecimal getLineHaulRate() {
        return lineHaulRate;
    }

    public String getLoadDate() {
        return loadDate;
    }

    public int getNumberOfStops() {
        return numberOfStops;
    }

    public BigDecimal getPerDiemTotal() {
        return perDiemTotal;
    }

    public String getTo() {
        return to;
    }

    public String getTripId() {
        return tripId;
    }

    public BigDecimal getTripTotal() {
        return tripTotal;
    }

    /**
     * Setters store the value as given with no null check; a null decimal set here makes a later
     * writeToParcel throw NullPointerException.
     */
    public void setDeadHeadFlatRate(BigDecimal deadHeadFlatRate) {
        this.deadHeadFlatRate = deadHeadFlatRate;
    }

    public void setDeadHeadMiles(int deadHeadMiles) {
        this.deadHeadMiles = deadHeadMiles;
    }

    public void setDeadHeadPerDiemRate(BigDecimal deadHeadPerDiemRate) {
        this.deadHeadPerDiemRate = deadHeadPerDiemRate;
    }

    public void setDeadHeadRate(BigDecimal deadHeadRate) {
        this.deadHeadRate = deadHeadRate;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setLineHaulFlatRate(BigDecimal lineHaulFlatRate) {
        this.lineHaulFlatRate = lineHaulFlatRate;
    }

    public void setLineHaulMiles(BigDecimal lineHaulMiles) {
        this.lineHaulMiles = lineHaulMiles;
    }

    public void setLineHaulPerDiemRate(BigDecimal lineHaulPerDiemRate) {
        this.lineHaulPerDiemRate = lineHaulPerDiemRate;
    }

    public void setLineHaulRate(BigDecimal lineHaulRate) {
        this.lineHaulRate = lineHaulRate;
    }

    public void setLoadDate(String loadDate) {
        this.loadDate = loadDate;
    }

    public void setNumberOfStops(int numberOfStops) {
        this.numberOfStops = numberOfStops;
    }

    public void setPerDiemTotal(BigDecimal perDiemTotal) {
        this.perDiemTotal = perDiemTotal;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public void setTripId(String tripId) {
        this.tripId = tripId;
    }

    public void setTripTotal(BigDecimal tripTotal) {
        this.tripTotal = tripTotal;
    }

    /**
     * String fields go through writeString, which accepts null, but each BigDecimal goes through
     * toString; the order must match the Parcel constructor field for field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(tripId);
        dest.writeString(from);
        dest.writeString(to);
        dest.writeInt(numberOfStops);
        dest.writeInt(deadHeadMiles);

        // toString keeps the scale, so 12.50 is written as "12.50" and reads back with scale 2,
        // not as 12.5.
        dest.writeString(deadHeadPerDiemRate.toString());
        dest.writeString(deadHeadRate.toString());
        dest.writeString(deadHeadFlatRate.toString());


        dest.writeString(lineHaulMiles.toString());
        dest.writeString(lineHaulPerDiemRate.toString());
        dest.writeString(lineHaulRate.toString());
        dest.writeString(lineHaulFlatRate.toString());
        dest.writeString(perDiemTotal.toString());
        dest.writeString(tripTotal.toString());
        dest.writeString(loadDate);
    }
}

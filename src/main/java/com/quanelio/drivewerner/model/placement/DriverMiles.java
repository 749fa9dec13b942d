/*
 * Holds one driver type's mileage figures for an account, all kept as strings read from JSON with
 * optString. It implements Parcelable by writing the six strings in a fixed order that the Parcel
 * constructor reads back, and toString renders them as labelled lines. WaitListAccount builds a
 * list of these from its averageMilesByDriverTypes array and parses averageLowMiles as an integer
 * when building key-values.
 */
package com.quanelio.drivewerner.model.placement;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class DriverMiles implements  Parcelable {
    String id;
    String accountCode;
    /**
     * Stored as text, but WaitListAccount passes it to Integer.parseInt, so that path needs a
     * plain integer string here; optString turns a missing key into an empty string.
     */
    String averageLowMiles;
    String driverType;
    String driverTypeDescription;
    String payPeriod;

    static final String ATTR_ID = "id";
    static final String ATTR_ACCOUNT_CODE = "accountCode";
    static final String ATTR_AVERAGE_LOW_MILES = "averageLowMiles";
    static final String ATTR_DRIVER_TYPE = "driverType";
    static final String ATTR_DRIVER_TYPE_DESC = "driverTypeDescription";
    static final String ATTR_PAY_PERIOD = "payPeriod";

    /**
     * Reads the six strings in the order writeToParcel writes them: id, accountCode,
     * averageLowMiles, driverType, driverTypeDescription, payPeriod.
     */
    protected DriverMiles(Parcel in) {
        id = in.readString();
        accountCode = in.readString();
        averageLowMiles = in.readString();
        driverType = in.readString();
        driverTypeDescription = in.readString();
        payPeriod = in.readString();
    }

    public DriverMiles(JSONObject data) {
        id = data.optString(ATTR_ID);
        accountCode = data.optString(ATTR_ACCOUNT_CODE);
        averageLowMiles = data.optString(ATTR_AVERAGE_LOW_MILES);
        driverType = data.optString(ATTR_DRIVER_TYPE);
        driverTypeDescription = data.optString(ATTR_DRIVER_TYPE_DESC);
        payPeriod = data.optString(ATTR_PAY_PERIOD);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getAccountCode() {
        return accountCode;
    }

    public String getAverageLowMiles() {
        return averageLowMiles;
    }

    public String getDriverType() {
        return driverType;
    }

    public String getDriverTypeDescription() {
        return driverTypeDescription;
    }

    public String getId() {
        return id;
    }

    public String getPayPeriod() {
        return payPeriod;
    }

    /**
     * Builds one "LABEL: value" line per field, each ending in a newline, so the result always
     * ends with one; a null field prints as the text null.
     */
    @Override
    public String toString() {
        return new StringBuffer()
                .append("ID: ").append(id).append("\n")
                .append("ACCOUNT CODE: ").append(accountCode).append("\n")
                .append("AVERAGE LOW MILES: ").append(averageLowMiles).append("\n")
                .append("DRIVER TYPE: ").append(driverType).append("\n")
                .append("DRIVER TYPE DESCRIPTION: ").append(driverTypeDescription).append("\n")
                .append("PAY PERIOD: ").append(payPeriod).append("\n")
                .toString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(accountCode);
        dest.writeString(averageLowMiles);
        dest.writeString(driverType);
        dest.writeString(driverTypeDescription);
        dest.writeString(payPeriod);
    }

    public static final Creator<DriverMiles> CREATOR = new Creator<DriverMiles>() {
        @Override
        public DriverMiles createFromParcel(Parcel in) {
            return new DriverMiles(in);
        }

        @Override
        public DriverMiles[] newArray(int size) {
            return new DriverMiles[size];
        }
    };
}

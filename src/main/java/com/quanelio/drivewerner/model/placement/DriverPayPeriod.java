/*
 * Holds a single pay amount and the period it covers, created from a float, from JSON through
 * BaseModel's getDouble and getString, or from a Parcel. The amount is stored as a double and is
 * written and read back with writeDouble and readDouble before the period string. WaitListAccount
 * truncates the amount to an int when formatting it.
 */
package com.quanelio.drivewerner.model.placement;

import android.os.Parcel;
import android.os.Parcelable;

import com.quanelio.drivewerner.model.BaseModel;

import org.json.JSONObject;

public class DriverPayPeriod extends BaseModel implements Parcelable {
    double amount;
    String period;

    private static final String ATTR_AMOUNT = "amount";
    private static final String ATTR_PERIOD = "period";

    /**
     * The float widens to double, so a value such as 0.1f keeps float precision rather than
     * becoming exactly the double 0.1.
     */
    public DriverPayPeriod(float amount, String period) {
        this.amount = amount;
        this.period = period;
    }

    protected DriverPayPeriod(Parcel in) {
        amount = in.readDouble();
        period = in.readString();
    }

    public DriverPayPeriod(JSONObject data) {
        this.amount = getDouble(data, ATTR_AMOUNT);
        this.period = getString(data, ATTR_PERIOD);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public double getAmount() {
        return amount;
    }

    public String getPeriod() {
        return period;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(amount);
        dest.writeString(period);
    }

    public static final Creator<DriverPayPeriod> CREATOR = new Creator<DriverPayPeriod>() {
        @Override
        public DriverPayPeriod createFromParcel(Parcel in) {
            return new DriverPayPeriod(in);
        }

        @Override
        public DriverPayPeriod[] newArray(int size) {
            return new DriverPayPeriod[size];
        }
    };
}

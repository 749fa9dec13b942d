/*
 * Groups the pay figures for one driver type: a name, an integer driverType and a list of
 * DriverPayPeriod entries. It is built from a JSON object through BaseModel's getString, getInt
 * and getArray helpers, with each array element becoming a DriverPayPeriod. It round-trips through
 * a Parcel, with the list written as a typed list. WaitListAccount reads these objects to build
 * its yearly pay key-values.
 */
package com.quanelio.drivewerner.model.placement;

import android.os.Parcel;
import android.os.Parcelable;

import com.quanelio.drivewerner.model.BaseModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AveragePayByDriverType extends BaseModel implements Parcelable {
    String name;
    int driverType;

    /**
     * Package-private so WaitListAccount.getYearlyPayKeyValues can read it directly; the JSON
     * constructor appends to this initial list.
     */
    List<DriverPayPeriod> driverPayPeriods = new ArrayList<>();

    private static final String ATTR_NAME = "name";
    private static final String ATTR_DRIVER_TYPE = "driverType";
    private static final String ATTR_DRIVER_PAY_PERIODS = "driverPayPeriods";

    /**
     * Reads name, driverType, then the period list, the same order writeToParcel uses.
     */
    protected AveragePayByDriverType(Parcel in) {
        name = in.readString();
        driverType = in.readInt();
        driverPayPeriods = in.createTypedArrayList(DriverPayPeriod.CREATOR);
    }

    public AveragePayByDriverType(JSONObject data) {
        name = getString(data, ATTR_NAME);
        driverType = getInt(data, ATTR_DRIVER_TYPE);

        JSONArray driverPayPeriodsArray = getArray(data, ATTR_DRIVER_PAY_PERIODS);

        for (int i = 0; i < driverPayPeriodsArray.length(); i++) {
            driverPayPeriods.add(new DriverPayPeriod(driverPayPeriodsArray.optJSONObject(i)));
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public List<DriverPayPeriod> getDriverPayPeriods() {
        return driverPayPeriods;
    }

    public int getDriverType() {
        return driverType;
    }

    public String getName() {
        return name;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeInt(driverType);
        dest.writeTypedList(driverPayPeriods);
    }

    public static final Creator<AveragePayByDriverType> CREATOR = new Creator<AveragePayByDriverType>() {
        @Override
        public AveragePayByDriverType createFromParcel(Parcel in) {
            return new AveragePayByDriverType(in);
        }

        @Override
        public AveragePayByDriverType[] newArray(int size) {
            return new AveragePayByDriverType[size];
        }
    };
}

/*
 * Holds one account's listing details, filled from a server JSON object or from a Parcel, and
 * reshapes parts of them into labelled text. The JSON constructor reads scalar fields with
 * org.json opt* calls, then builds Shift, DriverMiles and AveragePayByDriverType children from
 * nested arrays. The Parcel constructor and writeToParcel must handle the same fields in the same
 * order. getShiftsString, getAverageMilesByDriverTypesKeyValue and getYearlyPayKeyValues turn the
 * child lists into a string, KeyValue items and KeyValues groups.
 */
package com.quanelio.drivewerner.model.placement;

import android.os.Parcel;
import android.os.Parcelable;

import com.quanelio.drivewerner.helper.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Account details built from JSON or a Parcel. The Parcel carries every scalar field plus shifts,
 * averageMilesByDriverTypes and averagePayByDriverTypes.
 */
public class WaitListAccount implements Parcelable {
    private String accountCode;
    private String name;
    private String description;
    /**
     * Null when the JSON carried per-driver-type miles; otherwise it holds the optString value of
     * averageMiles.
     */
    private String averageMiles;
    private String home;
    private String averageStops;
    private boolean visibleToDriver;
    private boolean hotsheet;
    private String pay;
    private String operation;
    private String other;
    private String updatedDate;
    private boolean regional;
    private boolean dedicated;
    private boolean zone;
    private boolean teams;
    private boolean ownerOps;
    private boolean student;
    private boolean trainer;
    private String billTo;
    private String division;
    private String cityState;
    private String tempInfo;
    private int groupId;
    private String groupName;
    private String relocation;
    private String signOnBonus;
    private String referral;
    /**
     * The JSON constructor assigns a new list before reading the shifts key, so a JSON-built
     * account always has a non-null list here.
     */
    private List<Shift> shifts;
    /**
     * The JSON constructor sets this to null when the averageMilesByDriverTypes key is absent, so
     * readers must allow null. Android's writeTypedList and createTypedArrayList carry that null
     * through a Parcel.
     */
    private List<DriverMiles> averageMilesByDriverTypes = new ArrayList<>();
    /**
     * Filled from the JSON key averagePayByDriverType, which is singular unlike this field; it
     * stays empty when that key is missing.
     */
    private List<AveragePayByDriverType> averagePayByDriverTypes = new ArrayList<>();

    // ACCOUNT_CODE
    private static final String ATTR_ACCOUNT_CODE = "accountCode";

    // NAME
    private static final String ATTR_NAME = "name";

    // DESCRIPTION
    private static final String ATTR_DESCRIPTION = "description";

    // AVERAGE_MILES
    private static final String ATTR_AVERAGE_MILES = "averageMiles";

    // Average Stops
    private static final String ATTR_AVERAGE_STOPS = "averageStops";

    // HOME
    private static final String ATTR_HOME = "home";

    // VISIBLE_TO_DRIVER
    private static final String ATTR_VISIBLE_TO_DRIVER = "visibleToDriver";

    // HOTSHEET
    private static final String ATTR_HOT_SHEET = "hotsheet";

    // PAY
    private static final String ATTR_PAY = "pay";

    // OPERATION
    private static final String ATTR_OPERATION = "operation";

    // OTHER
    private static final String ATTR_OTHER = "other";

    // UPDATED_DATE
    private static final String ATTR_UPDATED_DATE = "updatedDate";

    // REGIONAL
    private static final String ATTR_REGIONAL = "regional";

    // DEDICATED
    private static final String ATTR_DEDICATED = "dedicated";

    // ZONE
    private static final String ATTR_ZONE = "zone";

    // TEAMS
    private static final String ATTR_TEAMS = "teams";

    // OWNER OPS
    private static final String ATTR_OWNER_OPS = "ownerOps";

    // STUDENT
    private static final String ATTR_STUDENT = "student";

    // TRAINER
    private static final String ATTR_TRAINER = "trainer";

    // BILL TO
    private static final String ATTR_BILL_TO = "billTo";

    // DIVISION
    private static final String ATTR_DIVISION = "division";

    // CITY STATE
    private static final String ATTR_CITY_STATE = "cityState";

    // TEMP INFO
    private static final String ATTR_TEMP_INFO = "tempInfo";

    // GROUP ID
    private static final String ATTR_GROUP_ID = "groupId";

    // GROUP NAME
    private static final String ATTR_GROUP_NAME = "groupName";

    // RELOCATION
    private static final String ATTR_RELOCATION = "relocation";

    // SIGN ON BONUS
    private static final String ATTR_SIGN_ON_BONUS = "signOnBonus";

    // REFERRAL
    private static final String ATTR_REFERRAL = "referral";

    // SHIFTS
    private static final String ATTR_SHIFTS = "shifts";

    // averageMilesByDriverTypes
    private static final String ATTR_AVERAGE_MILES_BY_DRIVER_TYPES = "averageMilesByDriverTypes";

    // averagePayByDriverType
    private static final String ATTR_AVERAGE_PAY_BY_DRIVER_TYPE = "averagePayByDriverType";

    /**
     * Reads fields in exactly the order writeToParcel writes them. Adding or reordering a field
     * here without the same change there shifts every later read onto the wrong field.
     */
    protected WaitListAccount(Parcel in) {
        accountCode = in.readString();
        name = in.readString();
        description = in.readString();
        averageMiles = in.readString();
        home = in.readString();
        averageStops = in.readString();
        // Any non-zero byte reads as true, matching the 1 or 0 that writeToParcel writes.
        visibleToDriver = in.readByte() != 0;
        hotsheet = in.readByte() != 0;
        pay = in.readString();
        operation = in.readString();
        other = in.readString();
        updatedDate = in.readString();
        regional = in.readByte() != 0;
        dedicated = in.readByte() != 0;
        zone = in.readByte() != 0;
        teams = in.readByte() != 0;
        ownerOps = in.readByte() != 0;
        student = in.readByte() != 0;
        trainer = in.readByte() != 0;
        billTo = in.readString();
        division = in.readString();
        cityState = in.readString();
        tempInfo = in.readString();
        // groupId is the only int in the stream, so it must stay between tempInfo and groupName on
        // both sides.
        groupId = in.readInt();
        groupName = in.readString();
        relocation = in.readString();
        signOnBonus = in.readString();
        referral = in.readString();
        shifts = in.createTypedArrayList(Shift.CREATOR);
        averageMilesByDriverTypes = in.createTypedArrayList(DriverMiles.CREATOR);
        averagePayByDriverTypes = in.createTypedArrayList(AveragePayByDriverType.CREATOR);
    }

    /**
     * Missing string keys become empty strings, missing booleans false and a missing groupId 0,
     * through the org.json opt* defaults.
     */
    public WaitListAccount(JSONObject data) {
        accountCode = data.optString(ATTR_ACCOUNT_CODE);
        name = data.optString(ATTR_NAME);
        description = data.optString(ATTR_DESCRIPTION);
        home = data.optString(ATTR_HOME);
        averageStops = data.optString(ATTR_AVERAGE_STOPS);
        visibleToDriver = data.optBoolean(ATTR_VISIBLE_TO_DRIVER);
        hotsheet = data.optBoolean(ATTR_HOT_SHEET);
        pay = data.optString(ATTR_PAY);
        operation = data.optString(ATTR_OPERATION);
        other = data.optString(ATTR_OTHER);
        updatedDate = data.optString(ATTR_UPDATED_DATE);
        regional = data.optBoolean(ATTR_REGIONAL);
        dedicated = data.optBoolean(ATTR_DEDICATED);
        zone = data.optBoolean(ATTR_ZONE);
        teams = data.optBoolean(ATTR_TEAMS);
        ownerOps = data.optBoolean(ATTR_OWNER_OPS);
        student = data.optBoolean(ATTR_STUDENT);
        trainer = data.optBoolean(ATTR_TRAINER);
        billTo = data.optString(ATTR_BILL_TO);
        division = data.optString(ATTR_DIVISION);
        cityState = data.optString(ATTR_CITY_STATE);
        tempInfo = data.optString(ATTR_TEMP_INFO);
        groupId = data.optInt(ATTR_GROUP_ID);
        groupName = data.optString(ATTR_GROUP_NAME);
        referral = data.optString(ATTR_REFERRAL);
        signOnBonus = data.optString(ATTR_SIGN_ON_BONUS);
        relocation = data.optString(ATTR_RELOCATION);
        shifts = new ArrayList<>();
        JSONObject shiftJsonObject;

        // has() is also true for a JSON null value; optJSONArray then returns null and the loop
        // is skipped.
        if(data.has(ATTR_SHIFTS)) {
            JSONArray shiftJsonArray = data.optJSONArray(ATTR_SHIFTS);
            for (int i = 0; shiftJsonArray != null && i < shiftJsonArray.length(); i++) {
                shiftJsonObject = shiftJsonArray.optJSONObject(i);
                shifts.add(new Shift(shiftJsonObject));
            }
        }

        /*If the per-driver-type miles exist, fill [averageMilesByDriverTypes] and set [averageMiles] to null.
        Else read the single [averageMiles] value and set [averageMilesByDriverTypes] to null*/
        if(data.has(ATTR_AVERAGE_MILES_BY_DRIVER_TYPES)) {
            averageMiles = null;
            // As with shifts, a present but non-array value makes this null and the loop is skipped.
            JSONArray driverMilesJsonArray = data.optJSONArray(ATTR_AVERAGE_MILES_BY_DRIVER_TYPES);
            for(int i =0; driverMilesJsonArray != null && i < driverMilesJsonArray.length(); i++){
                averageMilesByDriverTypes.add(new DriverMiles(driverMilesJsonArray.optJSONObject(i)));
            }
        }else{
            averageMilesByDriverTypes = null;
            averageMiles = data.optString(ATTR_AVERAGE_MILES);
        }

        if (data.has(ATTR_AVERAGE_PAY_BY_DRIVER_TYPE)) {
            JSONArray averagePayByDriverTypeArray = data.optJSONArray(ATTR_AVERAGE_PAY_BY_DRIVER_TYPE);

            // As in the shifts and miles branches, a non-array value is tolerated here.
            if(averagePayByDriverTypeArray != null){
                for (int i=0; i < averagePayByDriverTypeArray.length();i++){
                    averagePayByDriverTypes.add(new AveragePayByDriverType(averagePayByDriverTypeArray.optJSONObject(i)));
                }
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getAccountCode() {
        return accountCode;
    }

    public String getAverageMiles() {
        return averageMiles;
    }

    /**
     * Returns the stored list itself, which is null for a JSON object without the per-driver-type
     * key.
     */
    public List<DriverMiles> getAverageMilesByDriverTypes() {
        return averageMilesByDriverTypes;
    }

    /**
     * Builds one KeyValue per driver type, pairing its description with the low-miles text plus "
     * miles". Relies on averageMilesByDriverTypes being non-null, which the JSON constructor
     * provides only when the per-driver-type key was present.
     */
    public List<KeyValue> getAverageMilesByDriverTypesKeyValue(){
        List<KeyValue> keyValues = new ArrayList<>();

        for(DriverMiles eachDriverMiles: averageMilesByDriverTypes){
            // Only entries whose value parses to an int above zero are kept: "1200" gives "1200
            // miles", while "0" is left out.
            if(Integer.parseInt(eachDriverMiles.getAverageLowMiles()) > 0) {
                keyValues.add(new KeyValue(eachDriverMiles.getDriverTypeDescription(),
                        eachDriverMiles.getAverageLowMiles() + " miles"));
            }
        }

        return keyValues;
    }

    public String getAverageStops() {
        return averageStops;
    }

    public String getDescription() {
        return description;
    }

    public String getHome() {
        return home;
    }

    public String getName() {
        return name;
    }

    public String getOperation() {
        return operation;
    }

    public String getOther() {
        return other;
    }

    public String getReferral() {
        return referral;
    }

    public String getRelocation() {
        return relocation;
    }

    /**
     * Joins the shifts whose details make StringUtils.isNullOrEmpty return false, each as "name:
     * value"; the details text itself is never printed. Shifts (Day, 6am) and (Night, 6pm) give
     * "Day: 6am" and "Night: 6pm" on two lines. With no qualifying shift the result is an empty
     * string.
     */
    public String getShiftsString() {
        StringBuilder shiftsString = new StringBuilder("");
        Shift shift;

        for(int index = 0; index < shifts.size(); index++) {
            shift = shifts.get(index);
            if(!StringUtils.isNullOrEmpty(shift.getDetails()) && !StringUtils.isNullOrEmpty(shift.getDetails())) {
                // The length check puts the newline before every entry but the first, so the
                // result never ends in a newline.
                if(shiftsString.length() != 0) {
                    shiftsString.append("\n");
                }

                shiftsString.append(shift.getName())
                        .append(": ")
                        .append(shift.getValue());
            }
        }

        return shiftsString.toString();
    }

    public String getSignOnBonus() {
        return signOnBonus;
    }

    /**
     * Produces one KeyValues per AveragePayByDriverType, keyed by its name and carrying its
     * driverType as the KeyValues type. Each pay period becomes a KeyValue of period and dollar
     * text; the (int) cast truncates, so 52340.75 shows as "$52340".
     */
    public ArrayList<KeyValues> getYearlyPayKeyValues(){
        ArrayList<KeyValues> keyValues = new ArrayList<>();

        for(AveragePayByDriverType eachAveragePayByDriverType: averagePayByDriverTypes){
            List<KeyValue> payKeyValueList = new ArrayList<>();
            // Reads the package-private driverPayPeriods field directly; getDriverPayPeriods
            // returns the same list.
            for (DriverPayPeriod eachDriverPayPeriod: eachAveragePayByDriverType.driverPayPeriods){
               payKeyValueList.add(new KeyValue(eachDriverPayPeriod.getPeriod(), "$"+ (int)eachDriverPayPeriod.getAmount()) );
            }
            keyValues.add(new KeyValues(eachAveragePayByDriverType.getName(), payKeyValueList, eachAveragePayByDriverType.getDriverType()));
        }

        return keyValues;
    }

    public boolean isHotsheet() {
        return hotsheet;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setHome(String home) {
        this.home = home;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOther(String other) {
        this.other = other;
    }

    public void setReferral(String referral) {
        this.referral = referral;
    }

    public void setRelocation(String relocation) {
        this.relocation = relocation;
    }

    public void setSignOnBonus(String signOnBonus) {
        this.signOnBonus = signOnBonus;
    }

    /**
     * Booleans go out as one byte each, 1 for true and 0 for false, and the three lists are
     * written last. A null averageMilesByDriverTypes is written as a null-list marker and comes
     * back null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(accountCode);
        dest.writeString(name);
        dest.writeString(description);
        dest.writeString(averageMiles);
        dest.writeString(home);
        dest.writeString(averageStops);
        dest.writeByte((byte) (visibleToDriver ? 1 : 0));
        dest.writeByte((byte) (hotsheet ? 1 : 0));
        dest.writeString(pay);
        dest.writeString(operation);
        dest.writeString(other);
        dest.writeString(updatedDate);
        dest.writeByte((byte) (regional ? 1 : 0));
        dest.writeByte((byte) (dedicated ? 1 : 0));
        dest.writeByte((byte) (zone ? 1 : 0));
        dest.writeByte((byte) (teams ? 1 : 0));
        dest.writeByte((byte) (ownerOps ? 1 : 0));
        dest.writeByte((byte) (student ? 1 : 0));
        dest.writeByte((byte) (trainer ? 1 : 0));
        dest.writeString(billTo);
        dest.writeString(division);
        dest.writeString(cityState);
        dest.writeString(tempInfo);
        dest.writeInt(groupId);
        dest.writeString(groupName);
        dest.writeString(relocation);
        dest.writeString(signOnBonus);
        dest.writeString(referral);
        dest.writeTypedList(shifts);
        dest.writeTypedList(averageMilesByDriverTypes);
        dest.writeTypedList(averagePayByDriverTypes);
    }

    public static final Creator<WaitListAccount> CREATOR = new Creator<WaitListAccount>() {
        @Override
        public WaitListAccount createFromParcel(Parcel in) {
            return new WaitListAccount(in);
        }

        @Override
        public WaitListAccount[] newArray(int size) {
            return new WaitListAccount[size];
        }
    };
}

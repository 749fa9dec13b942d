/*
 * Parses one orientation JSON object into flat string fields for the terminal, the motel voucher
 * and the bus ticket. Terminal and hotel addresses become Address objects. Missing, null or empty
 * strings become DEFAULT_VAL. The nested objects motelVoucher, terminal and busTicket must exist,
 * and so must the two address objects. optJSONObject returns null when they are absent, and
 * keyExists or the Address constructor then throws NullPointerException. Date strings are stored
 * raw and formatted only when read.
 */
package com.quanelio.drivewerner.model.orientation;

import com.quanelio.drivewerner.helper.DateUtils;
import com.quanelio.drivewerner.helper.WLog;

import org.json.JSONObject;

public class Orientation {

    /**
     * An empty default keeps Address's equals and isEmpty checks working on fields that had no
     * value.
     */
    public static final String DEFAULT_VAL = "";
    public static final String TAG = WLog.makeLogTag(Orientation.class);

    private Address hotelAddress;
    private String hotelName;
    private String hotelPhone;
    private String location;
    private String orientationDate;
    private Address terminalAddress;
    private String terminalName;
    private String terminalPhone;
    private String transportationConfirmationNumber;
    private String transportationDepartureDateTime;
    private String transportationOrigin;

    public Orientation(JSONObject orientationObj) {
        // optString already returns "" for a missing key, so there is no keyExists check here.
        this.orientationDate = orientationObj.optString("orientationDate");
        // location gets the same terminal name as terminalName. Only setLocation can make the two
        // differ later.
        this.location = keyExists(orientationObj.optJSONObject("terminal"), "name") ? orientationObj.optJSONObject("terminal").optString("name") : DEFAULT_VAL;

        JSONObject motelVoucherObj = orientationObj.optJSONObject("motelVoucher");
        this.hotelName = keyExists(motelVoucherObj, "name") ? motelVoucherObj.optString("name") : DEFAULT_VAL;
        this.hotelPhone = keyExists(motelVoucherObj, "phoneNumber") ? motelVoucherObj.optString("phoneNumber") : DEFAULT_VAL;
        // The hotel address is read from "addressObj", while the terminal address is read from
        // "address".
        JSONObject hotelAddressObj = motelVoucherObj.optJSONObject("addressObj");
        hotelAddress = new Address(hotelAddressObj, DEFAULT_VAL);

        JSONObject terminalObj = orientationObj.optJSONObject("terminal");
        this.terminalName = keyExists(terminalObj, "name") ? terminalObj.optString("name") : DEFAULT_VAL;
        this.terminalPhone = keyExists(terminalObj, "phoneNumber") ? terminalObj.optString("phoneNumber") : DEFAULT_VAL;
        JSONObject terminalAddressObj = terminalObj.optJSONObject("address");
        terminalAddress = new Address(terminalAddressObj, DEFAULT_VAL);

        JSONObject busTicketObj = orientationObj.optJSONObject("busTicket");
        this.transportationOrigin = keyExists(busTicketObj, "origin") ? busTicketObj.optString("origin") : DEFAULT_VAL;
        this.transportationDepartureDateTime = keyExists(busTicketObj, "departure") ? busTicketObj.optString("departure") : DEFAULT_VAL;
        this.transportationConfirmationNumber = keyExists(busTicketObj, "confirmationNumber") ? busTicketObj.optString("confirmationNumber") : DEFAULT_VAL;

    }

    public Address getHotelAddress() {
        return hotelAddress;
    }

    public String getHotelName() {
        return hotelName;
    }

    public String getHotelPhone() {
        return hotelPhone;
    }

    public String getLocation() {
        return location;
    }

    /**
     * Parses and reformats to MM/dd/yyyy. How an empty or malformed date is handled is left to
     * DateUtils.
     */
    public String getOrientationDateFormatted() {
        return DateUtils.INSTANCE.getDateForPattern(orientationDate, "MM/dd/yyyy");
    }

    public Address getTerminalAddress() {
        return terminalAddress;
    }

    public String getTerminalName() {
        return terminalName;
    }

    public String getTerminalPhone() {
        return terminalPhone;
    }

    public String getTransportationConfirmationNumber() {
        return transportationConfirmationNumber;
    }

    public String getTransportationDepartureDateTimeFormatted() {
        // HH:mm is the 24-hour clock, so a 2:30 PM departure shows as 14:30.
        return DateUtils.INSTANCE.getDateForPattern(transportationDepartureDateTime, "MM/dd/yyyy, HH:mm");
    }

    public String getTransportationOrigin() {
        return transportationOrigin;
    }

    /**
     * Same rule as Address.keyExists, and jsonObject must be non-null.
     */
    public boolean keyExists(JSONObject jsonObject, String key) {
        return !jsonObject.isNull(key) && !jsonObject.optString(key, "").equals("");
    }

    public void setLocation(String location) {
        this.location = location;
    }
}

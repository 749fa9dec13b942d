/*
 * Holds one scanned document's confirmation code, label, page count, scan time and trip ID. It is
 * built either from a JSON object, where keyExists sends absent, null or empty values to a
 * default, or from a PTCScanResult, which supplies only the code, time and page count.
 */
package com.quanelio.drivewerner.model.loads;

import com.vellaria.transflodocscan.api.entity.PTCScanResult;
import com.quanelio.drivewerner.helper.DateUtils;

import java.util.Date;
import java.util.TimeZone;

import org.json.JSONObject;

public class Document {
    public static final String DEFAULT_VALUE = "";
    private String confirmationCode;
    private String confirmationLabel;
    private int numberOfPages;
    private String scanDatetime;
    private String tripID;

    public Document(JSONObject jsonObject) {
        this.confirmationCode = keyExists(jsonObject, "confirmationCode") ? jsonObject.optString("confirmationCode") : DEFAULT_VALUE;
        this.scanDatetime = keyExists(jsonObject, "scanDatetime") ? jsonObject.optString("scanDatetime") : DEFAULT_VALUE;
        // A missing page count becomes -1, not 0; for example {"numberOfPages": 3} gives 3 and {}
        // gives -1.
        this.numberOfPages = keyExists(jsonObject, "numberOfPages") ? jsonObject.optInt("numberOfPages") : -1;
        this.confirmationLabel = keyExists(jsonObject, "label") ? jsonObject.optString("label") : DEFAULT_VALUE;
        this.tripID = keyExists(jsonObject, "tripId") ? jsonObject.optString("tripId") : DEFAULT_VALUE;
    }

    /**
     * Label and trip ID are not set in this constructor, so they stay null.
     */
    public Document(PTCScanResult result) {
        this.confirmationCode = result.getConfirmationNumber();
        // The timestamp is read as epoch milliseconds by java.util.Date and formatted by DateUtils
        // for the America/Chicago time zone.
        this.scanDatetime = DateUtils.INSTANCE.getDateForTimeZone(new Date(result.getTimestamp()), TimeZone.getTimeZone("America/Chicago"));
        this.numberOfPages = result.getNumberOfImages();
    }

    public String getConfirmationCode() {
        return confirmationCode;
    }

    public String getConfirmationLabel() {
        return confirmationLabel;
    }

    public int getNumberOfPages() {
        return numberOfPages;
    }

    public String getScanDatetime() {
        return scanDatetime;
    }

    public String getTripID() {
        return tripID;
    }

    /**
     * True only when the key maps to a non-null value whose string form is not empty. Numbers
     * count as present, so 0 reads as "0" and passes.
     */
    public boolean keyExists(JSONObject item, String key) {
        if (item.isNull(key)) {
            return false;
        }

        String value = item.optString(key, "");

        return !value.equals("");
    }

    public void setConfirmationCode(String confirmationCode) {
        this.confirmationCode = confirmationCode;
    }

    public void setConfirmationLabel(String confirmationLabel) {
        this.confirmationLabel = confirmationLabel;
    }

    public void setNumberOfPages(int numberOfPages) {
        this.numberOfPages = numberOfPages;
    }

    public void setScanDatetime(String scanDatetime) {
        this.scanDatetime = scanDatetime;
    }

    public void setTripID(String tripID) {
        this.tripID = tripID;
    }
}

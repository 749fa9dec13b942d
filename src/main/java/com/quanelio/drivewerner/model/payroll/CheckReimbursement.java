/*
 * Holds one reimbursement line of a pay check, with a description, an exact amount and a trip
 * string, built from JSON or through setters.
 */
package com.quanelio.drivewerner.model.payroll;

import java.math.BigDecimal;

import org.json.JSONObject;

public class CheckReimbursement {

    private static final String ATTR_AMOUNT = "amount";
    private static final String ATTR_DESCRIPTION = "description";
    private static final String ATTR_TRIP = "trip";

    private BigDecimal amount;
    private String description;
    private String trip;

    public CheckReimbursement() {
    }

    public CheckReimbursement(JSONObject jsonObject) {
        this.description = jsonObject.optString(ATTR_DESCRIPTION);
        // A missing or non-numeric amount throws NumberFormatException here, since optString
        // returns "" and BigDecimal cannot parse it; the two text fields cannot fail and default
        // to empty strings.
        this.amount = new BigDecimal(jsonObject.optString(ATTR_AMOUNT));
        this.trip = jsonObject.optString(ATTR_TRIP);
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public String getDescription() {
        return description;
    }

    public String getTrip() {
        return trip;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setTrip(String trip) {
        this.trip = trip;
    }

}

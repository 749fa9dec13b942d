/*
 * Holds one pay-check advance, a date string and an exact decimal amount, read from a JSON object
 * or filled through setters.
 */
package com.quanelio.drivewerner.model.payroll;

import java.math.BigDecimal;

import org.json.JSONObject;

public class CheckAdvance {

    private static final String ATTR_ADVANCE_DATE = "advanceDate";
    private static final String ATTR_AMOUNT = "amount";

    private String advanceDate;
    private BigDecimal amount;

    public CheckAdvance() {
    }

    public CheckAdvance(JSONObject jsonObject) {
        // optString gives an empty string for a missing key, and the BigDecimal constructor
        // rejects that with NumberFormatException, so the amount must be present and numeric; a
        // string "75.50" keeps scale 2.
        this.amount = new BigDecimal(jsonObject.optString(ATTR_AMOUNT));
        this.advanceDate = jsonObject.optString(ATTR_ADVANCE_DATE);
    }

    public String getAdvanceDate() {
        return advanceDate;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAdvanceDate(String advanceDate) {
        this.advanceDate = advanceDate;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

}

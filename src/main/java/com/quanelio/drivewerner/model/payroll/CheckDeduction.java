/*
 * Holds one pay-check deduction line: a description, the amount on this check and the year-to-date
 * total, parsed from JSON or set directly.
 */
package com.quanelio.drivewerner.model.payroll;

import java.math.BigDecimal;

import org.json.JSONObject;

public class CheckDeduction {

    private static final String ATTR_AMOUNT = "amount";
    private static final String ATTR_DEDUCTION_YTD = "deductionYTD";
    private static final String ATTR_DESCRIPTION = "description";

    private BigDecimal amount;
    private BigDecimal deductionYtd;
    private String description;

    public CheckDeduction() {
    }

    public CheckDeduction(JSONObject jsonObject) {
        this.description = jsonObject.optString(ATTR_DESCRIPTION);
        // Both amount fields go through new BigDecimal, so a missing or non-numeric value throws
        // NumberFormatException and stops construction, while the description only falls back to
        // an empty string.
        this.amount = new BigDecimal(jsonObject.optString(ATTR_AMOUNT));
        this.deductionYtd = new BigDecimal(jsonObject.optString(ATTR_DEDUCTION_YTD));
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public BigDecimal getDeductionYtd() {
        return deductionYtd;
    }

    public String getDescription() {
        return description;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public void setDeductionYtd(BigDecimal deductionYtd) {
        this.deductionYtd = deductionYtd;
    }

    public void setDescription(String description) {
        this.description = description;
    }

}

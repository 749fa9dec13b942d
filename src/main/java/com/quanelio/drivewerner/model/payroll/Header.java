/*
 * Holds one pay-check header entry parsed from a JSON object: a check number, gross and net
 * amounts as BigDecimal, and the check date, direct-deposit and check-type values kept as raw
 * strings. It is filled either by the JSON constructor or field by field through the no-argument
 * constructor and the setters.
 */
package com.quanelio.drivewerner.model.payroll;

import java.math.BigDecimal;

import org.json.JSONObject;

public class Header {

    private static final String ATTR_CHECK_NUMBER = "checkNumber";

    private static final String ATTR_GROSS_PAY = "grossPay";

    private static final String ATTR_NET_PAY = "netPay";

    private static final String ATTR_CHECK_DATE = "checkDate";

    private static final String ATTR_DIRECT_DEPOSIT = "directDeposit";

    private static final String ATTR_CHECK_TYPE = "checkType";

    private int checkNumber;

    private BigDecimal grossPay;

    private BigDecimal netPay;

    private String checkDate;

    private String directDeposit;

    private String checkType;

    /**
     * Leaves both amounts and all three strings null and the check number 0 until setters are
     * called.
     */
    public Header() {
    }

    public Header(JSONObject headerObject) {
        // optInt yields 0 when the key is absent or not numeric, so a missing check number reads
        // as 0 instead of failing.
        checkNumber = headerObject.optInt(ATTR_CHECK_NUMBER);
        // optString gives an empty string for an absent key, and new BigDecimal("") throws
        // NumberFormatException, so grossPay and netPay must both be present; a JSON number
        // 1234.56 becomes "1234.56" and parses exactly.
        grossPay = new BigDecimal(headerObject.optString(ATTR_GROSS_PAY));
        netPay = new BigDecimal(headerObject.optString(ATTR_NET_PAY));
        // Date and flag values are not parsed or checked; absent keys leave empty strings.
        checkDate = headerObject.optString(ATTR_CHECK_DATE);
        directDeposit = headerObject.optString(ATTR_DIRECT_DEPOSIT);
        checkType = headerObject.optString(ATTR_CHECK_TYPE);
    }

    public String getCheckDate() {
        return checkDate;
    }

    public int getCheckNumber() {
        return checkNumber;
    }

    public String getCheckType() {
        return checkType;
    }

    public String getDirectDeposit() {
        return directDeposit;
    }

    public BigDecimal getGrossPay() {
        return grossPay;
    }

    public BigDecimal getNetPay() {
        return netPay;
    }
    public void setCheckDate(String checkDate) {
        this.checkDate = checkDate;
    }


    public void setCheckNumber(int checkNumber) {
        this.checkNumber = checkNumber;
    }

    public void setCheckType(String checkType) {
        this.checkType = checkType;
    }

    public void setDirectDeposit(String directDeposit) {
        this.directDeposit = directDeposit;
    }

    public void setGrossPay(BigDecimal grossPay) {
        this.grossPay = grossPay;
    }

    public void setNetPay(BigDecimal netPay) {
        this.netPay = netPay;
    }
}

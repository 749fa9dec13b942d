/*
 * Holds the summary totals of one pay check, each paired with its year-to-date figure: gross, per
 * diem, reimbursements, deductions, net pay, and social security, federal, state, medicare and
 * other tax, plus a per-diem type string. All twenty amounts are BigDecimal values, read from a
 * JSON object in one constructor or set one at a time through setters. The getters hand back the
 * stored instances, which is harmless since BigDecimal is immutable. Nothing here computes or
 * checks a total, so net pay is whatever the source supplies, not gross minus deductions and
 * taxes.
 */
package com.quanelio.drivewerner.model.payroll;

import java.math.BigDecimal;

import org.json.JSONObject;

public class Detail {

    /**
     * JSON keys; each year-to-date key ends in upper-case "YTD" and lookup is case-sensitive, so a
     * key spelled "grossYtd" would not be found and parsing would fail.
     */
    private static final String ATTR_DEDUCTIONS = "deductions";
    private static final String ATTR_DEDUCTIONS_YTD = "deductionsYTD";
    private static final String ATTR_FEDERAL_TAX = "federalTax";
    private static final String ATTR_FEDERAL_TAX_YTD = "federalTaxYTD";
    private static final String ATTR_GROSS = "gross";
    private static final String ATTR_GROSS_YTD = "grossYTD";
    private static final String ATTR_MEDICARE = "medicare";
    private static final String ATTR_MEDICARE_YTD = "medicareYTD";
    private static final String ATTR_NET_PAY = "netPay";
    private static final String ATTR_NET_PAY_YTD = "netPayYTD";
    private static final String ATTR_OTHER_TAX = "otherTax";
    private static final String ATTR_OTHER_TAX_YTD = "otherTaxYTD";
    private static final String ATTR_PER_DIEM = "perDiem";
    private static final String ATTR_PER_DIEM_TYPE = "perDiemType";
    private static final String ATTR_PER_DIEM_YTD = "perDiemYTD";
    private static final String ATTR_REIMBURSEMENTS = "reimbursements";
    private static final String ATTR_REIMBURSEMENTS_YTD = "reimbursementsYTD";
    private static final String ATTR_SOC_SEC_TAX = "socSecTax";
    private static final String ATTR_SOC_SEC_TAX_YTD = "socSecTaxYTD";
    private static final String ATTR_STATE_TAX = "stateTax";
    private static final String ATTR_STATE_TAX_YTD = "stateTaxYTD";

    /**
     * Each current amount sits next to its year-to-date partner; both are parsed the same way, and
     * nothing ties one to the other.
     */
    private BigDecimal gross;
    private BigDecimal grossYTD;
    private BigDecimal perDiem;
    private BigDecimal perDiemYTD;
    private BigDecimal reimbursements;
    private BigDecimal reimbursementsYTD;
    private BigDecimal deductions;
    private BigDecimal deductionsYTD;
    private BigDecimal netPay;
    private BigDecimal netPayYTD;
    private BigDecimal socSecTax;
    private BigDecimal socSecTaxYTD;
    private BigDecimal federalTax;
    private BigDecimal federalTaxYTD;
    private BigDecimal stateTax;
    private BigDecimal stateTaxYTD;
    private BigDecimal medicare;
    private BigDecimal medicareYTD;
    private BigDecimal otherTax;
    private BigDecimal otherTaxYTD;

    /**
     * Free-form text kept alongside the amounts; nothing in this class compares it with the
     * perDiem values.
     */
    private String perDiemType;

    /**
     * Leaves all twenty amounts null until their setters are called.
     */
    public Detail() {
    }

    /**
     * Parses every amount from its string form, so one missing or non-numeric key throws
     * NumberFormatException and no Detail is produced; a numeric JSON value such as 1250.5 becomes
     * "1250.5" and then an exact BigDecimal.
     */
    public Detail(JSONObject jsonObject) {
        this.gross = new BigDecimal(jsonObject.optString(ATTR_GROSS));
        this.grossYTD = new BigDecimal(jsonObject.optString(ATTR_GROSS_YTD));
        this.perDiem = new BigDecimal(jsonObject.optString(ATTR_PER_DIEM));
        this.perDiemYTD = new BigDecimal(jsonObject.optString(ATTR_PER_DIEM_YTD));
        this.reimbursements = new BigDecimal(jsonObject.optString(ATTR_REIMBURSEMENTS));
        this.reimbursementsYTD = new BigDecimal(jsonObject.optString(ATTR_REIMBURSEMENTS_YTD));
        this.deductions = new BigDecimal(jsonObject.optString(ATTR_DEDUCTIONS));
        this.deductionsYTD = new BigDecimal(jsonObject.optString(ATTR_DEDUCTIONS_YTD));
        this.netPay = new BigDecimal(jsonObject.optString(ATTR_NET_PAY));
        this.netPayYTD = new BigDecimal(jsonObject.optString(ATTR_NET_PAY_YTD));
        this.socSecTax = new BigDecimal(jsonObject.optString(ATTR_SOC_SEC_TAX));
        this.socSecTaxYTD = new BigDecimal(jsonObject.optString(ATTR_SOC_SEC_TAX_YTD));
        this.federalTax = new BigDecimal(jsonObject.optString(ATTR_FEDERAL_TAX));
        this.federalTaxYTD = new BigDecimal(jsonObject.optString(ATTR_FEDERAL_TAX_YTD));
        this.stateTax = new BigDecimal(jsonObject.optString(ATTR_STATE_TAX));
        this.stateTaxYTD = new BigDecimal(jsonObject.optString(ATTR_STATE_TAX_YTD));
        this.medicare = new BigDecimal(jsonObject.optString(ATTR_MEDICARE));
        this.medicareYTD = new BigDecimal(jsonObject.optString(ATTR_MEDICARE_YTD));
        this.otherTax = new BigDecimal(jsonObject.optString(ATTR_OTHER_TAX));
        this.otherTaxYTD = new BigDecimal(jsonObject.optString(ATTR_OTHER_TAX_YTD));
        // optString falls back to an empty string here, so a missing per-diem type cannot stop
        // construction, unlike the amounts above.
        this.perDiemType = jsonObject.optString(ATTR_PER_DIEM_TYPE);
    }

    /**
     * For an instance built with the no-argument constructor, getters return null until the
     * matching setter has run.
     */
    public BigDecimal getDeductions() {
        return deductions;
    }

    public BigDecimal getDeductionsYTD() {
        return deductionsYTD;
    }

    public BigDecimal getFederalTax() {
        return federalTax;
    }

    public BigDecimal getFederalTaxYTD() {
        return federalTaxYTD;
    }

    public BigDecimal getGross() {
        return gross;
    }

    public BigDecimal getGrossYTD() {
        return grossYTD;
    }

    public BigDecimal getMedicare() {
        return medicare;
    }

    public BigDecimal getMedicareYTD() {
        return medicareYTD;
    }

    public BigDecimal getNetPay() {
        return netPay;
    }

    public BigDecimal getNetPayYTD() {
        return netPayYTD;
    }

    public BigDecimal getOtherTax() {
        return otherTax;
    }

    public BigDecimal getOtherTaxYTD() {
        return otherTaxYTD;
    }

    public BigDecimal getPerDiem() {
        return perDiem;
    }

    public String getPerDiemType() {
        return perDiemType;
    }

    public BigDecimal getPerDiemYTD() {
        return perDiemYTD;
    }

    public BigDecimal getReimbursements() {
        return reimbursements;
    }

    public BigDecimal getReimbursementsYTD() {
        return reimbursementsYTD;
    }

    public BigDecimal getSocSecTax() {
        return socSecTax;
    }

    public BigDecimal getSocSecTaxYTD() {
        return socSecTaxYTD;
    }

    public BigDecimal getStateTax() {
        return stateTax;
    }

    public BigDecimal getStateTaxYTD() {
        return stateTaxYTD;
    }

    /**
     * Setters accept any BigDecimal, including null or a negative value, without checking it.
     */
    public void setDeductions(BigDecimal deductions) {
        this.deductions = deductions;
    }

    public void setDeductionsYTD(BigDecimal deductionsYTD) {
        this.deductionsYTD = deductionsYTD;
    }

    public void setFederalTax(BigDecimal federalTax) {
        this.federalTax = federalTax;
    }

    public void setFederalTaxYTD(BigDecimal federalTaxYTD) {
        this.federalTaxYTD = federalTaxYTD;
    }

    public void setGross(BigDecimal gross) {
        this.gross = gross;
    }

    /**
     * grossYTD is independent of gross: raising gross by 100 through its setter leaves grossYTD as
     * it was, and the same holds for every pair.
     */
    public void setGrossYTD(BigDecimal grossYTD) {
        this.grossYTD = grossYTD;
    }

    public void setMedicare(BigDecimal medicare) {
        this.medicare = medicare;
    }

    public void setMedicareYTD(BigDecimal medicareYTD) {
        this.medicareYTD = medicareYTD;
    }

    public void setNetPay(BigDecimal netPay) {
        this.netPay = netPay;
    }

    public void setNetPayYTD(BigDecimal netPayYTD) {
        this.netPayYTD = netPayYTD;
    }

    public void setOtherTax(BigDecimal otherTax) {
        this.otherTax = otherTax;
    }

    public void setOtherTaxYTD(BigDecimal otherTaxYTD) {
        this.otherTaxYTD = otherTaxYTD;
    }

    public void setPerDiem(BigDecimal perDiem) {
        this.perDiem = perDiem;
    }

    public void setPerDiemType(String perDiemType) {
        this.perDiemType = perDiemType;
    }

    public void setPerDiemYTD(BigDecimal perDiemYTD) {
        this.perDiemYTD = perDiemYTD;
    }

    public void setReimbursements(BigDecimal reimbursements) {
        this.reimbursements = reimbursements;
    }

    public void setReimbursementsYTD(BigDecimal reimbursementsYTD) {
        this.reimbursementsYTD = reimbursementsYTD;
    }

    public void setSocSecTax(BigDecimal socSecTax) {
        this.socSecTax = socSecTax;
    }

    public void setSocSecTaxYTD(BigDecimal socSecTaxYTD) {
        this.socSecTaxYTD = socSecTaxYTD;
    }

    public void setStateTax(BigDecimal stateTax) {
        this.stateTax = stateTax;
    }

    public void setStateTaxYTD(BigDecimal stateTaxYTD) {
        this.stateTaxYTD = stateTaxYTD;
    }

}

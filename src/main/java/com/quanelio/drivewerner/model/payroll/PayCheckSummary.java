/*
 * Holds one paycheck's summary figures. An instance is either built empty and filled through the
 * setters, or read in one step from a JSON object by the second constructor. That constructor maps
 * each ATTR_ key to the field of the same meaning. Absent integer keys become 0 and absent text
 * keys become an empty string. The two pay amounts are parsed from their string form into
 * BigDecimal.
 */
package com.quanelio.drivewerner.model.payroll;

import java.math.BigDecimal;

import org.json.JSONObject;

public class PayCheckSummary {

	private static final String ATTR_CHECK_DATE = "checkDate";
	private static final String ATTR_DIRECT_DEPOSIT = "directDeposit";
	private static final String ATTR_GROSS_PAY = "grossPay";
	private static final String ATTR_NET_PAY = "netPay";
	private static final String ATTR_CHECK_NUMBER = "checkNumber";
	private static final String ATTR_RUN_NUMBER = "runNumber";
	private static final String ATTR_CHECK_TYPE = "checkType";

	private int CheckNumber;
	private int RunNumber;
	private BigDecimal GrossPay;
	private BigDecimal NetPay;
	private String CheckDate;
	private String DirectDeposit;
	private String CheckType;

	public PayCheckSummary() {
	}

	public PayCheckSummary(JSONObject object) {
		CheckNumber = object.optInt(ATTR_CHECK_NUMBER);
		RunNumber = object.optInt(ATTR_RUN_NUMBER);
		// Both amounts must be present as a decimal number; for example "1234.50" gives a
		// BigDecimal of 1234.50 with scale 2. An absent key yields "", which the BigDecimal
		// constructor rejects with NumberFormatException, so no object is returned.
		GrossPay = new BigDecimal(object.optString(ATTR_GROSS_PAY));
		NetPay = new BigDecimal(object.optString(ATTR_NET_PAY));
		CheckDate = object.optString(ATTR_CHECK_DATE);
		DirectDeposit = object.optString(ATTR_DIRECT_DEPOSIT);
		CheckType = object.optString(ATTR_CHECK_TYPE);
	}

	public String getCheckDate() {
		return CheckDate;
	}

	public int getCheckNumber() {
		return CheckNumber;
	}

	public String getCheckType() {
		return CheckType;
	}

	public String getDirectDeposit() {
		return DirectDeposit;
	}

	public BigDecimal getGrossPay() {
		return GrossPay;
	}

	public BigDecimal getNetPay() {
		return NetPay;
	}

	public int getRunNumber() {
		return RunNumber;
	}

	public void setCheckDate(String checkDate) {
		CheckDate = checkDate;
	}

	public void setCheckNumber(int checkNumber) {
		CheckNumber = checkNumber;
	}

	public void setCheckType(String checkType) {
		CheckType = checkType;
	}

	public void setDirectDeposit(String directDeposit) {
		DirectDeposit = directDeposit;
	}

	public void setGrossPay(BigDecimal grossPay) {
		GrossPay = grossPay;
	}

	public void setNetPay(BigDecimal netPay) {
		NetPay = netPay;
	}

	public void setRunNumber(int runNumber) {
		RunNumber = runNumber;
	}
}

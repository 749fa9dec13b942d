/*
 * Holds one student detail record: the student's name, number and type, promotion and assignment
 * dates, training hours, a payment month and three decimal figures. Instances are either built
 * empty for the setters or read from a JSON object, where each ATTR_ constant names the key for
 * its field. Text fields default to an empty string and integer fields to 0 when a key is missing.
 */
package com.quanelio.drivewerner.model.payroll;

import java.math.BigDecimal;

import org.json.JSONObject;

public class PotentialFutureTrainerStudentIncentiveCheckDetail {

	/**
	 * Keys read by the JSON constructor. A key that does not match the sender's name is not
	 * reported; it simply leaves the text field empty or the integer field 0.
	 */
	private static final String ATTR_DETAIL_TYPE = "detailType";
	private static final String ATTR_STUDENT_NAME = "studentName";
	private static final String ATTR_STUDENT_NUMBER = "studentNumber";
	private static final String ATTR_TYPE = "type";
	private static final String ATTR_PROMO_DATE = "promoDate";
	private static final String ATTR_ASSIGN_DATE = "assignDate";
	private static final String ATTR_TRAINING_HOURS_TRUCK = "trainingHoursTruck";
	private static final String ATTR_TRAINING_HOURS_TOTAL = "trainingHoursTotal";
	private static final String ATTR_PAYMENT_MONTH = "paymentMonth";
	private static final String ATTR_TOTAL_AVAILABLE = "totalAvailable";
	private static final String ATTR_PERCENT_TRAINED = "percentTrained";
	private static final String ATTR_AVAILABLE_TO_PAY = "availableToPay";

	/**
	 * The dates and paymentMonth are stored as the raw JSON strings, with no parsing or format
	 * check here.
	 */
	private String assignDate;
	private String detailType;
	private String paymentMonth;
	private String promoDate;
	private String studentName;
	private String type;

	/**
	 * Kept as BigDecimal so decimal strings such as "0.75" or "150.00" keep their exact digits and
	 * scale.
	 */
	private BigDecimal availableToPay;
	private BigDecimal percentTrained;
	private BigDecimal totalAvailable;
	private int studentNumber;
	private int trainingHoursTotal;
	private int trainingHoursTruck;

	public PotentialFutureTrainerStudentIncentiveCheckDetail() {
	}

	/**
	 * Reads every field from object in one pass. No key is required for the text and integer
	 * fields, because optString and optInt supply defaults instead of throwing.
	 */
	public PotentialFutureTrainerStudentIncentiveCheckDetail(JSONObject object) {
		detailType = object.optString(ATTR_DETAIL_TYPE);
		studentName = object.optString(ATTR_STUDENT_NAME);
		studentNumber = object.optInt(ATTR_STUDENT_NUMBER);
		type = object.optString(ATTR_TYPE);
		promoDate = object.optString(ATTR_PROMO_DATE);
		assignDate = object.optString(ATTR_ASSIGN_DATE);
		trainingHoursTruck = object.optInt(ATTR_TRAINING_HOURS_TRUCK);
		trainingHoursTotal = object.optInt(ATTR_TRAINING_HOURS_TOTAL);
		paymentMonth = object.optString(ATTR_PAYMENT_MONTH);
		// These last three fields are parsed strictly: each must be present as a decimal number,
		// so "12.5" becomes 12.5 with scale 1. An absent key gives "", and BigDecimal then throws
		// NumberFormatException before the constructor returns.
		totalAvailable = new BigDecimal(object.optString(ATTR_TOTAL_AVAILABLE));
		percentTrained = new BigDecimal(object.optString(ATTR_PERCENT_TRAINED));
		availableToPay = new BigDecimal(object.optString(ATTR_AVAILABLE_TO_PAY));
	}

	public String getAssignDate() {
		return assignDate;
	}

	public BigDecimal getAvailableToPay() {
		return availableToPay;
	}

	public String getDetailType() {
		return detailType;
	}

	public String getPaymentMonth() {
		return paymentMonth;
	}

	public BigDecimal getPercentTrained() {
		return percentTrained;
	}

	public String getPromoDate() {
		return promoDate;
	}

	public String getStudentName() {
		return studentName;
	}

	public int getStudentNumber() {
		return studentNumber;
	}

	public BigDecimal getTotalAvailable() {
		return totalAvailable;
	}

	public int getTrainingHoursTotal() {
		return trainingHoursTotal;
	}

	public int getTrainingHoursTruck() {
		return trainingHoursTruck;
	}

	public String getType() {
		return type;
	}

	public void setAssignDate(String assignDate) {
		this.assignDate = assignDate;
	}

	public void setAvailableToPay(BigDecimal availableToPay) {
		this.availableToPay = availableToPay;
	}

	public void setDetailType(String detailType) {
		this.detailType = detailType;
	}

	public void setPaymentMonth(String paymentMonth) {
		this.paymentMonth = paymentMonth;
	}

	public void setPercentTrained(BigDecimal percentTrained) {
		this.percentTrained = percentTrained;
	}

	public void setPromoDate(String promoDate) {
		this.promoDate = promoDate;
	}

	public void setStudentName(String studentName) {
		this.studentName = studentName;
	}

	public void setStudentNumber(int studentNumber) {
		this.studentNumber = studentNumber;
	}

	public void setTotalAvailable(BigDecimal totalAvailable) {
		this.totalAvailable = totalAvailable;
	}

	public void setTrainingHoursTotal(int trainingHoursTotal) {
		this.trainingHoursTotal = trainingHoursTotal;
	}

	public void setTrainingHoursTruck(int trainingHoursTruck) {
		this.trainingHoursTruck = trainingHoursTruck;
	}

	public void setType(String type) {
		this.type = type;
	}

}

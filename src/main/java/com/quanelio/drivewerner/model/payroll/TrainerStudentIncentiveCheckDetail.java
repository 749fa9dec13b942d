/*
 * Holds one student detail record for a trainer incentive check: the student's employee number,
 * name and type, promotion, assignment and earned dates, training hours, a reason-not-paid text
 * and four decimal figures. An instance is either built empty and filled through the setters, or
 * read from a JSON object in one constructor call. Each ATTR_ constant is the JSON key for the
 * field of the same meaning.
 */
package com.quanelio.drivewerner.model.payroll;

import java.math.BigDecimal;

import org.json.JSONObject;

public class TrainerStudentIncentiveCheckDetail {
	/**
	 * Keys the JSON constructor reads. They must match the sender's names exactly, since a
	 * mismatch is not reported and just yields a default.
	 */
	private static final String ATTR_DETAIL_TYPE = "detailType";
	private static final String ATTR_STUDENT_EMPLOYEE_NUMBER = "studentEmployeeNumber";
	private static final String ATTR_STUDENT_NAME = "studentName";
	private static final String ATTR_STUDENT_TYPE = "studentType";
	private static final String ATTR_PROMO_DATE = "promoDate";
	private static final String ATTR_ASSIGN_DATE = "assignDate";
	private static final String ATTR_TRAINING_HOURS_TRUCK = "trainingHoursTruck";
	private static final String ATTR_TRAINING_HOURS_TOTAL = "trainingHoursTotal";
	/**
	 * earnedDate is kept as the raw string from JSON, with no date parsing here.
	 */
	private static final String ATTR_EARNED_DATE = "earnedDate";
	private static final String ATTR_TOTAL_AVAILABLE = "totalAvailable";
	private static final String ATTR_PERCENT_TRAINED = "percentTrained";
	private static final String ATTR_AVAILABLE_TO_PAY = "availableToPay";
	private static final String ATTR_TOTAL_AVAILABLE_TO_PAY = "totalAvailableToPay";
	private static final String ATTR_REASON_NOT_PAID = "reasonNotPaid";

	private String assignDate;
	private String detailType;
	private String earnedDate;
	private String promoDate;
	private String studentName;
	private String studentType;
	private String reasonNotPaid;

	/**
	 * Kept as BigDecimal so decimal strings keep their exact digits and scale; for example
	 * "250.00" stays 250.00 with scale 2.
	 */
	private BigDecimal availableToPay;
	private BigDecimal percentTrained;
	private BigDecimal totalAvailable;
	private BigDecimal totalAvailableToPay;
	/**
	 * These default to 0 when their keys are missing, so a real 0 cannot be told apart from an
	 * absent value.
	 */
	private int studentEmployeeNumber;
	private int trainingHoursTotal;
	private int trainingHoursTruck;

	public TrainerStudentIncentiveCheckDetail() {
	}

	/**
	 * Text and integer fields are read leniently, with missing keys giving "" or 0. The four
	 * BigDecimal fields are read strictly.
	 */
	public TrainerStudentIncentiveCheckDetail(JSONObject object) {
		detailType = object.optString(ATTR_DETAIL_TYPE);
		studentEmployeeNumber = object.optInt(ATTR_STUDENT_EMPLOYEE_NUMBER);
		studentName = object.optString(ATTR_STUDENT_NAME);
		studentType = object.optString(ATTR_STUDENT_TYPE);
		promoDate = object.optString(ATTR_PROMO_DATE);
		assignDate = object.optString(ATTR_ASSIGN_DATE);
		trainingHoursTruck = object.optInt(ATTR_TRAINING_HOURS_TRUCK);
		trainingHoursTotal = object.optInt(ATTR_TRAINING_HOURS_TOTAL);
		earnedDate = object.optString(ATTR_EARNED_DATE);
		// Each of these four keys must hold a decimal number. The "" returned for an absent key
		// makes BigDecimal throw NumberFormatException, so no object is built and reasonNotPaid is
		// never read.
		totalAvailable = new BigDecimal(object.optString(ATTR_TOTAL_AVAILABLE));
		percentTrained = new BigDecimal(object.optString(ATTR_PERCENT_TRAINED));
		availableToPay = new BigDecimal(object.optString(ATTR_AVAILABLE_TO_PAY));
		totalAvailableToPay = new BigDecimal(object.optString(ATTR_TOTAL_AVAILABLE_TO_PAY));
		// Read last; an absent key gives an empty string, not null.
		reasonNotPaid = object.optString(ATTR_REASON_NOT_PAID);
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

	public String getEarnedDate() {
		return earnedDate;
	}

	public BigDecimal getPercentTrained() {
		return percentTrained;
	}

	public String getPromoDate() {
		return promoDate;
	}

	public String getReasonNotPaid() {
		return reasonNotPaid;
	}

	public int getStudentEmployeeNumber() {
		return studentEmployeeNumber;
	}

	public String getStudentName() {
		return studentName;
	}

	public String getStudentType() {
		return studentType;
	}

	public BigDecimal getTotalAvailable() {
		return totalAvailable;
	}

	public BigDecimal getTotalAvailableToPay() {
		return totalAvailableToPay;
	}

	public int getTrainingHoursTotal() {
		return trainingHoursTotal;
	}

	public int getTrainingHoursTruck() {
		return trainingHoursTruck;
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

	public void setEarnedDate(String earnedDate) {
		this.earnedDate = earnedDate;
	}

	public void setPercentTrained(BigDecimal percentTrained) {
		this.percentTrained = percentTrained;
	}

	public void setPromoDate(String promoDate) {
		this.promoDate = promoDate;
	}

	public void setReasonNotPaid(String reasonNotPaid) {
		this.reasonNotPaid = reasonNotPaid;
	}

	public void setStudentEmployeeNumber(int studentEmployeeNumber) {
		this.studentEmployeeNumber = studentEmployeeNumber;
	}

	public void setStudentName(String studentName) {
		this.studentName = studentName;
	}

	public void setStudentType(String studentType) {
		this.studentType = studentType;
	}

	public void setTotalAvailable(BigDecimal totalAvailable) {
		this.totalAvailable = totalAvailable;
	}

	public void setTotalAvailableToPay(BigDecimal totalAvailableToPay) {
		this.totalAvailableToPay = totalAvailableToPay;
	}

	public void setTrainingHoursTotal(int trainingHoursTotal) {
		this.trainingHoursTotal = trainingHoursTotal;
	}

	public void setTrainingHoursTruck(int trainingHoursTruck) {
		this.trainingHoursTruck = trainingHoursTruck;
	}

}

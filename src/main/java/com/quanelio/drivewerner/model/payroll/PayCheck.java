/*
 * Builds one pay check from a JSON object. Plain fields are copied from the object, and amount
 * fields are parsed into BigDecimal from their string form. Each repeated section becomes a list
 * of its row type through a private helper that loops over a JSON array. The required detail
 * object is wrapped in Detail, and its nested net-pay object, when present, becomes the
 * DirectDepositItem. All parsing happens in one pass inside the JSON constructor; afterwards the
 * object is a plain holder whose getters and setters read and replace fields with no further
 * checks.
 */
package com.quanelio.drivewerner.model.payroll;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayCheck {

    /**
     * Key names in the incoming JSON object; most constants hold the camel-case form of the field
     * they fill.
     */
    private static final String ATTR_EMPLOYEE_NUMBER = "employeeNumber";

    private static final String ATTR_EMPLOYEE_NAME = "employeeName";

    private static final String ATTR_TAX_STATE = "taxState";

    /**
     * Public so other code can refer to the same key; here it is read as plain text into
     * directDepositOld.
     */
    public static final String ATTR_DIRECT_DEPOSIT = "directDeposit";

    private static final String ATTR_FED_WITHHOLDINGS_STATUS = "fedWithholdingsStatus";

    private static final String ATTR_PAYCHECK_DATE = "payCheckDate";

    private static final String ATTR_CHECK_NUMBER = "checkNumber";

    private static final String ATTR_HEADERS = "headers";

    public static final String ATTR_ACCOUNT_DETAILS = "accountDetail";

    private static final String ATTR_CHECK_GROSS_EARNINGS = "checkGrossEarnings";

    private static final String ATTR_GROSS_EARNINGS_TOTAL = "grossEarningsTotal";

    private static final String ATTR_CHECK_ADVANCES = "checkAdvances";

    private static final String ATTR_ADVANCE_TOTAL = "advanceTotal";

    private static final String ATTR_CHECK_REIMBURSEMENTS = "checkReimbursements";

    private static final String ATTR_REIMBURSEMENTS_TOTAL = "reimbursementsTotal";

    /**
     * Two spellings of the deductions key; getCheckDeductionsFromJson tries the first and then the
     * second, so input using either one fills checkDeductions.
     */
    private static final String ATTR_CHECK_DEDUCTIONS = "checkDeductions";

    private static final String ATTR_CHECK_DEDUTIONS = "checkDedutions";

    private static final String ATTR_DEDUCTIONS_TOTAL_REIMBURSEMENTS = "deductionsTotalReimbursements";

    private static final String ATTR_CHECK_TRIP_DETAILS = "checkTripDetails";

    private static final String ATTR_DEAD_HEAD_MILES_TOTAL = "deadHeadMilesTotal";

    private static final String ATTR_LINE_HAUL_MILES_TOTAL = "lineHaulMilesTotal";

    private static final String ATTR_TRIP_MILES_TOTAL = "tripMilesTotal";

    private static final String ATTR_TRIP_PAY_TOTAL = "tripPayTotal";

    private static final String ATTR_PER_DIEM_TOTAL = "perDiemTotal";

    private static final String ATTR_PER_DIEM_DATE = "perDiemDate";

    private static final String ATTR_CHECK_NOTES = "checkNotes";

    private static final String ATTR_RATE_PER_MILE = "ratePerMile";

    private static final String ATTR_AVERAGE_RATE_PER_MILE = "averageRatePerMile";

    private static final String ATTR_LOG_HOURS = "logHours";

    private static final String ATTR_BEGIN_DATE = "beginDate";

    private static final String ATTR_END_DATE = "endDate";

    private static final String ATTR_CHECK_TYPE = "checkType";

    private static final String ATTR_TRAINER_STUDENT_INCENTIVE_CHECK_DETAILS = "trainerStudentIncentiveCheckDetails";

    private static final String ATTR_SSI_DETAIL_CHECK_TOTAL = "ssiDetailCheckTotal";

    private static final String ATTR_SSI_CHECK_NOTES = "ssiCheckNotes";

    private static final String ATTR_POTENTIAL_FUTURE_TRAINER_STUDENT_INCENTIVE_CHECK_DETAILS = "potentialFutureTrainerStudentIncentiveCheckDetails";

    private static final String ATTR_PFTSI_CHECK_DETAIL_TOTAL = "pftsiCheckDetailTotal";

    /**
     * Key of the nested object that is both wrapped whole in Detail and searched for the net-pay
     * object that gives directDeposit.
     */
    private static final String ATTR_DETAIL = "detail";

    /**
     * Looked up inside the detail object, not at the top level of the pay check.
     */
    private static final String ATTR_NET_PAY_CHECK_DETAIL = "netPayCheckDetail";

    /**
     * The employerName key fills the employerCallName field, so the JSON key differs from the
     * constant and field names.
     */
    private static final String ATTR_EMPLOYER_CALL_NAME = "employerName";

    /**
     * The employerAddress key fills the employerCompanyAddress field.
     */
    private static final String ATTR_EMPLOYER_COMPANY_ADDRESS = "employerAddress";

    private int employeeNumber;

    private String employeeName;

    private String taxState;

    /**
     * Raw text under the top-level directDeposit key; empty when that key is absent.
     */
    private String directDepositOld;

    /**
     * Parsed from detail.netPayCheckDetail; stays null when either object is missing, so callers
     * must check for null.
     */
    private DirectDepositItem directDeposit;

    private String fedWithholdingsStatus;

    private String payCheckDate;

    private int checkNumber;

    /**
     * The JSON constructor sets every list field to a list that is empty, not null, when its key
     * is absent; the no-argument constructor leaves them null.
     */
    private List<Header> headers;

    private Detail details;


    private List<CheckGrossEarning> checkGrossEarnings;

    private BigDecimal grossEarningsTotal;

    private List<CheckAdvance> checkAdvances;

    private BigDecimal advanceTotal;

    private List<CheckReimbursement> checkReimbursements;

    private BigDecimal reimbursementsTotal;

    private List<CheckDeduction> checkDeductions;

    private BigDecimal deductionsTotalReimbursements;

    private List<CheckTripDetail> checkTripDetails;

    private BigDecimal deadHeadMilesTotal;

    private BigDecimal lineHaulMilesTotal;

    private BigDecimal tripMilesTotal;

    private BigDecimal tripPayTotal;

    private BigDecimal perDiemTotal;

    private String perDiemDate;

    private List<CheckNote> checkNotes;

    private BigDecimal ratePerMile;

    private BigDecimal averageRatePerMile;

    private BigDecimal logHours;

    private String beginDate;

    private String endDate;

    private String checkType;

    private List<TrainerStudentIncentiveCheckDetail> trainerStudentIncentiveCheckDetails;

    private BigDecimal ssiDetailCheckTotal;

    /**
     * Uses the same CheckNote row type as checkNotes but is filled from its own key into a
     * separate list.
     */
    private List<CheckNote> ssiCheckNotes;

    private List<PotentialFutureTrainerStudentIncentiveCheckDetail> potentialFutureTrainerStudentIncentiveCheckDetails;

    private BigDecimal pftsiCheckDetailTotal;

    private String employerCallName;

    private String employerCompanyAddress;


    /**
     * Leaves every reference field null and both int fields 0; callers fill it through the
     * setters.
     */
    public PayCheck() {
    }

    /**
     * Reads every field in one pass. A JSONException from a malformed section, or a
     * NumberFormatException from a missing amount, aborts construction, so no partly filled object
     * is returned.
     */
    public PayCheck(JSONObject payCheckObject) throws JSONException {
        // optInt gives 0 for an absent or non-numeric number, and optString gives an empty string
        // for absent text keys.
        employeeNumber = payCheckObject.optInt(ATTR_EMPLOYEE_NUMBER);
        employeeName = payCheckObject.optString(ATTR_EMPLOYEE_NAME);
        taxState = payCheckObject.optString(ATTR_TAX_STATE);
        // Both direct-deposit forms are kept: the top-level text and the object nested under
        // detail.
        directDepositOld = getDirectDepositOld(payCheckObject);
        directDeposit = getDirectDeposit(payCheckObject);
        fedWithholdingsStatus = payCheckObject.optString(ATTR_FED_WITHHOLDINGS_STATUS);
        payCheckDate = payCheckObject.optString(ATTR_PAYCHECK_DATE);
        checkNumber = payCheckObject.optInt(ATTR_CHECK_NUMBER);
        headers = getHeadersFromJson(payCheckObject, ATTR_HEADERS);
        // getJSONObject throws JSONException when detail is absent or not an object, so detail is
        // required, even though getDirectDeposit above tolerates its absence by using
        // optJSONObject.
        details = new Detail(payCheckObject.getJSONObject(ATTR_DETAIL));
        checkGrossEarnings = getCheckGrossEarningsFromJson(payCheckObject, ATTR_CHECK_GROSS_EARNINGS);
        // Every amount is parsed from optString. A JSON number 1500.25 becomes "1500.25" and then
        // an exact BigDecimal, while an absent key gives "" and the BigDecimal constructor throws
        // NumberFormatException, so all of these totals must be present.
        grossEarningsTotal = new BigDecimal(payCheckObject.optString(ATTR_GROSS_EARNINGS_TOTAL));
        checkAdvances = getCheckAdvancesFromJson(payCheckObject, ATTR_CHECK_ADVANCES);
        advanceTotal = new BigDecimal(payCheckObject.optString(ATTR_ADVANCE_TOTAL));
        checkReimbursements = getCheckReimbursementsFromJson(payCheckObject, ATTR_CHECK_REIMBURSEMENTS);
        reimbursementsTotal = new BigDecimal(payCheckObject.optString(ATTR_REIMBURSEMENTS_TOTAL));
        // The key passed here may be replaced inside the helper by whichever deductions spelling
        // the input actually uses.
        checkDeductions = getCheckDeductionsFromJson(payCheckObject, ATTR_CHECK_DEDUCTIONS);
        deductionsTotalReimbursements = new BigDecimal(payCheckObject.optString(ATTR_DEDUCTIONS_TOTAL_REIMBURSEMENTS));
        checkTripDetails = getCheckTripDetailsFromJson(payCheckObject, ATTR_CHECK_TRIP_DETAILS);
        // Mileage totals follow the same rule; a JSON value 812 yields BigDecimal 812 with scale
        // 0.
        deadHeadMilesTotal = new BigDecimal(payCheckObject.optString(ATTR_DEAD_HEAD_MILES_TOTAL));
        lineHaulMilesTotal = new BigDecimal(payCheckObject.optString(ATTR_LINE_HAUL_MILES_TOTAL));
        tripMilesTotal = new BigDecimal(payCheckObject.optString(ATTR_TRIP_MILES_TOTAL));
        tripPayTotal = new BigDecimal(payCheckObject.optString(ATTR_TRIP_PAY_TOTAL));
        perDiemTotal = new BigDecimal(payCheckObject.optString(ATTR_PER_DIEM_TOTAL));
        perDiemDate = payCheckObject.optString(ATTR_PER_DIEM_DATE);
        checkNotes = getCheckNotesFromJson(payCheckObject, ATTR_CHECK_NOTES);
        // Rates and log hours are stored as parsed, with no rounding or rescaling.
        ratePerMile = new BigDecimal(payCheckObject.optString(ATTR_RATE_PER_MILE));
        averageRatePerMile = new BigDecimal(payCheckObject.optString(ATTR_AVERAGE_RATE_PER_MILE));
        logHours = new BigDecimal(payCheckObject.optString(ATTR_LOG_HOURS));
        // Begin, end and per-diem dates stay as the raw strings from the JSON and are not parsed.
        beginDate = payCheckObject.optString(ATTR_BEGIN_DATE);
        endDate = payCheckObject.optString(ATTR_END_DATE);
        checkType = payCheckObject.optString(ATTR_CHECK_TYPE);
        // The incentive sections use the same helper pattern; their totals still need their keys
        // present even when the detail arrays are absent.
        trainerStudentIncentiveCheckDetails = getTrainerStudentIncentiveCheckDetailsFromJson(payCheckObject, ATTR_TRAINER_STUDENT_INCENTIVE_CHECK_DETAILS);
        ssiDetailCheckTotal = new BigDecimal(payCheckObject.optString(ATTR_SSI_DETAIL_CHECK_TOTAL));
        ssiCheckNotes = getSsiCheckNotesFromJson(payCheckObject, ATTR_SSI_CHECK_NOTES);
        potentialFutureTrainerStudentIncentiveCheckDetails = getPotentialFutureTrainerStudentIncentiveCheckDetailsFromJson(payCheckObject, ATTR_POTENTIAL_FUTURE_TRAINER_STUDENT_INCENTIVE_CHECK_DETAILS);
        pftsiCheckDetailTotal = new BigDecimal(payCheckObject.optString(ATTR_PFTSI_CHECK_DETAIL_TOTAL));
        employerCallName = payCheckObject.optString(ATTR_EMPLOYER_CALL_NAME);
        employerCompanyAddress = payCheckObject.optString(ATTR_EMPLOYER_COMPANY_ADDRESS);
    }


    /**
     * Returns an empty list when the key is absent. When the key is present, getJSONArray throws
     * JSONException if the value is not an array, and getJSONObject throws if any element is not
     * an object, so one bad row fails the whole check. Rows keep their JSON order.
     */
    private List<CheckAdvance> getCheckAdvancesFromJson(JSONObject payCheckObject, String key) throws JSONException {
        List<CheckAdvance> list = new ArrayList<>();
        if (payCheckObject.has(key)) {
            JSONArray checkAdvanceArray = payCheckObject.getJSONArray(key);
            for (int i = 0; i < checkAdvanceArray.length(); i++) {
                list.add(new CheckAdvance(checkAdvanceArray.getJSONObject(i)));
            }
        }
        return list;
    }

    /**
     * Chooses which key to read. checkDeductions wins when both spellings are present, and
     * checkDedutions is used only when the first is missing. When neither is present, the passed
     * key is kept, has() fails and the list stays empty. For example, input with only
     * checkDedutions holding two objects yields two CheckDeduction rows.
     */
    private List<CheckDeduction> getCheckDeductionsFromJson(JSONObject payCheckObject, String key) throws JSONException {
        // Accept either spelling of the deductions key
        if (payCheckObject.has(ATTR_CHECK_DEDUCTIONS)) {
            key = ATTR_CHECK_DEDUCTIONS;
        } else if (payCheckObject.has(ATTR_CHECK_DEDUTIONS)) {
            key = ATTR_CHECK_DEDUTIONS;
        }
        List<CheckDeduction> list = new ArrayList<>();
        if (payCheckObject.has(key)) {
            JSONArray checkDeductionArray = payCheckObject.getJSONArray(key);
            for (int i = 0; i < checkDeductionArray.length(); i++) {
                list.add(new CheckDeduction(checkDeductionArray.getJSONObject(i)));
            }
        }
        return list;
    }

    /**
     * Has the same shape as the advances helper: an empty list for an absent key, otherwise one
     * CheckGrossEarning per array element, in order.
     */
    private List<CheckGrossEarning> getCheckGrossEarningsFromJson(JSONObject payCheckObject, String key) throws JSONException {
        List<CheckGrossEarning> list = new ArrayList<>();
        if (payCheckObject.has(key)) {
            JSONArray checkGrossEarningsArray = payCheckObject.getJSONArray(key);
            for (int i = 0; i < checkGrossEarningsArray.length(); i++) {
                list.add(new CheckGrossEarning(checkGrossEarningsArray.getJSONObject(i)));
            }
        }
        return list;
    }

    /**
     * An absent checkNotes key gives an empty list; each element must be a JSON object.
     */
    private List<CheckNote> getCheckNotesFromJson(JSONObject payCheckObject, String key) throws JSONException {
        List<CheckNote> list = new ArrayList<>();
        if (payCheckObject.has(key)) {
            JSONArray checkNotesArray = payCheckObject.getJSONArray(key);
            for (int i = 0; i < checkNotesArray.length(); i++) {
                list.add(new CheckNote(checkNotesArray.getJSONObject(i)));
            }
        }
        return list;
    }



    /**
     * Builds one CheckReimbursement per array element; an empty list when the key is absent.
     */
    private List<CheckReimbursement> getCheckReimbursementsFromJson(JSONObject payCheckObject, String key) throws JSONException {
        List<CheckReimbursement> list = new ArrayList<>();
        if (payCheckObject.has(key)) {
            JSONArray checkReimbursementsArray = payCheckObject.getJSONArray(key);
            for (int i = 0; i < checkReimbursementsArray.length(); i++) {
                list.add(new CheckReimbursement(checkReimbursementsArray.getJSONObject(i)));
            }
        }
        return list;
    }



    /**
     * Builds one CheckTripDetail per array element; an empty list when the key is absent.
     */
    private List<CheckTripDetail> getCheckTripDetailsFromJson(JSONObject payCheckObject, String key) throws JSONException {
        List<CheckTripDetail> list = new ArrayList<>();
        if (payCheckObject.has(key)) {
            JSONArray checkTripDetailsArray = payCheckObject.getJSONArray(key);
            for (int i = 0; i < checkTripDetailsArray.length(); i++) {
                list.add(new CheckTripDetail(checkTripDetailsArray.getJSONObject(i)));
            }
        }
        return list;
    }


    /**
     * Walks from detail to netPayCheckDetail with optJSONObject, which returns null for a missing
     * or non-object value. It therefore returns null, instead of throwing, when either level is
     * absent. The constructor calls it before reading detail with getJSONObject.
     */
    private DirectDepositItem getDirectDeposit(JSONObject payCheckObject) throws JSONException{
        DirectDepositItem directDeposit = null;
        JSONObject detail = payCheckObject.optJSONObject(ATTR_DETAIL);
        if(detail!=null){
            JSONObject netPayCheckDetail =  detail.optJSONObject(ATTR_NET_PAY_CHECK_DETAIL);
            if(netPayCheckDetail!=null){
                directDeposit=new DirectDepositItem(detail.optJSONObject(ATTR_NET_PAY_CHECK_DETAIL));
            }
        }
        return directDeposit;
    }

    /**
     * Returns the top-level directDeposit value as text, or an empty string when the key is
     * absent.
     */
    private String getDirectDepositOld(JSONObject payCheckObject) {
        return payCheckObject.optString(ATTR_DIRECT_DEPOSIT);
    }



    /**
     * Builds Header rows through the Header JSON constructor, so a header missing grossPay or
     * netPay throws NumberFormatException from here.
     */
    private List<Header> getHeadersFromJson(JSONObject payCheckObject, String key) throws JSONException {
        List<Header> list = new ArrayList<>();
        if (payCheckObject.has(key)) {
            JSONArray headerArray = payCheckObject.getJSONArray(key);
            for (int i = 0; i < headerArray.length(); i++) {
                list.add(new Header(headerArray.getJSONObject(i)));
            }
        }
        return list;
    }

    /**
     * An empty list when the key is absent; otherwise one row per array element, in order.
     */
    private List<PotentialFutureTrainerStudentIncentiveCheckDetail> getPotentialFutureTrainerStudentIncentiveCheckDetailsFromJson(JSONObject payCheckObject, String key) throws JSONException {
        List<PotentialFutureTrainerStudentIncentiveCheckDetail> list = new ArrayList<>();
        if (payCheckObject.has(key)) {
            JSONArray array = payCheckObject.getJSONArray(key);
            for (int i = 0; i < array.length(); i++) {
                list.add(new PotentialFutureTrainerStudentIncentiveCheckDetail(array.getJSONObject(i)));
            }
        }
        return list;
    }

    /**
     * Runs the same loop as getCheckNotesFromJson but is called with the ssiCheckNotes key, so its
     * result is a separate list.
     */
    private List<CheckNote> getSsiCheckNotesFromJson(JSONObject payCheckObject, String key) throws JSONException {
        List<CheckNote> list = new ArrayList<>();
        if (payCheckObject.has(key)) {
            JSONArray array = payCheckObject.getJSONArray(key);
            for (int i = 0; i < array.length(); i++) {
                list.add(new CheckNote(array.getJSONObject(i)));
            }
        }
        return list;
    }



    /**
     * Builds one TrainerStudentIncentiveCheckDetail per element; an empty list when the key is
     * absent.
     */
    private List<TrainerStudentIncentiveCheckDetail> getTrainerStudentIncentiveCheckDetailsFromJson(JSONObject payCheckObject, String key) throws JSONException {
        List<TrainerStudentIncentiveCheckDetail> list = new ArrayList<>();
        if (payCheckObject.has(key)) {
            JSONArray array = payCheckObject.getJSONArray(key);
            for (int i = 0; i < array.length(); i++) {
                list.add(new TrainerStudentIncentiveCheckDetail(array.getJSONObject(i)));
            }
        }
        return list;
    }



    public BigDecimal getAdvanceTotal() {
        return advanceTotal;
    }

    public BigDecimal getAverageRatePerMile() {
        return averageRatePerMile;
    }

    public String getBeginDate() {
        return beginDate;
    }

    /**
     * List getters return the list held by this object, not a copy, so a caller that changes it
     * changes this pay check.
     */
    public List<CheckAdvance> getCheckAdvances() {
        return checkAdvances;
    }

    public List<CheckDeduction> getCheckDeductions() {
        return checkDeductions;
    }

    public List<CheckGrossEarning> getCheckGrossEarnings() {
        return checkGrossEarnings;
    }

    public List<CheckNote> getCheckNotes() {
        return checkNotes;
    }

    public int getCheckNumber() {
        return checkNumber;
    }

    public List<CheckReimbursement> getCheckReimbursements() {
        return checkReimbursements;
    }

    public List<CheckTripDetail> getCheckTripDetails() {
        return checkTripDetails;
    }

    public String getCheckType() {
        return checkType;
    }

    public BigDecimal getDeadHeadMilesTotal() {
        return deadHeadMilesTotal;
    }

    public BigDecimal getDeductionsTotalReimbursements() {
        return deductionsTotalReimbursements;
    }

    /**
     * Wraps the whole detail object, including the part that was also parsed into directDeposit.
     */
    public Detail getDetails() {
        return details;
    }

    /**
     * Null when the JSON had no detail.netPayCheckDetail object, or when the object came from the
     * no-argument constructor without a setter call.
     */
    public DirectDepositItem getDirectDeposit() {
        return directDeposit;
    }

    /**
     * Text read from the top-level directDeposit key, independent of getDirectDeposit.
     */
    public String getDirectDepositOld() {
        return directDepositOld;
    }

    public String getEmployeeName() {
        return employeeName;
    }

    public int getEmployeeNumber() {
        return employeeNumber;
    }

    public String getEmployerCallName() {
        return employerCallName;
    }

    public String getEmployerCompanyAddress() {
        return employerCompanyAddress;
    }

    public String getEndDate() {
        return endDate;
    }

    public String getFedWithholdingsStatus() {
        return fedWithholdingsStatus;
    }

    public BigDecimal getGrossEarningsTotal() {
        return grossEarningsTotal;
    }

    public List<Header> getHeaders() {
        return headers;
    }

    public BigDecimal getLineHaulMilesTotal() {
        return lineHaulMilesTotal;
    }

    public BigDecimal getLogHours() {
        return logHours;
    }

    public String getPayCheckDate() {
        return payCheckDate;
    }

    public String getPerDiemDate() {
        return perDiemDate;
    }

    public BigDecimal getPerDiemTotal() {
        return perDiemTotal;
    }

    public BigDecimal getPftsiCheckDetailTotal() {
        return pftsiCheckDetailTotal;
    }

    public List<PotentialFutureTrainerStudentIncentiveCheckDetail> getPotentialFutureTrainerStudentIncentiveCheckDetails() {
        return potentialFutureTrainerStudentIncentiveCheckDetails;
    }

    public BigDecimal getRatePerMile() {
        return ratePerMile;
    }

    public BigDecimal getReimbursementsTotal() {
        return reimbursementsTotal;
    }

    public List<CheckNote> getSsiCheckNotes() {
        return ssiCheckNotes;
    }

    public BigDecimal getSsiDetailCheckTotal() {
        return ssiDetailCheckTotal;
    }

    public String getTaxState() {
        return taxState;
    }

    public List<TrainerStudentIncentiveCheckDetail> getTrainerStudentIncentiveCheckDetails() {
        return trainerStudentIncentiveCheckDetails;
    }

    public BigDecimal getTripMilesTotal() {
        return tripMilesTotal;
    }

    public BigDecimal getTripPayTotal() {
        return tripPayTotal;
    }

    public void setAdvanceTotal(BigDecimal advanceTotal) {
        this.advanceTotal = advanceTotal;
    }

    public void setAverageRatePerMile(BigDecimal averageRatePerMile) {
        this.averageRatePerMile = averageRatePerMile;
    }

    public void setBeginDate(String beginDate) {
        this.beginDate = beginDate;
    }

    /**
     * Setters store the given reference as is; passing null replaces the empty list the JSON
     * constructor would have set.
     */
    public void setCheckAdvances(List<CheckAdvance> checkAdvances) {
        this.checkAdvances = checkAdvances;
    }

    public void setCheckDeductions(List<CheckDeduction> checkDeductions) {
        this.checkDeductions = checkDeductions;
    }

    public void setCheckGrossEarnings(List<CheckGrossEarning> checkGrossEarnings) {
        this.checkGrossEarnings = checkGrossEarnings;
    }

    public void setCheckNotes(List<CheckNote> checkNotes) {
        this.checkNotes = checkNotes;
    }

    public void setCheckNumber(int checkNumber) {
        this.checkNumber = checkNumber;
    }

    public void setCheckReimbursements(List<CheckReimbursement> checkReimbursements) {
        this.checkReimbursements = checkReimbursements;
    }

    public void setCheckTripDetails(List<CheckTripDetail> checkTripDetails) {
        this.checkTripDetails = checkTripDetails;
    }

    public void setCheckType(String checkType) {
        this.checkType = checkType;
    }

    public void setDeadHeadMilesTotal(BigDecimal deadHeadMilesTotal) {
        this.deadHeadMilesTotal = deadHeadMilesTotal;
    }

    public void setDeductionsTotalReimbursements(BigDecimal deductionsTotalReimbursements) {
        this.deductionsTotalReimbursements = deductionsTotalReimbursements;
    }

    /**
     * Replacing details here does not update directDeposit; after construction the two are set
     * independently.
     */
    public void setDetails(Detail details) {
        this.details = details;
    }

    public void setDirectDeposit(DirectDepositItem directDeposit) {
        this.directDeposit = directDeposit;
    }

    public void setDirectDepositOld(String directDepositOld) {
        this.directDepositOld = directDepositOld;
    }

    public void setEmployeeName(String employeeName) {
        this.employeeName = employeeName;
    }

    public void setEmployeeNumber(int employeeNumber) {
        this.employeeNumber = employeeNumber;
    }

    /**
     * Holds the value that came from the employerName key.
     */
    public void setEmployerCallName(String employerCallName) {
        this.employerCallName = employerCallName;
    }

    public void setEmployerCompanyAddress(String employerCompanyAddress) {
        this.employerCompanyAddress = employerCompanyAddress;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public void setFedWithholdingsStatus(String fedWithholdingsStatus) {
        this.fedWithholdingsStatus = fedWithholdingsStatus;
    }

    public void setGrossEarningsTotal(BigDecimal grossEarningsTotal) {
        this.grossEarningsTotal = grossEarningsTotal;
    }

    public void setHeaders(List<Header> headers) {
        this.headers = headers;
    }

    public void setLineHaulMilesTotal(BigDecimal lineHaulMilesTotal) {
        this.lineHaulMilesTotal = lineHaulMilesTotal;
    }

    public void setLogHours(BigDecimal logHours) {
        this.logHours = logHours;
    }

    public void setPayCheckDate(String payCheckDate) {
        this.payCheckDate = payCheckDate;
    }

    public void setPerDiemDate(String perDiemDate) {
        this.perDiemDate = perDiemDate;
    }

    public void setPerDiemTotal(BigDecimal perDiemTotal) {
        this.perDiemTotal = perDiemTotal;
    }

    public void setPftsiCheckDetailTotal(BigDecimal pftsiCheckDetailTotal) {
        this.pftsiCheckDetailTotal = pftsiCheckDetailTotal;
    }

    public void setPotentialFutureTrainerStudentIncentiveCheckDetails(List<PotentialFutureTrainerStudentIncentiveCheckDetail> potentialFutureTrainerStudentIncentiveCheckDetails) {
        this.potentialFutureTrainerStudentIncentiveCheckDetails = potentialFutureTrainerStudentIncentiveCheckDetails;
    }

    public void setRatePerMile(BigDecimal ratePerMile) {
        this.ratePerMile = ratePerMile;
    }

    public void setReimbursementsTotal(BigDecimal reimbursementsTotal) {
        this.reimbursementsTotal = reimbursementsTotal;
    }

    public void setSsiCheckNotes(List<CheckNote> ssiCheckNotes) {
        this.ssiCheckNotes = ssiCheckNotes;
    }

    public void setSsiDetailCheckTotal(BigDecimal ssiDetailCheckTotal) {
        this.ssiDetailCheckTotal = ssiDetailCheckTotal;
    }

    public void setTaxState(String taxState) {
        this.taxState = taxState;
    }

    public void setTrainerStudentIncentiveCheckDetails(List<TrainerStudentIncentiveCheckDetail> trainerStudentIncentiveCheckDetails) {
        this.trainerStudentIncentiveCheckDetails = trainerStudentIncentiveCheckDetails;
    }

    public void setTripMilesTotal(BigDecimal tripMilesTotal) {
        this.tripMilesTotal = tripMilesTotal;
    }

    public void setTripPayTotal(BigDecimal tripPayTotal) {
        this.tripPayTotal = tripPayTotal;
    }
}

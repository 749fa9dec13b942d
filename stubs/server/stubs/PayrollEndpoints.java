// API stand-in (stubs/server): payroll endpoints (pay-check list and pay statements), computed from the seed's "payroll" line items.
package stubs;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import stubs.ApiServer.ApiError;
import stubs.ApiServer.Call;
import stubs.ApiServer.Reply;

/**
 * Each user's checks hold only line items (earnings, reimbursements, advances, deductions, taxes,
 * trips); every total the app reads (gross, net, YTD sums, trip pay, mile totals, deposit split
 * remainder) is computed here. Amounts go out as numeric text, as the app's BigDecimal parsers need.
 */
public final class PayrollEndpoints {

    private static final Comparator<JsonObject> NEWEST_FIRST = Comparator
            .comparing((JsonObject c) -> Endpoints.str(c, "checkDate"))
            .thenComparing(c -> c.get("checkNumber").getAsLong())
            .reversed();
    private static final String[] TAXES = {"socSecTax", "medicare", "federalTax", "stateTax", "otherTax"};

    private final ApiData data;
    /** How many payroll calls each identityId made (for tests: an EMPLOYEE's list sends none). */
    private final Map<String, Integer> calls = new LinkedHashMap<>();

    /** The instance of the server started last (tests read its state). */
    private static PayrollEndpoints last;

    PayrollEndpoints(ApiData data) {
        this.data = data;
        last = this;
    }

    /** How many payroll calls the user made on the server started last. */
    public static int callsBy(String identityId) {
        return last.calls.getOrDefault(identityId, 0);
    }

    /** GET v1/payroll/{identityId}/{count}: the newest {count} checks of the caller, newest first. */
    Reply checks(Call call) {
        JsonObject user = data.signedIn(call);
        String identityId = call.params().get(0);
        if (!identityId.equals(ApiData.identityId(user))) {
            throw new ApiError(403, "You can only see your own pay checks.");
        }
        int count;
        try {
            count = Integer.parseInt(call.params().get(1));
        } catch (NumberFormatException e) {
            throw new ApiError(400, "The number of checks must be a whole number.");
        }
        calls.merge(identityId, 1, Integer::sum);
        JsonArray out = new JsonArray();
        checksOf(identityId).stream().sorted(NEWEST_FIRST).limit(Math.max(count, 0))
                .forEach(check -> out.add(header(identityId, check)));
        return Reply.ok(out);
    }

    /** GET v1/payroll?CheckId=&RunNumber=: one of the caller's statements, with all totals computed. */
    Reply statement(Call call) {
        JsonObject user = data.signedIn(call);
        String identityId = ApiData.identityId(user);
        String checkId = call.query().getOrDefault("CheckId", "");
        String runNumber = call.query().getOrDefault("RunNumber", "");
        if (checkId.isBlank() || runNumber.isBlank()) {
            throw new ApiError(400, "CheckId and RunNumber are required.");
        }
        calls.merge(identityId, 1, Integer::sum);
        for (JsonObject check : checksOf(identityId)) {
            if (Endpoints.str(check, "checkNumber").equals(checkId) && Endpoints.str(check, "runNumber").equals(runNumber)) {
                return Reply.ok(statementOf(identityId, check));
            }
        }
        throw new ApiError(404, "Pay check " + checkId + " (run " + runNumber + ") was not found.");
    }

    private List<JsonObject> checksOf(String identityId) {
        List<JsonObject> checks = new ArrayList<>();
        JsonObject payroll = payrollOf(identityId);
        if (payroll != null) {
            payroll.getAsJsonArray("checks").forEach(c -> checks.add(c.getAsJsonObject()));
        }
        return checks;
    }

    private JsonObject payrollOf(String identityId) {
        JsonObject all = data.seed.getAsJsonObject("payroll");
        return all == null || !all.has(identityId) ? null : all.getAsJsonObject(identityId);
    }

    /** What PayCheckSummary and Header read. */
    private JsonObject header(String identityId, JsonObject check) {
        return Endpoints.object("checkNumber", check.get("checkNumber").getAsLong(),
                "runNumber", check.get("runNumber").getAsLong(),
                "grossPay", money(gross(check)), "netPay", money(net(check)),
                "checkDate", Endpoints.str(check, "checkDate"),
                "directDeposit", Endpoints.str(check, "directDeposit"),
                "checkType", Endpoints.str(check, "checkType"));
    }

    private JsonObject statementOf(String identityId, JsonObject check) {
        JsonObject payroll = payrollOf(identityId);
        List<JsonObject> yearToDate = yearToDate(identityId, check);
        JsonObject out = Endpoints.object(
                "employeeNumber", identityId.replaceAll("\\D", ""),
                "employeeName", Endpoints.str(payroll, "employeeName"),
                "taxState", Endpoints.str(payroll, "taxState"),
                "directDeposit", Endpoints.str(check, "directDeposit"),
                "fedWithholdingsStatus", Endpoints.str(payroll, "fedWithholdingsStatus"),
                "payCheckDate", Endpoints.str(check, "checkDate"),
                "checkNumber", check.get("checkNumber").getAsLong(),
                "checkType", Endpoints.str(check, "checkType"),
                "beginDate", Endpoints.str(check, "beginDate"),
                "endDate", Endpoints.str(check, "endDate"),
                "perDiemDate", Endpoints.str(check, "perDiemDate"),
                "employerName", Endpoints.str(payroll, "employerName"),
                "employerAddress", Endpoints.str(payroll, "employerAddress"));
        JsonArray headers = new JsonArray();
        headers.add(header(identityId, check));
        out.add("headers", headers);

        // Line items as sent, with deductions carrying their year-to-date sums.
        out.add("checkGrossEarnings", check.getAsJsonArray("earnings").deepCopy());
        out.add("checkReimbursements", check.getAsJsonArray("reimbursements").deepCopy());
        out.add("checkAdvances", check.getAsJsonArray("advances").deepCopy());
        JsonArray deductions = new JsonArray();
        for (JsonElement d : check.getAsJsonArray("deductions")) {
            JsonObject deduction = d.getAsJsonObject().deepCopy();
            String description = Endpoints.str(deduction, "description");
            BigDecimal ytd = BigDecimal.ZERO;
            for (JsonObject earlier : yearToDate) {
                for (JsonElement e : earlier.getAsJsonArray("deductions")) {
                    if (Endpoints.str(e.getAsJsonObject(), "description").equals(description)) {
                        ytd = ytd.add(amount(e.getAsJsonObject(), "amount"));
                    }
                }
            }
            deduction.addProperty("deductionYTD", money(ytd));
            deductions.add(deduction);
        }
        out.add("checkDeductions", deductions);
        JsonArray notes = new JsonArray();
        check.getAsJsonArray("notes").forEach(n -> notes.add(Endpoints.object("note", n.getAsString())));
        out.add("checkNotes", notes);
        out.add("ssiCheckNotes", new JsonArray());
        out.add("trainerStudentIncentiveCheckDetails", new JsonArray());
        out.add("potentialFutureTrainerStudentIncentiveCheckDetails", new JsonArray());

        out.addProperty("grossEarningsTotal", money(gross(check)));
        out.addProperty("reimbursementsTotal", money(sum(check, "reimbursements")));
        out.addProperty("advanceTotal", money(sum(check, "advances")));
        out.addProperty("deductionsTotalReimbursements", money(sum(check, "deductions")));
        out.addProperty("ssiDetailCheckTotal", "0.00");
        out.addProperty("pftsiCheckDetailTotal", "0.00");
        out.addProperty("logHours", Endpoints.str(check, "logHours"));
        trips(check, out);
        out.add("detail", detail(check, yearToDate));
        return out;
    }

    /** The trips with their pay and per diem, and the statement's mile and pay totals. */
    private static void trips(JsonObject check, JsonObject out) {
        JsonArray trips = new JsonArray();
        BigDecimal deadHead = BigDecimal.ZERO, lineHaul = BigDecimal.ZERO, pay = BigDecimal.ZERO, perDiem = BigDecimal.ZERO;
        for (JsonElement t : check.getAsJsonArray("trips")) {
            JsonObject trip = t.getAsJsonObject().deepCopy();
            BigDecimal dh = amount(trip, "deadHeadMiles"), lh = amount(trip, "lineHaulMiles");
            BigDecimal tripPay = dh.multiply(amount(trip, "deadHeadRate")).add(lh.multiply(amount(trip, "lineHaulRate")))
                    .add(amount(trip, "deadHeadFlatRate")).add(amount(trip, "lineHaulFlatRate"));
            BigDecimal tripPerDiem = dh.multiply(amount(trip, "deadHeadPerDiemRate")).add(lh.multiply(amount(trip, "lineHaulPerDiemRate")));
            trip.addProperty("tripTotal", money(tripPay));
            trip.addProperty("perDiemTotal", money(tripPerDiem));
            trips.add(trip);
            deadHead = deadHead.add(dh);
            lineHaul = lineHaul.add(lh);
            pay = pay.add(tripPay);
            perDiem = perDiem.add(tripPerDiem);
        }
        BigDecimal miles = deadHead.add(lineHaul);
        BigDecimal rate = miles.signum() == 0 ? BigDecimal.ZERO : pay.divide(miles, 3, RoundingMode.HALF_UP);
        out.add("checkTripDetails", trips);
        out.addProperty("deadHeadMilesTotal", deadHead.toPlainString());
        out.addProperty("lineHaulMilesTotal", lineHaul.toPlainString());
        out.addProperty("tripMilesTotal", miles.toPlainString());
        out.addProperty("tripPayTotal", money(pay));
        out.addProperty("perDiemTotal", money(perDiem));
        out.addProperty("ratePerMile", rate.toPlainString());
        out.addProperty("averageRatePerMile", rate.toPlainString());
    }

    /** Detail: this check's sums and the year-to-date sums; the deposit splits, the last taking the rest. */
    private static JsonObject detail(JsonObject check, List<JsonObject> yearToDate) {
        JsonObject detail = new JsonObject();
        put(detail, "gross", PayrollEndpoints::gross, check, yearToDate);
        put(detail, "reimbursements", c -> sum(c, "reimbursements"), check, yearToDate);
        put(detail, "deductions", c -> sum(c, "deductions"), check, yearToDate);
        put(detail, "netPay", PayrollEndpoints::net, check, yearToDate);
        put(detail, "perDiem", PayrollEndpoints::perDiem, check, yearToDate);
        for (String tax : TAXES) {
            put(detail, tax, c -> amount(c.getAsJsonObject("taxes"), tax), check, yearToDate);
        }
        detail.addProperty("perDiemType", Endpoints.str(check, "perDiemType"));
        JsonArray splits = check.getAsJsonArray("depositSplits");
        if (splits.size() > 0) {
            BigDecimal left = net(check);
            JsonArray accounts = new JsonArray();
            for (JsonElement s : splits) {
                JsonObject split = s.getAsJsonObject();
                BigDecimal amount = "rest".equals(Endpoints.str(split, "amount")) ? left : amount(split, "amount").min(left);
                left = left.subtract(amount);
                accounts.add(Endpoints.object("name", Endpoints.str(split, "name"), "amount", amount.doubleValue()));
            }
            JsonObject netPayDetail = Endpoints.object("directDeposit", Endpoints.str(check, "directDeposit"));
            netPayDetail.add("accountDetail", accounts);
            detail.add("netPayCheckDetail", netPayDetail);
        }
        return detail;
    }

    private interface Amount {
        BigDecimal of(JsonObject check);
    }

    private static void put(JsonObject detail, String key, Amount amount, JsonObject check, List<JsonObject> yearToDate) {
        BigDecimal ytd = BigDecimal.ZERO;
        for (JsonObject c : yearToDate) {
            ytd = ytd.add(amount.of(c));
        }
        detail.addProperty(key, money(amount.of(check)));
        detail.addProperty(key + "YTD", money(ytd));
    }

    /** The checks of the same year up to and including this one. */
    private List<JsonObject> yearToDate(String identityId, JsonObject check) {
        String date = Endpoints.str(check, "checkDate");
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : checksOf(identityId)) {
            String other = Endpoints.str(c, "checkDate");
            if (other.substring(0, 4).equals(date.substring(0, 4)) && NEWEST_FIRST.compare(c, check) >= 0) {
                out.add(c);
            }
        }
        return out;
    }

    static BigDecimal gross(JsonObject check) {
        return sum(check, "earnings");
    }

    /** Net pay: gross plus reimbursements, less taxes, deductions and advances already paid. */
    static BigDecimal net(JsonObject check) {
        BigDecimal taxes = BigDecimal.ZERO;
        for (String tax : TAXES) {
            taxes = taxes.add(amount(check.getAsJsonObject("taxes"), tax));
        }
        return gross(check).add(sum(check, "reimbursements")).subtract(taxes)
                .subtract(sum(check, "deductions")).subtract(sum(check, "advances"));
    }

    private static BigDecimal perDiem(JsonObject check) {
        JsonObject out = new JsonObject();
        trips(check, out);
        return new BigDecimal(Endpoints.str(out, "perDiemTotal"));
    }

    private static BigDecimal sum(JsonObject check, String list) {
        BigDecimal total = BigDecimal.ZERO;
        for (JsonElement item : check.getAsJsonArray(list)) {
            total = total.add(amount(item.getAsJsonObject(), "amount"));
        }
        return total;
    }

    private static BigDecimal amount(JsonObject json, String key) {
        String value = Endpoints.str(json, key);
        return value.isBlank() ? BigDecimal.ZERO : new BigDecimal(value);
    }

    private static String money(BigDecimal value) {
        return value.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }
}

/*
 * Tests the pay-check area: who may enter it, the PIN step, the list of checks, a check's
 * statement with its expandable groups, a trip's details, and how these screens behave when the
 * app is left and resumed. openPayChecks signs in (or takes a given activity), taps the payroll
 * tile and types the PIN. openStatement and expand build on the list it returns. Statement row
 * positions come from the seed data, so the asserted indices depend on which check is opened.
 */
package com.quanelio.drivewerner;

import static org.junit.Assert.*;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quanelio.drivewerner.activity.MainActivity;
import com.quanelio.drivewerner.fragment.payroll.PayCheckDetailsFragment;
import com.quanelio.drivewerner.fragment.payroll.PayRollFragment;
import com.quanelio.drivewerner.fragment.payroll.TripDetailFragment;
import com.quanelio.drivewerner.fragment.profile.ChallengeQuestionFragment;
import com.quanelio.drivewerner.fragment.profile.PinViewFragment;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import stubs.PayrollEndpoints;

public class PayrollTest extends MiscTestBase {

    @Test
    public void gateSendsEachUserToItsStep() {
        MainActivity employee = signIn("employee1", "Office#303");
        tapTile(employee, "payroll");
        PayRollFragment list = waitForFragment(employee, PayRollFragment.class);
        // A user who is not a driver gets an explanatory empty view instead of checks.
        assertEquals("Pay checks are only shown here for drivers.",
                ((TextView) list.getView().findViewById(R.id.emptyView)).getText().toString());
        // No payroll request is made for that user's ID.
        assertEquals(0, PayrollEndpoints.callsBy("ID-900001"));

        MainActivity driver = signIn("driver1", "Highway#101");
        tapTile(driver, "payroll");
        // driver1 must pass the PIN screen before the list fragment exists.
        PinViewFragment pin = waitForFragment(driver, PinViewFragment.class);
        assertEquals("Enter your PIN to continue.", ((TextView) pin.getView().findViewById(R.id.tvMessage)).getText().toString());
        assertNull(find(driver, PayRollFragment.class));

        MainActivity noPin = signIn("driver2", "Roadtrip#202");
        tapTile(noPin, "payroll");
        // driver2 is sent to the challenge question instead, even though signIn marked that
        // question as answered for driver2.
        waitForFragment(noPin, ChallengeQuestionFragment.class);
        assertNull(find(noPin, PinViewFragment.class));
    }

    /** driver1 past the PIN step (PIN 2468, the profile area's seed). */
    private static PayRollFragment openPayChecks() {
        return openPayChecks(signIn("driver1", "Highway#101"));
    }

    private static PayRollFragment openPayChecks(MainActivity main) {
        tapTile(main, "payroll");
        PinViewFragment pin = waitForFragment(main, PinViewFragment.class);
        ((EditText) pin.getView().findViewById(R.id.etPin)).setText("2468");
        PayRollFragment list = waitForFragment(main, PayRollFragment.class);
        RecyclerView rows = list.getView().findViewById(R.id.recycler_view);
        waitFor(() -> rows.getAdapter().getItemCount() > 0);
        return list;
    }

    @Test
    public void payCheckListShowsDateGrossAndNumberNewestFirst() {
        PayRollFragment list = openPayChecks();
        RecyclerView rows = list.getView().findViewById(R.id.recycler_view);
        assertEquals(List.of(List.of("December 4, 2026", "#40388", "$1,395.40"),
                List.of("November 27, 2026", "#40112", "$1,270.00"),
                List.of("November 20, 2026", "#39870", "$64.20")), rows(rows));
    }

    /** Opens the check in this row (0: #40388, run 1) and waits for its statement rows. */
    private static RecyclerView openStatement(PayRollFragment list, int row) {
        RecyclerView checks = list.getView().findViewById(R.id.recycler_view);
        // findViewHolderForAdapterPosition returns null for an unbound row, so the position must
        // already be on screen.
        checks.findViewHolderForAdapterPosition(row).itemView.performClick();
        PayCheckDetailsFragment details = waitForFragment((MainActivity) list.getActivity(), PayCheckDetailsFragment.class);
        RecyclerView rows = details.getView().findViewById(R.id.recyclerview_expandable_paycheck);
        // A loaded statement has well over ten rows, so more than ten means it has arrived.
        waitFor(() -> rows.getAdapter().getItemCount() > 10);
        return rows;
    }

    /** Taps the row and returns its texts once expanded. */
    private static List<String> expand(RecyclerView rows, int position) {
        // Scrolling and idling first make sure the row has a holder.
        rows.scrollToPosition(position);
        idle();
        View row = rows.findViewHolderForAdapterPosition(position).itemView;
        row.performClick();
        idle();
        // Texts are read from the same row view, so the expanded lines live inside that row, not
        // in new adapter rows.
        return texts(row);
    }

    @Test
    public void statementShowsItsGroupsAndExpandsThem() {
        RecyclerView rows = openStatement(openPayChecks(), 0);
        List<List<String>> texts = rows(rows);
        assertEquals(List.of("Check #", "40388"), texts.get(2));
        assertEquals(List.of("Check Date", "December 4, 2026"), texts.get(4));
        assertEquals(List.of("Gross Earnings", "$1,395.40", "$2,729.60"), texts.get(7));
        // The splits below share the 1,045.99 net pay: 800.00 goes to checking, leaving 245.99 for
        // savings.
        assertEquals(List.of("Net Pay", "$1,045.99", "$2,043.82"), texts.get(11));
        // The direct-deposit splits, the last account taking what is left of the net pay.
        assertEquals(List.of("Direct Dep", "Y", "Checking ...4821", "$800.00", "Savings ...1177", "$245.99"), texts.get(12));
        assertEquals(List.of("T-5640", "Salt Lake City, UT to Boise, ID", "340 line haul, 12 dead head", "11/26/2026", "$212.80"),
                texts.get(15));
        assertEquals("$505.27", texts.get(16).get(1));

        // Tolls and the lumper fee add up to the group total: 23.75 + 150.00 = 173.75.
        assertEquals(List.of("Reimbursements", "$173.75", "Tolls", "$23.75", "Lumper Fee", "$150.00"), expand(rows, 8));
        // This check: 85.00 + 55.82 = 140.82; year to date: 170.00 + 55.82 = 225.82. Deductions is
        // still at position 10 after row 8 expanded, since expanding adds no adapter rows.
        assertEquals(List.of("Deductions", "$140.82", "$225.82", "Health Insurance", "$85.00", "$170.00", "401(k)", "$55.82", "$55.82"),
                expand(rows, 10));
        List<String> taxes = expand(rows, 9);
        assertEquals(List.of("Taxes", "$282.34", "$546.21", "Soc Sec", "$86.51", "$169.23"), taxes.subList(0, 6));
        // The three header texts plus five tax rows of three texts each give 3 + 5 × 3 = 18.
        assertEquals(18, taxes.size()); // the five tax rows
    }

    @Test
    public void tripRowOpensItsEightRowsAndShowsThemOnceWhenTheAppComesBack() {
        // This signIn form returns the activity controller, so the test can drive the activity's
        // lifecycle itself.
        ActivityController<MainActivity> app = signIn("driver1", "Highway#101", "Omaha", false);
        PayRollFragment list = openPayChecks(app.get());
        RecyclerView rows = openStatement(list, 0);
        // Row 14 is a trip row. Scrolling and idling bind it before its holder is used.
        rows.scrollToPosition(14);
        idle();
        rows.findViewHolderForAdapterPosition(14).itemView.performClick();
        TripDetailFragment trip = waitForFragment((MainActivity) list.getActivity(), TripDetailFragment.class);
        RecyclerView items = trip.getView().findViewById(R.id.recycler_view);
        waitFor(() -> items.getAdapter() != null);
        // Trip Total is 25 × 0.350 = 8.75 plus 525.4 × 0.540 = 283.716, which rounds to 283.72,
        // giving $292.47.
        assertEquals(List.of(List.of("Trip ID", "T-5623"), List.of("From", "Denver, CO"), List.of("To", "Salt Lake City, UT"),
                List.of("Stops", "1"), List.of("Dead Head", "25 miles @ $0.350 per mile"),
                List.of("Line Haul", "525.4 miles @ $0.540 per mile"), List.of("Trip Total", "$292.47"),
                List.of("Load Date", "11/23/2026")), rows(items));
        app.pause().stop().restart().start().resume(); // the driver leaves the app and comes back
        // A wait that passes at once, used as idle uses it, so queued work runs before the count
        // is read.
        waitFor(() -> true);
        // Still eight rows, so coming back does not add the items a second time.
        assertEquals(8, items.getAdapter().getItemCount());
    }

    /** A check paid by paper with no trips: the plain direct-deposit row, "None" groups, no trip rows. */
    @Test
    public void statementWithoutSplitsOrTripsFallsBackToPlainRows() {
        RecyclerView rows = openStatement(openPayChecks(), 2);
        List<List<String>> texts = rows(rows);
        // With no splits, the direct-deposit row falls back to a single "No".
        assertEquals(List.of("Direct Dep", "No"), texts.get(6));
        assertEquals(List.of("Net Pay", "$50.79", "$50.79"), texts.get(12));
        // Thirteen rows in all: no trip rows follow the groups.
        assertEquals(13, texts.size());
        // An empty group shows a $0.00 total and expands to a single "None" line.
        assertEquals(List.of("Reimbursements", "$0.00", "None"), expand(rows, 9));
    }

    /** Leaving the app while a statement loads shows the statement on return. */
    @Test
    public void statementShowsWhenTheAppComesBackWhileItLoaded() {
        ActivityController<MainActivity> app = signIn("driver1", "Highway#101", "Omaha", false);
        RecyclerView checks = openPayChecks(app.get()).getView().findViewById(R.id.recycler_view);
        // The tap starts loading the statement, and the lifecycle cycle runs before the answer is
        // handled.
        shownView(row(checks, 0)).performClick();
        app.pause().stop().restart().start().resume(); // the driver leaves the app and comes back before the answer
        // The details screen is looked for on the controller's activity after the return.
        PayCheckDetailsFragment details = waitForFragment(app.get(), PayCheckDetailsFragment.class);
        RecyclerView rows = details.getView().findViewById(R.id.recyclerview_expandable_paycheck);
        // This wait is the test's only check: it passes only if the statement rows arrive after
        // the app resumes.
        waitFor(() -> rows.getAdapter().getItemCount() > 10);
    }
}

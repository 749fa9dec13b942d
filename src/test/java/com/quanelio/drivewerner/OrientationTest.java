/*
 * Checks driver1's orientation screen, opened from the "welcome" Home tile, and the checklist
 * reached through a button on that screen. openOrientation waits for the rows, labelAndValue reads
 * one row as one or two texts, and openChecklist builds on openOrientation. The checklist test
 * signs in twice within one test. The seed is only restored before each test, so checks made in
 * the first session must still be there in the second.
 */
package com.quanelio.drivewerner;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quanelio.drivewerner.activity.MainActivity;
import com.quanelio.drivewerner.fragment.orientation.OrientationChecklistFragment;
import com.quanelio.drivewerner.fragment.orientation.OrientationFragment;

import org.junit.Test;

import java.util.List;

public class OrientationTest extends MiscTestBase {

    /** driver1's orientation screen, opened from its Home tile ("welcome"), once its rows are in. */
    private static RecyclerView openOrientation(MainActivity main) {
        tapTile(main, "welcome");
        OrientationFragment orientation = waitForFragment(main, OrientationFragment.class);
        RecyclerView rows = orientation.getView().findViewById(R.id.list_view);
        // Waits for more than one row, so a list that has only begun to fill is not read.
        waitFor(() -> rows.getAdapter().getItemCount() > 1);
        return rows;
    }

    /** The row's label and, for a label/value row, its value. */
    private static List<String> labelAndValue(RecyclerView rows, int position) {
        View row = row(rows, position);
        TextView value = row.findViewById(R.id.tv_value);
        String label = ((TextView) row.findViewById(R.id.tv_label)).getText().toString();
        // A row with no tv_value view, such as a name, phone or address row, yields a one-element
        // list.
        return value == null ? List.of(label) : List.of(label, value.getText().toString());
    }

    @Test
    public void orientationShowsItsRowsAndDialsTheHotel() {
        installBrowserAndDialer();
        MainActivity main = signIn("driver1", "Highway#101");
        RecyclerView rows = openOrientation(main);
        assertEquals(15, rows.getAdapter().getItemCount());
        assertEquals(List.of("Location", "Omaha Terminal"), labelAndValue(rows, 0));
        assertEquals(List.of("Date", "12/21/2026"), labelAndValue(rows, 1));
        assertEquals(List.of("Prairie Inn Omaha"), labelAndValue(rows, 4));
        assertEquals(List.of("Omaha Terminal"), labelAndValue(rows, 8));
        assertEquals(List.of("4025550170"), labelAndValue(rows, 10));
        assertEquals(List.of("Bus Origin", "Kansas City, MO"), labelAndValue(rows, 12));
        assertEquals(List.of("Departure", "12/20/2026, 09:15"), labelAndValue(rows, 13));
        assertEquals(List.of("Confirmation #", "GH-55120"), labelAndValue(rows, 14));
        // A two-line address is a single label that contains a line break.
        assertEquals(List.of("2200 S 72nd St\nOmaha, NE 68124"), labelAndValue(rows, 5));
        // Row 6 dials when tapped. The dialed number is the scheme-specific part of the intent's
        // data URI.
        row(rows, 6).performClick();
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("4025550180", dial.getData().getSchemeSpecificPart());
    }

    /** Opens the checklist through the orientation screen's button row and waits for its rows. */
    private static RecyclerView openChecklist(MainActivity main) {
        // Row 2 of the orientation list holds the button that opens the checklist.
        row(openOrientation(main), 2).findViewById(R.id.button).performClick();
        OrientationChecklistFragment checklist = waitForFragment(main, OrientationChecklistFragment.class);
        RecyclerView items = checklist.getView().findViewById(R.id.list_view);
        // Waits only for the adapter; the caller asserts the item count itself.
        waitFor(() -> items.getAdapter() != null);
        return items;
    }

    private static CheckBox box(RecyclerView items, int position) {
        return row(items, position).findViewById(R.id.cbIsChecked);
    }

    @Test
    public void checklistKeepsEachCheckAcrossANewStart() {
        RecyclerView items = openChecklist(signIn("driver1", "Highway#101"));
        // A header, the 16 items, a footer.
        assertEquals(18, items.getAdapter().getItemCount());
        assertEquals("CDL license", ((TextView) row(items, 2).findViewById(R.id.tvTitle)).getText().toString());
        assertFalse(box(items, 2).isChecked());
        // One item is checked through a row tap and another through its checkbox, so both ways of
        // checking must be saved.
        row(items, 2).performClick();
        box(items, 16).performClick();
        // idle lets the saves run before the next sign-in.
        idle();

        // A new sign-in builds a new activity, so the checks must come back through that new
        // session.
        items = openChecklist(signIn("driver1", "Highway#101"));
        assertTrue(box(items, 2).isChecked());
        assertTrue(box(items, 16).isChecked());
        // Row 3 was never touched and stays unchecked, which shows the screen is not simply
        // checking every item.
        assertFalse(box(items, 3).isChecked());
    }
}

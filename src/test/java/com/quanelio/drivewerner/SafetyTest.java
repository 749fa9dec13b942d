/*
 * Exercises the Safety screen's pager, one tab per test group: tab 0 holds the safe-miles stats,
 * tab 1 the CSA roadside inspections with their filters and details, and tab 2 the critical events
 * with a map. Every test first gets a signed-in MainActivity, then uses openSafetyTab, which waits
 * for the pager's adapter before turning the page. Rows are read back through column, which
 * scrolls each position into view so its holder is bound. The helpers are static so that other
 * tests can reuse them.
 */
package com.quanelio.drivewerner;

import static com.quanelio.drivewerner.MapsTest.findText;
import static com.quanelio.drivewerner.MapsTest.idle;
import static com.quanelio.drivewerner.MapsTest.shown;
import static com.quanelio.drivewerner.MapsTest.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.maps.GoogleMap;
import com.quanelio.drivewerner.activity.MainActivity;
import com.quanelio.drivewerner.fragment.csa.CriticalEventsDetailsFragment;
import com.quanelio.drivewerner.fragment.csa.CriticalEventsFragment;
import com.quanelio.drivewerner.fragment.csa.InspectionHelpFragment;
import com.quanelio.drivewerner.fragment.csa.InspectionsBasicsFilterFragment;
import com.quanelio.drivewerner.fragment.csa.InspectionsDateFilterFragment;
import com.quanelio.drivewerner.fragment.csa.InspectionsDetailsFragment;
import com.quanelio.drivewerner.fragment.csa.InspectionsFragment;
import com.quanelio.drivewerner.fragment.csa.PerformanceFragment;
import com.quanelio.drivewerner.fragment.csa.StatsFragment;
import com.quanelio.drivewerner.view.StatsProgressRing;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** Safety: safe miles, CSA roadside inspections and critical events, from the Safety tile. */
public class SafetyTest extends AppTest {

    /** Signs in, taps the Safety tile and turns to the pager's tab at this index. */
    static PerformanceFragment openSafetyTab(MainActivity main, int tab) {
        // The caller must pass a MainActivity that is already signed in; nothing here signs in.
        tapTile(main, "safety");
        waitFor(() -> shown(main, PerformanceFragment.class) != null);
        PerformanceFragment safety = shown(main, PerformanceFragment.class);
        ViewPager pager = safety.getView().findViewById(R.id.viewpager);
        // setCurrentItem is called only after this wait, because before the adapter is set there
        // is no page to turn to.
        waitFor(() -> pager.getAdapter() != null);
        pager.setCurrentItem(tab);
        // This gives the chosen page time to build before the caller waits for that page's
        // fragment.
        idle();
        return safety;
    }

    /** The texts of a TextView of each row of a list (rows without it are left out). */
    static List<String> column(RecyclerView list, int textId) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // A RecyclerView binds only the rows near the screen. Each position is therefore
            // scrolled to and idled first; otherwise findViewHolderForAdapterPosition returns null
            // for an unbound row.
            list.scrollToPosition(i);
            idle();
            TextView text = list.findViewHolderForAdapterPosition(i).itemView.findViewById(textId);
            // Rows that lack the view, such as headers, are skipped. Indices in the returned list
            // can then differ from adapter positions, and two columns only line up when the same
            // rows carry both views.
            if (text != null) {
                texts.add(text.getText().toString());
            }
        }
        return texts;
    }

    @Test
    public void safeMilesFillTheRingAndTheMilestoneTexts() {
        MainActivity main = signInToMain();
        openSafetyTab(main, 0);
        waitFor(() -> shown(main, StatsFragment.class) != null);
        View stats = shown(main, StatsFragment.class).getView();
        // The layout turns visible only once the figures have been filled in, so the texts below
        // are read after the data has arrived.
        waitFor(() -> stats.findViewById(R.id.safeMilesMaxLayout).getVisibility() == View.VISIBLE);

        assertEquals("1,234,567", ((TextView) stats.findViewById(R.id.tvCurrentMileStoneSafeMilesMax)).getText().toString());
        String next = ((TextView) stats.findViewById(R.id.tvNextMileStoneSafeMilesInfoMax)).getText().toString();
        assertTrue(next, next.contains("2,000,000"));
        // 61 agrees with 1,234,567 / 2,000,000 = 0.617 kept as a whole percent.
        assertEquals(61, ((StatsProgressRing) stats.findViewById(R.id.pbSafeMilesProgressRingMax)).getProgress());
    }

    /** Opens the CSA tab and waits for its reports. */
    static View openInspections(MainActivity main) {
        openSafetyTab(main, 1);
        waitFor(() -> shown(main, InspectionsFragment.class) != null);
        View csa = shown(main, InspectionsFragment.class).getView();
        RecyclerView reports = csa.findViewById(R.id.rvInspections);
        // openInspections returns the tab's root view rather than the list, and callers look up
        // rvInspections from that view again.
        waitFor(() -> reports.getAdapter().getItemCount() > 0);
        return csa;
    }

    @Test
    public void csaInspectionsShowPointsAndReportsThatOpenTheirViolations() {
        MainActivity main = signInToMain();
        View csa = openInspections(main);
        RecyclerView reports = csa.findViewById(R.id.rvInspections);

        // The total of 45 is the sum of the four reports' points: 30 + 0 + 8 + 7.
        assertEquals("45", ((TextView) csa.findViewById(R.id.bTotal)).getText().toString());
        assertEquals(main.getString(R.string.csa_projected_points, "31"), ((TextView) csa.findViewById(R.id.tvProjectPoints)).getText().toString());
        // One row per report, newest first; the 26-month-old one has expired.
        assertEquals(List.of("NE1234567", "IA7654321", "CO5550001", "KS3330002"), column(reports, R.id.tvReportNumber));
        assertEquals(List.of("30", "0", "8", "7"), column(reports, R.id.bPoint));
        // The category column shows a violation count for a report with several violations, the
        // clean-inspection text for a report with none, and otherwise the single category's name.
        assertEquals(List.of(main.getString(R.string.inspections_multiple_violation, 2), main.getString(R.string.inspections_clean_inspection),
                "Unsafe Driving", "Hours-of-Service Compliance"), column(reports, R.id.tvBasic));

        tapRow(reports, "NE1234567");
        waitFor(() -> shown(main, InspectionsDetailsFragment.class) != null);
        RecyclerView violations = shown(main, InspectionsDetailsFragment.class).getView().findViewById(R.id.rvInspectionsDetail);
        // The two violations, 18 + 12, make up the 30 points that NE1234567 shows in the list.
        waitFor(() -> violations.getAdapter().getItemCount() == 2);
        assertEquals(List.of("18", "12"), column(violations, R.id.tvPoints));
        // Popping the details returns to the list, so the help button tapped next belongs to the
        // screen that is on top.
        main.getSupportFragmentManager().popBackStackImmediate();

        csa.findViewById(R.id.ibHelp).performClick();
        waitFor(() -> shown(main, InspectionHelpFragment.class) != null);
    }

    @Test
    public void csaDateAndCategoryFiltersNarrowTheReports() {
        MainActivity main = signInToMain();
        View csa = openInspections(main);
        RecyclerView reports = csa.findViewById(R.id.rvInspections);

        csa.findViewById(R.id.bFilterByDate).performClick();
        waitFor(() -> shown(main, InspectionsDateFilterFragment.class) != null);
        View dates = shown(main, InspectionsDateFilterFragment.class).getView();
        // The six-month choice leaves only CO5550001, and the filter button's label then shows the
        // matching range text.
        dates.findViewById(R.id.rbSix).performClick();
        // button_right applies the choice and closes the filter.
        dates.findViewById(R.id.button_right).performClick();
        waitFor(() -> reports.getAdapter().getItemCount() == 1);
        assertEquals(List.of("CO5550001"), column(reports, R.id.tvReportNumber));
        assertEquals(main.getString(R.string.six_twelve), ((TextView) csa.findViewById(R.id.bFilterByDate)).getText().toString());

        csa.findViewById(R.id.bFilterByDate).performClick();
        waitFor(() -> shown(main, InspectionsDateFilterFragment.class) != null);
        dates = shown(main, InspectionsDateFilterFragment.class).getView();
        // Resetting to all dates brings back all four reports, so the category filter below is not
        // also narrowed by date.
        dates.findViewById(R.id.rbAllDate).performClick();
        dates.findViewById(R.id.button_right).performClick();
        waitFor(() -> reports.getAdapter().getItemCount() == 4);

        csa.findViewById(R.id.bFilterByBasic).performClick();
        waitFor(() -> shown(main, InspectionsBasicsFilterFragment.class) != null);
        View basics = shown(main, InspectionsBasicsFilterFragment.class).getView();
        RecyclerView boxes = basics.findViewById(R.id.rvCheckBox);
        // One checkbox is shown per category, four in all, and the two taps below tick two of
        // them.
        waitFor(() -> boxes.getAdapter().getItemCount() == 4);
        ((CheckBox) findText(boxes, "Vehicle Maintenance")).performClick();
        ((CheckBox) findText(boxes, "Unsafe Driving")).performClick();
        basics.findViewById(R.id.button_right).performClick();
        // Only reports touching a ticked category remain, still in list order. The clean report
        // IA7654321 and the Hours-of-Service report KS3330002 drop out.
        waitFor(() -> reports.getAdapter().getItemCount() == 2);
        assertEquals(List.of("NE1234567", "CO5550001"), column(reports, R.id.tvReportNumber));
        // The category button's label changes to the number of categories ticked.
        assertEquals(main.getString(R.string.csa_n_basics_selected, 2), ((TextView) csa.findViewById(R.id.bFilterByBasic)).getText().toString());
    }

    @Test
    public void criticalEventsListAndOpenOneWithTheRowsOfItsTypeAndItsPlace() {
        MainActivity main = signInToMain();
        openSafetyTab(main, 2);
        waitFor(() -> shown(main, CriticalEventsFragment.class) != null);
        RecyclerView events = shown(main, CriticalEventsFragment.class).getView().findViewById(R.id.recyclerView);
        // The list shows three events, and the first row's date reads in the short month format.
        waitFor(() -> events.getAdapter().getItemCount() == 3);
        assertEquals(List.of("Following Time", "Hard Braking", "Lane Departure"), column(events, R.id.tv_name));
        assertEquals("Apr 30, 2024", column(events, R.id.tv_date).get(0));

        tapRow(events, "Lane Departure");
        waitFor(() -> shown(main, CriticalEventsDetailsFragment.class) != null);
        View details = shown(main, CriticalEventsDetailsFragment.class).getView();
        // MapsTest.mapOf fetches the GoogleMap held by the details' MapView.
        GoogleMap map = MapsTest.mapOf(details.findViewById(R.id.mvMap));
        // The event's place is shown as exactly one marker.
        waitFor(() -> map.getMarkers().size() == 1);
        assertEquals(41.532, map.getMarkers().get(0).getPosition().latitude, 1e-6);
        // The camera is centred on the event, checked through its target's longitude to within
        // 1e-6.
        assertEquals(-94.321, map.getCameraPosition().target.longitude, 1e-6);
        RecyclerView rows = details.findViewById(R.id.recyclerView);
        List<String> titles = column(rows, R.id.tv_title);
        assertTrue(titles.toString(), titles.contains("Lane Departure Count"));
        assertFalse("a lane departure has no deceleration row", titles.contains("Deceleration Rate"));
        // This lookup relies on every row that has a title also having a description, so that both
        // columns index the same rows.
        assertEquals("3", column(rows, R.id.tv_description).get(titles.indexOf("Lane Departure Count")));
        assertEquals("Des Moines", column(rows, R.id.tv_description).get(titles.indexOf("Origin City")));
    }
}

/*
 * Robolectric tests sign a driver in, drive MainActivity through the Loads hub and its related
 * screens, and check both what the screens show and what LoadsEndpoints has recorded. The screens
 * covered are the current and pre-assigned loads, history, scans, paperwork, find loads, location
 * feedback, the equipment and reservation maps, and the trip envelope wizard. Static helpers find
 * fragments by class and views by their exact visible text. Each step waits on a condition before
 * asserting, because answers and fragment transactions arrive later. resetLoads restores the
 * seeded data before every test, so documents, feedback and taken offers from one test never reach
 * the next.
 */
package com.quanelio.drivewerner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Marker;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.quanelio.drivewerner.activity.MainActivity;
import com.quanelio.drivewerner.adapter.LoadsHistoryRecyclerViewAdapter;
import com.quanelio.drivewerner.fragment.loads.LoadsAssignedFragment;
import com.quanelio.drivewerner.fragment.loads.LoadsCurrentFragment;
import com.quanelio.drivewerner.fragment.loads.LoadsFragment;
import com.quanelio.drivewerner.fragment.loads.LoadsHistoryFragment;
import com.quanelio.drivewerner.fragment.loads.LoadsLocationFeedbackFragment;
import com.quanelio.drivewerner.fragment.loads.LoadsScanConfirmationFragment;
import com.quanelio.drivewerner.fragment.loads.LoadsScansFragment;
import com.quanelio.drivewerner.fragment.loads.LoadsSingleLoadFragment;
import com.quanelio.drivewerner.fragment.loads.LoadsTrailerLocationFragment;
import com.quanelio.drivewerner.fragment.loads.TrailerReservationLocationFragment;
import com.quanelio.drivewerner.fragment.loads.find_loads.LoadsSearchDetailsFragment;
import com.quanelio.drivewerner.fragment.loads.find_loads.LoadsSearchFragment;
import com.quanelio.drivewerner.fragment.loads.trip_envelope.TripEnvelopeExpensesFragment;
import com.quanelio.drivewerner.fragment.loads.trip_envelope.TripEnvelopeFragment;
import com.quanelio.drivewerner.fragment.loads.trip_envelope.TripEnvelopeImageFragment;
import com.quanelio.drivewerner.fragment.loads.trip_envelope.TripEnvelopeTripInformationFragment;
import com.quanelio.drivewerner.fragment.paperwork.PaperworkChooseTripFragment;
import com.quanelio.drivewerner.fragment.paperwork.PaperworkFragment;
import com.quanelio.drivewerner.model.loads.TripEnvelope;
import com.quanelio.drivewerner.model.loads.TripEnvelopeExpense;
import com.quanelio.drivewerner.model.loads.TripEnvelopeExpenseCategory;
import com.quanelio.drivewerner.model.orientation.Address;
import com.quanelio.drivewerner.network.APIRequest;
import com.vellaria.transflodocscan.api.entity.PTCScanResult;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import stubs.LoadsEndpoints;

/** Loads and trips: the hub's tabs, current and pre-assigned loads. A tall screen shows whole lists. */
@Config(qualifiers = "w400dp-h3000dp")
public class LoadsTest extends AppTest {

    /** Opens the Loads hub from its Home tile. */
    static LoadsFragment openLoads(MainActivity main) {
        // The tile tap only queues the fragment transaction, and shown returns null until the new
        // fragment's view exists, so the wait must come before the lookup.
        tapTile(main, "loads");
        waitFor(() -> shown(main, LoadsFragment.class) != null);
        return shown(main, LoadsFragment.class);
    }

    /** The activity's fragment of this class once its view is up, or null. */
    static <T extends Fragment> T shown(MainActivity main, Class<T> type) {
        // Only fragments added directly to the activity's manager are searched, in the manager's
        // order; pages nested inside the hub are reached through tab instead.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            // A fragment kept on the back stack has no view, so it is skipped until it is shown
            // again.
            if (type.isInstance(fragment) && fragment.getView() != null) {
                return type.cast(fragment);
            }
        }
        return null;
    }

    /** The hub's page of this class once its view is up. */
    static <T extends Fragment> T tab(LoadsFragment loads, Class<T> type) {
        // The ViewPager can create a page fragment before its view, so both the fragment and its
        // view must exist before it is returned.
        waitFor(() -> child(loads, type) != null && child(loads, type).getView() != null);
        return child(loads, type);
    }

    /** Waits until the list under the fragment shows this text, and returns all its texts. */
    static List<String> shownOnceHas(Fragment fragment, String text) {
        try {
            // The whole text list is rebuilt on each poll, so a row that arrives from a later
            // answer is still found.
            waitFor(() -> texts(fragment.getView()).contains(text));
        } catch (AssertionError e) {
            // The new error lists every text that was shown and keeps the original failure as its
            // cause, so a mismatch can be traced.
            throw new AssertionError("no " + text + " in " + texts(fragment.getView()), e);
        }
        // The texts are read again after the wait, so the result includes everything shown by
        // then, not just the awaited text.
        return texts(fragment.getView());
    }

    /** Each test starts from the seed's trips, documents and offers. */
    @Before
    public void resetLoads() {
        // Without this reset, a scan, label or taken offer recorded by an earlier test would
        // change the counts asserted here.
        loads().reset();
    }

    static LoadsEndpoints loads() {
        // latest() is called each time, not kept in a field.
        return LoadsEndpoints.latest();
    }

    @Test
    public void loadsHubShowsThreeTabsOnCurrentAndFindLoadsOnlyWithPermission() {
        LoadsFragment hub = openLoads(signInToMain());
        ViewPager pager = hub.getView().findViewById(R.id.viewpager);
        TabLayout tabs = hub.getView().findViewById(R.id.tab_layout);
        // The hub is expected to have exactly three tabs, in the order History, Current,
        // Pre-Assigned.
        assertEquals(3, tabs.getTabCount());
        assertEquals("History", tabs.getTabAt(0).getText().toString());
        assertEquals("Current", tabs.getTabAt(1).getText().toString());
        assertEquals("Pre-Assigned", tabs.getTabAt(2).getText().toString());
        // Index 1 is the middle tab, so the hub opens on Current and not on History.
        assertEquals(1, pager.getCurrentItem());
        Toolbar toolbar = hub.getView().findViewById(R.id.toolbar);
        // The toolbar menu is filled after the view appears, so the item is awaited first. Its id
        // is actionReportProblem, but its title reads Find Loads.
        waitFor(() -> toolbar.getMenu().findItem(R.id.actionReportProblem) != null);
        assertEquals("Find Loads", toolbar.getMenu().findItem(R.id.actionReportProblem).getTitle().toString());

        // A second account signs in within the same test; get() returns that controller's
        // activity.
        LoadsFragment demoHub = openLoads(signIn("demo_driver", "Demo#404", "Kenworth", false).get());
        Toolbar demoToolbar = demoHub.getView().findViewById(R.id.toolbar);
        // An absent item cannot be awaited, so one wait whose condition already holds comes before
        // the check that the item is missing.
        waitFor(() -> true);
        assertNull(demoToolbar.getMenu().findItem(R.id.actionReportProblem));
    }

    @Test
    public void currentLoadShowsTripStopsAlertAndReservation() {
        LoadsCurrentFragment current = tab(openLoads(signInToMain()), LoadsCurrentFragment.class);
        // Passing shown.toString() as the first message prints the full text list if the assertion
        // fails.
        List<String> shown = shownOnceHas(current, "T1001");
        assertTrue(shown.toString(), shown.contains("SO-55123"));
        assertTrue(shown.contains("Acme Foods DC"));
        assertTrue(shown.contains("Omaha, NE"));
        assertTrue(shown.contains("M1001-1"));
        assertTrue(shown.contains("Actual Arrival"));
        assertTrue(shown.contains("Mon, Dec 16 07:05"));
        assertTrue(shown.contains("PU-3301, PU-3302"));
        assertTrue(shown.contains("Paperwork needed"));
        // Stop 1's trailer and the reservation card: stop 2 repeats it, so its row is blanked.
        assertEquals(2, shown.stream().filter("53012"::equals).count());
        assertTrue(shown.contains("53077"));
        // The alert text is read from resources rather than written here, so the check follows the
        // app's own string.
        assertTrue(shown.contains(current.getString(R.string.loads_current_safety_alert)));
        assertTrue(shown.contains("Trailer is in row C, gate code 4411."));

        // The stop dialog offers what the stop has; the safety alert opens in the browser.
        installBrowserAndDialer();
        // This taps the yard stop's row, which opens its dialog, and then taps the safety alert
        // option in that dialog.
        stopOption(current, "Des Moines Yard", "View Safety Alert");
        // getNextStartedActivity returns the intent the fragment fired, and its data must be the
        // stop's alert address.
        Intent browser = shadowOf(current.getActivity()).getNextStartedActivity();
        assertEquals("https://safety.example/alerts/DSM-YD2", browser.getData().toString());
    }

    /** Each stop's connector circle has its own status colour: green once left, gray before it is reached. */
    @Test
    public void eachStopsCircleShowsItsOwnStatusColour() {
        // currentLoad waits for T1001, so the stop rows exist before they are searched.
        LoadsCurrentFragment current = currentLoad(signInToMain());
        List<Integer> colours = new ArrayList<>();
        for (String stop : List.of("Acme Foods DC", "Lakeside Grocers")) {
            // Climbing from the stop's name to the nearest ancestor that holds view_center makes
            // sure the circle belongs to that stop's row and not to a neighbouring one.
            View circle = shownView(rowHolding(current.getView(), stop, R.id.view_center).findViewById(R.id.view_center));
            // The background is a LayerDrawable. Its bottom layer is a GradientDrawable, and the
            // default colour of that layer's colour list is the circle's fill.
            colours.add(((GradientDrawable) ((LayerDrawable) circle.getBackground())
                    .findDrawableByLayerId(R.id.connector_circle_bottom_layer)).getColor().getDefaultColor());
        }
        // The colours are collected in stop order, so the first stop, already left, is green and
        // the later stop, not yet reached, is gray.
        assertEquals(List.of(current.getResources().getColor(R.color.green_700, null),
                current.getResources().getColor(R.color.gray_300, null)), colours);
    }

    @Test
    public void noCurrentOrNextLoadShowsEmptyStates() {
        // This account has no trips, so both the Current and Pre-Assigned pages should fall back
        // to their empty views.
        LoadsFragment hub = openLoads(signIn("demo_driver", "Demo#404", "Kenworth", false).get());
        LoadsCurrentFragment current = tab(hub, LoadsCurrentFragment.class);
        LoadsAssignedFragment next = tab(hub, LoadsAssignedFragment.class);
        TextView currentEmpty = current.getView().findViewById(R.id.emptyView);
        TextView nextEmpty = next.getView().findViewById(R.id.emptyView);
        // The two pages load independently, so the wait holds until both empty views are visible
        // at the same time.
        waitFor(() -> currentEmpty.getVisibility() == View.VISIBLE && nextEmpty.getVisibility() == View.VISIBLE);
        assertTrue(currentEmpty.getText().toString().contains(current.getString(R.string.loads_empty_current_message)));
        assertTrue(nextEmpty.getText().toString().contains(next.getString(R.string.loads_empty_not_assigned_message)));
        // The endpoints also confirm that this driver has no current trip, so the empty state is
        // not caused by a failed load.
        assertNull(loads().currentTripId("ID-DEMO01"));
    }

    @Test
    public void preAssignedLoadShowsTripCustomerLocationAndPickup() {
        LoadsAssignedFragment next = tab(openLoads(signInToMain()), LoadsAssignedFragment.class);
        // The wait for T1002 ensures the pre-assigned card is filled before its fields are
        // checked.
        List<String> shown = shownOnceHas(next, "T1002");
        assertTrue(shown.toString(), shown.contains("Blue Ridge Mills"));
        assertTrue(shown.contains("Lincoln, NE"));
        assertTrue(shown.contains("December 19, 2024 08:30"));
        assertTrue(shown.contains("Live load"));
    }

    // ---- helpers ----

    /** Waits for the activity's fragment of this class and returns it. */
    static <T extends Fragment> T waitShown(MainActivity main, Class<T> type) {
        waitFor(() -> shown(main, type) != null);
        return shown(main, type);
    }

    /** The first view under root with this text (or content description) that can be clicked, or its clickable parent. */
    static View clickable(View root, String text) {
        // The search is depth-first and skips hidden subtrees, so the first visible match in
        // layout order wins.
        View found = find(root, text);
        assertNotNull("no " + text + " in " + texts(root), found);
        // The climb stops at the first view with a click listener. If none has one, it ends at the
        // root view, whose parent is not a View.
        while (!found.hasOnClickListeners() && found.getParent() instanceof View) {
            found = (View) found.getParent();
        }
        return found;
    }

    /** The nearest ancestor of the view showing this text that holds a view with this id. */
    static View rowHolding(View root, String text, int id) {
        // findViewById also matches the view itself or any of its descendants. The climb therefore
        // stops at the first ancestor that contains the id, and it expects such an ancestor to
        // exist.
        View view = find(root, text);
        assertNotNull("no " + text + " in " + texts(root), view);
        while (view.findViewById(id) == null) {
            view = (View) view.getParent();
        }
        return view;
    }

    static View find(View view, String text) {
        // A view that is not VISIBLE ends the search down that branch, so hidden or gone copies of
        // a text never match.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // The match is on the whole text, not a part of it, and uses either a TextView's text or
        // any view's content description.
        if ((view instanceof TextView && text.contentEquals(((TextView) view).getText()))
                || text.contentEquals(String.valueOf(view.getContentDescription()))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            // Children are visited in index order, and the first match found below any child is
            // returned right away.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The texts of every row of the list, row by row (scrolling each into place). */
    static List<List<String>> rowTexts(RecyclerView list) {
        List<List<String>> rows = new ArrayList<>();
        // The loop goes up to the adapter's item count, not the list's child count, so rows that
        // are off screen are included.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            rows.add(texts(row(list, i)));
        }
        return rows;
    }

    /** The row of the list that shows this text. */
    static View rowWith(RecyclerView list, String text) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // For the matching index, row is called a second time to return that row's view. The
            // failure message lists every row's texts.
            if (texts(row(list, i)).contains(text)) {
                return row(list, i);
            }
        }
        throw new AssertionError("no row " + text + " in " + rowTexts(list));
    }

    /** The latest dialog's view once it shows this text. */
    static View dialogWith(String text) {
        // Only the latest dialog is checked; earlier dialogs that are still open are ignored. It
        // must be showing and must contain the text before the wait ends.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text) != null);
        // The decor view is returned, so callers search the whole dialog window, buttons included.
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /** The map a map screen drew on (the stand-in keeps its markers and camera). */
    static GoogleMap mapOf(Fragment fragment) {
        MapView mapView = fragment.getView().findViewById(R.id.mvMap);
        AtomicReference<GoogleMap> map = new AtomicReference<>();
        // The callback may run after this line, so the map is caught in an AtomicReference and
        // awaited before it is used.
        mapView.getMapAsync(map::set);
        waitFor(() -> map.get() != null);
        return map.get();
    }

    /** A finished scan as the scan SDK hands it back. */
    static PTCScanResult scan(String code, int pages, long timestamp) {
        // Only the confirmation number, the page count and the timestamp are set. Tests pass the
        // result to handleScanSuccess and then, where the upload is needed, to
        // sendConfirmationCode.
        PTCScanResult result = new PTCScanResult();
        result.setConfirmationNumber(code);
        result.setNumberOfImages(pages);
        result.setTimestamp(timestamp);
        return result;
    }

    static LoadsCurrentFragment currentLoad(MainActivity main) {
        LoadsCurrentFragment current = tab(openLoads(main), LoadsCurrentFragment.class);
        shownOnceHas(current, "T1001");
        return current;
    }

    /** Opens past trip T0902 from the loads' History tab and waits for its details. */
    static LoadsSingleLoadFragment openPastTrip(MainActivity main, LoadsFragment loads) {
        // The history list is expected to hold five trips, newest first. Row 1 is T0902, the trip
        // that the following wait looks for.
        RecyclerView list = tab(loads, LoadsHistoryFragment.class).getView().findViewById(R.id.recyclerView);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 5);
        row(list, 1).performClick();
        LoadsSingleLoadFragment detail = waitShown(main, LoadsSingleLoadFragment.class);
        shownOnceHas(detail, "T0902");
        return detail;
    }

    /** Goes back to the current load's page, whose view is made anew, and waits for its trip. */
    static void backTo(MainActivity main, LoadsCurrentFragment current) {
        // The pop runs at once, and the current page's view is then built anew. Waiting for T1001
        // makes sure its rows exist again before the next tap.
        main.getSupportFragmentManager().popBackStackImmediate();
        shownOnceHas(current, "T1001");
    }

    /** Opens the stop dialog of the named stop and taps one of its options. */
    static void stopOption(Fragment screen, String stopName, String option) {
        // The stop's name is tapped through its clickable ancestor. The option is then awaited in
        // the latest dialog before it is tapped.
        clickable(screen.getView(), stopName).performClick();
        clickable(dialogWith(option), option).performClick();
    }

    // ---- tests ----

    @Test
    public void historyListsPastTripsNewestFirstAndOpensTheirDetail() {
        MainActivity main = signInToMain();
        LoadsHistoryFragment history = tab(openLoads(main), LoadsHistoryFragment.class);
        RecyclerView list = history.getView().findViewById(R.id.recyclerView);
        // The adapter may be set or filled after the page appears, so both conditions are awaited
        // before its items are read.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        LoadsHistoryRecyclerViewAdapter adapter = (LoadsHistoryRecyclerViewAdapter) list.getAdapter();
        // Newest first by the last stop's arrival, T0898 (no arrival yet) last; T0899 (no segments)
        // and T0897 (an empty last segment) are left out.
        List<String> trips = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            trips.add(adapter.getItem(i).getTripId());
        }
        // Five trips remain in this order. The existing note explains the three trips left out and
        // where T0898 falls.
        assertEquals(Arrays.asList("T0903", "T0902", "T0901", "T0900", "T0898"), trips);
        // Row 0 shows the newest trip's date, its id, and its first and last cities.
        assertTrue(texts(row(list, 0)).containsAll(Arrays.asList("12/9", "T0903", "Kansas City, MO", "Houston, TX")));

        row(list, 1).performClick();
        LoadsSingleLoadFragment detail = waitShown(main, LoadsSingleLoadFragment.class);
        List<String> shown = shownOnceHas(detail, "T0902");
        assertTrue(shown.toString(), shown.contains("Tri-State Steel"));
        assertTrue(shown.contains("Memphis, TN"));
        assertTrue(shown.contains("Actual Departure"));
    }

    @Test
    public void scanOfTheCurrentTripIsReportedLabelledAndListed() {
        MainActivity main = signInToMain();
        LoadsCurrentFragment current = currentLoad(main);
        // The scan SDK hands back its result (2024-12-16 15:00 UTC, 09:00 in Chicago).
        PTCScanResult result = scan("551234567890", 2, 1734361200000L);
        // handleScanSuccess opens the confirmation screen, and sendConfirmationCode uploads the
        // document. The document is then recorded under the driver's id and the confirmation code.
        current.handleScanSuccess(result);
        current.sendConfirmationCode(result);

        LoadsScanConfirmationFragment confirmation = waitShown(main, LoadsScanConfirmationFragment.class);
        // The 12-digit code is shown in groups of four joined by dashes, so 551234567890 becomes
        // 5512-3456-7890.
        assertEquals("5512-3456-7890", ((TextView) confirmation.getView().findViewById(R.id.fragment_scan_confirmation_code_tv)).getText().toString());
        waitFor(() -> loads().document("ID-100101", "551234567890") != null);
        assertEquals("T1001", loads().document("ID-100101", "551234567890").get("tripId").getAsString());
        // The time is sent as a local wall time with milliseconds and no zone offset.
        assertEquals("2024-12-16T09:00:00.000", loads().document("ID-100101", "551234567890").get("scanDatetime").getAsString());
        assertEquals(2, loads().document("ID-100101", "551234567890").get("numberOfPages").getAsInt());

        TextView button = confirmation.getView().findViewById(R.id.all_fragment_toolbar_right_button);
        // The toolbar's right button reads Close until a label is typed, and then switches to
        // Save.
        assertEquals(confirmation.getString(R.string.close), button.getText().toString());
        ((EditText) confirmation.getView().findViewById(R.id.fragment_scan_confirmation_label_et)).setText("Lumper receipt");
        assertEquals(confirmation.getString(R.string.save), button.getText().toString());
        button.performClick();
        waitFor(() -> "Lumper receipt".equals(loads().document("ID-100101", "551234567890").get("label").getAsString()));
        // Once the save succeeds the confirmation screen closes, so its view no longer counts as
        // shown.
        waitFor(() -> shown(main, LoadsScanConfirmationFragment.class) == null);

        // The trip's "View Paperwork" lists it with its label.
        current.getView().findViewById(R.id.ibMore).performClick();
        // popUp is the menu that the ibMore tap opens; its View Paperwork row lists this trip's
        // scans.
        current.popUp.getContentView().findViewById(R.id.llViewPaperwork).performClick();
        LoadsScansFragment scans = waitShown(main, LoadsScansFragment.class);
        List<String> listed = shownOnceHas(scans, "Lumper receipt");
        // Either form of the code is accepted, raw or dashed.
        assertTrue(listed.toString(), listed.stream().anyMatch(t -> t.contains("551234567890") || t.contains("5512-3456-7890")));
    }

    @Test
    public void pastTripScansListTheTripsDocumentsWhateverTheTripIdCaseAndRenameThem() {
        MainActivity main = signInToMain();
        LoadsSingleLoadFragment detail = openPastTrip(main, openLoads(main));
        // The detail screen's own menu opens the scans list for the past trip T0902.
        shownView(detail.getView().findViewById(R.id.ibMore)).performClick();
        shownView(detail.popUp.getContentView().findViewById(R.id.cardview_loads_menu_scans_btn)).performClick();
        LoadsScansFragment scans = waitShown(main, LoadsScansFragment.class);
        List<String> listed = shownOnceHas(scans, "BOL Memphis");
        RecyclerView rows = scans.getView().findViewById(R.id.fragment_profile_contacts_recycler_view);
        // Exactly two scans are listed for T0902. The paperwork test shows that a document filed
        // under t0902 joins this trip.
        assertEquals(listed.toString(), 2, rows.getAdapter().getItemCount());

        // The row's edit icon renames the scan.
        shownView(rowHolding(scans.getView(), "BOL Memphis", R.id.iv_edit_label).findViewById(R.id.iv_edit_label)).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_edit_scan_label_et) != null);
        EditText label = shownView(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_edit_scan_label_et));
        // The rename dialog opens already filled with the current label.
        assertEquals("BOL Memphis", label.getText().toString());
        label.setText("BOL Memphis signed");
        shownView(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_edit_scan_label_save_btn)).performClick();
        // The list is checked only after the endpoints hold the new label, so the row shown at the
        // end reflects the saved value.
        waitFor(() -> "BOL Memphis signed".equals(loads().document("ID-100101", "482913570164").get("label").getAsString()));
        shownOnceHas(scans, "BOL Memphis signed");
    }

    @Test
    public void paperworkGroupsDocumentsByTripAndEditsALabel() {
        MainActivity main = signInToMain();
        tapTile(main, "paperwork");
        PaperworkFragment paperwork = waitShown(main, PaperworkFragment.class);
        // The wait is on the header of the T0902 group, which is expected to come after the
        // others, so the earlier groups are already shown.
        List<String> shown = shownOnceHas(paperwork, "Gary, IN to Memphis, TN");
        // The documents without a trip first, then the trips newest first; t0902 joins T0902.
        int noTrip = shown.indexOf("Fuel receipt");
        int t0903 = shown.indexOf("Kansas City, MO to Houston, TX");
        int t0902 = shown.indexOf("Gary, IN to Memphis, TN");
        // The order must be: the document without a trip, then the T0903 group, then the T0902
        // group.
        assertTrue(shown.toString(), noTrip >= 0 && noTrip < t0903 && t0903 < t0902);
        RecyclerView groups = paperwork.getView().findViewById(R.id.rv);
        // There are three groups, not four, because the lowercase t0902 documents fall into the
        // T0902 group.
        assertEquals(3, groups.getAdapter().getItemCount());
        // Codes show in groups of four from the right.
        assertTrue(shown.indexOf("7312-0459-8836") > t0902);
        // Grouping from the right leaves a short group on the left, so the 10-digit 8230045579
        // becomes 82-3004-5579. It must be the text straight after its label, Fuel receipt.
        assertEquals(noTrip + 1, shown.indexOf("82-3004-5579"));

        // This screen's rename dialog uses different view ids from the one on the scans list.
        shownView(rowHolding(paperwork.getView(), "7312-0459-8836", R.id.ib_edit_label).findViewById(R.id.ib_edit_label)).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.et_scan_label) != null);
        ((EditText) shownView(ShadowDialog.getLatestDialog().findViewById(R.id.et_scan_label))).setText("Weight ticket");
        shownView(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_edit_scan_btn_positive)).performClick();
        waitFor(() -> "Weight ticket".equals(loads().document("ID-100101", "731204598836").get("label").getAsString()));
        shownOnceHas(paperwork, "Weight ticket");
    }

    @Test
    public void chooseTripListsCurrentAndPastTripsAndScansForThePick() {
        MainActivity main = signInToMain();
        // Scanning from the chooser needs camera and storage permissions, so both are granted
        // first.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        tapTile(main, "paperwork");
        PaperworkFragment paperwork = waitShown(main, PaperworkFragment.class);
        paperwork.getView().findViewById(R.id.btn_scan).performClick();
        PaperworkChooseTripFragment chooser = waitShown(main, PaperworkChooseTripFragment.class);
        RecyclerView trips = chooser.getView().findViewById(R.id.rv);
        // Headers, the current trip, the past trips with stops (not T0899 nor T0897), hint and button.
        waitFor(() -> trips.getAdapter().getItemCount() == 10 && rowTexts(trips).toString().contains("T1001"));
        List<String> shown = new ArrayList<>();
        // The rows are flattened into one list, so the index comparisons below check the order of
        // the sections.
        rowTexts(trips).forEach(shown::addAll);
        assertTrue(shown.toString(), shown.indexOf("Current Trip") < shown.indexOf("T1001"));
        assertTrue(shown.indexOf("T1001") < shown.indexOf("Trip History"));
        assertTrue(shown.indexOf("Trip History") < shown.indexOf("T0901"));
        assertTrue(shown.contains("Gary, IN to Memphis, TN"));
        assertTrue(shown.contains("11/21"));
        assertTrue(shown.contains("ENTER A TRIP ID"));

        // A typed trip id.
        shownView(rowWith(trips, "ENTER A TRIP ID")).performClick();
        dialogWith("Enter a Trip ID");
        ((EditText) shownView(ShadowDialog.getLatestDialog().findViewById(R.id.et_text))).setText("T7777");
        shownView(ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm)).performClick();
        assertEquals("T7777", chooser.tripId);

        // Picking a listed trip replaces the typed id and also sets selectedLoad.
        rowWith(trips, "T0902").performClick();
        assertEquals("T0902", chooser.tripId);
        assertEquals("T0902", chooser.selectedLoad.getTripID());
        PTCScanResult result = scan("660011223344", 1, 1734361200000L);
        chooser.handleScanSuccess(result);
        chooser.sendConfirmationCode(result);
        waitShown(main, LoadsScanConfirmationFragment.class);
        waitFor(() -> loads().document("ID-100101", "660011223344") != null);
        // The scan made after the pick is filed under the picked trip, T0902, and not under the
        // current trip.
        assertEquals("T0902", loads().document("ID-100101", "660011223344").get("tripId").getAsString());

    }

    @Test
    public void findLoadsListsOffersAndTheSelectedOneBecomesThePreAssignedLoad() {
        MainActivity main = signInToMain();
        LoadsFragment hub = openLoads(main);
        Toolbar toolbar = hub.getView().findViewById(R.id.toolbar);
        waitFor(() -> toolbar.getMenu().findItem(R.id.actionReportProblem) != null);
        // performIdentifierAction runs the Find Loads item as a tap would.
        toolbar.getMenu().performIdentifierAction(R.id.actionReportProblem, 0);
        LoadsSearchFragment search = waitShown(main, LoadsSearchFragment.class);
        RecyclerView offers = search.getView().findViewById(R.id.rvLoadsSearchResults);
        waitFor(() -> offers.getAdapter().getItemCount() == 2);
        List<String> first = texts(row(offers, 0));
        // The first offer must show 612 somewhere in its texts, either as a whole text or inside
        // one.
        assertTrue(first.toString(), first.contains("612") || first.stream().anyMatch(t -> t.contains("612")));

        row(offers, 0).performClick();
        LoadsSearchDetailsFragment details = waitShown(main, LoadsSearchDetailsFragment.class);
        RecyclerView stops = details.getView().findViewById(R.id.rvLoadsSearchDetails);
        waitFor(() -> stops.getAdapter().getItemCount() > 1);
        // The select button sits on the last stop row, so the list is awaited until it holds more
        // than one row.
        View last = row(stops, stops.getAdapter().getItemCount() - 1);
        last.findViewById(R.id.btnSelect).performClick();
        View confirm = dialogWith(details.getString(R.string.confirm));
        // The dialog's button is found by its Confirm text and tapped through its clickable
        // ancestor.
        clickable(confirm, details.getString(R.string.confirm)).performClick();
        dialogWith("Load T2001 is now your pre-assigned load.");
        // The endpoints now give T2001 as this driver's next trip.
        assertEquals("T2001", loads().nextTripId("ID-100101"));
        ShadowDialog.getLatestDialog().dismiss();
        // Taken loads leave the offers: asking again is refused.
        last.findViewById(R.id.btnSelect).performClick();
        clickable(dialogWith(details.getString(R.string.confirm)), details.getString(R.string.confirm)).performClick();
        dialogWith("Load T2001 is no longer available.");
        ShadowDialog.getLatestDialog().dismiss();

        // Back to the hub: its Pre-Assigned tab shows the load just taken.
        main.onBackPressed();
        main.onBackPressed();
        // The hub is looked up again because it was off screen. Its Pre-Assigned page is then
        // awaited until it shows T2001.
        LoadsAssignedFragment next = tab(waitShown(main, LoadsFragment.class), LoadsAssignedFragment.class);
        assertTrue(shownOnceHas(next, "T2001").contains("Heartland Cereal"));
    }

    @Test
    public void locationFeedbackFormIsSentAndKept() {
        MainActivity main = signInToMain();
        LoadsCurrentFragment current = currentLoad(main);
        // A location without a feedback form.
        stopOption(current, "Des Moines Yard", "Location Feedback");
        dialogWith("Could not enter location feedback.");
        ShadowDialog.getLatestDialog().dismiss();

        stopOption(current, "Lakeside Grocers", "Location Feedback");
        LoadsLocationFeedbackFragment form = waitShown(main, LoadsLocationFeedbackFragment.class);
        List<String> shown = shownOnceHas(form, "Were restrooms available to drivers?");
        assertTrue(shown.toString(), shown.contains("How long did you wait?"));
        // The Yes button is found inside the row of that question, so it is not confused with
        // another question's Yes.
        rowHolding(form.getView(), "Were restrooms available to drivers?", R.id.rbYes).findViewById(R.id.rbYes).performClick();
        RadioGroup choices = form.getView().findViewById(R.id.rgChoices);
        // The choice is found by its label inside the radio group and tapped directly.
        find(choices, "1 to 3 hours").performClick();
        form.getView().findViewById(R.id.button_send).performClick();
        waitFor(() -> loads().feedback("ID-100101").size() == 1);
        assertEquals("CHI-LG7", loads().feedback("ID-100101").get(0).get("locationCode").getAsString());
        assertEquals("T1001", loads().feedback("ID-100101").get(0).get("tripId").getAsString());
        List<String> answers = new ArrayList<>();
        // Each answer becomes "questionId=value", and the list is sorted, so the order of the
        // answers does not matter. The choice "1 to 3 hours" is sent as 1to3.
        loads().feedback("ID-100101").get(0).getAsJsonArray("answers").forEach(a -> answers.add(
                a.getAsJsonObject().get("templateQuestionId").getAsInt() + "=" + a.getAsJsonObject().get("answerValue").getAsString()));
        answers.sort(null);
        assertEquals(Arrays.asList("301=yes", "302=1to3"), answers);
        dialogWith(form.getString(R.string.location_feedback_submitted));
    }

    @Test
    public void equipmentAndReservationMapsShowTheirMarkers() {
        MainActivity main = signInToMain();
        LoadsCurrentFragment current = currentLoad(main);
        stopOption(current, "Acme Foods DC", "View Equipment Location");
        LoadsTrailerLocationFragment equipment = waitShown(main, LoadsTrailerLocationFragment.class);
        GoogleMap map = mapOf(equipment);
        // The equipment map is expected to show exactly one marker, at the trailer's fix.
        waitFor(() -> map.getMarkers().size() == 1);
        Marker pin = map.getMarkers().get(0);
        assertEquals(40.8258, pin.getPosition().latitude, 1e-6);
        assertEquals(-96.6852, pin.getPosition().longitude, 1e-6);
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getMapType());
        // The camera moves onto the exact fix at street level.
        waitFor(() -> map.getCameraPosition().target.equals(pin.getPosition()));
        // Zoom 17 is the street level that the existing note refers to.
        assertEquals(17f, map.getCameraPosition().zoom, 0.01);
        // The info window is built after the marker, so it is awaited before its texts are read.
        waitFor(() -> map.getInfoWindowView() != null);
        List<String> info = texts(map.getInfoWindowView());
        assertTrue(info.toString(), info.contains("Equipment #53012"));
        assertTrue(info.contains("Dec 16, 2024"));
        // After the map screen, the page returns to the current load so the next stop option can
        // be tapped.
        backTo(main, current);

        // Stop 3's trailer has only a city: with no geocoder match the driver is told.
        stopOption(current, "Lakeside Grocers", "View Equipment Location");
        // A trailer that has only a city leads to this dialog instead of a map screen.
        dialogWith("Could not find trailer location. Please try again later.");
        ShadowDialog.getLatestDialog().dismiss();
        backTo(main, current);

        // The reservation card's View on Map link opens the reservation map.
        clickable(current.getView(), "View on Map").performClick();
        TrailerReservationLocationFragment reservation = waitShown(main, TrailerReservationLocationFragment.class);
        GoogleMap reservationMap = mapOf(reservation);
        waitFor(() -> reservationMap.getMarkers().size() == 2);
        List<Double> latitudes = new ArrayList<>();
        reservationMap.getMarkers().forEach(m -> latitudes.add(m.getPosition().latitude));
        // Only the latitudes are compared, and each of the two points must appear among the
        // markers.
        assertTrue(latitudes.toString(), latitudes.contains(41.3112) && latitudes.contains(41.3101));
    }

    /** Opens the trip envelope wizard from the current load's menu (the scan at its end needs the camera). */
    static TripEnvelopeFragment openTripEnvelope(MainActivity main) {
        // The scan on the wizard's last page needs camera and storage, so both are granted before
        // the wizard opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        LoadsCurrentFragment current = currentLoad(main);
        current.getView().findViewById(R.id.ibMore).performClick();
        // The current load's menu holds the Generate Trip Envelope row.
        current.popUp.getContentView().findViewById(R.id.llGenerateTripEnvelope).performClick();
        return waitShown(main, TripEnvelopeFragment.class);
    }

    @Test
    public void tripEnvelopeWizardSendsTheEnvelopeShowsItsFormAndHandsItToTheScan() {
        MainActivity main = signInToMain();
        TripEnvelopeFragment wizard = openTripEnvelope(main);
        ViewPager pages = wizard.getView().findViewById(R.id.viewPager);
        // The wizard has five pages.
        assertEquals(5, pages.getAdapter().getCount());
        // Trip information comes from the load: trip, trailer, tractor, solo trip, first departure.
        assertEquals("T1001", TripEnvelopeFragment.tripEnvelope.getTripId());
        assertEquals("53012", TripEnvelopeFragment.tripEnvelope.getTrailerNumber());
        for (int page = 0; page < 4; page++) {
            // The lambda needs a value that does not change, so the page it waits for is copied
            // into a local variable on each pass.
            int expected = page + 1;
            wizard.getView().findViewById(R.id.bn_next).performClick();
            waitFor(() -> pages.getCurrentItem() == expected);
        }
        // A fifth Next on the last page sends the envelope and opens the image screen.
        wizard.getView().findViewById(R.id.bn_next).performClick();
        TripEnvelopeImageFragment image = waitShown(main, TripEnvelopeImageFragment.class);
        // The envelope is looked up under the first id the endpoints hand out.
        JsonObject sent = loads().envelope("ID-100101", "ENV-00001");
        assertEquals("T1001", sent.get("tripId").getAsString());
        assertEquals("SoloTrip", sent.get("tripType").getAsString());
        assertEquals("Dana Miller", sent.get("driverName").getAsString());
        assertEquals("Acme Foods DC", sent.getAsJsonObject("shipper").get("name").getAsString());
        assertEquals("Lakeside Grocers", sent.getAsJsonObject("receiver").get("name").getAsString());
        // The first departure, read in the device's zone and sent in Chicago time.
        assertEquals(java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS").format(
                        java.time.LocalDateTime.parse("2024-12-16T08:40:00").atZone(java.time.ZoneId.systemDefault())
                                .withZoneSameInstant(java.time.ZoneId.of("America/Chicago"))),
                sent.get("loadDate").getAsString());
        ImageView form = image.getView().findViewById(R.id.ivtTripEnvelope);
        waitFor(() -> form.getDrawable() instanceof BitmapDrawable);
        // The form image is awaited until it is a bitmap, and its width must be 170.
        assertEquals(170, ((BitmapDrawable) form.getDrawable()).getBitmap().getWidth());

        // Its scan goes to the scan flow with the form attached.
        image.getView().findViewById(R.id.bScan).performClick();
        // After the scan tap, exactly one document is queued, a temporary TIFF of the form.
        java.util.Map<?, ?> documents = docUrls(image);
        assertEquals(1, documents.size());
        assertTrue(documents.keySet().iterator().next().toString().endsWith("/tripenvelope_tmp.tif"));
    }

    @Test
    public void tripEnvelopeFormTakesTypedText() {
        MainActivity main = signInToMain();
        TripEnvelopeFragment wizard = openTripEnvelope(main);
        waitFor(() -> child(wizard, TripEnvelopeTripInformationFragment.class) != null);
        RecyclerView form = child(wizard, TripEnvelopeTripInformationFragment.class).getView().findViewById(R.id.recyclerView);
        EditText trailer = rowWith(form, "Trailer #").findViewById(R.id.etValue);
        assertTrue(trailer.isShown());
        trailer.setText("53099");
        assertEquals("53099", TripEnvelopeFragment.tripEnvelope.getTrailerNumber());
    }

    /** The documents a scan screen hands to the scan SDK (ScanFragment.docUrlMap). */
    private static java.util.Map<?, ?> docUrls(Fragment scanScreen) {
        try {
            // docUrlMap is private to ScanFragment, so it is read through reflection, and the
            // screen passed in must be a ScanFragment.
            java.lang.reflect.Field field = com.quanelio.drivewerner.fragment.ScanFragment.class.getDeclaredField("docUrlMap");
            field.setAccessible(true);
            return (java.util.Map<?, ?>) field.get(scanScreen);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static TripEnvelope envelope(String trailer, String tripId, TripEnvelope.TripEnvelopeTripType type, long loadDate) {
        // Only the trailer, the trip id, the trip type and the load date vary. The remaining
        // arguments are fixed, with empty lists, an empty map and default addresses.
        return new TripEnvelope("Dana Miller", "Pat Jordan", "4512", trailer, tripId, new java.util.Date(loadDate), type,
                new ArrayList<>(), false, new Address(), new Address(), new java.util.HashMap<>(), false, new ArrayList<>());
    }

    @Test
    public void tripEnvelopePagesCheckTripInformationAndCustomExpenseLabels() {
        // 86,400,000 ms is 24 hours, so the load date is one day in the past and valid.
        long past = System.currentTimeMillis() - 86_400_000L;
        TripEnvelope complete = envelope("53012", "T1001", TripEnvelope.TripEnvelopeTripType.SOLO_TRIP, past);
        assertEquals(List.of(), TripEnvelopeTripInformationFragment.Companion.getErrors(complete));
        TripEnvelope empty = envelope("", "", TripEnvelope.TripEnvelopeTripType.NONE, System.currentTimeMillis() + 86_400_000L);
        // The errors come in field order: trailer, trip, type, then the future load date.
        assertEquals(Arrays.asList("Trailer # is required.", "Trip # is required.", "Type is required.",
                "Load Date cannot be in the future."), TripEnvelopeTripInformationFragment.Companion.getErrors(empty));

        assertEquals(List.of(), TripEnvelopeExpensesFragment.Companion.getErrors(complete));
        // The first custom expense has an amount but a blank label, and the second has no amount
        // and an empty label.
        complete.getTripExpenses().put(TripEnvelopeExpenseCategory.CUSTOM2, new TripEnvelopeExpense(TripEnvelopeExpenseCategory.CUSTOM2, 12.5, " "));
        complete.getTripExpenses().put(TripEnvelopeExpenseCategory.CUSTOM3, new TripEnvelopeExpense(TripEnvelopeExpenseCategory.CUSTOM3, null, ""));
        // The two faulty custom entries together give a single message.
        assertEquals(List.of("Custom expenses require a label."), TripEnvelopeExpensesFragment.Companion.getErrors(complete));
    }

    @Test
    public void tripScansFallBackToTheScansKeptOnTheDeviceWhenTheServerFails() {
        MainActivity main = signInToMain();
        // A past trip's scans, kept on the device once listed, are not shown for another trip.
        LoadsFragment loads = openLoads(main);
        LoadsSingleLoadFragment detail = openPastTrip(main, loads);
        shownView(detail.getView().findViewById(R.id.ibMore)).performClick();
        shownView(detail.popUp.getContentView().findViewById(R.id.cardview_loads_menu_scans_btn)).performClick();
        shownOnceHas(waitShown(main, LoadsScansFragment.class), "BOL Memphis");
        // The first pop leaves the scans list and the second leaves the past trip's detail, which
        // returns to the hub.
        main.getSupportFragmentManager().popBackStackImmediate();
        main.getSupportFragmentManager().popBackStackImmediate();
        LoadsCurrentFragment current = tab(loads, LoadsCurrentFragment.class);
        shownOnceHas(current, "T1001");
        // Only handleScanSuccess is called, which opens the confirmation screen without the upload
        // that sendConfirmationCode would make.
        PTCScanResult result = scan("551234567890", 1, 1734361200000L);
        current.handleScanSuccess(result);
        waitShown(main, LoadsScanConfirmationFragment.class);
        backTo(main, current);

        // While the outage lasts the server fails, so the scans list must come from what the
        // device kept.
        loads().outage(true);
        current.getView().findViewById(R.id.ibMore).performClick();
        current.popUp.getContentView().findViewById(R.id.llViewPaperwork).performClick();
        LoadsScansFragment scans = waitShown(main, LoadsScansFragment.class);
        RecyclerView rows = scans.getView().findViewById(R.id.fragment_profile_contacts_recycler_view);
        // Exactly one row appears, the scan made on this trip. None of T0902's kept scans are
        // shown.
        waitFor(() -> rows.getAdapter().getItemCount() == 1);
        // Dashes are removed before comparing, so a formatted code still matches.
        assertTrue(texts(rows).toString(), texts(rows).stream().anyMatch(t -> t.replace("-", "").contains("551234567890")));
    }

    /** Leaving the app while a trip's scans load lists them on return; leaving while a label saves is safe. */
    @Test
    public void tripScansLoadOnReturnToTheAppAndALabelStillSavingGoesWithTheScreen() {
        // Here the controller itself is kept, so the activity can be paused and resumed.
        ActivityController<MainActivity> app = signIn("driver1", "Highway#101", "Omaha", false);
        MainActivity main = app.get();
        LoadsSingleLoadFragment detail = openPastTrip(main, openLoads(main));
        APIRequest.getDefaultQueue().stop(); // a slow network: the answers wait
        shownView(detail.getView().findViewById(R.id.ibMore)).performClick();
        shownView(detail.popUp.getContentView().findViewById(R.id.cardview_loads_menu_scans_btn)).performClick();
        LoadsScansFragment scans = waitShown(main, LoadsScansFragment.class);
        // The activity is paused and resumed while the scans request is still waiting. Once the
        // queue restarts, the list must still load.
        app.pause().resume();
        APIRequest.getDefaultQueue().start();
        shownOnceHas(scans, "BOL Memphis");

        // A label longer than the server takes, still on its way when the driver goes back.
        APIRequest.getDefaultQueue().stop();
        shownView(rowHolding(scans.getView(), "BOL Memphis", R.id.iv_edit_label).findViewById(R.id.iv_edit_label)).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_edit_scan_label_et) != null);
        ((EditText) shownView(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_edit_scan_label_et))).setText("BOL Memphis ".repeat(5));
        shownView(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_edit_scan_label_save_btn)).performClick();
        // The scans screen is popped while the save is still queued.
        main.getSupportFragmentManager().popBackStackImmediate();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the screen slides away
        // The queue runs until the label call has ended.
        startQueueUntilEnded("/label");
        // Going back from the scans screen shows the detail screen again.
        assertTrue(shown(main, LoadsSingleLoadFragment.class) != null);
        // The label kept by the endpoints is unchanged.
        assertEquals("BOL Memphis", loads().document("ID-100101", "482913570164").get("label").getAsString());
    }

    @Test
    public void locationFeedbackSentDuringAnOutageIsQueuedAndDeliveredLater() {
        MainActivity main = signInToMain();
        LoadsCurrentFragment current = currentLoad(main);
        stopOption(current, "Lakeside Grocers", "Location Feedback");
        LoadsLocationFeedbackFragment form = waitShown(main, LoadsLocationFeedbackFragment.class);
        shownOnceHas(form, "Were restrooms available to drivers?");
        // The No button in that question's row is chosen, and is later expected as the first
        // answer.
        rowHolding(form.getView(), "Were restrooms available to drivers?", R.id.rbNo).findViewById(R.id.rbNo).performClick();
        loads().outage(true);
        form.getView().findViewById(R.id.button_send).performClick();
        dialogWith(form.getString(R.string.generic_error_title));
        ShadowDialog.getLatestDialog().dismiss();
        // Nothing reaches the endpoints during the outage; the form only shows the error dialog.
        assertEquals(0, loads().feedback("ID-100101").size());

        // The next call that succeeds sends the queued feedback.
        loads().outage(false);
        // Returning to the current load makes new calls. Once one succeeds, the queued feedback is
        // delivered.
        backTo(main, current);
        waitFor(() -> loads().feedback("ID-100101").size() == 1);
        assertEquals("no", loads().feedback("ID-100101").get(0).getAsJsonArray("answers").get(0).getAsJsonObject().get("answerValue").getAsString());
    }

    @Test
    public void streamlineStopScanMarksTheStopsPaperworkFromTheServersAnswer() {
        MainActivity main = signInToMain();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        LoadsHistoryFragment history = tab(openLoads(main), LoadsHistoryFragment.class);
        RecyclerView list = history.getView().findViewById(R.id.recyclerView);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 5);
        // The row is chosen by its trip id, T0900, not by its position.
        rowWith(list, "T0900").performClick();
        LoadsSingleLoadFragment detail = waitShown(main, LoadsSingleLoadFragment.class);
        // Before the scan, the stop's status reads Paperwork needed.
        assertTrue(shownOnceHas(detail, "Badger Foods").contains("Paperwork needed"));
        stopOption(detail, "Badger Foods", "Scan Documents");

        PTCScanResult result = scan("770055443322", 3, 1734361200000L);
        detail.handleScanSuccess(result);
        // The scan is filed under the past trip T0900, not under the current trip.
        detail.sendConfirmationCode(result);
        waitFor(() -> loads().document("ID-100101", "770055443322") != null);
        assertEquals("T0900", loads().document("ID-100101", "770055443322").get("tripId").getAsString());
        // Popping the confirmation screen shows the detail again, and the stop's status then comes
        // from the server's answer.
        main.getSupportFragmentManager().popBackStackImmediate();
        List<String> shown = shownOnceHas(detail, "Received");
        // Once the stop reads Received, the Paperwork needed status is gone.
        assertFalse(shown.contains("Paperwork needed"));
    }
}

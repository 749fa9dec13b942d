/*
 * Tests the driver's placement screen in a Robolectric app: the two tabs it opens with, searching
 * accounts by zip code or city, opening an account, requesting and cancelling a placement by
 * button or by swipe, and an account detail restored from saved state. Each test signs in and
 * reaches the screen through openPlacement. It then chains search, openAccount and pressButton in
 * that order, since each one needs the screen the previous one left. Results are checked on the
 * views and against the searches and request sets that PlacementEndpoints reports for the driver's
 * identity id.
 */
package com.quanelio.drivewerner;

import static org.junit.Assert.*;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.quanelio.drivewerner.activity.MainActivity;
import com.quanelio.drivewerner.fragment.placement.PlacementDetailFragment;
import com.quanelio.drivewerner.fragment.placement.PlacementFragment;
import com.quanelio.drivewerner.fragment.placement.PlacementRequestsSwipeFragment;
import com.quanelio.drivewerner.fragment.placement.PlacementSearchFragment;
import com.quanelio.drivewerner.network.APIRequest;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Set;

import stubs.PlacementEndpoints;

/**
 * signIn, waitFor, rows, row, idle, find and the other unqualified helpers called here are
 * inherited through MiscTestBase.
 */
public class PlacementTest extends MiscTestBase {

    /** driver1's placement screen, opened from its Home tile. */
    private static PlacementFragment openPlacement(MainActivity main) {
        tapTile(main, "placement");
        PlacementFragment host = waitForFragment(main, PlacementFragment.class);
        // Both tab pages must exist before returning, because search and requests look them up as
        // children of the host and would otherwise get null.
        waitFor(() -> child(host, PlacementSearchFragment.class) != null && child(host, PlacementRequestsSwipeFragment.class) != null);
        return host;
    }

    @Test
    public void placementOpensWithSearchAndRequestsTabs() {
        PlacementFragment host = openPlacement(signIn("driver1", "Highway#101"));
        TabLayout tabs = host.getView().findViewById(R.id.tab_layout);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Search", tabs.getTabAt(0).getText().toString());
        assertEquals("Requests", tabs.getTabAt(1).getText().toString());
        // Page 0 is the Search tab, so the screen opens on searching rather than on the driver's
        // requests.
        assertEquals(0, ((ViewPager) host.getView().findViewById(R.id.viewpager)).getCurrentItem());
    }

    /** Types the text into the search field and returns the result list. */
    private static RecyclerView search(PlacementFragment host, String text) {
        View page = child(host, PlacementSearchFragment.class).getView();
        ((AutoCompleteTextView) page.findViewById(R.id.auto_complete)).setText(text);
        // Queued main-thread work set off by the text change runs before the list is returned;
        // callers still wait on the item count, as results can arrive later.
        idle();
        return page.findViewById(R.id.placement_search_recyclerview);
    }

    private static List<String> names(RecyclerView results) {
        // Each row comes as the list of its texts with the name first, so this keeps the account
        // names in list order.
        return rows(results).stream().map(r -> r.get(0)).toList();
    }

    @Test
    public void searchesByZipCodeOrByCity() {
        PlacementFragment host = openPlacement(signIn("driver1", "Highway#101"));
        // Three digits go out as a zip code search, which the recorded zipcode=681 call at the end
        // confirms.
        RecyclerView results = search(host, "681");
        waitFor(() -> results.getAdapter().getItemCount() > 0);
        // The account not open to drivers is never found.
        assertEquals(List.of("Dollar General Dedicated", "Home Depot Regional"), names(results));
        // A search row has three texts: the name, the description, then the miles and the stop
        // count sharing one text split by a new line.
        assertEquals(List.of("Dollar General Dedicated", "Store deliveries out of the Omaha DC, drop and hook.", "2,150 miles\n12 stops"),
                rows(results).get(0));

        AutoCompleteTextView field = child(host, PlacementSearchFragment.class).getView().findViewById(R.id.auto_complete);
        field.setText("");
        search(host, "Dal");
        // Letters make a city search, whose matches fill the field's dropdown rather than the
        // result list.
        waitFor(() -> field.getAdapter().getCount() == 2);
        assertEquals(List.of("Dalhart, TX (DLH)", "Dallas, TX (DAL)"), List.of(field.getAdapter().getItem(0), field.getAdapter().getItem(1)));
        // The dropdown's listener is called directly for position 1, the second city, with a null
        // parent and view, so this passes only if the listener works from the position.
        field.getOnItemClickListener().onItemClick(null, null, 1, 1);
        waitFor(() -> results.getAdapter().getItemCount() == 1);
        assertEquals(List.of("Walmart Dallas Dedicated"), names(results));
        // There are three searches in order: the digits, the typed letters, then the picked city's
        // code, so choosing a suggestion searches by its code and not by its name.
        assertEquals(List.of("zipcode=681", "cityName=Dal", "cityCode=DAL"), PlacementEndpoints.searches());
    }

    /** Under three characters searches nothing; digits mixed with letters search by city. */
    @Test
    public void shortTextSearchesNothingAndMixedTextSearchesByCity() {
        PlacementFragment host = openPlacement(signIn("driver1", "Highway#101"));
        search(host, "68");
        search(host, "");
        // This is checked at once because neither text sends a request, so there is no answer to
        // wait for.
        assertEquals(List.of(), PlacementEndpoints.searches());
        search(host, "68a");
        // Mixed text is sent, so the test waits for the call before checking its parameter.
        waitFor(() -> !PlacementEndpoints.searches().isEmpty());
        assertEquals(List.of("cityName=68a"), PlacementEndpoints.searches());
    }

    /** Opens the result row and waits for the account's rows. */
    private static PlacementDetailFragment openAccount(MainActivity main, RecyclerView list, int position) {
        row(list, position).performClick();
        PlacementDetailFragment detail = waitForFragment(main, PlacementDetailFragment.class);
        RecyclerView rows = detail.getView().findViewById(R.id.placement_detail_rv);
        // The adapter may be set after the fragment shows, so both a null adapter and an empty one
        // are waited out.
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() > 0);
        // Lets the bound rows lay out so callers can read their texts.
        idle();
        return detail;
    }

    private static String button(PlacementDetailFragment detail) {
        // This one text view reads Request Placement or Cancel Request, depending on whether the
        // account is already among the driver's requests.
        return ((TextView) detail.getView().findViewById(R.id.placement_detail_tv_request_placement)).getText().toString();
    }

    /** Taps the detail's button, then OK on the success alert, and waits for the placement screen again. */
    private static PlacementFragment pressButton(MainActivity main, PlacementDetailFragment detail, String message) {
        // The click goes to placement_detail_rl_request_placement, not to the text view that
        // button reads.
        detail.getView().findViewById(R.id.placement_detail_rl_request_placement).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // texts lists the dialog's texts top down: the title, the message, then the positive
        // button's label.
        assertEquals(List.of("Success", message, "OK"), texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
        // android.R.id.button1 is the positive button of a platform alert dialog.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        // The host is found again after the detail is popped, so the caller gets the resumed
        // instance rather than one it held before.
        waitFor(() -> find(main, PlacementDetailFragment.class) == null && find(main, PlacementFragment.class).isResumed());
        return find(main, PlacementFragment.class);
    }

    private static RecyclerView requests(PlacementFragment host) {
        RecyclerView list = child(host, PlacementRequestsSwipeFragment.class).getView().findViewById(R.id.placement_requests_swipe_rv);
        // Waiting here lets callers use getAdapter without a null check, as the adapter may be set
        // after the page exists.
        waitFor(() -> list.getAdapter() != null);
        return list;
    }

    /** An account's details, closed in the background and restored from their saved state, keep the yearly pay. */
    @Test
    public void restoredAccountDetailsKeepTheYearlyPay() {
        ActivityController<MainActivity> app = signIn("driver1", "Highway#101", "Omaha", false);
        openAccount(app.get(), search(openPlacement(app.get()), "681"), 0);
        MainActivity restored = restoredOnASlowNetwork(app); // the restored account shows until the server answers
        RecyclerView rows = waitForFragment(restored, PlacementDetailFragment.class).getView().findViewById(R.id.placement_detail_rv);
        // Row 1 holds the pay, so at least two rows are needed.
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() > 1);
        // The rows are read while the queue is still held, so this checks what the saved state
        // alone restores, before any server answer can replace it.
        List<String> pay = rows(rows).get(1);
        // The queue is started again once the rows are read, so it is left running.
        APIRequest.getDefaultQueue().start();
        // The weekly figure matches the yearly one spread over 52 weeks: 68500 / 52 is about
        // 1317.3, which is shown as $1317.
        assertEquals(List.of("Avg Yearly Pay", "Solo", "Year", "$68500", "Week", "$1317"), pay);
    }

    @Test
    public void requestedAccountShowsInRequestsAndCanBeCancelled() {
        MainActivity main = signIn("driver1", "Highway#101");
        PlacementDetailFragment detail = openAccount(main, search(openPlacement(main), "681"), 0);
        assertEquals(List.of(List.of("Avg Miles", "2,150 miles"), List.of("Avg Yearly Pay", "Solo", "Year", "$68500", "Week", "$1317")),
                rows(detail.getView().findViewById(R.id.placement_detail_rv)).subList(0, 2));
        assertEquals("Request Placement", button(detail));
        // A search result that has not been requested yet shows the available-now text.
        assertEquals(View.VISIBLE, detail.getView().findViewById(R.id.placement_detail_tv_available_now).getVisibility());

        PlacementFragment host = pressButton(main, detail, "You have been added to the Dollar General Dedicated wait list.");
        // The driver had one request before, as swipingARequestCancelsIt shows, so the set now
        // holds two codes.
        assertEquals(Set.of("WMT-DAL", "DGS-OMA"), PlacementEndpoints.requestsOf("ID-100101"));
        // The count goes from the driver's one earlier request to two.
        waitFor(() -> requests(find(main, PlacementFragment.class)).getAdapter().getItemCount() == 2);
        host = find(main, PlacementFragment.class);
        // The earlier request stays first and the new one follows it.
        assertEquals(List.of("Walmart Dallas Dedicated", "Dollar General Dedicated"), names(requests(host)));

        // Opened again from Requests, it is one of the driver's requests: Cancel, and no "available now".
        detail = openAccount(main, requests(host), 1);
        // Position 1 is the request just made; reopened from Requests, the detail offers Cancel
        // Request.
        assertEquals("Cancel Request", button(detail));
        assertEquals(View.GONE, detail.getView().findViewById(R.id.placement_detail_tv_available_now).getVisibility());
        pressButton(main, detail, "You have been removed from the Dollar General Dedicated wait list.");
        // Cancelling removes only this account and leaves the earlier request.
        assertEquals(Set.of("WMT-DAL"), PlacementEndpoints.requestsOf("ID-100101"));
        waitFor(() -> requests(find(main, PlacementFragment.class)).getAdapter().getItemCount() == 1);
    }

    @Test
    public void swipingARequestCancelsIt() {
        MainActivity main = signIn("driver1", "Highway#101");
        RecyclerView list = requests(openPlacement(main));
        // The driver starts with one request.
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals(List.of("Walmart Dallas Dedicated"), names(list));
        swipeLeft(list, row(list, 0));
        waitFor(() -> list.getAdapter().getItemCount() == 0);
        // The server's set is emptied too, so the swipe sends a cancel and does not only drop the
        // row from the list.
        assertEquals(Set.of(), PlacementEndpoints.requestsOf("ID-100101"));
    }

    /** A finger swipe from the row's right edge to its left. */
    private static void swipeLeft(RecyclerView list, View row) {
        // getTop is relative to the list, so this is the row's vertical middle in the list's
        // coordinates, where the events are dispatched.
        int y = row.getTop() + row.getHeight() / 2;
        // The swipe starts 10 pixels inside the list's right edge.
        int from = list.getWidth() - 10;
        long t = SystemClock.uptimeMillis();
        // The down event and all later events share the down time t, which marks them as one
        // gesture.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
        for (int i = 1; i <= 10; i++) {
            // There are ten moves 10 ms apart, each one a tenth of the start x further left, so
            // move 10 lands on x 0; for a 400-pixel list the start is 390 and each step is 39
            // pixels.
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, from - i * (from / 10f), y, 0));
        }
        // The finger lifts at x 0, 20 ms after the last move, so the swipe ends at the left edge.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 0, y, 0));
        // Lets the swipe's follow-up work on the main thread run before the caller checks the
        // list.
        idle();
    }
}

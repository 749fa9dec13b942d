/*
 * Tests the stop map and its screens in Robolectric against stub endpoints that record queries and
 * feedback. Shared helpers locate things and move the looper on. shown searches nested fragment
 * managers for a visible fragment, and mapOf waits for the asynchronous map. tapRow and rowValues
 * scroll a RecyclerView one position at a time, idling the main looper so each row gets laid out.
 * Each test signs in, opens the map through openMap, and acts through markers, the more menu and
 * lists. It then checks the markers, the camera, and the parameters or feedback the stubs
 * recorded. Before every test, setUpDevice registers a settings provider, installs a browser and
 * dialer, and grants both location permissions.
 */
package com.quanelio.drivewerner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.JsonObject;
import com.quanelio.drivewerner.activity.MainActivity;
import com.quanelio.drivewerner.fragment.maps.MapFragment;
import com.quanelio.drivewerner.fragment.maps.MapMissingLocationDetailsFragment;
import com.quanelio.drivewerner.fragment.maps.MapMissingLocationFragment;
import com.quanelio.drivewerner.fragment.maps.MapMissingLocationTypeFragment;
import com.quanelio.drivewerner.fragment.maps.MapStopFiltersFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import stubs.MapsEndpoints;

/** Maps: the stop map, its search, filters, stop details, stop feedback and missing locations. */
public class MapsTest extends AppTest {

    /** The device's part: a device with Google Play services has its partner settings provider. */
    public static final class PartnerSettings extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * The cursor has name and value columns but no rows, so every query finds no setting.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return new MatrixCursor(new String[] {"name", "value"});
        }
        @Override public String getType(Uri uri) { return null; }
        /**
         * Insert, delete and update change nothing and report null or zero.
         */
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** A device with Play services and a phone app, whose user allows the location. */
    @Before
    public void setUpDevice() {
        // The provider is registered under this authority before each test.
        Robolectric.setupContentProvider(PartnerSettings.class, "com.google.settings");
        installBrowserAndDialer();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** Runs what the main looper holds for the next frames (layout passes included). */
    static void idle() {
        // Moving the looper's clock on 50 ms runs posted and delayed work due in that span, frame
        // callbacks included.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** The first view under root that is a TextView showing exactly this text, or null. */
    static TextView findText(View root, String text) {
        // contentEquals compares characters, so styled text matches the same plain string; a
        // partial match does not count.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        // The search is depth first in child order, and the first match, root itself included, is
        // returned.
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The visible fragment of this class in the activity or any fragment under it, or null. */
    static <T extends Fragment> T shown(MainActivity main, Class<T> type) {
        return shown(main.getSupportFragmentManager().getFragments(), type);
    }

    private static <T extends Fragment> T shown(List<Fragment> fragments, Class<T> type) {
        // A fragment is checked before its children, so a visible outer match wins over one nested
        // inside it.
        for (Fragment fragment : fragments) {
            if (type.isInstance(fragment) && fragment.isVisible()) {
                return type.cast(fragment);
            }
            // Only added fragments are descended into; a fragment that is not added is skipped
            // together with its children.
            T child = fragment.isAdded() ? shown(fragment.getChildFragmentManager().getFragments(), type) : null;
            if (child != null) {
                return child;
            }
        }
        return null;
    }

    /** The map of a MapView, as the app gets it. */
    static GoogleMap mapOf(MapView view) {
        // The callback may run later, so the map is held in an AtomicReference the lambda can set
        // and the wait can read.
        AtomicReference<GoogleMap> map = new AtomicReference<>();
        view.getMapAsync(map::set);
        waitFor(() -> map.get() != null);
        return map.get();
    }

    static List<String> titles(GoogleMap map) {
        List<String> titles = new ArrayList<>();
        for (Marker marker : map.getMarkers()) {
            titles.add(marker.getTitle());
        }
        return titles;
    }

    static Marker marker(GoogleMap map, String title) {
        for (Marker marker : map.getMarkers()) {
            if (title.equals(marker.getTitle())) {
                return marker;
            }
        }
        // When no marker has the title, the failure lists every title on the map to show what was
        // there instead.
        throw new AssertionError("no marker " + title + " in " + titles(map));
    }

    /** Signs in, taps the Maps tile and waits for the first stops. */
    static GoogleMap openMap(MainActivity main) {
        tapTile(main, "maps");
        waitFor(() -> shown(main, MapFragment.class) != null);
        // The map is read from the fragment's mvMap once the fragment is visible. It is returned
        // only after the first markers are on it, so callers can look up stops at once.
        GoogleMap map = mapOf(shown(main, MapFragment.class).getView().findViewById(R.id.mvMap));
        waitFor(() -> !map.getMarkers().isEmpty());
        return map;
    }

    @Test
    public void stopMapShowsTheEnabledStopsAroundTheCurrentLocation() {
        MainActivity main = signInToMain();
        GoogleMap map = openMap(main);

        // Each camera coordinate must be within 0.2 degrees of 41.2565, -95.9345.
        assertEquals(41.2565, map.getCameraPosition().target.latitude, 0.2);
        assertEquals(-95.9345, map.getCameraPosition().target.longitude, 0.2);
        List<String> titles = titles(map);
        assertTrue(titles.toString(), titles.contains("Werner Fuel Omaha"));
        assertTrue(titles.contains("Bluffs Truck Plaza"));
        // Scales start switched off, and the Lincoln stop lies outside the first query's radius,
        // so neither title is among the markers.
        assertFalse("scales are off by default", titles.contains("I-29 Scale Crescent"));
        assertFalse("Lincoln is out of the visible radius", titles.contains("Capital City Travel Center"));

        // The info window shows the group's popup icon.
        Marker terminal = marker(map, "Omaha");
        map.performMarkerClick(terminal);
        View window = map.getInfoWindowView();
        // getCreatedFromResId names the resource the drawable was made from, so the terminal's
        // popup icon is checked by id.
        assertEquals(R.drawable.map_popup_terminal,
                shadowOf(((android.widget.ImageView) window.findViewById(R.id.ivIcon)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void stopFeedbackNeedsACommentAndReachesTheServer() {
        MainActivity main = signInToMain();
        GoogleMap map = openMap(main);
        Marker stop = marker(map, "Werner Fuel Omaha");
        map.performMarkerClick(stop);
        map.performInfoWindowClick(stop);
        // The marker click and info window click open the stop info dialog under tag
        // fragment_stop_info. Its view is awaited before its Save button is tapped, which opens
        // the stop feedback fragment.
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("fragment_stop_info") != null);
        DialogFragment info = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("fragment_stop_info");
        waitFor(() -> info.getView() != null);
        info.getView().findViewById(R.id.bSaveButton).performClick();
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("fragment_stop_feedback") != null);
        Fragment feedback = main.getSupportFragmentManager().findFragmentByTag("fragment_stop_feedback");
        waitFor(() -> feedback.getView() != null);
        int before = MapsEndpoints.feedback().size();

        // With the comment empty, Save is tapped and the looper idled once; the recorded feedback
        // count must stay the same.
        feedback.getView().findViewById(R.id.bSaveButton).performClick();
        idle();
        assertEquals("no comment, nothing sent", before, MapsEndpoints.feedback().size());

        ((EditText) feedback.getView().findViewById(R.id.input_comment)).setText("Entrance moved to 108th St");
        feedback.getView().findViewById(R.id.bSaveButton).performClick();
        waitFor(() -> MapsEndpoints.feedback().size() == before + 1);
        JsonObject sent = MapsEndpoints.feedback().get(before);
        assertEquals("Map Location Feedback", sent.get("subject").getAsString());
        // The body is the comment, "<p/>", the stop's type, "|" and latitude:longitude, here
        // "Entrance moved to 108th St" + "<p/>" + "Fuel Stop" + "|" + "41.205:-96.065".
        assertEquals("Entrance moved to 108th St<p/>Fuel Stop|41.205:-96.065", sent.get("body").getAsString());
        assertEquals("driver1@company.example", sent.get("sender").getAsString());
    }

    /** Opens the map's "more" menu and taps one of its rows. */
    static void moreMenu(MapFragment fragment, int rowId) {
        fragment.getView().findViewById(R.id.ibMore).performClick();
        // The 100 ms let the cvMoreOptions card be shown before its visibility is asserted and the
        // row tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View row = fragment.getView().findViewById(rowId);
        assertEquals(View.VISIBLE, fragment.getView().findViewById(R.id.cvMoreOptions).getVisibility());
        row.performClick();
        idle();
    }

    /** Taps the row of a list that shows this text. */
    static void tapRow(RecyclerView list, String text) {
        // Each position is scrolled to and idled so its holder exists. Positions still without a
        // holder are skipped, and the first row with the exact text anywhere in its views is
        // clicked.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            idle();
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(i);
            if (row != null && findText(row.itemView, text) != null) {
                row.itemView.performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    @Test
    public void searchSuggestsPlacesAndSearchesThePickOrAZipCode() {
        MainActivity main = signInToMain();
        GoogleMap map = openMap(main);
        View view = shown(main, MapFragment.class).getView();
        EditText search = view.findViewById(R.id.etSearch);
        RecyclerView suggestions = view.findViewById(R.id.rvSearchResults);
        search.requestFocus();

        // "Linc" must bring two suggestions. Picking "Lincoln, NE, USA" puts that text in the
        // field and sends magicKey pl-lincoln-ne with a routeBuffer of 75.
        search.setText("Linc");
        waitFor(() -> suggestions.getAdapter().getItemCount() == 2);
        tapRow(suggestions, "Lincoln, NE, USA");
        waitFor(() -> titles(map).contains("Capital City Travel Center"));
        assertEquals("Lincoln, NE, USA", search.getText().toString());
        assertEquals("pl-lincoln-ne", MapsEndpoints.lastPoiQuery().get("magicKey"));
        assertEquals("75", MapsEndpoints.lastPoiQuery().get("routeBuffer"));
        assertTrue(titles(map).contains("Werner Fuel Lincoln"));
        // A latitude under 41.2 means the camera moved south from the starting view to fit the
        // Lincoln stops.
        assertTrue("the camera fits the stops found", map.getCameraPosition().target.latitude < 41.2);

        // A five-digit text is sent as originZip, and the stops from the earlier place search are
        // cleared.
        search.setText("80239");
        waitFor(() -> titles(map).contains("Denver"));
        assertEquals("80239", MapsEndpoints.lastPoiQuery().get("originZip"));
        assertFalse("the earlier stops are gone", titles(map).contains("Capital City Travel Center"));

        search.setText("99999");
        // The not-found message is searched for anywhere in the window, starting from the decor
        // view.
        waitFor(() -> findText(main.getWindow().getDecorView(), "Zip code 99999 was not found.") != null);
    }

    @Test
    public void switchingAFilterOffRemovesItsStopsAtTheNextSearchAndIsKept() {
        MainActivity main = signInToMain();
        GoogleMap map = openMap(main);
        assertTrue(titles(map).contains("Bluffs Truck Plaza"));
        MapStopFiltersFragment filters = openFilters(main);
        RecyclerView rows = filters.getView().findViewById(R.id.recyclerView);
        // The groups the app knows, in the server's order (its unknown and empty groups left out).
        assertEquals(List.of("Werner Terminals", "Werner Fuel Stops", "Truck Stops", "Rest Areas", "Scales",
                "Truck Washes", "Drop Yards", "Chain Banks"), rowValues(rows));
        // Tapping a row toggles it. Truck Stops goes from on to off, and Scales, off by default,
        // goes on; button_right then saves.
        tapRow(rows, "Truck Stops");
        tapRow(rows, "Scales");
        filters.getView().findViewById(R.id.button_right).performClick();

        // Back on the map, the next search asks for the groups switched on, and shows only them.
        waitFor(() -> shown(main, MapFragment.class) != null);
        GoogleMap back = mapOf(shown(main, MapFragment.class).getView().findViewById(R.id.mvMap));
        waitFor(() -> titles(back).contains("I-29 Scale Crescent"));
        assertFalse(titles(back).contains("Bluffs Truck Plaza"));
        // The query carries each group as the strings "true" or "false".
        assertEquals("false", MapsEndpoints.lastPoiQuery().get("truckstops"));
        assertEquals("true", MapsEndpoints.lastPoiQuery().get("scales"));

        // Back leaves the map. Reopening it must still show scales and hide truck stops, so the
        // choice outlives the map screen.
        main.onBackPressed();
        waitFor(() -> shown(main, MapFragment.class) == null);
        GoogleMap again = openMap(main);
        waitFor(() -> titles(again).contains("I-29 Scale Crescent"));
        assertFalse(titles(again).contains("Bluffs Truck Plaza"));
    }

    /** Opens the stop filters from the map's menu and returns them once their eight groups are listed. */
    private static MapStopFiltersFragment openFilters(MainActivity main) {
        moreMenu(shown(main, MapFragment.class), R.id.llFilters);
        waitFor(() -> shown(main, MapStopFiltersFragment.class) != null);
        MapStopFiltersFragment filters = shown(main, MapStopFiltersFragment.class);
        RecyclerView rows = filters.getView().findViewById(R.id.recyclerView);
        // Eight rows is the count of groups asserted in the filter test.
        waitFor(() -> rows.getAdapter().getItemCount() == 8);
        return filters;
    }

    /** Save, tapped before the filters are listed, does nothing: the filters screen stays and lists them. */
    @Test
    public void savingTheFiltersBeforeTheyAreListedKeepsTheScreen() {
        MainActivity main = signInToMain();
        openMap(main);
        MapFragment map = shown(main, MapFragment.class);
        shownView(map.getView().findViewById(R.id.ibMore)).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        shownView(map.getView().findViewById(R.id.llFilters)).performClick();
        // Running the pending transaction opens the filters screen synchronously without idling
        // the looper, so Save is tapped before the list is filled. The rows arriving later, with
        // the same fragment still shown, show that Save did nothing.
        map.getParentFragmentManager().executePendingTransactions(); // the screen opens; the filters are not handled yet
        MapStopFiltersFragment filters = shown(main, MapStopFiltersFragment.class);
        shownView(filters.getView().findViewById(R.id.button_right)).performClick();
        RecyclerView rows = filters.getView().findViewById(R.id.recyclerView);
        waitFor(() -> rows.getAdapter().getItemCount() == 8);
        assertEquals(filters, shown(main, MapStopFiltersFragment.class));
    }

    /** Taps the marker and its info window, and returns the stop's details dialog once shown. */
    static DialogFragment openDetails(MainActivity main, GoogleMap map, String title) {
        Marker marker = marker(map, title);
        map.performMarkerClick(marker);
        map.performInfoWindowClick(marker);
        // Both the tag and the view are awaited, since the fragment can be found before its view
        // exists.
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("fragment_stop_info") instanceof DialogFragment
                && main.getSupportFragmentManager().findFragmentByTag("fragment_stop_info").getView() != null);
        return (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("fragment_stop_info");
    }

    /** The texts of a list's rows (their tv_value). */
    static List<String> rowValues(RecyclerView list) {
        List<String> values = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            idle();
            // Every position must have a holder after scrolling and idling, and each row a
            // tv_value TextView; values come out in adapter order.
            values.add(((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.tv_value)).getText().toString());
        }
        return values;
    }

    @Test
    public void stopDetailsShowTheStopDialCopyAndOpenTheCampusMap() {
        MainActivity main = signInToMain();
        GoogleMap map = openMap(main);
        DialogFragment info = openDetails(main, map, "Werner Fuel Omaha");
        RecyclerView rows = info.getView().findViewById(R.id.recycler_view);
        waitFor(() -> rows.getAdapter().getItemCount() > 0);
        String address = "10810 I Street\nOmaha, NE 68127";
        // The rows are name, address, two phone numbers, directions, parking, showers and service,
        // in that order.
        assertEquals(List.of("Werner Fuel Omaha, NE", address, "(402) 555-0310", "(402) 555-0311",
                "I-80 exit 445, north 0.5 mile", "60 parking stalls", "8 shower stalls", "Diesel Tech Service"), rowValues(rows));

        // Tapping a number starts ACTION_DIAL with a tel URI of its digits only: "(402) 555-0310"
        // becomes "tel:4025550310".
        tapRow(rows, "(402) 555-0310");
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4025550310", dial.getDataString());

        // Tapping the address shows a dialog whose positive button copies the address, line break
        // included, to the clipboard.
        tapRow(rows, address);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        ClipboardManager clipboard = main.getSystemService(ClipboardManager.class);
        assertEquals(address, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // Dismissing and idling clears the tag, so the next openDetails finds the terminal's own
        // dialog under it.
        info.dismiss();
        idle();

        // A terminal's name opens its campus map: the map zooms in on it and lays the campus over it.
        DialogFragment terminal = openDetails(main, map, "Omaha");
        RecyclerView terminalRows = terminal.getView().findViewById(R.id.recycler_view);
        waitFor(() -> terminalRows.getAdapter().getItemCount() > 0);
        // Tapping the terminal's name lays a ground overlay on the same map. It sets zoom 17 and
        // latitude 41.157478 within 1e-4, and removes the details dialog.
        tapRow(terminalRows, "Omaha, NE");
        waitFor(() -> !map.getGroundOverlays().isEmpty());
        assertEquals(17f, map.getCameraPosition().zoom, 0.01);
        assertEquals(41.157478, map.getCameraPosition().target.latitude, 1e-4);
        assertNull(main.getSupportFragmentManager().findFragmentByTag("fragment_stop_info"));
    }

    /** The message of the dialog shown last, after which its positive button is tapped. */
    static String answerLatestDialog() {
        // The latest dialog must be an AlertDialog with the standard message view. The looper is
        // idled after the click so the answer is handled before returning.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        return message;
    }

    @Test
    public void reportingAMissingLocationTakesPlaceTypeAndDetails() {
        MainActivity main = signInToMain();
        openMap(main);
        moreMenu(shown(main, MapFragment.class), R.id.llReportMissingLocation);
        waitFor(() -> shown(main, MapMissingLocationFragment.class) != null);
        MapMissingLocationFragment place = shown(main, MapMissingLocationFragment.class);
        GoogleMap map = mapOf(place.getView().findViewById(R.id.mvMap));
        // The location picker's map is awaited until it is in satellite mode.
        waitFor(() -> map.getMapType() == GoogleMap.MAP_TYPE_SATELLITE);
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(41.3, -96.0), 15f)); // the user drags the map
        idle();
        // The camera target when Next is tapped, 41.3, -96.0, becomes the reported location seen
        // at the end of the sent body.
        place.getView().findViewById(R.id.button_right).performClick();

        waitFor(() -> shown(main, MapMissingLocationTypeFragment.class) != null);
        View type = shown(main, MapMissingLocationTypeFragment.class).getView();
        // Next with no type picked shows the error dialog and must not move on to the details
        // screen.
        type.findViewById(R.id.button_right).performClick();
        idle();
        assertEquals(main.getString(R.string.no_location_type_selected_error_message), answerLatestDialog());
        assertNull(shown(main, MapMissingLocationDetailsFragment.class));
        ((RadioButton) findText(type.findViewById(R.id.rg_location_type), "Truck Washes")).performClick();
        type.findViewById(R.id.button_right).performClick();

        waitFor(() -> shown(main, MapMissingLocationDetailsFragment.class) != null);
        View details = shown(main, MapMissingLocationDetailsFragment.class).getView();
        assertNotNull(findText(details, "Truck Washes Details"));
        int before = MapsEndpoints.feedback().size();
        // Next with the name empty shows a dialog asking for one, and nothing is sent.
        details.findViewById(R.id.button_right).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Please enter a location name to proceed.", answerLatestDialog());
        ((EditText) details.findViewById(R.id.et_location_name)).setText("Blue Wave North");
        ((EditText) details.findViewById(R.id.et_phone)).setText("4025550999");
        ((EditText) details.findViewById(R.id.et_comments)).setText("New wash bay");
        details.findViewById(R.id.button_right).performClick();

        waitFor(() -> MapsEndpoints.feedback().size() == before + 1);
        JsonObject sent = MapsEndpoints.feedback().get(before);
        assertEquals("New Location Request", sent.get("subject").getAsString());
        // The body joins "Name:" and "Phone:" fields with "<p/>". It then adds ":" and the
        // comments, "<p>", the type, "|" and the camera target as latitude:longitude.
        assertEquals("Name:Blue Wave North<p/>Phone:4025550999<p/>:New wash bay<p>Truck Washes|41.3:-96.0", sent.get("body").getAsString());
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // After the success dialog is confirmed the map is shown again and the missing-location
        // screen is gone.
        assertEquals(main.getString(R.string.successfully_requested_new_location_message), answerLatestDialog());
        waitFor(() -> shown(main, MapFragment.class) != null);
        assertNull(shown(main, MapMissingLocationFragment.class));
    }

    @Test
    public void theSearchRadiusFollowsTheVisibleMapUpTo250Miles() {
        MainActivity main = signInToMain();
        GoogleMap map = openMap(main);
        // The first query's routeBuffer follows the miles the map shows around its center and must
        // lie strictly between 5 and 45.
        int closeUp = Integer.parseInt(MapsEndpoints.lastPoiQuery().get("routeBuffer"));
        assertTrue("at zoom 10 the map shows " + closeUp + " miles around", closeUp > 5 && closeUp < 45);
        assertFalse(titles(map).contains("Capital City Travel Center"));

        // The user zooms far out and asks for this area: the radius stops at 250 miles.
        map.moveCamera(CameraUpdateFactory.zoomTo(5f));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); // the button fades in after 100 ms
        View searchThisArea = shown(main, MapFragment.class).getView().findViewById(R.id.bSearchThisArea);
        assertEquals(View.VISIBLE, searchThisArea.getVisibility());
        // At zoom 5 the visible area is wider, but the query sends routeBuffer 250. This brings
        // Lincoln within range while Denver stays out.
        searchThisArea.performClick();
        waitFor(() -> "250".equals(MapsEndpoints.lastPoiQuery().get("routeBuffer")));
        waitFor(() -> titles(map).contains("Capital City Travel Center"));
        assertFalse("Denver lies beyond 250 miles", titles(map).contains("Denver"));
    }

    @Test
    public void fuelStopsAreAlwaysAskedForButShownOnlyWhenTheirFilterIsOn() {
        MainActivity main = signInToMain();
        GoogleMap map = openMap(main);
        // The first query asks for fuel stops and shows them.
        assertEquals("true", MapsEndpoints.lastPoiQuery().get("fuelstops"));
        assertTrue(titles(map).contains("Werner Fuel Omaha"));
        MapStopFiltersFragment filters = openFilters(main);
        RecyclerView rows = filters.getView().findViewById(R.id.recyclerView);
        tapRow(rows, "Werner Fuel Stops");
        filters.getView().findViewById(R.id.button_right).performClick();

        waitFor(() -> shown(main, MapFragment.class) != null);
        GoogleMap back = mapOf(shown(main, MapFragment.class).getView().findViewById(R.id.mvMap));
        waitFor(() -> titles(back).contains("Bluffs Truck Plaza"));
        // With the fuel stop filter off, the query still sends fuelstops=true, yet the fuel stop's
        // marker is no longer shown.
        assertEquals("true", MapsEndpoints.lastPoiQuery().get("fuelstops"));
        assertFalse(titles(back).contains("Werner Fuel Omaha"));
    }
}

package com.quanelio.drivewerner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.JsonObject;
import com.quanelio.drivewerner.activity.MainActivity;
import com.quanelio.drivewerner.fragment.maps.MapFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import stubs.MapsEndpoints;

/** Maps: the stop map, its search, filters, stop details, stop feedback and missing locations. */
public class MapsTest extends AppTest {

    /** The device's part: a device with Google Play services has its partner settings provider. */
    public static final class PartnerSettings extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return new MatrixCursor(new String[] {"name", "value"});
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** A device with Play services whose user allows the location. */
    @Before
    public void setUpDevice() {
        Robolectric.setupContentProvider(PartnerSettings.class, "com.google.settings");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** Taps the Home tile with this name. */
    static void tapTile(MainActivity main, String name) {
        RecyclerView tiles = main.findViewById(R.id.hf_tiles);
        waitFor(() -> tiles.getAdapter() != null && tiles.getAdapter().getItemCount() > 3);
        for (int i = 0; i < tiles.getAdapter().getItemCount(); i++) {
            tiles.scrollToPosition(i);
            waitFor(() -> true);
            RecyclerView.ViewHolder row = tiles.findViewHolderForAdapterPosition(i);
            if (row != null && findText(row.itemView, name) != null) {
                row.itemView.performClick();
                waitFor(() -> true);
                return;
            }
        }
        throw new AssertionError("no tile " + name);
    }

    /** The first view under root that is a TextView showing exactly this text, or null. */
    static TextView findText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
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
        for (Fragment fragment : fragments) {
            if (type.isInstance(fragment) && fragment.isVisible()) {
                return type.cast(fragment);
            }
            T child = fragment.isAdded() ? shown(fragment.getChildFragmentManager().getFragments(), type) : null;
            if (child != null) {
                return child;
            }
        }
        return null;
    }

    /** The map of a MapView, as the app gets it. */
    static GoogleMap mapOf(MapView view) {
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
        throw new AssertionError("no marker " + title + " in " + titles(map));
    }

    /** Signs in, taps the Maps tile and waits for the first stops. */
    static GoogleMap openMap(MainActivity main) {
        tapTile(main, "Maps");
        waitFor(() -> shown(main, MapFragment.class) != null);
        GoogleMap map = mapOf(shown(main, MapFragment.class).getView().findViewById(R.id.mvMap));
        waitFor(() -> !map.getMarkers().isEmpty());
        return map;
    }

    @Test
    public void stopMapShowsTheEnabledStopsAroundTheCurrentLocation() {
        MainActivity main = MainScreenTest.signInToMain();
        GoogleMap map = openMap(main);

        assertEquals(41.2565, map.getCameraPosition().target.latitude, 0.2);
        assertEquals(-95.9345, map.getCameraPosition().target.longitude, 0.2);
        List<String> titles = titles(map);
        assertTrue(titles.toString(), titles.contains("Werner Fuel Omaha"));
        assertTrue(titles.contains("Bluffs Truck Plaza"));
        assertFalse("scales are off by default", titles.contains("I-29 Scale Crescent"));
        assertFalse("Lincoln is out of the visible radius", titles.contains("Capital City Travel Center"));

        // The info window shows the group's popup icon.
        Marker terminal = marker(map, "Omaha");
        map.performMarkerClick(terminal);
        View window = map.getInfoWindowView();
        assertEquals(R.drawable.map_popup_terminal,
                shadowOf(((android.widget.ImageView) window.findViewById(R.id.ivIcon)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void stopFeedbackNeedsACommentAndReachesTheServer() {
        MainActivity main = MainScreenTest.signInToMain();
        GoogleMap map = openMap(main);
        Marker stop = marker(map, "Werner Fuel Omaha");
        map.performMarkerClick(stop);
        map.performInfoWindowClick(stop);
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("fragment_stop_info") != null);
        DialogFragment info = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("fragment_stop_info");
        waitFor(() -> info.getView() != null);
        info.getView().findViewById(R.id.bSaveButton).performClick();
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("fragment_stop_feedback") != null);
        Fragment feedback = main.getSupportFragmentManager().findFragmentByTag("fragment_stop_feedback");
        waitFor(() -> feedback.getView() != null);
        int before = MapsEndpoints.feedback().size();

        feedback.getView().findViewById(R.id.bSaveButton).performClick();
        waitFor(() -> true);
        assertEquals("no comment, nothing sent", before, MapsEndpoints.feedback().size());

        ((EditText) feedback.getView().findViewById(R.id.input_comment)).setText("Entrance moved to 108th St");
        feedback.getView().findViewById(R.id.bSaveButton).performClick();
        waitFor(() -> MapsEndpoints.feedback().size() == before + 1);
        JsonObject sent = MapsEndpoints.feedback().get(before);
        assertEquals("Map Location Feedback", sent.get("subject").getAsString());
        assertEquals("Entrance moved to 108th St<p/>Fuel Stop|41.205:-96.065", sent.get("body").getAsString());
        assertEquals("driver1@company.example", sent.get("sender").getAsString());
    }
}

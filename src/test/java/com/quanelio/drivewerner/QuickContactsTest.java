/*
 * Robolectric tests for the quick contacts screen, run on top of the sign-in and wait helpers
 * inherited from MiscTestBase. Each test signs in, opens the contacts tile through openContacts,
 * and then walks the Departments and Terminals tabs of a ViewPager. Clicking rows is checked
 * against the dial intents they start. One test also checks the terminal details screen, down to
 * where the map camera ends up.
 */
package com.quanelio.drivewerner;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.quanelio.drivewerner.activity.MainActivity;
import com.quanelio.drivewerner.fragment.maps.MapFragment;
import com.quanelio.drivewerner.fragment.quickcontacts.ContactsDepartmentsFragment;
import com.quanelio.drivewerner.fragment.quickcontacts.ContactsFragment;
import com.quanelio.drivewerner.fragment.quickcontacts.ContactsTerminalsFragment;
import com.quanelio.drivewerner.fragment.quickcontacts.QuickContactDetailsFragment;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.CameraPosition;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

public class QuickContactsTest extends MiscTestBase {

    /**
     * Waits for both tab child fragments as well as the parent, so callers can read either tab's
     * RecyclerView at once, even before switching pages.
     */
    private static ContactsFragment openContacts(MainActivity main) {
        tapTile(main, "contacts");
        ContactsFragment contacts = waitForFragment(main, ContactsFragment.class);
        waitFor(() -> child(contacts, ContactsDepartmentsFragment.class) != null && child(contacts, ContactsTerminalsFragment.class) != null);
        return contacts;
    }

    @Test
    public void departmentsAndTerminalsTabsDialTheirNumbers() {
        installBrowserAndDialer();
        MainActivity main = signIn("driver1", "Highway#101");
        ContactsFragment contacts = openContacts(main);
        TabLayout tabs = contacts.getView().findViewById(R.id.tab_layout);
        // Tabs are read only after both exist; earlier, getTabAt could return null.
        waitFor(() -> tabs.getTabCount() == 2);
        assertEquals("Departments", tabs.getTabAt(0).getText().toString());
        assertEquals("Terminals", tabs.getTabAt(1).getText().toString());
        RecyclerView departments = child(contacts, ContactsDepartmentsFragment.class).getView().findViewById(R.id.recyclerView);
        List<List<String>> rows = rows(departments);
        assertEquals(18, rows.size());
        // Rows are compared by adapter index; only the first two cells of row 1 are checked.
        assertEquals(List.of("Emergency", "911"), rows.get(1).subList(0, 2));
        assertEquals("Benefits", rows.get(4).get(0));
        row(departments, 1).performClick();
        // The dial intent carries the number after its URI scheme, so a data URI of "tel:911"
        // yields "911" here.
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("911", dial.getData().getSchemeSpecificPart());

        ((ViewPager) contacts.getView().findViewById(R.id.viewpager)).setCurrentItem(1);
        // Lets the page switch settle before the terminals fragment's view is queried.
        idle();
        RecyclerView terminals = child(contacts, ContactsTerminalsFragment.class).getView().findViewById(R.id.recyclerView);
        assertEquals(15, terminals.getAdapter().getItemCount());
        assertEquals("Dallas", rows(terminals).get(2).get(0));
    }

    @Test
    public void terminalDetailsDialAndOpenTheMapAtTheTerminal() {
        installBrowserAndDialer();
        // Registers MapsTest.PartnerSettings under the "com.google.settings" authority before
        // sign-in, so queries to that authority during the test reach it.
        Robolectric.setupContentProvider(MapsTest.PartnerSettings.class, "com.google.settings");
        MainActivity main = signIn("driver1", "Highway#101");
        ContactsFragment contacts = openContacts(main);
        ((ViewPager) contacts.getView().findViewById(R.id.viewpager)).setCurrentItem(1);
        idle();
        RecyclerView terminals = child(contacts, ContactsTerminalsFragment.class).getView().findViewById(R.id.recyclerView);
        row(terminals, 2).performClick(); // Dallas
        QuickContactDetailsFragment details = waitForFragment(main, QuickContactDetailsFragment.class);
        RecyclerView rows = details.getView().findViewById(R.id.recyclerView);
        // The details list fills its adapter after the fragment appears, so rows are read only
        // once it is set.
        waitFor(() -> rows.getAdapter() != null);
        List<List<String>> texts = rows(rows);
        assertEquals("Address", texts.get(1).get(0));
        assertEquals(List.of("VIEW TERMINAL MAP"), texts.get(3));
        row(rows, 2).performClick();
        // The trim lets the check pass even if the number in the intent has spaces around it.
        assertEquals("(555) 555-0118", shadowOf(main).getNextStartedActivity().getData().getSchemeSpecificPart().trim());
        row(rows, 3).performClick();
        MapFragment map = waitForFragment(main, MapFragment.class);
        // A one-element array lets the callback below store the map, since a lambda can only
        // capture effectively final locals.
        GoogleMap[] google = new GoogleMap[1];
        ((MapView) map.getView().findViewById(R.id.mvMap)).getMapAsync(m -> google[0] = m);
        waitFor(() -> google[0] != null && google[0].getCameraPosition() != null);
        // Running the queue once more lets a pending camera move finish before the position is
        // read.
        idle();
        CameraPosition camera = google[0].getCameraPosition();
        // A tolerance of 1e-6 degrees allows for float rounding in the stored coordinates.
        assertEquals(32.644119, camera.target.latitude, 1e-6);
        assertEquals(-96.784018, camera.target.longitude, 1e-6);
        assertEquals(17f, camera.zoom, 0.01);
    }
}

package com.quanelio.drivewerner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputLayout;
import com.quanelio.drivewerner.activity.LoginActivity;
import com.quanelio.drivewerner.activity.MainActivity;
import com.quanelio.drivewerner.adapter.HomeTilesRecyclerViewAdapter;
import com.quanelio.drivewerner.fragment.loads.LoadsAssignedFragment;
import com.quanelio.drivewerner.fragment.loads.LoadsCurrentFragment;
import com.quanelio.drivewerner.fragment.loads.LoadsFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import stubs.LoadsEndpoints;

/** Loads and trips: the hub's tabs, current and pre-assigned loads. A tall screen shows whole lists. */
@Config(qualifiers = "w400dp-h3000dp")
public class LoadsTest extends AppTest {

    /** Signs in through the login screen (EULA, challenge answer) and opens the main screen. */
    static MainActivity signIn(String user, String password, String answer) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.etUsername)).setText(user);
        ((EditText) login.findViewById(R.id.etPassword)).setText(password);
        login.findViewById(R.id.btSignIn).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.positive_button) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_button).performClick();
        waitFor(() -> login.findViewById(R.id.etAnswer) != null);
        ((TextInputLayout) login.findViewById(R.id.etAnswer)).getEditText().setText(answer);
        login.findViewById(R.id.button_right).performClick();
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent next = shadowOf(login).getNextStartedActivity();
        return Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }

    /** Taps the Home tile with this identifier. */
    static void tapTile(MainActivity main, String identifier) {
        RecyclerView tiles = main.findViewById(R.id.hf_tiles);
        waitFor(() -> tiles.getAdapter() != null && tiles.getAdapter().getItemCount() > 3);
        HomeTilesRecyclerViewAdapter adapter = (HomeTilesRecyclerViewAdapter) tiles.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (identifier.equals(adapter.getItem(i).getIdentifier())) {
                int position = i;
                tiles.scrollToPosition(position);
                waitFor(() -> tiles.findViewHolderForAdapterPosition(position) != null);
                tiles.findViewHolderForAdapterPosition(position).itemView.performClick();
                waitFor(() -> true);
                return;
            }
        }
        throw new AssertionError("no tile " + identifier);
    }

    /** Opens the Loads hub from its Home tile. */
    static LoadsFragment openLoads(MainActivity main) {
        tapTile(main, "loads");
        waitFor(() -> shown(main, LoadsFragment.class) != null);
        return shown(main, LoadsFragment.class);
    }

    /** The activity's fragment of this class once its view is up, or null. */
    static <T extends Fragment> T shown(MainActivity main, Class<T> type) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment) && fragment.getView() != null) {
                return type.cast(fragment);
            }
        }
        return null;
    }

    /** The hub's page of this class, once its list has been filled by the server's answer. */
    static <T extends Fragment> T tab(LoadsFragment loads, Class<T> type) {
        waitFor(() -> page(loads, type) != null && page(loads, type).getView() != null);
        return page(loads, type);
    }

    private static <T extends Fragment> T page(LoadsFragment loads, Class<T> type) {
        for (Fragment fragment : loads.getChildFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        return null;
    }

    /** The texts of every visible TextView under the view, in layout order. */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** Waits until the list under the fragment shows this text, and returns all its texts. */
    static List<String> shownOnceHas(Fragment fragment, String text) {
        try {
            waitFor(() -> texts(fragment.getView()).contains(text));
        } catch (AssertionError e) {
            throw new AssertionError("no " + text + " in " + texts(fragment.getView()), e);
        }
        return texts(fragment.getView());
    }

    static LoadsEndpoints loads() {
        return LoadsEndpoints.latest();
    }

    @Test
    public void loadsHubShowsThreeTabsOnCurrentAndFindLoadsOnlyWithPermission() {
        LoadsFragment hub = openLoads(MainScreenTest.signInToMain());
        ViewPager pager = hub.getView().findViewById(R.id.viewpager);
        TabLayout tabs = hub.getView().findViewById(R.id.tab_layout);
        assertEquals(3, tabs.getTabCount());
        assertEquals("History", tabs.getTabAt(0).getText().toString());
        assertEquals("Current", tabs.getTabAt(1).getText().toString());
        assertEquals("Pre-Assigned", tabs.getTabAt(2).getText().toString());
        assertEquals(1, pager.getCurrentItem());
        Toolbar toolbar = hub.getView().findViewById(R.id.toolbar);
        waitFor(() -> toolbar.getMenu().findItem(R.id.actionReportProblem) != null);
        assertEquals("Find Loads", toolbar.getMenu().findItem(R.id.actionReportProblem).getTitle().toString());

        LoadsFragment demoHub = openLoads(signIn("demo_driver", "Demo#404", "Kenworth"));
        Toolbar demoToolbar = demoHub.getView().findViewById(R.id.toolbar);
        waitFor(() -> true);
        assertNull(demoToolbar.getMenu().findItem(R.id.actionReportProblem));
    }

    @Test
    public void currentLoadShowsTripStopsAlertAndReservation() {
        LoadsCurrentFragment current = tab(openLoads(MainScreenTest.signInToMain()), LoadsCurrentFragment.class);
        List<String> shown = shownOnceHas(current, "T1001");
        assertTrue(shown.toString(), shown.contains("SO-55123"));
        assertTrue(shown.contains("Acme Foods DC"));
        assertTrue(shown.contains("Omaha, NE"));
        assertTrue(shown.contains("M1001-1"));
        assertTrue(shown.contains("Actual Arrival"));
        assertTrue(shown.contains("Wed, Dec 16 07:05"));
        assertTrue(shown.contains("PU-3301, PU-3302"));
        assertTrue(shown.contains("Paperwork needed"));
        // Stop 1's trailer and the reservation card: stop 2 repeats it, so its row is blanked.
        assertEquals(2, shown.stream().filter("53012"::equals).count());
        assertTrue(shown.contains("53077"));
        assertTrue(shown.contains(current.getString(R.string.loads_current_safety_alert)));
        assertTrue(shown.contains("Trailer is in row C, gate code 4411."));
    }

    @Test
    public void noCurrentOrNextLoadShowsEmptyStates() {
        LoadsFragment hub = openLoads(signIn("demo_driver", "Demo#404", "Kenworth"));
        LoadsCurrentFragment current = tab(hub, LoadsCurrentFragment.class);
        LoadsAssignedFragment next = tab(hub, LoadsAssignedFragment.class);
        TextView currentEmpty = current.getView().findViewById(R.id.emptyView);
        TextView nextEmpty = next.getView().findViewById(R.id.emptyView);
        waitFor(() -> currentEmpty.getVisibility() == View.VISIBLE && nextEmpty.getVisibility() == View.VISIBLE);
        assertTrue(currentEmpty.getText().toString().contains(current.getString(R.string.loads_empty_current_message)));
        assertTrue(nextEmpty.getText().toString().contains(next.getString(R.string.loads_empty_not_assigned_message)));
        assertNull(loads().currentTripId("ID-DEMO01"));
    }

    @Test
    public void preAssignedLoadShowsTripCustomerLocationAndPickup() {
        LoadsAssignedFragment next = tab(openLoads(MainScreenTest.signInToMain()), LoadsAssignedFragment.class);
        List<String> shown = shownOnceHas(next, "T1002");
        assertTrue(shown.toString(), shown.contains("Blue Ridge Mills"));
        assertTrue(shown.contains("Lincoln, NE"));
        assertTrue(shown.contains("December 19, 2026 08:30"));
        assertTrue(shown.contains("Live load"));
    }
}

/*
 * Tests the pre-trip inspection in a Robolectric app. It is started from the current load's
 * overflow menu with the trip and equipment filled in, then answered across checklist pages,
 * summarized and finished. Other tests quit it while its sections load, have its sections fail to
 * load, and press back after answers are given. openInspectionStart and then startInspection lead
 * each test to the checklist, where taskRow finds a task's row on the page shown and summaryRow
 * finds a row of the summary page by its view type. Both lookups scan only attached child views,
 * so they depend on the tall screen the class sets. findText, idle and shown come from MapsTest;
 * waitFor, shownView, signInToMain and the server come through AppTest.
 */
package com.quanelio.drivewerner;

import static com.quanelio.drivewerner.MapsTest.findText;
import static com.quanelio.drivewerner.MapsTest.idle;
import static com.quanelio.drivewerner.MapsTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.quanelio.drivewerner.activity.MainActivity;
import com.quanelio.drivewerner.fragment.inspection.InspectionChecklistSectionFragment;
import com.quanelio.drivewerner.fragment.inspection.InspectionFragment;
import com.quanelio.drivewerner.fragment.inspection.InspectionImagesFragment;
import com.quanelio.drivewerner.fragment.inspection.InspectionStartFragment;
import com.quanelio.drivewerner.fragment.loads.LoadsCurrentFragment;
import com.quanelio.drivewerner.network.APIRequest;

import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

/** The pre-trip inspection, started from the current load's menu. A tall screen shows whole lists. */
@Config(qualifiers = "w400dp-h3000dp")
public class PreTripInspectionTest extends AppTest {

    /** The device's part: Android creates the app's content providers (Picasso's among them) at start. */
    @Before
    public void startPicassoProvider() {
        // Runs before each test, so image loading through Picasso has its provider before sign-in
        // reaches any screen that uses it; the second argument is the provider's authority.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.quanelio.drivewerner.com.squareup.picasso");
    }

    /** The row of the visible checklist page that shows this task. */
    static View taskRow(InspectionFragment inspection, String task) {
        // The page is searched again after the wait to get the row, because the condition can only
        // report that the row exists.
        waitFor(() -> checklistPage(inspection, task) != null);
        return checklistPage(inspection, task);
    }

    private static View checklistPage(InspectionFragment inspection, String text) {
        for (androidx.fragment.app.Fragment page : inspection.getChildFragmentManager().getFragments()) {
            // The pager keeps neighbouring pages created, so only the shown one is searched; a
            // task name on another page is not matched.
            if (page instanceof InspectionChecklistSectionFragment && page.getView() != null && page.getView().isShown()) {
                RecyclerView list = page.getView().findViewById(R.id.recycler_view);
                // Only attached children are scanned, which is why a screen tall enough for whole
                // lists is set.
                for (int i = 0; i < list.getChildCount(); i++) {
                    if (findText(list.getChildAt(i), text) != null) {
                        return list.getChildAt(i);
                    }
                }
            }
        }
        return null;
    }

    /** The first row of this view type (4 counts, 5 a section's issues) on the summary page, scrolled to. */
    static View summaryRow(InspectionFragment inspection, int viewType) {
        // This reads whichever page is current, so callers move the pager to the summary page
        // first.
        ViewPager pages = inspection.getView().findViewById(R.id.view_pager);
        // instantiateItem for the current position is used to reach that page's fragment and its
        // list.
        RecyclerView summary = ((InspectionChecklistSectionFragment) pages.getAdapter()
                .instantiateItem(pages, pages.getCurrentItem())).getView().findViewById(R.id.recycler_view);
        // Scrolls to the first adapter position of that type so its row gets bound and attached.
        for (int i = 0; i < summary.getAdapter().getItemCount(); i++) {
            if (summary.getAdapter().getItemViewType(i) == viewType) {
                summary.scrollToPosition(i);
                break;
            }
        }
        // Waits for the bound row, then looks it up again for the result.
        waitFor(() -> summaryRow(summary, viewType) != null);
        return summaryRow(summary, viewType);
    }

    private static View summaryRow(RecyclerView summary, int viewType) {
        for (int i = 0; i < summary.getChildCount(); i++) {
            // Rows are matched on the holder's view type, not on their position, so the first
            // attached row of that type is returned.
            if (summary.getChildViewHolder(summary.getChildAt(i)).getItemViewType() == viewType) {
                return summary.getChildAt(i);
            }
        }
        return null;
    }

    /** Opens the inspection's start screen from the current load's menu; its toolbar, once it has the Start item. */
    static Toolbar openInspectionStart(MainActivity main) {
        LoadsCurrentFragment current = LoadsTest.currentLoad(main);
        // ibMore opens the current load's menu; shownView is applied before the click.
        shownView(current.getView().findViewById(R.id.ibMore)).performClick();
        idle();
        // The menu is a popup window, taken as the latest one the application's shadow has seen;
        // llPreTrip is its pre-trip entry.
        shownView(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.llPreTrip)).performClick();
        waitFor(() -> shown(main, InspectionStartFragment.class) != null);
        Toolbar toolbar = shown(main, InspectionStartFragment.class).getView().findViewById(R.id.toolbar);
        // The Start item is added to the menu after the screen shows, so the toolbar is returned
        // only once the item is there and performIdentifierAction can find it.
        waitFor(() -> toolbar.getMenu().findItem(R.id.menu_inspection_start_start) != null);
        return toolbar;
    }

    /** Starts the inspection from the current load's menu with the prefilled trip and equipment. */
    static InspectionFragment startInspection(MainActivity main) {
        Toolbar toolbar = openInspectionStart(main);
        View start = shown(main, InspectionStartFragment.class).getView();
        // The start screen arrives filled from the current load, with the trip id, the tractor
        // number and the trailer number in that order.
        assertEquals("T1001", ((EditText) start.findViewById(R.id.fragmentInspectionStartTripIdEditText)).getText().toString());
        assertEquals("4512", ((EditText) start.findViewById(R.id.fragmentInspectionStartTractorNumberEditText)).getText().toString());
        assertEquals("53012", ((EditText) start.findViewById(R.id.fragmentInspectionStartTrailerNumberEditText)).getText().toString());
        // performIdentifierAction runs the Start item as if it were tapped.
        shownView(toolbar).getMenu().performIdentifierAction(R.id.menu_inspection_start_start, 0);

        waitFor(() -> shown(main, InspectionFragment.class) != null);
        return shown(main, InspectionFragment.class);
    }

    @Test
    public void preTripInspectionRunsFromTheLoadMenuThroughTheChecklistToFinish() {
        MainActivity main = signInToMain();
        InspectionFragment inspection = startInspection(main);
        ViewPager pages = inspection.getView().findViewById(R.id.view_pager);
        waitFor(() -> pages.getAdapter().getCount() == 4); // three sections and the summary
        // Oil level gets OK and Coolant level gets an issue; every other task is left unanswered
        // and is counted as skipped on the summary.
        taskRow(inspection, "Oil level").findViewById(R.id.okButton).performClick();
        taskRow(inspection, "Coolant level").findViewById(R.id.issueButton).performClick();

        // The help of a task shows its pictures; one opens the images viewer at that picture.
        View oil = taskRow(inspection, "Oil level");
        // ivQuestion opens the task's help, whose pictures fill llImages.
        oil.findViewById(R.id.ivQuestion).performClick();
        idle();
        android.widget.LinearLayout images = oil.findViewById(R.id.llImages);
        assertEquals(2, images.getChildCount());
        // The second picture opens the viewer, which then holds both pictures with the second one
        // current.
        images.getChildAt(1).performClick();
        waitFor(() -> shown(main, InspectionImagesFragment.class) != null);
        ViewPager viewer = shown(main, InspectionImagesFragment.class).getView().findViewById(R.id.fragmentInspectionImagesViewPager);
        assertEquals(2, viewer.getAdapter().getCount());
        assertEquals(1, viewer.getCurrentItem());
        // Pops the viewer off the back stack and returns to the inspection.
        main.getSupportFragmentManager().popBackStackImmediate();

        // The inspection's view is made anew on return; the answers stay.
        View next = inspection.getView().findViewById(R.id.bn_next);
        // Three clicks move from page 0 through the sections to page 3, the summary.
        for (int page = 0; page < 3; page++) {
            next.performClick();
            idle();
        }
        assertEquals(3, ((ViewPager) inspection.getView().findViewById(R.id.view_pager)).getCurrentItem());
        // On the last page the same button reads Finish.
        assertEquals(main.getString(R.string.finish), ((TextView) next).getText().toString());
        View counts = summaryRow(inspection, 4);
        assertEquals("1", ((TextView) counts.findViewById(R.id.tvOkCount)).getText().toString());
        assertEquals("1", ((TextView) counts.findViewById(R.id.tvIssueCount)).getText().toString());
        // 1 OK plus 1 issue plus 5 skipped makes seven tasks across the three sections.
        assertEquals("5", ((TextView) counts.findViewById(R.id.tvSkippedCount)).getText().toString());
        // Only the section with an issue gets a row, naming the task.
        View issues = summaryRow(inspection, 5);
        assertEquals("Engine Compartment", ((TextView) issues.findViewById(R.id.rowTwoTextViewVerticalNameTextView)).getText().toString());
        String named = ((TextView) issues.findViewById(R.id.rowTwoTextViewVerticalValueTextView)).getText().toString();
        // The text is passed as the failure message so that a wrong list of tasks shows in the
        // report.
        assertTrue(named, named.contains("Coolant level") && !named.contains("Oil level"));

        // Clicking Finish on the summary closes the inspection.
        next.performClick();
        waitFor(() -> shown(main, InspectionFragment.class) == null);
        // The start screen goes too, so Finish returns straight to the current load.
        assertNull(shown(main, InspectionStartFragment.class));
        assertTrue(shown(main, LoadsCurrentFragment.class) != null);
    }

    /** Quitting the inspection before its sections arrive goes back to its start, and it starts again with them. */
    @Test
    public void quittingTheInspectionBeforeItsSectionsArriveGoesBackToItsStart() {
        MainActivity main = signInToMain();
        Toolbar toolbar = openInspectionStart(main);
        APIRequest.getDefaultQueue().stop(); // a slow network: the sections' answer waits
        // Start is pressed while the queue is stopped, so the inspection opens with no sections
        // yet.
        shownView(toolbar).getMenu().performIdentifierAction(R.id.menu_inspection_start_start, 0);
        waitFor(() -> shown(main, InspectionFragment.class) != null);
        // Back on the inspection asks before quitting, as backInAnInspectionAsksBeforeQuitting
        // checks; Quit is then tapped in that dialog.
        main.onBackPressed();
        shownView(LoadsTest.clickable(LoadsTest.dialogWith(main.getString(R.string.quit_inspection_title)), "Quit")).performClick();
        // Quitting returns to the start screen rather than to the load.
        waitFor(() -> shown(main, InspectionStartFragment.class) != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the inspection's screen slides away
        // The held answer for the quit inspection is handled now, after its screen is gone.
        APIRequest.getDefaultQueue().start();

        // Started again, it lists its sections (the late answer was handled before this one).
        Toolbar again = shown(main, InspectionStartFragment.class).getView().findViewById(R.id.toolbar);
        waitFor(() -> again.getMenu().findItem(R.id.menu_inspection_start_start) != null);
        shownView(again).getMenu().performIdentifierAction(R.id.menu_inspection_start_start, 0);
        // The second start fills all four pages from its own answer.
        waitFor(() -> shown(main, InspectionFragment.class) != null
                && ((ViewPager) shown(main, InspectionFragment.class).getView().findViewById(R.id.view_pager)).getAdapter().getCount() == 4);
    }

    /** Sections that can't be loaded are reported to the driver. */
    @Test
    public void inspectionSectionsThatFailToLoadAreReported() {
        MainActivity main = signInToMain();
        Toolbar toolbar = openInspectionStart(main);
        server.stop(); // no connection
        // The try/finally restarts the server even when the check fails, so later tests still have
        // one.
        try {
            shownView(toolbar).getMenu().performIdentifierAction(R.id.menu_inspection_start_start, 0);
            waitFor(() -> shown(main, InspectionFragment.class) != null);
            // Called for its check that a dialog with the generic error title shows.
            LoadsTest.dialogWith(main.getString(R.string.generic_error_title));
        } finally {
            startServer();
        }
    }

    @Test
    public void backInAnInspectionAsksBeforeQuitting() {
        MainActivity main = signInToMain();
        InspectionFragment inspection = startInspection(main);
        taskRow(inspection, "Oil level").findViewById(R.id.okButton).performClick();
        taskRow(inspection, "Coolant level").findViewById(R.id.issueButton).performClick();

        // Back is pressed after two answers have been given.
        main.onBackPressed();
        LoadsTest.dialogWith(main.getString(R.string.quit_inspection_title));
        // The same inspection is still current and resumed, so back does not leave before the
        // dialog is answered.
        assertTrue(shown(main, InspectionFragment.class) == inspection && inspection.isResumed());
    }
}

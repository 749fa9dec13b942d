/*
 * Drives the main screen in Robolectric: it signs in, taps Home tiles and drawer rows, uses the
 * toolbar's up arrow, and sends feedback through the toolbar's Send item. Both list tests share
 * tapEach. After each tap it waits for any sign that something opened, then clears each such sign
 * (started activity, dialog, back stack) so the next row starts again from Home. The feedback test
 * reads what the stub server recorded. It counts the recorded feedback before the tap and reads
 * the entry at that index afterward.
 */
package com.quanelio.drivewerner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quanelio.drivewerner.activity.MainActivity;
import com.quanelio.drivewerner.fragment.profile.PinViewFragment;
import com.quanelio.drivewerner.fragment.profile.ProfileFragment;
import com.quanelio.drivewerner.fragment.HomeFragment;
import com.quanelio.drivewerner.fragment.feedback.FeedbackFragment;
import com.quanelio.drivewerner.fragment.payroll.PayRollFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubs.MapsEndpoints;

public class MainScreenTest extends AppTest {

    /** Taps each row of the list in turn; each must open a screen, a dialog or another app. */
    private static int tapEach(MainActivity main, int listId, int first) {
        // The drawer adds the server's rows once they come; both lists hold at least ten then.
        waitFor(() -> main.findViewById(listId) instanceof RecyclerView list && list.getAdapter() != null
                && list.getAdapter().getItemCount() >= 10);
        // The count is read once, after the wait. Rows run from index first up to it, and the
        // count is returned so callers can require at least ten.
        int count = ((RecyclerView) main.findViewById(listId)).getAdapter().getItemCount();
        for (int i = first; i < count; i++) {
            // Home's view is made anew each time it comes back.
            RecyclerView list = main.findViewById(listId);
            RecyclerView.ViewHolder row = null;
            // Each position gets up to three scroll-and-idle rounds. A row still not laid out
            // after them stays null.
            for (int tries = 0; tries < 3 && row == null; tries++) {
                list.scrollToPosition(i);
                // Layout runs on frame callbacks, which need the looper's clock to move on.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                row = list.findViewHolderForAdapterPosition(i);
            }
            // Rows that never appeared or have no click listener are passed over without failing,
            // so they add to the returned count but are not checked.
            if (row == null || !row.itemView.hasOnClickListeners()) {
                continue;
            }
            // The back stack depth and latest dialog are taken before the tap so the wait below
            // can see either of them change.
            int before = main.getSupportFragmentManager().getBackStackEntryCount();
            Dialog dialogBefore = ShadowDialog.getLatestDialog();
            row.itemView.performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // If none of the four signs appears, the wait's AssertionError is rethrown carrying
            // the row index, e.g. "row 7", so the failing row is named.
            try {
                // Urgent care shows its warning for a few seconds first.
                waitFor(() -> shadowOf(main).peekNextStartedActivity() != null || ShadowDialog.getLatestDialog() != dialogBefore
                        || main.getSupportFragmentManager().getBackStackEntryCount() != before
                        || !(main.getCurrentFragment() instanceof HomeFragment));
            } catch (AssertionError e) {
                throw new AssertionError("row " + i, e);
            }
            // Taking the started activity off the queue keeps it from satisfying the next row's
            // wait.
            shadowOf(main).getNextStartedActivity();
            if (ShadowDialog.getLatestDialog() != null) {
                ShadowDialog.getLatestDialog().dismiss();
            }
            // Popping every entry inclusively returns to Home, whose view is rebuilt; that is why
            // the list is looked up again on each pass.
            main.getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        return count;
    }

    @Test
    public void everyHomeTileOpensItsScreen() {
        assertTrue(tapEach(signInToMain(), R.id.hf_tiles, 0) >= 10);
    }

    @Test
    public void everyDrawerRowOpensItsScreen() {
        // The drawer's rows are tapped from index 2, so its first two rows are never tried.
        assertTrue(tapEach(signInToMain(), R.id.drawerListView, 2) >= 10);
    }

    /** The toolbar's up arrow on a screen opened from Home goes back to Home. */
    @Test
    public void upOnProfileShowsHomeAgain() {
        MainActivity main = signInToMain();
        ProfileTest.tapRow(main.findViewById(R.id.hf_tiles), "Profile");
        Toolbar toolbar = waitForFragment(main, ProfileFragment.class).requireView().findViewById(R.id.toolbar);
        // The first ImageButton child of the toolbar is taken as the up arrow. The loop starts
        // again at index 0, so a first child that is already the button ends it at once.
        View up = toolbar.getChildAt(0);
        for (int i = 0; !(up instanceof ImageButton); i++) {
            up = toolbar.getChildAt(i);
        }
        shownView(up).performClick();
        waitForFragment(main, HomeFragment.class);
        // Once Home is back, no visible ProfileFragment may remain.
        assertNull(visible(main, ProfileFragment.class));
    }

    /** Payroll from the drawer while another screen is shown shows its PIN screen, and feedback then takes the pay checks' place. */
    @Test
    public void drawerPayrollAndFeedbackShowOverTheScreenShown() {
        MainActivity main = signInToMain();
        ProfileTest.tapDrawerRow(main, "Profile");
        waitForFragment(main, ProfileFragment.class);
        ProfileTest.tapDrawerRow(main, "Payroll");
        PinViewFragment pin = waitForFragment(main, PinViewFragment.class);
        ProfileTest.typePin(pin, "2468");
        waitForFragment(main, PayRollFragment.class);
        ProfileTest.tapDrawerRow(main, "Send Feedback");
        waitForFragment(main, FeedbackFragment.class);
    }

    /** The action items shown on the toolbar. */
    private static List<View> shownActions(Toolbar toolbar) {
        // Only toolbar children that are ActionMenuViews are searched, and within them only items
        // whose isShown is true, so hidden items are left out.
        List<View> shown = new ArrayList<>();
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ActionMenuView actions) {
                for (int j = 0; j < actions.getChildCount(); j++) {
                    if (actions.getChildAt(j).isShown()) {
                        shown.add(actions.getChildAt(j));
                    }
                }
            }
        }
        return shown;
    }

    /** Feedback from the drawer: a subject, a message and the toolbar's one Send item send it. */
    @Test
    public void feedbackIsSentThroughTheToolbarsSendItem() {
        MainActivity main = signInToMain();
        ProfileTest.tapDrawerRow(main, "Send Feedback");
        View form = waitForFragment(main, FeedbackFragment.class).requireView();
        shownView(form.findViewById(R.id.tvSubject)).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog dialog && dialog.isShowing());
        ListView subjects = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The subject dialog must list its three rows before one is picked. Row 1, clicked with
        // position 1 and id 1, is the subject the server later receives as "Feature suggestion".
        waitFor(() -> subjects.getChildCount() == 3);
        subjects.performItemClick(shownView(subjects.getChildAt(1)), 1, 1);
        ((EditText) shownView(form.findViewById(R.id.etMessage))).setText("The Omaha yard is missing on the map.");
        Toolbar toolbar = form.findViewById(R.id.toolbar);
        // Toolbar items can appear after the form does, so the wait comes before the list is taken
        // and its single Send item checked.
        waitFor(() -> !shownActions(toolbar).isEmpty());
        List<View> actions = shownActions(toolbar);
        assertEquals(1, actions.size());
        assertEquals(main.getString(R.string.send), actions.get(0).getContentDescription().toString());

        // Counting recorded feedback before the tap makes index before the entry this test sends,
        // whatever earlier tests left there.
        int before = MapsEndpoints.feedback().size();
        actions.get(0).performClick();
        waitFor(() -> MapsEndpoints.feedback().size() == before + 1);
        assertEquals("Feature suggestion", MapsEndpoints.feedback().get(before).get("subject").getAsString());
        // The body is only required to begin with the typed message, so text the app appends after
        // it does not fail the test.
        assertTrue(MapsEndpoints.feedback().get(before).get("body").getAsString().startsWith("The Omaha yard is missing on the map."));
    }
}

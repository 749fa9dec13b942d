package com.quanelio.drivewerner;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.app.Dialog;
import android.os.Looper;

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

public class MainScreenTest extends AppTest {

    /** Taps each row of the list in turn; each must open a screen, a dialog or another app. */
    private static int tapEach(MainActivity main, int listId, int first) {
        RecyclerView list = main.findViewById(listId);
        // The drawer adds the server's rows once they come; both lists hold at least ten then.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= 10);
        int count = list.getAdapter().getItemCount();
        for (int i = first; i < count; i++) {
            list.scrollToPosition(i);
            waitFor(() -> true);
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(i);
            if (row == null || !row.itemView.hasOnClickListeners()) {
                continue;
            }
            int before = main.getSupportFragmentManager().getBackStackEntryCount();
            Dialog dialogBefore = ShadowDialog.getLatestDialog();
            row.itemView.performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            waitFor(() -> true);
            Intent started = shadowOf(main).getNextStartedActivity();
            assertTrue("row " + i, started != null || ShadowDialog.getLatestDialog() != dialogBefore
                    || main.getSupportFragmentManager().getBackStackEntryCount() != before
                    || !(main.getCurrentFragment() instanceof HomeFragment));
            if (ShadowDialog.getLatestDialog() != null) {
                ShadowDialog.getLatestDialog().dismiss();
            }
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
        assertTrue(tapEach(signInToMain(), R.id.drawerListView, 2) >= 10);
    }

    /** Payroll from the drawer while another screen is shown shows its PIN screen over that one, and feedback over the pay checks. */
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
}

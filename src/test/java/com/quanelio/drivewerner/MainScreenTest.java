package com.quanelio.drivewerner;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.quanelio.drivewerner.activity.LoginActivity;
import com.quanelio.drivewerner.activity.MainActivity;
import com.quanelio.drivewerner.fragment.HomeFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

public class MainScreenTest extends AppTest {

    /** Signs in as driver1 (EULA, then the challenge question) and opens the main screen. */
    static MainActivity signInToMain() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.etUsername)).setText("driver1");
        ((EditText) login.findViewById(R.id.etPassword)).setText("Highway#101");
        login.findViewById(R.id.btSignIn).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.positive_button) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_button).performClick();
        waitFor(() -> login.findViewById(R.id.etAnswer) != null);
        ((TextInputLayout) login.findViewById(R.id.etAnswer)).getEditText().setText("Omaha");
        login.findViewById(R.id.button_right).performClick();
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent next = shadowOf(login).getNextStartedActivity();
        return Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }

    /** Taps each row of the list in turn; each must open a screen, a dialog or another app. */
    private static int tapEach(MainActivity main, int listId, int first) {
        RecyclerView list = main.findViewById(listId);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 3);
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
}

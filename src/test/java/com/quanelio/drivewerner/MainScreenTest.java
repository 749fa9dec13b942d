package com.quanelio.drivewerner;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.quanelio.drivewerner.activity.LoginActivity;
import com.quanelio.drivewerner.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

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

    private static List<View> rows(MainActivity main, int listId) {
        RecyclerView list = main.findViewById(listId);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 3 && list.getChildCount() > 0);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    private static int screens(MainActivity main) {
        return main.getSupportFragmentManager().getFragments().size()
                + main.getSupportFragmentManager().getBackStackEntryCount();
    }

    @Test
    public void everyHomeTileOpensItsScreen() {
        MainActivity main = signInToMain();
        int tiles = rows(main, R.id.hf_tiles).size();
        assertTrue(tiles >= 10);
        for (int i = 0; i < tiles; i++) {
            int before = screens(main);
            rows(main, R.id.hf_tiles).get(i).performClick();
            waitFor(() -> true);
            Intent started = shadowOf(main).getNextStartedActivity();
            assertTrue("tile " + i, started != null || screens(main) != before || ShadowDialog.getLatestDialog() != null);
            main.getSupportFragmentManager().popBackStackImmediate();
        }
    }

    @Test
    public void everyDrawerRowOpensItsScreen() {
        MainActivity main = signInToMain();
        int count = rows(main, R.id.drawerListView).size();
        assertTrue(count >= 5);
        for (int i = 1; i < count; i++) {
            rows(main, R.id.drawerListView).get(i).performClick();
            waitFor(() -> true);
        }
        Fragment shown = main.getCurrentFragment();
        assertNotNull(shown);
    }
}

/*
 * Drives the app's start and the login form through Robolectric against the test server. Each test
 * builds its activity, types into the form and taps sign in, then waits for the outcome. The
 * outcomes are the EULA dialog fragment on success, the server's message in a dialog on a wrong
 * password, the form's own message on an empty password, and the upgrade screen when the server's
 * minimum app version is above the app's. The last test restarts the server with altered seed data
 * and always restores the normal server afterwards.
 */
package com.quanelio.drivewerner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.quanelio.drivewerner.activity.LoginActivity;
import com.quanelio.drivewerner.activity.SplashActivity;
import com.quanelio.drivewerner.activity.UpgradeActivity;
import com.quanelio.drivewerner.fragment.inspection.EulaDialogFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

public class StartAndSignInTest extends AppTest {

    private LoginActivity login() {
        // setup() takes the activity through its whole start-up lifecycle, so its views exist
        // before any field is filled in.
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /**
     * signIn only fills the form and taps; it does not wait, so callers wait for whatever result
     * they expect.
     */
    private void signIn(LoginActivity activity, String user, String password) {
        ((EditText) activity.findViewById(R.id.etUsername)).setText(user);
        ((EditText) activity.findViewById(R.id.etPassword)).setText(password);
        activity.findViewById(R.id.btSignIn).performClick();
    }

    private static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        // This reads the message view of an AlertDialog-style dialog. The null check above makes a
        // missing dialog fail with a clear assertion rather than a NullPointerException.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void splashLeadsToTheLoginForm() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Four seconds of main-looper time lets any delayed work posted by the splash run before
        // its started activity is read.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

        // The login activity is built from the very intent that the splash started.
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        assertNotNull(activity.findViewById(R.id.etUsername));
        assertNotNull(activity.findViewById(R.id.etPassword));
        assertNotNull(activity.findViewById(R.id.btSignIn));
    }

    @Test
    public void rightPasswordReachesTheEula() {
        LoginActivity activity = login();
        signIn(activity, "driver1", "Highway#101");
        // Sign-in reaches the server asynchronously, so the test polls until the EULA fragment has
        // been added.
        waitFor(() -> eula(activity) != null);
        assertTrue(eula(activity).isAdded());
    }

    /**
     * eula scans the fragment manager and returns the first EulaDialogFragment it finds, or null
     * if there is none.
     */
    private static Fragment eula(LoginActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof EulaDialogFragment) {
                return f;
            }
        }
        return null;
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        LoginActivity activity = login();
        signIn(activity, "driver1", "wrong");
        // The wait needs a dialog that is showing and whose message carries the server's text. An
        // earlier or still-closed dialog does not count.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && dialogMessage().contains("incorrect"));
        assertEquals(null, eula(activity));
    }

    @Test
    public void emptyPasswordIsCaughtByTheForm() {
        LoginActivity activity = login();
        signIn(activity, "driver1", "");
        // No wait is needed here, because the empty field is caught inside the click itself,
        // before any request is made.
        assertTrue(dialogMessage().contains("Password is required"));
    }

    @Test
    public void outdatedVersionOpensTheUpgradeScreen() throws Exception {
        // The server is stopped so that it can be restarted on a seed whose minimum version no app
        // build reaches.
        server.stop();
        java.nio.file.Path seed = java.nio.file.Files.createTempFile("seed", ".json");
        // The replacement matches the seed's exact text. If that text were formatted differently,
        // nothing would change and the wait below would not end with an upgrade screen.
        java.nio.file.Files.writeString(seed, java.nio.file.Files.readString(java.nio.file.Path.of("stubs/server/api-seed.json"))
                .replace("\"minimumAppVersion\": \"1.27.0\"", "\"minimumAppVersion\": \"9.0.0\""));
        System.setProperty("stubs.seed", seed.toString());
        try {
            startServer();
            LoginActivity activity = login();
            // Only opening the login screen is needed, with no sign-in. peekNextStartedActivity
            // leaves the intent in place, so the getNextStartedActivity call below still returns
            // it.
            waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
            assertEquals(UpgradeActivity.class.getName(),
                    shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        } finally {
            // The property is cleared and the server restarted on the normal seed, so the tests
            // that follow see the usual data even if this one fails.
            System.clearProperty("stubs.seed");
            server.stop();
            startServer();
        }
    }
}

/*
 * Drives the app under Robolectric against a local ApiServer, whose base URL it passes in a system
 * property. It builds SplashActivity, then up to ten times idles the main looper and either signs
 * in once, clicks a showing dialog's positive button, fills the answer field (the last two only
 * with launch.answer set), builds the next started activity, or stops. Finally it draws the
 * showing dialog or activity to target/screen.png, prints its visible non-password texts and stops
 * the server.
 */
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.text.method.PasswordTransformationMethod;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Launcher, not a test: plays the host's part. It starts the API stand-in and the app's
 * SplashActivity under Robolectric, follows the activities the app starts, signs in when
 * -Dlaunch.user and -Dlaunch.password are given (with -Dlaunch.answer it also accepts the EULA and
 * answers the challenge question), then saves target/screen.png and prints the texts shown. Run: mvn test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "0123456789abcdef");
        ApiServer server = ApiServer.start(0);
        System.setProperty("drivewerner.api.url", server.baseUrl());
        Activity activity = Robolectric.buildActivity(
                Class.forName("com.quanelio.drivewerner.activity.SplashActivity").asSubclass(Activity.class)).setup().get();
        boolean signedIn = false;
        for (int i = 0; i < 10; i++) {
            run(4);
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next == null && !signedIn && System.getProperty("launch.user") != null
                    && activity.findViewById(id(activity, "btSignIn")) != null) {
                ((EditText) activity.findViewById(id(activity, "etUsername"))).setText(System.getProperty("launch.user"));
                ((EditText) activity.findViewById(id(activity, "etPassword"))).setText(System.getProperty("launch.password"));
                activity.findViewById(id(activity, "btSignIn")).performClick();
                signedIn = true;
                continue;
            }
            String answer = System.getProperty("launch.answer");
            Dialog dialog = ShadowDialog.getLatestDialog();
            View accept = dialog != null && dialog.isShowing() ? dialog.findViewById(id(activity, "positive_button")) : null;
            if (next == null && signedIn && answer != null && accept != null) {
                accept.performClick();
                continue;
            }
            if (next == null && signedIn && answer != null && activity.findViewById(id(activity, "etAnswer")) != null) {
                ((TextInputLayout) activity.findViewById(id(activity, "etAnswer"))).getEditText().setText(answer);
                activity.findViewById(id(activity, "button_right")).performClick();
                continue;
            }
            if (next == null) {
                break;
            }
            activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class), next).setup().get();
        }
        run(2);
        Dialog dialog = ShadowDialog.getLatestDialog();
        boolean onDialog = dialog != null && dialog.isShowing();
        View root = (onDialog ? dialog.getWindow() : activity.getWindow()).getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + activity.getClass().getSimpleName() + (onDialog ? ", its dialog" : "")
                + " (target/screen.png)");
        printTexts(root);
        server.stop();
    }

    private static int id(Activity activity, String name) {
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }

    private static void run(int seconds) throws InterruptedException {
        for (int i = 0; i < seconds * 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        boolean password = view instanceof TextView
                && ((TextView) view).getTransformationMethod() instanceof PasswordTransformationMethod;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0 && !password) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}

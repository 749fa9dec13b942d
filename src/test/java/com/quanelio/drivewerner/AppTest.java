package com.quanelio.drivewerner;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;
import com.google.android.material.textfield.TextInputLayout;
import com.quanelio.drivewerner.activity.LoginActivity;
import com.quanelio.drivewerner.activity.MainActivity;
import com.quanelio.drivewerner.adapter.HomeTilesRecyclerViewAdapter;
import com.quanelio.drivewerner.network.APIRequest;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import stubs.ApiServer;

/**
 * Base of the app's tests: the API stand-in runs on this machine and the app is pointed at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected static ApiServer server;

    @BeforeClass
    public static void startServer() {
        server = ApiServer.start(0);
        System.setProperty("drivewerner.api.url", server.baseUrl());
    }

    /** The device's part: a device always has an ANDROID_ID, which the app sends with each call. */
    @Before
    public void setDeviceId() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "0123456789abcdef");
    }

    /**
     * androidx keeps the first Application it is given in a static AndroidViewModelFactory; each
     * test has its own Application (and signed-in session), so the factory is forgotten before each.
     */
    @Before
    public void forgetViewModelFactory() throws ReflectiveOperationException {
        java.lang.reflect.Field instance = androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * Runs the main looper until the condition holds; the app's network calls answer on it. The
     * limit leaves room for a slow, busy machine.
     */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Starts the stopped request queue and runs the main looper until the call to this path has
     * ended, answered or dropped.
     */
    static void startQueueUntilEnded(String path) {
        AtomicBoolean ended = new AtomicBoolean();
        RequestQueue.RequestFinishedListener<Object> listener = request -> {
            if (request.getUrl().contains(path)) {
                ended.set(true);
            }
        };
        APIRequest.getDefaultQueue().addRequestFinishedListener(listener);
        try {
            APIRequest.getDefaultQueue().start();
            waitFor(ended::get);
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            APIRequest.getDefaultQueue().removeRequestFinishedListener(listener);
        }
    }

    /**
     * The app closed in the background and started again from its saved state, which the system
     * keeps as a parcel. The request queue is left stopped, a slow network, so the restored screens
     * show until the caller starts it.
     */
    static MainActivity restoredOnASlowNetwork(ActivityController<MainActivity> main) {
        Bundle saved = new Bundle();
        main.pause().saveInstanceState(saved).stop().destroy();
        Parcel kept = Parcel.obtain();
        saved.writeToParcel(kept, 0);
        kept.setDataPosition(0);
        APIRequest.getDefaultQueue().stop();
        return Robolectric.buildActivity(MainActivity.class, main.getIntent()).setup(Bundle.CREATOR.createFromParcel(kept)).get();
    }

    /** Signs in as driver1 (EULA, then the challenge question) and opens the main screen. */
    static MainActivity signInToMain() {
        return signIn("driver1", "Highway#101", "Omaha", false).get();
    }

    /** The row view at that adapter position, scrolled into view. */
    static View row(RecyclerView list, int position) {
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > position);
        list.scrollToPosition(position);
        // Layout runs on frame callbacks, which need the looper's clock to move on.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return list.findViewHolderForAdapterPosition(position) != null;
        });
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps the Home tile with this identifier. */
    static void tapTile(MainActivity main, String identifier) {
        RecyclerView tiles = main.findViewById(R.id.hf_tiles);
        waitFor(() -> tiles.getAdapter() != null && tiles.getAdapter().getItemCount() > 3);
        HomeTilesRecyclerViewAdapter adapter = (HomeTilesRecyclerViewAdapter) tiles.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (identifier.equals(adapter.getItem(i).getIdentifier())) {
                row(tiles, i).performClick();
                waitFor(() -> true);
                return;
            }
        }
        throw new AssertionError("no tile " + identifier);
    }

    /**
     * Signs in through the login screen (remember me as given): accepts the EULA, gives the answer when
     * the challenge question is asked (at a user's first sign-in on a device) and starts the main screen.
     */
    static ActivityController<MainActivity> signIn(String user, String password, String answer, boolean rememberMe) {
        ActivityController<LoginActivity> loginController = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = loginController.get();
        ((EditText) login.findViewById(R.id.etUsername)).setText(user);
        ((EditText) login.findViewById(R.id.etPassword)).setText(password);
        if (rememberMe) {
            login.findViewById(R.id.llRememberMe).performClick();
        }
        login.findViewById(R.id.btSignIn).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.positive_button) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_button).performClick();
        waitFor(() -> login.findViewById(R.id.etAnswer) != null || shadowOf(login).peekNextStartedActivity() != null);
        if (login.findViewById(R.id.etAnswer) != null) {
            ((TextInputLayout) login.findViewById(R.id.etAnswer)).getEditText().setText(answer);
            login.findViewById(R.id.button_right).performClick();
        }
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent main = shadowOf(login).getNextStartedActivity();
        assertTrue(login.isFinishing());
        loginController.pause().stop().destroy(); // as the system does with a finished activity
        return Robolectric.buildActivity(MainActivity.class, main).setup();
    }

    /** The device's part: a browser for web links, a dialer for tel: links and a mail app for mailto: links. */
    static void installBrowserAndDialer() {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName browser = new ComponentName("com.example.browser", "com.example.browser.Browser");
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addDataScheme("https");
        web.addDataScheme("http");
        pm.addActivityIfNotPresent(browser);
        pm.addIntentFilterForActivity(browser, web);
        ComponentName dialer = new ComponentName("com.example.dialer", "com.example.dialer.Dialer");
        IntentFilter tel = new IntentFilter(Intent.ACTION_DIAL);
        tel.addDataScheme("tel");
        pm.addActivityIfNotPresent(dialer);
        pm.addIntentFilterForActivity(dialer, tel);
        ComponentName mail = new ComponentName("com.example.mail", "com.example.mail.Compose");
        IntentFilter mailto = new IntentFilter(Intent.ACTION_VIEW);
        mailto.addDataScheme("mailto");
        pm.addActivityIfNotPresent(mail);
        pm.addIntentFilterForActivity(mail, mailto);
    }

    /** The host's child fragment of this class (a tab's page), or null. */
    static <T extends Fragment> T child(Fragment host, Class<T> type) {
        return host.getChildFragmentManager().getFragments().stream().filter(type::isInstance).map(type::cast).findFirst().orElse(null);
    }

    /** Waits until a fragment of this class is on screen and returns it. */
    static <T extends Fragment> T waitForFragment(MainActivity main, Class<T> type) {
        return waitForFragment(main, type, f -> true);
    }

    static <T extends Fragment> T waitForFragment(MainActivity main, Class<T> type, Predicate<T> which) {
        waitFor(() -> {
            T f = visible(main, type);
            return f != null && which.test(f);
        });
        return visible(main, type);
    }

    /** The newest resumed and visible fragment of that class that is drawn on top, or null. */
    static <T extends Fragment> T visible(MainActivity main, Class<T> type) {
        T found = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.isResumed() && f.isVisible() && onTop(f.getView())) {
                found = type.cast(f);
            }
        }
        return found;
    }

    /**
     * Whether nothing is drawn over the view: walking up to the activity's content, no later sibling
     * at any level is a visible view with something in it. (A container draws its first child, the
     * inner containers, first, and the views of the fragments pushed into it after, over that.) The
     * content's own later children, such as a Snackbar, cover only part of the screen.
     */
    static boolean onTop(View view) {
        while (view != null && view.getParent() instanceof ViewGroup parent && parent.getId() != android.R.id.content) {
            for (int i = parent.indexOfChild(view) + 1; i < parent.getChildCount(); i++) {
                View later = parent.getChildAt(i);
                if (later.getVisibility() == View.VISIBLE && !(later instanceof ViewGroup g && g.getChildCount() == 0)) {
                    return false;
                }
            }
            view = parent;
        }
        return true;
    }

    /** The view, once it is asserted to be shown (it and its ancestors visible), as a user sees what they type into or tap. */
    static <T extends View> T shownView(T view) {
        assertTrue(view + " is not shown", view.isShown());
        return view;
    }

    /** The non-empty texts of every visible TextView under the view, in layout order. */
    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView text && text.getText().length() > 0) {
            out.add(text.getText().toString());
        }
        if (view instanceof ViewGroup group) {
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}

/*
 * Robolectric tests of the app's main shell. Each test signs in through the inherited signIn
 * helper and drives real activities, fragments and the push service. It then checks both the
 * screen and what the stubbed endpoints (CoreEndpoints, MapsEndpoints) recorded. Static state
 * survives from one test to the next in the same JVM, so the @Before method resets the server and
 * the app's static fields. The helpers scroll RecyclerViews and idle the main looper so that rows
 * are laid out before they are read or clicked. Most asynchronous results are awaited with
 * waitFor, not asserted at once.
 */
package com.quanelio.drivewerner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Request;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.JsonObject;
import com.j256.ormlite.dao.Dao;
import com.quanelio.drivewerner.activity.BaseActivity;
import com.quanelio.drivewerner.activity.LoginActivity;
import com.quanelio.drivewerner.activity.MainActivity;
import com.quanelio.drivewerner.activity.SplashActivity;
import com.quanelio.drivewerner.activity.UpgradeActivity;
import com.quanelio.drivewerner.adapter.HomeTilesRecyclerViewAdapter;
import com.quanelio.drivewerner.fragment.BaseFragment;
import com.quanelio.drivewerner.fragment.loads.LoadsFragment;
import com.quanelio.drivewerner.fragment.messages.MessageThreadFragment;
import com.quanelio.drivewerner.fragment.messages.MessagesFragment;
import com.quanelio.drivewerner.fragment.profile.ProfileFragment;
import com.quanelio.drivewerner.helper.FragmentUtils;
import com.quanelio.drivewerner.model.ChallengeQuestion;
import com.quanelio.drivewerner.model.DAOConnection;
import com.quanelio.drivewerner.model.NetworkQueueRequest;
import com.quanelio.drivewerner.model.UserProfile;
import com.quanelio.drivewerner.model.notification.DeepLink;
import com.quanelio.drivewerner.network.APIRequest;
import com.quanelio.drivewerner.repository.configuration.ConfigurationRepository;
import com.quanelio.drivewerner.service.WernerFcmListenerService;

import org.joda.time.DateTime;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.sql.SQLException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubs.CoreEndpoints;
import stubs.MapsEndpoints;

/** The main shell: home tiles and banner, session, demo mode, push, deep links, offline queue. */
public class CoreShellTest extends AppTest {

    /** Each test starts as a new process would, against a stand-in in its seed state. */
    @Before
    public void freshProcessAndServer() throws Exception {
        // Stopping before starting throws away whatever an earlier test changed on the server,
        // such as notification counts, expired sessions or the minimum version.
        server.stop();
        startServer();
        // The deep link is a static field, so a link left over from an earlier test would be taken
        // up by the next main screen. The deep-link test asserts that it is null once it has been
        // used.
        BaseActivity.deepLink = null;
        // This static flag is read by the queue test's wait condition. If a test ended during a
        // replay, it would stay true and block that wait.
        APIRequest.isNetworkQueueRetrying = false;
        // The configuration's fetch time is a private static field, so it is reached by
        // reflection. Null clears any time left by an earlier test; setConfigurationAge writes it
        // the same way.
        Field lastUpdated = ConfigurationRepository.class.getDeclaredField("lastUpdated");
        lastUpdated.setAccessible(true);
        lastUpdated.set(null, null);
    }

    private static DriveWernerApplication app() {
        return (DriveWernerApplication) RuntimeEnvironment.getApplication();
    }

    /** Signs in as driver1 through the login screen (remember me as given) and starts the main screen. */
    private static ActivityController<MainActivity> signIn(boolean rememberMe) {
        // The same fixed driver account is used by every test that calls this overload. Only the
        // remember-me choice varies.
        return signIn("driver1", "Highway#101", "Omaha", rememberMe);
    }

    private static RecyclerView tiles(MainActivity main) {
        RecyclerView list = main.findViewById(R.id.hf_tiles);
        // The tiles come from the server after the screen starts, so this waits until the adapter
        // holds at least one item before the list is used.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        return list;
    }

    /** The tile with this title, scrolled into view and laid out. */
    private static View tile(MainActivity main, String title) {
        RecyclerView list = tiles(main);
        HomeTilesRecyclerViewAdapter adapter = (HomeTilesRecyclerViewAdapter) list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // The tile is matched on the adapter item's name. If two tiles shared a name, the
            // first one would win.
            if (title.equals(adapter.getItem(i).getName())) {
                // findViewHolderForAdapterPosition returns null for rows that are not laid out.
                // The row is therefore scrolled into view and the looper idled for 100 ms so that
                // layout runs before the holder is read.
                list.scrollToPosition(i);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                return list.findViewHolderForAdapterPosition(i).itemView;
            }
        }
        throw new AssertionError("no tile " + title);
    }

    private static String badge(MainActivity main, String title) {
        TextView badge = tile(main, title).findViewById(R.id.tv_badge_notification);
        // A hidden badge reads as an empty string, so tests assert "" for a tile with no count, as
        // with Loads.
        return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : "";
    }

    private static void setConfigurationAge(int minutes) throws Exception {
        Field lastUpdated = ConfigurationRepository.class.getDeclaredField("lastUpdated");
        lastUpdated.setAccessible(true);
        // The stored fetch time is set this many minutes in the past. With 30, the next resume
        // fetches the menu again (the first test); with 29, it does not (theMenuIsNotFetched…).
        lastUpdated.set(null, DateTime.now().minusMinutes(minutes));
    }

    /** The drawer row with this title, scrolled into view and laid out; the server's rows come later. */
    private static View drawerRow(MainActivity main, String title) {
        RecyclerView list = main.findViewById(R.id.drawerListView);
        // A one-element array lets the lambda hand back the row it found, because a lambda cannot
        // assign a local variable.
        View[] found = new View[1];
        // The server's drawer rows arrive after the screen opens, so the search is repeated until
        // a row with this title exists.
        waitFor(() -> (found[0] = findDrawerRow(list, title)) != null);
        return found[0];
    }

    private static View findDrawerRow(RecyclerView list, String title) {
        // The adapter is checked on every pass: while it is still null the method returns null,
        // and drawerRow tries again.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // A row that still has not been laid out gives a null holder; it is skipped rather
            // than failing.
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(i);
            // Rows without a title view, such as the header, give null here and never match.
            TextView text = row == null ? null : row.itemView.findViewById(R.id.tvNavigationDrawerTitle);
            if (text != null && title.equals(text.getText().toString())) {
                return row.itemView;
            }
        }
        return null;
    }

    /** The name in the drawer's header. */
    private static String drawerName(MainActivity main) {
        RecyclerView list = main.findViewById(R.id.drawerListView);
        // Position 0 is the header row; it is scrolled into view first because its holder exists
        // only once it is laid out.
        list.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return ((TextView) list.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.tvNavigationDrawerProfileTitle)).getText().toString();
    }

    /** A new start of the app's process: prefs and database stay, what it held in memory goes. */
    private static void restartApp() {
        // Running onCreate again on the same Application object rebuilds its in-memory state.
        // Files and preferences on the simulated device are left as they are.
        app().onCreate();
    }

    private static String token() {
        // This reads the current credential's session token. Tests capture it before logging out,
        // because the assertions afterwards look it up on the server.
        return app().getSessionManager().getCredential().getSessionToken();
    }

    /** The activity the app started from outside an activity (logout starts the login screen so). */
    private static Intent startedFromApp() {
        // peekNextStartedActivity waits without taking the intent; getNextStartedActivity then
        // takes it, so the next call sees a later start.
        waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);
        return shadowOf(app()).getNextStartedActivity();
    }

    /** Whether a dialog shown so far says the text (the old main screen's failed call may show one after it). */
    private static boolean dialogSays(String text) {
        // Every dialog shown so far is searched, not only the latest, because a later dialog may
        // cover the one being looked for.
        return ShadowDialog.getShownDialogs().stream().anyMatch(dialog -> {
            // Dialogs without a standard message view give null here and are passed over.
            TextView message = dialog.findViewById(android.R.id.message);
            return message != null && message.getText().toString().contains(text);
        });
    }

    @Test
    public void homeShowsTheServersTilesAndBannerAndRefreshesThemAfterHalfAnHour() throws Exception {
        ActivityController<MainActivity> controller = signIn(false);
        MainActivity main = controller.get();
        // The server's seed menu for this driver has 13 tiles; the badges below are that seed's
        // counts.
        assertEquals(13, tiles(main).getAdapter().getItemCount());
        assertEquals("2", badge(main, "Messages"));
        assertEquals("1", badge(main, "Paperwork"));
        assertEquals("", badge(main, "Loads"));
        View banner = main.findViewById(R.id.hf_banner);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertTrue(((TextView) banner.findViewById(R.id.tvMessage)).getText().toString().startsWith("Winter weather"));

        // A new message on the server: the stored menu is shown until it is half an hour old.
        CoreEndpoints.setNotificationCount("driver1@company.example", "messages", 5);
        // Resuming alone does not fetch the menu while the stored one is fresh, so the badge stays
        // at 2 even though the server now says 5.
        controller.pause().resume();
        waitFor(() -> true);
        assertEquals("2", badge(main, "Messages"));
        // Once the stored menu is aged 30 minutes, the next resume fetches it again and the badge
        // becomes 5.
        setConfigurationAge(30);
        controller.pause().resume();
        waitFor(() -> "5".equals(badge(main, "Messages")));

        // Clicking a tile has to open its screen; the Profile tile is used as the example.
        tile(main, "Profile").performClick();
        waitForFragment(main, ProfileFragment.class);
    }

    @Test
    public void aRememberedUserResumesOnTheMainScreenAndOthersSignInAgain() {
        // Without remember me, a new process finds no session to resume: the login screen starts
        // nothing and shows its sign-in button.
        signIn(false);
        restartApp();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertNull(shadowOf(login).getNextStartedActivity());
        assertNotNull(login.findViewById(R.id.btSignIn));

        // With remember me, the login screen goes straight on to the main screen. That screen
        // loads the badges and the drawer header from the stored session.
        signIn(true);
        restartApp();
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertEquals("2", badge(main, "Messages"));
        assertEquals("Dana Miller", drawerName(main));
    }

    @Test
    public void logoutEndsTheSessionAndAnExpiredSessionLogsOut() {
        MainActivity main = signIn(false).get();
        String instance = FirebaseInstanceId.getInstance().getId();
        // The push association is awaited first, so that logout's removal of it can be seen on the
        // server.
        waitFor(() -> CoreEndpoints.associationCode(instance) != null);
        String token = token();
        drawerRow(main, "Log out").performClick();
        Intent next = startedFromApp();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // Logout has to end the session on the server and drop the push association, not just
        // clear the app.
        waitFor(() -> CoreEndpoints.sessionUser(token) == null && CoreEndpoints.associationCode(instance) == null);
        assertFalse(app().isUserAuthenticated());
        // The stored session token has to be cleared from the default preferences as well.
        assertEquals("", PreferenceManager.getDefaultSharedPreferences(app()).getString("keychain.sessionToken", ""));

        main = signIn(false).get();
        // The server now refuses this token, so the Payroll tile's call fails. The app then logs
        // out from outside an activity, with the message as an extra.
        CoreEndpoints.expireSession(token());
        tile(main, "Payroll").performClick();
        next = startedFromApp();
        assertEquals("Your session has expired.", next.getStringExtra("ATTR_LOGOUT_MESSAGE"));
        assertFalse(app().isUserAuthenticated());
        // Building the login screen with that intent has to show the message in a dialog.
        Robolectric.buildActivity(LoginActivity.class, next).setup();
        waitFor(() -> dialogSays("Your session has expired."));
    }

    @Test
    public void demoModeShowsTheDemoUsersDataAndItsExitRestoresTheDriver() {
        MainActivity main = signIn(false).get();
        assertEquals("2", badge(main, "Messages"));
        drawerRow(main, "Demo Mode").performClick();
        // Demo mode asks for confirmation first; the positive button accepts it.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> "Demo Driver".equals(drawerName(main)));
        // The session on the server switches to the demo user, and the demo top bar appears.
        assertEquals("demo_driver@company.example", CoreEndpoints.sessionUser(token()));
        assertEquals(View.VISIBLE, main.findViewById(R.id.demo_topbar_layout).getVisibility());
        waitFor(() -> "1".equals(badge(main, "Messages")));

        // Exiting demo mode brings back the driver's name, session and badge, hides the top bar
        // and offers Demo Mode in the drawer again.
        drawerRow(main, "Exit Demo Mode").performClick();
        waitFor(() -> "Dana Miller".equals(drawerName(main)));
        assertEquals("driver1@company.example", CoreEndpoints.sessionUser(token()));
        assertEquals(View.GONE, main.findViewById(R.id.demo_topbar_layout).getVisibility());
        waitFor(() -> "2".equals(badge(main, "Messages")));
        drawerRow(main, "Demo Mode");
    }

    private static void deliver(Intent intent) {
        // The service is created and handed one start command (flags 0, start id 1) carrying the
        // intent. This is how it receives the token and message actions below.
        Robolectric.buildService(WernerFcmListenerService.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void pushTokenIsRegisteredAndAssociatedAndAMessageOpensTheAppWithItsLink() {
        String instance = FirebaseInstanceId.getInstance().getId();
        String pushToken = FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken();
        // The new-token action has to report the token to the server under the Firebase instance
        // id.
        deliver(new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", pushToken));
        waitFor(() -> pushToken.equals(CoreEndpoints.pushToken(instance)));

        signIn(false);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app());
        waitFor(() -> CoreEndpoints.associationCode(instance) != null);
        // After sign-in, the association code the server issued has to be stored in the
        // preferences under fcm_is_associated.
        waitFor(() -> CoreEndpoints.associationCode(instance).equals(prefs.getString("fcm_is_associated", "")));
        assertEquals("127", prefs.getString("fcm_is_registered", ""));

        Bundle message = new Bundle();
        message.putString("from", "1234567890");
        message.putString("gcm.notification.title", "New message");
        message.putString("gcm.notification.body", "Your fleet manager wrote to you.");
        // Besides the notification title and body, the message carries a deep link in its data.
        message.putString("deeplink", "/message_thread?threadid=7");
        deliver(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtras(message));
        NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("New message", shown.extras.getString(Notification.EXTRA_TITLE));

        // The notification's content intent is opened as a tap would open it. With no one signed
        // in, the splash goes to the login screen and keeps the link in BaseActivity.deepLink for
        // after sign-in.
        Intent tapped = shadowOf(shown.contentIntent).getSavedIntent();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, tapped).setup().get();
        assertEquals(LoginActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertEquals("/message_thread", BaseActivity.deepLink.getAction());
        assertEquals("7", BaseActivity.deepLink.getParams().getString("threadid"));
    }

    /** The screens the main screen opened, in order (a screen may close itself again, e.g. on an unknown thread). */
    private static final List<Fragment> opened = new ArrayList<>();

    /** A notification's link taken through the splash and the resumed session to the main screen. */
    private static MainActivity openLink(String link) {
        Intent tapped = new Intent(app(), SplashActivity.class).putExtra("deeplink", link);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, tapped).setup().get();
        // Each screen is built from the intent the previous one started: splash, then login, then
        // main. A remembered sign-in is needed first, or the login screen would not go on to the
        // main screen.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        opened.clear();
        // The callbacks are registered after setup. The false argument limits them to this
        // manager's own fragments, not child fragments.
        main.getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, Bundle savedInstanceState) {
                opened.add(f);
            }
        }, false);
        return main;
    }

    /** The first screen of this class the main screen opened. */
    private static <T extends Fragment> T awaitOpened(Class<T> screen) {
        // The wait has a 30-second wall-clock limit. Each pass scans the recorded screens and
        // otherwise idles the main looper for 100 ms.
        long end = System.currentTimeMillis() + 30_000;
        while (true) {
            for (Fragment fragment : opened) {
                if (screen.isInstance(fragment)) {
                    return screen.cast(fragment);
                }
            }
            // Once the limit is passed the assertion fails, and its message lists what was opened
            // so far.
            assertTrue("no " + screen.getSimpleName() + " in " + opened, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    private static int loadsTab(LoadsFragment loads) {
        // The current page of the Loads screen's ViewPager is the tab that a link selected.
        return ((ViewPager) loads.getView().findViewById(R.id.viewpager)).getCurrentItem();
    }

    @Test
    public void deepLinksOpenTheMessageThreadAndTheLoadsScreens() {
        signIn(true);
        openLink("/message_thread?threadid=7");
        MessagesFragment messages = awaitOpened(MessagesFragment.class);
        MessageThreadFragment thread = awaitOpened(MessageThreadFragment.class);
        // The thread screen has to open directly after the messages screen, with the thread id
        // from the link as an argument. The static link has to be cleared once used.
        assertEquals(opened.indexOf(messages) + 1, opened.indexOf(thread));
        assertEquals("7", thread.getArguments().getString("threadid"));
        assertNull(BaseActivity.deepLink);

        openLink("/loads_next");
        // The two loads links select different tabs: /loads_next page 2, /trailer_reservation page
        // 1.
        assertEquals(2, loadsTab(awaitOpened(LoadsFragment.class)));
        openLink("/trailer_reservation");
        assertEquals(1, loadsTab(awaitOpened(LoadsFragment.class)));
    }

    /** The stored rows of the offline queue. */
    private static List<NetworkQueueRequest> queue() {
        try {
            // The rows are read straight from the app's ORMLite table. A SQLException becomes an
            // AssertionError, so callers inside lambdas need no throws clause.
            Dao<NetworkQueueRequest, Long> dao = app().getDAOConnection().getDAO(NetworkQueueRequest.class);
            return dao.queryForAll();
        } catch (SQLException e) {
            throw new AssertionError(e);
        }
    }

    /** Points the app at a port nothing listens on, as when the device has no connection. */
    private static void goOffline() throws Exception {
        // Binding port 0 gets a free port from the system. The socket closes at the end of the try
        // block, so nothing listens there afterwards and every API call fails to connect.
        try (ServerSocket socket = new ServerSocket(0)) {
            System.setProperty("drivewerner.api.url", "http://127.0.0.1:" + socket.getLocalPort() + "/api/");
        }
    }

    private static void goOnline() {
        // The API base is pointed back at the test server. The finally block below also calls
        // this, so a failing test does not leave later tests offline.
        System.setProperty("drivewerner.api.url", server.baseUrl());
    }

    @Test
    public void aCallThatFailsOfflineIsQueuedAndReplayedAfterTheNextSuccess() throws Exception {
        MainActivity main = signIn(false).get();
        String instance = FirebaseInstanceId.getInstance().getId();
        waitFor(() -> CoreEndpoints.associationCode(instance) != null);
        try {
            goOffline();
            drawerRow(main, "Log out").performClick();
            Intent next = startedFromApp();
            // Offline, logout's call to drop the push association fails and is stored as the first
            // row of the queue; the server still holds the association.
            waitFor(() -> app().getFirstRequestInNetworkQueue() != null);
            assertEquals("notification/push/disassociate", queue().get(0).getUrl());
            assertNotNull(CoreEndpoints.associationCode(instance));

            goOnline();
            // Online again, the login screen's first successful call replays the queued row. This
            // removes the association and empties the queue.
            Robolectric.buildActivity(LoginActivity.class, next).setup();
            waitFor(() -> CoreEndpoints.associationCode(instance) == null);
            waitFor(() -> app().getFirstRequestInNetworkQueue() == null);
        } finally {
            goOnline();
        }
    }

    @Test
    public void aQueuedCallRefusedFourTimesIsReportedAsFeedbackAndDropped() throws Exception {
        int feedbackBefore = MapsEndpoints.feedback().size();
        // The stale deactivation code makes the server refuse this call on every replay.
        app().addFailedApiRequestToNetworkQueue(new NetworkQueueRequest("notification/push/disassociate",
                Request.Method.POST, "{\"InstanceId\":\"gone\",\"DeactivationCode\":\"stale\"}", true, 0, "2", "", false));
        for (int attempt = 1; attempt <= 3; attempt++) {
            // Trace: after the first three successful calls the row stays, with attempts 1, 2 and
            // 3, and no feedback is sent.
            app().getChallengeQuestionsFromApi(); // any call that succeeds replays the queue's first row
            int expected = attempt;
            // The copy is needed because the lambda can only capture an effectively final value.
            // The flag check ensures a replay has finished before its row is read.
            waitFor(() -> !APIRequest.isNetworkQueueRetrying && queue().size() == 1 && queue().get(0).getAttempts() == expected);
            assertEquals(feedbackBefore, MapsEndpoints.feedback().size());
        }
        // The fourth refusal removes the row and sends one feedback report that names the failed
        // URL.
        app().getChallengeQuestionsFromApi();
        waitFor(() -> queue().isEmpty());
        assertEquals(feedbackBefore + 1, MapsEndpoints.feedback().size());
        JsonObject report = MapsEndpoints.feedback().get(feedbackBefore);
        assertEquals("Network Queue Issue", report.get("subject").getAsString());
        assertTrue(report.get("body").getAsString().contains("notification/push/disassociate"));
    }

    @Test
    public void anOutdatedVersionOpensTheUpgradeScreenFromTheMainScreen() {
        ActivityController<MainActivity> controller = signIn(false);
        // A minimum above the app's version makes the recreated main screen start the upgrade
        // screen. activityFrom is 1 for that screen.
        CoreEndpoints.setMinimumAppVersion("9.0.0");
        controller.recreate();
        Intent upgrade = startedFrom(controller.get());
        assertEquals(UpgradeActivity.class.getName(), upgrade.getComponent().getClassName());
        assertEquals(1, upgrade.getIntExtra("activityFrom", -1));
        UpgradeActivity screen = Robolectric.buildActivity(UpgradeActivity.class, upgrade).setup().get();
        // While the upgrade is required, Later is hidden, and Update now opens the store's market
        // link for this package.
        assertEquals(View.GONE, screen.findViewById(R.id.tvLater).getVisibility());
        screen.findViewById(R.id.tvUpdateNow).performClick();
        assertEquals("market://details?id=com.quanelio.drivewerner", shadowOf(screen).getNextStartedActivity().getDataString());

        // Once the version is accepted again, "Later" goes back to the main screen.
        CoreEndpoints.setMinimumAppVersion("1.0.0");
        // After the minimum is lowered, the screen is recreated and the version status is awaited.
        // Then Later is offered and leads back to the main screen.
        controller.recreate();
        waitFor(() -> app().getVersionStatus().getStatus());
        screen = Robolectric.buildActivity(UpgradeActivity.class, upgrade).setup().get();
        screen.findViewById(R.id.tvLater).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    /** The next activity this one started. */
    private static Intent startedFrom(android.app.Activity activity) {
        // This waits without taking the intent, then takes it, so repeated calls return this
        // activity's starts in order.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** A browser and an app store on the device, so the app's links have somewhere to go. */
    private static void installBrowserAndStore() {
        installBrowserAndDialer();
        ShadowPackageManager packages = shadowOf(app().getPackageManager());
        ComponentName store = new ComponentName("com.example.store", "com.example.store.Details");
        // A component that is added and has a filter for the market scheme resolves the store
        // links. Otherwise starting them would find no handler.
        packages.addActivityIfNotPresent(store);
        IntentFilter market = new IntentFilter(Intent.ACTION_VIEW);
        market.addDataScheme("market");
        packages.addIntentFilterForActivity(store, market);
    }

    @Test
    public void urgentCareWarnsBeforeItsPageAndOutsideLinksSendTheirIntents() {
        installBrowserAndStore();
        MainActivity main = signIn(false).get();
        View warning = main.findViewById(R.id.label_bcbs_warning);
        tile(main, "Urgent Care").performClick();
        // The Urgent Care tile first shows the warning and starts nothing. The browser intent
        // follows, and the warning then hides again.
        waitFor(() -> warning.getVisibility() == View.VISIBLE);
        assertNull(shadowOf(main).peekNextStartedActivity());
        assertEquals("https://urgentcare.example/", startedFrom(main).getDataString());
        waitFor(() -> warning.getVisibility() == View.GONE);

        drawerRow(main, "News").performClick();
        // News starts its store link only after a delay, so 600 ms of looper time pass before the
        // start is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals("market://details?id=com.quanelio.driver.news", startedFrom(main).getDataString());
        drawerRow(main, "eTrainer").performClick();
        assertEquals("https://etrainer.example/", startedFrom(main).getDataString());

        drawerRow(main, "Log out").performClick();
        startedFromApp();
        // The drawer depends on the user. An employee account, with no city, is given the Driving
        // Opportunities row, whose URL comes from a string resource.
        main = signIn("employee1", "Office#303", null, false).get();
        tiles(main);
        drawerRow(main, "Driving Opportunities").performClick();
        assertEquals(main.getString(R.string.placement_link_url), startedFrom(main).getDataString());
    }

    /** What a swipe down on the tiles does: the refresh layout calls its listener. */
    private static void swipeToRefresh(MainActivity main) throws Exception {
        SwipeRefreshLayout layout = main.findViewById(R.id.hf_srl_tile_refresher);
        // SwipeRefreshLayout keeps its listener in a private field. Calling onRefresh directly
        // does what a finished swipe does, without simulating the gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    @Test
    public void theMenuIsNotFetchedBeforeHalfAnHourUnlessTheUserSwipes() throws Exception {
        ActivityController<MainActivity> controller = signIn(false);
        MainActivity main = controller.get();
        assertEquals("2", badge(main, "Messages"));
        CoreEndpoints.setNotificationCount("driver1@company.example", "messages", 5);
        // At 29 minutes the stored menu is still fresh: a resume plus a second of looper time
        // leave the badge at 2. Only the swipe fetches the count of 5.
        setConfigurationAge(29);
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("2", badge(main, "Messages"));
        swipeToRefresh(main);
        waitFor(() -> "5".equals(badge(main, "Messages")));
    }

    @Test
    public void theBannerShowsOnlyWithTheFmcsaFeatureAndAMessage() throws Exception {
        MainActivity main = signIn(false).get();
        View banner = main.findViewById(R.id.hf_banner);
        waitFor(() -> banner.getVisibility() == View.VISIBLE);

        // With no features, a refresh hides the banner even though a message exists.
        CoreEndpoints.setFeatures();
        swipeToRefresh(main);
        waitFor(() -> banner.getVisibility() == View.GONE);

        CoreEndpoints.setFeatures("fmcsa");
        // With the fmcsa feature but no messages, the banner also stays hidden. The test waits for
        // the refresh to end and a further second before checking.
        CoreEndpoints.clearBannerMessages();
        swipeToRefresh(main);
        waitFor(() -> !((SwipeRefreshLayout) main.findViewById(R.id.hf_srl_tile_refresher)).isRefreshing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, banner.getVisibility());
        // hasFeature is static and reflects the features of the last refresh.
        assertTrue(MainActivity.hasFeature("fmcsa"));
    }

    @Test
    public void aDeepLinkNamesItsScreenInLowerCaseAndKeepsItsValues() {
        // The action and parameter names are lowercased, but values keep their case ("AbC7"). A
        // link without a query has null params.
        DeepLink link = new DeepLink("/Message_Thread?ThreadId=AbC7&x=1");
        assertEquals("/message_thread", link.getAction());
        assertEquals("AbC7", link.getParams().getString("threadid"));
        assertEquals("1", link.getParams().getString("x"));
        assertNull(new DeepLink("/LOADS_NEXT").getParams());
        assertEquals("/loads_next", new DeepLink("/LOADS_NEXT").getAction());

        // /message_thread maps to two screens, messages then thread. /loads_next passes tab 2,
        // /trailer_reservation passes no arguments, and an unknown link gives an empty array.
        BaseFragment[] thread = FragmentUtils.getFragmentSequenceFromString("/message_thread");
        assertEquals(2, thread.length);
        assertTrue(thread[0] instanceof MessagesFragment && thread[1] instanceof MessageThreadFragment);
        assertEquals(2, FragmentUtils.getFragmentSequenceFromString("/loads_next")[0].getArguments().getInt("current_position"));
        assertNull(FragmentUtils.getFragmentSequenceFromString("/trailer_reservation")[0].getArguments());
        assertEquals(0, FragmentUtils.getFragmentSequenceFromString("/unknown").length);
    }

    /** After the driver leaves the app and comes back, an expired session still logs out. */
    @Test
    public void anExpiredSessionLogsOutAfterTheDriverLeftAndCameBack() {
        ActivityController<MainActivity> controller = signIn(false);
        // Leaving and coming back is a full pause, stop, restart, start, resume cycle. An expired
        // session must still log out on the next call after it.
        controller.pause().stop().restart().start().resume();
        CoreEndpoints.expireSession(token());
        shownView(tile(controller.get(), "Payroll")).performClick();
        assertEquals("Your session has expired.", startedFromApp().getStringExtra("ATTR_LOGOUT_MESSAGE"));
        assertFalse(app().isUserAuthenticated());
    }

    /** With no app store on the device, "Update now" says so in an alert instead of crashing. */
    @Test
    public void updateNowWithoutAnAppStoreShowsAnAlert() {
        ActivityController<MainActivity> controller = signIn(false);
        CoreEndpoints.setMinimumAppVersion("9.0.0");
        controller.recreate();
        UpgradeActivity screen = Robolectric.buildActivity(UpgradeActivity.class, startedFrom(controller.get())).setup().get();
        // When checkActivities is on, Robolectric throws for an intent that nothing resolves. The
        // app then has to show its alert.
        shadowOf(app()).checkActivities(true); // nothing on the device handles the store's link
        shownView(screen.findViewById(R.id.tvUpdateNow)).performClick();
        waitFor(() -> dialogSays("Play Services are not available"));
    }

    /** A link with a parameter that has no value still opens the screen it names. */
    @Test
    public void aDeepLinkWithAParameterWithoutValueOpensItsScreen() {
        signIn(true);
        // The trailing "flag" has no value; the thread id before it still reaches the thread
        // screen.
        openLink("/message_thread?threadid=7&flag");
        assertEquals("7", awaitOpened(MessageThreadFragment.class).getArguments().getString("threadid"));
    }

    /** An install from before schema 10 keeps its profiles and gets back the tables the upgrade recreates. */
    @Test
    public void anInstallFromBeforeSchema10IsUpgraded() throws Exception {
        DAOConnection connection = app().getDAOConnection();
        // The open connection is closed before the file is deleted. Then a version-9 database is
        // built by hand, holding only a minimal profiles table with one row.
        connection.close();
        app().deleteDatabase(DAOConnection.DATABASE_NAME);
        SQLiteDatabase old = app().openOrCreateDatabase(DAOConnection.DATABASE_NAME, Context.MODE_PRIVATE, null);
        old.execSQL("CREATE TABLE `user_profiles` (`id` INTEGER PRIMARY KEY, `user_name` VARCHAR)");
        old.execSQL("INSERT INTO `user_profiles` (`user_name`) VALUES ('driver1@company.example')");
        old.setVersion(9);
        old.close();
        // Reopening through DAOConnection runs the upgrade from version 9. The challenge question
        // table has to exist empty, and the one profile has to survive.
        connection.open(app());
        assertEquals(0, connection.getDAO(ChallengeQuestion.class).queryForAll().size());
        assertEquals(1, connection.getDAO(UserProfile.class).countOf());
    }
}

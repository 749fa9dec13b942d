/*
 * Builds and drives the side drawer: a RecyclerView of header, fixed and configuration-supplied
 * rows, plus the action each row triggers. The constructor reads the user profile, looks up the
 * drawer layout and binds an adapter. refreshData re-reads the profile, and optionally the
 * configuration, and rebuilds every row. A row tap first passes through
 * MainActivity.isAllowedToNavigate; handleOnItemClick then switches on the row's id to push a
 * fragment, open an intent, enter or leave demo mode, or log out. Fragment pushes first pop the
 * back stack toward home, so a new screen sits on home rather than on the previous screen.
 */
package com.quanelio.drivewerner.helper;

import android.content.DialogInterface;
import android.os.Handler;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quanelio.drivewerner.DriveWernerApplication;
import com.quanelio.drivewerner.R;
import com.quanelio.drivewerner.activity.MainActivity;
import com.quanelio.drivewerner.adapter.NavigationDrawerRecyclerViewAdapter;
import com.quanelio.drivewerner.fragment.BaseFragment;
import com.quanelio.drivewerner.fragment.HomeFragment;
import com.quanelio.drivewerner.fragment.csa.PerformanceFragment;
import com.quanelio.drivewerner.fragment.driver_referral.DriverReferralFragment;
import com.quanelio.drivewerner.fragment.help.HelpFragment;
import com.quanelio.drivewerner.fragment.loads.LoadsFragment;
import com.quanelio.drivewerner.fragment.maps.MapFragment;
import com.quanelio.drivewerner.fragment.messages.MessagesFragment;
import com.quanelio.drivewerner.fragment.orientation.OrientationFragment;
import com.quanelio.drivewerner.fragment.paperwork.PaperworkFragment;
import com.quanelio.drivewerner.fragment.placement.PlacementFragment;
import com.quanelio.drivewerner.fragment.profile.ProfileFragment;
import com.quanelio.drivewerner.fragment.quickcontacts.ContactsFragment;
import com.quanelio.drivewerner.fragment.reference_library.ReferenceLibraryFragment;
import com.quanelio.drivewerner.fragment.settings.SettingsFragment;
import com.quanelio.drivewerner.model.Configuration;
import com.quanelio.drivewerner.model.HomeItem;
import com.quanelio.drivewerner.model.UserProfile;
import com.quanelio.drivewerner.model.navigation_drawer.NavigationDrawerItem;
import com.quanelio.drivewerner.model.navigation_drawer.NavigationDrawerItemClickable;
import com.quanelio.drivewerner.model.navigation_drawer.NavigationDrawerItemDivider;
import com.quanelio.drivewerner.model.navigation_drawer.NavigationDrawerItemHeader;
import com.quanelio.drivewerner.view.WDrawerLayout;

import java.sql.SQLException;

public class NavigationDrawer {

    public final static String TAG = WLog.makeLogTag(NavigationDrawer.class);

    private DriveWernerApplication mApplication;
    private MainActivity mActivity;
    private WDrawerLayout mDrawerLayout;

    /**
     * Bound to the looper of the thread that creates this object. It only delays the news screen
     * and cancels that delay when the row is tapped again.
     */
    private final Handler mDrawerHandler = new Handler();

    /**
     * Supplies the header name and username and drives the demo-mode checks; replaced on each
     * refreshData call.
     */
    private UserProfile currentUser;

    private NavigationDrawerRecyclerViewAdapter adapter;

    /**
     * Stays null until refreshData(Configuration) supplies one. While null, the drawer shows only
     * the header and the fixed home, settings, help and logout rows.
     */
    private Configuration configuration;

    /**
     * The profile must be read before setupDrawerLayout, because its updateViews builds rows only
     * when the profile is non-null. setupDrawerListView then binds a fresh adapter and fills it
     * from that profile.
     */
    public NavigationDrawer(DriveWernerApplication application, MainActivity activity){
        this.mApplication = application;
        this.mActivity = activity;
        currentUser = mActivity.getCurrentUserProfile();
        setupDrawerLayout();
        setupDrawerListView();
    }
    
    /**
     * Only the positive "Switch" button starts the switch. While the proxy login runs, the current
     * fragment, if any, shows its progress dialog. The activity is passed as the UserHandler that
     * receives the result.
     */
    private void enterDemoMode(Fragment finalCurrentFragment) {
        AlertDialogUtils.showAlertMessage(
                "Switch to Demo Mode",
                "Demo Mode lets you see the tiles a driver would see. All driver data is fabricated. Would you like to switch to Demo Mode?",
                mActivity,
                true,
                "Switch",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The cast means any current fragment reaching this point must extend
                        // BaseFragment.
                        if(finalCurrentFragment != null) {
                            ((BaseFragment) finalCurrentFragment).showProgressDialog();
                        }
                        UserUtils.switchToDemoMode(
                                UserUtils.DEMO_USERNAME, mApplication, mActivity);
                    }
                }, null, null, true);
    }

    private void exitDemoMode() {
        // The progress dialog is shown before the session is swapped; the activity, passed as the
        // UserHandler, receives the profile result.
        mActivity.showProgressDialog();
        try {
            // keeps the SQLException handler below reachable for the compiler
            if (false) {
                throw (SQLException) null;
            }
            UserUtils.returnToNormalMode(mApplication, mActivity);
        } catch (SQLException e) {
            mApplication.logout();
            WLog.e(TAG, "SQLException couldn't login: " + e.getMessage());
        }
    }

    /**
     * Returns null when there is no activity or it has no current fragment. Callers test with
     * instanceof, which is false on null.
     */
    private Fragment getCurrentFragment() {
        Fragment currentFragment = null;
        if(mActivity != null && mActivity.getCurrentFragment() != null) {
            currentFragment = mActivity.getCurrentFragment();
        }
        return currentFragment;
    }

    /**
     * The item identifier is used twice: as the nav id matched in handleOnItemClick and as the key
     * for the row icon. The name, url and notification count are copied straight into the row.
     */
    private NavigationDrawerItemClickable getRowByKey(HomeItem item) {
        return new NavigationDrawerItemClickable(
                item.getIdentifier(),
                WernerUtils.getImageId(item.getIdentifier(), false),
                item.getName(),
                item.getUrl(),
                item.getNotificationCount()
        );
    }

    /**
     * Does nothing unless the current fragment is a HomeFragment, which then opens the urgent-care
     * url.
     */
    private void goToUrgentCare(String url) {
        Fragment fragment = getCurrentFragment();
        if(fragment instanceof HomeFragment) {
            ((HomeFragment)fragment).goToUrgentCare(url);
        }
    }

    /**
     * Headers and dividers are ignored. Cases that set fragment lead to a new screen. The other
     * cases act directly and leave fragment null, so only the drawer closes; an unknown id ends
     * the same way.
     */
    private void handleOnItemClick(NavigationDrawerItem drawerItem) {

        if(!(drawerItem instanceof NavigationDrawerItemClickable)) {
            return;
        }

        NavigationDrawerItemClickable navItem = (NavigationDrawerItemClickable)drawerItem;
        
        Fragment fragment = null;
        String toolbarTitle = "";

        Fragment currentFragment = mActivity.getCurrentFragment() != null ? 
                mActivity.getCurrentFragment() : null;

        switch (navItem.getNavId()) {
            case "maps":
                // Without Play Services, fragment stays null and no map opens; the check is given
                // the error text to use.
                if (AndroidUtils.checkGooglePlayServices(mActivity,
                        mActivity.getString(R.string.unable_to_open_map))) {
                    fragment = new MapFragment();
                }
                break;
            case "reference-library":
                fragment = new ReferenceLibraryFragment();
                break;
            case "contacts":
                fragment = new ContactsFragment();
                break;
            case "settings":
                fragment = SettingsFragment.Companion.newInstance();
                toolbarTitle = "Settings";
                break;
            case "werner-news":
                // Cancels any news launch still pending from an earlier tap, so quick repeated
                // taps open it once.
                mDrawerHandler.removeCallbacksAndMessages(null);
                // The news screen opens 500 ms later, after closeDrawers below has begun closing
                // the drawer.
                mDrawerHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        IntentHelper.showDriverNews(mActivity);
                    }
                }, 500);
                mDrawerLayout.closeDrawers();
                break;
            case "paperwork":
                fragment = new PaperworkFragment();
                break;
            case "etrainer":
                // Opens the row's own url, which comes from the configuration item.
                IntentHelper.showWeb(mActivity, navItem.getUrl());
                break;
            case "placement":
                fragment = new PlacementFragment();
                break;
            case "driving-opportunity":
                IntentHelper.showDrivingOpportunities(mActivity);
                break;
            case "urgent-care":
                // goToUrgentCare acts only if the current fragment is a HomeFragment, so the pops
                // are run at once before it.
                popToHome();
                mActivity.getSupportFragmentManager().executePendingTransactions();
                goToUrgentCare(navItem.getUrl());
                break;
            case "home":
                fragment = new HomeFragment();
                break;
            case "messages":
                fragment = new MessagesFragment();
                break;
            case "safety":
                fragment = new PerformanceFragment();
                break;
            case "driver-referral":
                fragment = new DriverReferralFragment();
                break;
            case "welcome":
                fragment = new OrientationFragment();
                break;
            case "profile":
                fragment = new ProfileFragment();
                toolbarTitle = "Profile";
                break;
            case "send-feedback":
                WernerUtils.sendFeedback(mActivity);
                break;
            case "help":
                fragment = new HelpFragment();
                break;
            case "demo-mode":
                // Entering is offered only when the signed-in user is not already the demo user;
                // the exit case below is its mirror image.
                if(!UserUtils.isDemo(currentUser.getUserName())) {
                    enterDemoMode(currentFragment);
                }
                break;
            case "exit-demo-mode":
                if(UserUtils.isDemo(currentUser.getUserName())) {
                    exitDemoMode();
                }
                break;
            case "loads":
                fragment = new LoadsFragment();
                toolbarTitle = "Loads";
                break;
            case "logout":
                mApplication.logout();
                break;
            case "payroll":
                mActivity.getNextPayFragment();
                break;
        }

        // A new screen is shown only when its class differs from the current fragment's class. For
        // example, tapping "messages" while a MessagesFragment is showing pushes nothing and only
        // closes the drawer.
        if(fragment != null && (currentFragment == null
                || (!currentFragment.getClass().equals(fragment.getClass())))) {
            popToHome();
            openNewFragment(fragment, toolbarTitle);
        }

        mDrawerLayout.closeDrawers();
    }
    
    /**
     * A HomeFragment is never pushed; for "home", the preceding popToHome is what returns the user
     * to the base screen. Other fragments are pushed into the main content frame on top of the
     * current fragment, with the given title.
     */
    private void openNewFragment(Fragment fragment, String appBarTitle) {
        FragmentManager fragmentManager = 
                mActivity.getSupportFragmentManager();
        if(!(fragment instanceof HomeFragment)) {
            FragmentUtils.getInstance().pushFragment(
                    fragmentManager, R.id.frameLayout_mainContent, 
                    getCurrentFragment(), fragment, appBarTitle);
        }
    }

    /**
     * popBackStack only queues a pop, so the count read by the loop does not shrink while it runs.
     * The queued pops apply later unless executePendingTransactions forces them, as the
     * urgent-care case does.
     */
    private void popToHome() {
        FragmentManager fragmentManager = 
                mActivity.getSupportFragmentManager();
        
        for (int i = 0; i < fragmentManager.getBackStackEntryCount(); ++i) {
            if (!(fragmentManager.getBackStackEntryAt(i) instanceof HomeFragment)) {
                fragmentManager.popBackStack();
            }
        }
    }

    /**
     * Clearing first keeps repeated refreshes from stacking duplicate rows. Rows go in a fixed
     * order: header, home, configured tile items, a divider, configured drawer items, then
     * settings, help and logout. For example, 3 tiles and 2 drawer items give 1+1+3+1+2+3 = 11
     * rows.
     */
    private void populateDrawerRows() {
        adapter.clearItems();

        adapter.addItem(new NavigationDrawerItemHeader(
                currentUser.getFullDisplayName(),
                currentUser.getUserName())
        );

        // Fixed rows carry an empty url and a zero notification count; their ids match cases in
        // handleOnItemClick.
        adapter.addItem(new NavigationDrawerItemClickable(
                "home",
                R.drawable.ic_home,
                mActivity.getString(R.string.nav_home),
                "",
                0
        ));

        if(configuration != null) {
            for (HomeItem item : configuration.getTileItems()) {
                adapter.addItem(getRowByKey(item));
            }

            adapter.addItem(new NavigationDrawerItemDivider());

            for (HomeItem item : configuration.getDrawerItems()) {
                adapter.addItem(getRowByKey(item));
            }
        }

        adapter.addItem(new NavigationDrawerItemClickable(
                "settings",
                R.drawable.ic_settings,
                mActivity.getString(R.string.settings),
                "",
                0
        ));

        adapter.addItem(new NavigationDrawerItemClickable(
                "help",
                R.drawable.ic_question,
                mActivity.getString(R.string.help),
                "",
                0
        ));

        adapter.addItem(new NavigationDrawerItemClickable(
                "logout",
                R.drawable.ic_logout,
                mActivity.getString(R.string.nav_logout),
                "",
                0
        ));

        // One refresh after all additions, so the list redraws once.
        adapter.notifyDataSetChanged();
    }

    private void setupDrawerLayout() {

        mDrawerLayout = mActivity.findViewById(R.id.drawer_layout);

        updateViews();
    }

    /**
     * Each call creates a new adapter and rebinds the RecyclerView, so a refresh replaces the
     * whole list rather than updating it in place.
     */
    private void setupDrawerListView() {

        adapter = new NavigationDrawerRecyclerViewAdapter();
        adapter.setClickableOnClickListener(new NavigationDrawerRecyclerViewAdapter.NavigationDrawerOnClickListener() {
            @Override
            public void onClick(final NavigationDrawerItem item) {
                // If navigation is allowed now, the item is handled at once. Otherwise it is
                // handled only if the activity later invokes the passed dialog listener.
                if (mActivity.isAllowedToNavigate(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handleOnItemClick(item);
                    }
                })) {
                    handleOnItemClick(item);
                }
            }
        });

        RecyclerView recyclerView = mActivity.findViewById(R.id.drawerListView);
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        recyclerView.setAdapter(adapter);

        populateDrawerRows();
    }

    /**
     * Skipped when the drawer layout or profile is missing, which leaves the current list as it
     * is.
     */
    private void updateViews() {
        if(mDrawerLayout != null && currentUser != null) {
            setupDrawerListView();
        }
    }

    /**
     * Re-reads the profile and rebuilds the rows with the configuration already held.
     */
    public void refreshData() {
        if(mActivity != null) {
            currentUser = mActivity.getCurrentUserProfile();
            updateViews();
        }
    }

    /**
     * Also replaces the stored configuration; passing null drops the drawer back to the fixed
     * rows.
     */
    public void refreshData(Configuration configuration) {
        if(mActivity != null) {
            this.currentUser = mActivity.getCurrentUserProfile();
            this.configuration = configuration;
            updateViews();
        }
    }
}

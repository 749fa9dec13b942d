/*
 * Launches other apps on the device: mail and dialer intents, web pages in a custom tab or
 * browser, another app or its store listing, and the urgent care search page. Each path checks
 * that some activity resolves the intent, or catches the failure to start one, and shows an alert
 * when nothing can handle it. Pages opened through showWeb and the urgent care entry points are
 * reported to analytics.
 */
package com.quanelio.drivewerner.helper;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.net.Uri;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;

import com.quanelio.drivewerner.R;
import com.quanelio.drivewerner.activity.MainActivity;
import com.quanelio.drivewerner.fragment.BaseFragment;
import com.quanelio.drivewerner.helper.analytics.AnalyticsUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class IntentHelper {
    /**
     * Null counts as unhandled, which lets callers pass the possibly null result of
     * getLaunchIntentForPackage straight in.
     */
    public static boolean canHandleIntent(Context context, Intent intent) {
        if (intent == null) {
            return false;
        }
        return (context.getPackageManager().queryIntentActivities(intent, 0).size() > 0);
    }

    private static Intent getIntent(Context context, String packageName) {
        PackageManager manager = context.getPackageManager();
        // Gives null when the package is not installed or has no launcher activity.
        return manager.getLaunchIntentForPackage(packageName);
    }

    private static Intent getIntentForUrl(Context context, String url, String action) {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(action);
        intent.setData(uri);
        // The check runs on the action together with the URI. Returns null when nothing
        // resolves.
        if (canHandleIntent(context, intent)) {
            return intent;
        }
        return null;
    }

    public static void makeEmail(Context context, String toEmail) {
        makeEmail(context, toEmail, null);
    }

    public static void makeEmail(Context context, String toEmail, String ccEmail) {
        if (toEmail == null) {
            return;
        }

        // A null toEmail returns without feedback; the mailto URI is opened with ACTION_VIEW.
        Intent emailIntent = getIntentForUrl(context,
                String.format("mailto:%s", toEmail), Intent.ACTION_VIEW);
        if (emailIntent == null) {
            AlertDialogUtils.showAlertMessage("Unable to send an email. Please make sure you have an email application installed and then try again.", context);
            return;
        }

        if (ccEmail != null) {
            // EXTRA_CC takes a string array, even for one address.
            emailIntent.putExtra(Intent.EXTRA_CC, new String[] {ccEmail});
        }
        context.startActivity(emailIntent);
    }

    public static void makePhoneCall(Context context, String number) {
        if (number == null) {
            return;
        }

        // Everything from the first " ext" on is dropped, so "555-0100 ext 12" dials "555-0100".
        // ACTION_DIAL only fills in the dialer; the user still places the call.
        int posExt = number.indexOf(" ext");
        number = posExt > -1 ? number.substring(0, posExt) : number;
        if (!openIntentForUrl(context,
                String.format("tel:%s", number), Intent.ACTION_DIAL)) {

            AlertDialogUtils.showAlertMessage("Unable to dial number. Please make sure you have a phone application installed and then try again.", context);
        }
    }

    @SuppressWarnings("unused")
    public static void makePhoneCallSupport(Context context) {
        makePhoneCall(context, "18005550100");
    }

    /**
     * True only when an activity was started; false when nothing resolves or starting it still
     * throws ActivityNotFoundException.
     */
    private static boolean openIntentForUrl(Context context, String url, String action) {
        Intent intent = getIntentForUrl(context, url, action);
        if (intent == null) {
            return false;
        } else {
            try {
                context.startActivity(intent);
                return true;
            } catch (ActivityNotFoundException ignored) {
            }
        }
        return false;
    }

    private static void showAppOrRequestInstall(Activity activity, String packageName) {
        Intent launchIntent = getIntent(activity, packageName);
        // A missing launch intent falls back to the package's store listing, which is checked
        // again before starting.
        if (!canHandleIntent(activity, launchIntent)) {
            // Get the play store to install it
            launchIntent = new Intent(Intent.ACTION_VIEW);
            launchIntent.setData(Uri.parse(("market://details?id=" + packageName)));
        }

        if (canHandleIntent(activity, launchIntent)) {
            activity.startActivity(launchIntent);
        } else {
            AlertDialogUtils.showAlertMessage(activity.getString(R.string.generic_error_title),
                    "Unable to process request; Play Services are not available on your device.",
                    activity);
        }
    }

    public static void showDefaultUrgentCare(MainActivity activity) {
        Locale locale = new Locale("en", "US", "");
        Address defaultAddress = new Address(locale);
        // Passes an address whose latitude and longitude are both 0 into the search.
        defaultAddress.setLatitude(0L);
        defaultAddress.setLongitude(0L);
        showUrgentCareWithZipcode(activity, defaultAddress);
    }

    public static void showDriverNews(Activity activity) {
        showAppOrRequestInstall(activity, "com.quanelio.driver.news");
    }

    public static void showDrivingOpportunities(Activity activity) {
        showWeb(activity, activity.getString(R.string.placement_link_url));
    }

    public static void showUrgentCareNoLocation(MainActivity activity, String url) {
        // Does nothing when no fragment is shown; otherwise dismisses that fragment's progress
        // dialog, which requires it to be a BaseFragment.
        if (activity.getCurrentFragment() == null) {
            return;
        } else {
            ((BaseFragment) activity.getCurrentFragment()).dismissProgressDialog();
        }

        showWeb(activity, url);
    }

    public static void showUrgentCareWithZipcode(MainActivity activity, Address currentAddress) {
        if (activity.getCurrentFragment() == null) {
            return;
        } else {
            ((BaseFragment) activity.getCurrentFragment()).dismissProgressDialog();
        }
        // Only the latitude and longitude of the address go into the query string; its postal code
        // is not used.
        showWeb(activity, "https://www.highmarkbcbs.com/find-a-doctor/#/search-results?query=urgent%20care&requestedQuery=Urgent%20Care&start=0&lat="
                + currentAddress.getLatitude() + "&lng=" + currentAddress.getLongitude()
                + "&productId=810&productName=BCBS%20PPO&radius=20&view=list");
        Map<String, String> params = new HashMap<>();
        params.put("Web View", "Urgent Care");
        AnalyticsUtils.getInstance().trackScreenView("Urgent Care", params);
    }

    public static void showWeb(Activity activity, String url) {
        String webUrl = url;
        // Any URL containing "pdf" anywhere is wrapped in an embedded document viewer address,
        // with the original encoded except for ':' and '/', so a space in it becomes %20.
        if (url.contains("pdf")) {
            webUrl = "https://drive.google.com/viewerng/viewer?embedded=true&url=" + Uri.encode(url, ":/");
        }

        // When Chrome is installed the page opens in a custom tab pinned to Chrome's package, with
        // the app's primary color and the page title shown; otherwise any app that handles
        // ACTION_VIEW is used.
        if (IntentHelper.canHandleIntent(activity, getIntent(activity, "com.android.chrome"))) {
            CustomTabsIntent.Builder customTabsIntent = new CustomTabsIntent.Builder();
            customTabsIntent.setToolbarColor(
                    ContextCompat.getColor(activity, R.color.werner_blue_primary));
            customTabsIntent.setShowTitle(true);
            CustomTabsIntent customTabsIntentCopy = customTabsIntent.build();
            customTabsIntentCopy.intent.setPackage("com.android.chrome");
            customTabsIntentCopy.launchUrl(activity, Uri.parse(webUrl));
        } else {
            if (!openIntentForUrl(activity, webUrl, Intent.ACTION_VIEW)) {
                AlertDialogUtils.showAlertMessage("Can't Handle Request", "Please install a web browser, such as Chrome, and then try again.", activity);
            }
        }

        // Analytics receives the caller's URL, not the viewer-wrapped one, and is sent even when
        // nothing could open the page.
        AnalyticsUtils.getInstance().trackScreenView(url);
    }

    public static void updateInStore(Activity activity) {
        Intent inStoreUpdate = new Intent(Intent.ACTION_VIEW);
        inStoreUpdate.setData(Uri.parse("market://details?id=com.quanelio.drivewerner"));
        // Unlike showAppOrRequestInstall, this starts without a resolution check; a missing store
        // app shows an alert instead.
        try {
            activity.startActivity(inStoreUpdate);
        } catch (ActivityNotFoundException e) {
            AlertDialogUtils.showAlertMessage(activity.getString(R.string.generic_error_title),
                    "Unable to process request; Play Services are not available on your device.",
                    activity);
        }
    }
}

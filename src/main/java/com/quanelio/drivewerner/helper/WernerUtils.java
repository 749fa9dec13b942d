package com.quanelio.drivewerner.helper;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;

import com.google.android.gms.maps.model.LatLng;
import com.quanelio.drivewerner.DriveWernerApplication;
import com.quanelio.drivewerner.R;
import com.quanelio.drivewerner.activity.BaseActivity;
import com.quanelio.drivewerner.activity.UpgradeActivity;
import com.quanelio.drivewerner.fragment.feedback.FeedbackFragment;
import com.quanelio.drivewerner.model.UserProfile;
import com.quanelio.drivewerner.model.VersionStatus;
import com.quanelio.drivewerner.model.safety.CriticalEventType;
import com.quanelio.drivewerner.repository.map.MapTerminalsOverlaysRepository;
import com.vellaria.transflodocscan.api.PTCClient;
import com.vellaria.transflodocscan.api.entity.PTCConfiguration;
import com.vellaria.transflodocscan.api.entity.PTCRecipient;
import com.vellaria.transflodocscan.api.registration.PTCRegistration;
import com.vellaria.transflodocscan.api.registration.PTCRegistrationListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * App-wide glue: the scan SDK's registration, the version gate, feedback, and the lookups that
 * turn server identifiers into icons, terminals and event types.
 */
public class WernerUtils {

    public static final String TAG = WLog.makeLogTag(WernerUtils.class);

    /** The scan recipients; the id is also the fleet code sent with a scan confirmation. */
    public static final String DEFAULT_RECIPIENT = "DRIVEWERNER";
    public static final String STREAMLINE_RECIPIENT = "STREAMLINE";

    /** The recipient of the last registration, which the next scan goes to. */
    public static String recipient = DEFAULT_RECIPIENT;
    /** The identity the scan SDK registers: the signed-in user's identity id. */
    public static String transfloUser;

    /** Registers transfloUser for scanRecipient; the listener hears the result or the failure. */
    public static void transFloRegister(PTCRegistrationListener listener, String scanRecipient) {
        recipient = scanRecipient;
        PTCConfiguration configuration = new PTCConfiguration();
        configuration.setEmail(transfloUser);
        configuration.addRecipient(new PTCRecipient(scanRecipient, new ArrayList<>()));
        try {
            new PTCRegistration.Builder(PTCClient.getInstance(), configuration, listener).build().register();
        } catch (Exception e) {
            listener.onError(e);
        }
    }

    /** Keeps the status; an outdated app is announced to the screen shown. */
    public static void handleVersionCheckBroadcast(DriveWernerApplication application, VersionStatus status) {
        application.setVersionStatus(status);
        if (!status.getStatus()) {
            application.sendBroadcast(new Intent("VERSION_STATUS_ALERT").setPackage(application.getPackageName()));
        }
    }

    /** Opens the upgrade screen once per run; activityFrom is 0 from Login, 1 from Main. */
    public static void handleVersionCheckBroadcast(Activity activity, int activityFrom) {
        DriveWernerApplication application = (DriveWernerApplication) activity.getApplication();
        if (application.upgradeHasBeenShown) {
            return;
        }
        application.upgradeHasBeenShown = true;
        activity.startActivity(new Intent(activity, UpgradeActivity.class).putExtra("activityFrom", activityFrom));
    }

    public static void showExitConfirmationAlert(Activity activity, DialogInterface.OnClickListener onExit) {
        AlertDialogUtils.createDialogBuilder(activity)
                .setMessage(R.string.exit_confirmation_message)
                .setPositiveButton(R.string.ok, onExit)
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /** The icon of a tile or drawer row, by the identifier the server gives it. */
    public static int getImageId(String identifier, boolean isTile) {
        switch (identifier == null ? "" : identifier) {
            case "home":
                return R.drawable.ic_home;
            case "maps":
                return R.drawable.ic_map;
            case "paperwork":
                return R.drawable.ic_paperwork_add;
            case "messages":
                return R.drawable.ic_message;
            case "loads":
                return R.drawable.ic_trailer;
            case "settings":
                return R.drawable.ic_settings;
            case "help":
                return R.drawable.ic_question;
            case "logout":
                return R.drawable.ic_logout;
            case "contacts":
                return R.drawable.ic_phone;
            case "send-feedback":
                return R.drawable.ic_mail;
            case "safety":
                return R.drawable.ic_alert;
            default:
                return R.drawable.ic_place;
        }
    }

    /** Opens the feedback form in place of the screen shown. */
    public static void sendFeedback(BaseActivity activity) {
        FragmentUtils.getInstance().pushFragment(activity.getSupportFragmentManager(), R.id.fragment_container,
                activity.getCurrentFragment(), new FeedbackFragment());
    }

    /** The body of POST Feedback: what the user wrote and who and what sent it. */
    public static JSONObject buildFeedbackObject(Context context, UserProfile user, String body, String subject) {
        JSONObject feedback = new JSONObject();
        try {
            feedback.put("subject", subject);
            feedback.put("body", body);
            feedback.put("userName", user == null ? "" : user.getUserName());
            feedback.put("employeeNumber", user == null ? "" : user.getEmployeeNumber());
            feedback.put("name", user == null ? "" : user.getFullDisplayName());
            feedback.put("appVersion", AndroidUtils.getVersion(context));
            feedback.put("device", Build.MANUFACTURER + " " + Build.MODEL);
            feedback.put("os", "Android " + Build.VERSION.RELEASE);
        } catch (JSONException e) {
            WLog.e(TAG, "Error building feedback", e);
        }
        return feedback;
    }

    public static JSONObject buildNetworkQueueFeedback(UserProfile user, String body, String subject,
                                                       DriveWernerApplication application) throws JSONException {
        return buildFeedbackObject(application, user, body, subject);
    }

    /** The centre of the terminal named (e.g. "Omaha, NE"), or null where there is none. */
    public static LatLng getTerminalLocation(String terminalName) {
        return MapTerminalsOverlaysRepository.Companion.getInstance().retrieveTerminalCenter(terminalName);
    }

    /** The server sends the type's name as the event code; an unknown code is OTHER. */
    public static CriticalEventType getCriticalEventType(String eventCode) {
        for (CriticalEventType type : CriticalEventType.values()) {
            if (type.name().equalsIgnoreCase(eventCode)) {
                return type;
            }
        }
        return CriticalEventType.OTHER;
    }
}

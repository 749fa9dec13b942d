package com.vellaria.transflodocscan.ui.activities.uploads;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.vellaria.transflodocscan.R;
import com.vellaria.transflodocscan.data.model.notifications.BatchNotificationModel;
import com.vellaria.transflodocscan.ui.activities.base.BatchViewerActivity;
import com.vellaria.transflodocscan.ui.activities.home.IntegrationActivity;
import com.vellaria.transflodocscan.util.BehaviorHelper;
import com.vellaria.transflodocscan.util.FontUtil;
import com.vellaria.transflodocscan.util.Log;
import com.vellaria.transflodocscan.util.StringUtils;

/**
 * Keeps the result activity that has to be shown to the user once the upload of a scan has been
 * already executed.
 */
public class UploadSuccessfulActivity extends BatchViewerActivity {
    private static final String TAG = Log.getNormalizedTag(UploadSuccessfulActivity.class);
    /**
     * keeps the current batch details, to notify when the user clicks the back button.
     */
    private BatchNotificationModel batchNotification;
    /**
     * Keeps the previously processed scan confirmation number.
     */
    private String mConfirmationNumber = "";
    /**
     * Sometimes we do not want to navigate to another View on UP/BACK event,
     * but just to show the Confirmation Number.
     */
    private boolean fromScan;

    /**
     * Allows to build the Intent to launch this activity. This method will return the intent
     * required to launch this activity to show the job result represented by the
     * {@link BatchNotificationModel} received.
     *
     * @param context      A valid application context.
     * @param notification A model that contains the details about the scan that needs to be
     *                     displayed in this view.
     *
     * @return Returns the intent to launch this activity with the required information, null if
     * the {@link BatchNotificationModel } or {@link Context} received is null.
     */
    public static Intent getIntent(Context context, BatchNotificationModel notification) {
        if (context == null || notification == null) {
            return null;
        }

        Intent resultIntent = new Intent(context, UploadSuccessfulActivity.class);
        resultIntent.putExtra("notification_extra", notification);
        // True makes Back and Up return to IntegrationActivity with this notification, and it
        // leaves the viewer link inactive.
        resultIntent.putExtra("extra_navigate_view", true);

        return resultIntent;
    }

    /**
     * Allows to build the Intent to launch this activity. This method will return the intent
     * required to launch this activity to show the job result represented by the number received.
     *
     * @param context      A valid application context.
     * @param confirmationNumber The number of the notification that needs to be displayed.
     *
     * @return Returns the intent to launch this activity with the required information, null if the
     * context is null or the number received is null or empty.
     */
    public static Intent getIntent(Context context, String confirmationNumber) {
        if (context == null || TextUtils.isEmpty(confirmationNumber)) {
            return null;
        }

        Intent resultIntent = new Intent(context, UploadSuccessfulActivity.class);
        resultIntent.putExtra("extra_confirmation_number", confirmationNumber);
        // False keeps the default Back and Up behaviour and enables the viewer link.
        resultIntent.putExtra("extra_navigate_view", false);

        return resultIntent;
    }

    /**
     * Does not finish this activity. CLEAR_TOP removes it when IntegrationActivity is below it in
     * the task.
     */
    private void navigate() {
        Context context = getApplicationContext();
        if (context == null) {
            return;
        }

        Intent intent = new Intent(context, IntegrationActivity.class);
        // Holds null when the screen was opened from a confirmation number.
        intent.putExtra("extra_scan_notification", batchNotification);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        if(fromScan) {
            navigate();
        }
        else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        iv_conf_viewer_icon.setImageResource(R.drawable.ic_conf_viewer_link);
        Intent intent = getIntent();
        batchNotification = intent.getParcelableExtra("notification_extra");
        // Defaults to true when the extra is absent.
        fromScan = intent.getBooleanExtra("extra_navigate_view", true);
        // A notification takes precedence. Its object id is used, and the string extra is read
        // only when no notification was passed.
        mConfirmationNumber = batchNotification != null ? batchNotification.getNotification()
                .getObjectId() : intent.getStringExtra("extra_confirmation_number");

        String topMessage = getString(R.string.label_docs_upload_top_message);
        String topMessageHl = getString(R.string.label_docs_upload_top_message_hl);
        Spannable sb = new SpannableString(topMessage + " " + topMessageHl);
        // The span runs from the separating space to the end. For example, "Done" and "OK" give
        // "Done OK", coloured from 4 to 7.
        sb.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.green_default)),
                topMessage.length(), topMessage.length() + 1 + topMessageHl.length(), Spannable
                        .SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_top_message.setText(sb);

        // For an empty number the view keeps its layout text.
        if (!TextUtils.isEmpty(mConfirmationNumber)) {
            tv_confirmation_number.setText((StringUtils.splitStringWithDashes(
                    mConfirmationNumber, 4)));
            FontUtil.setMediumTypeface(tv_confirmation_number);
        }

        if(fromScan) {
            // INVISIBLE keeps the view's space in the layout. No click listener is set on the link
            // in this case.
            tv_confirmation_viewer.setVisibility(View.INVISIBLE);
        }
        else {
            rl_conf_viewer_link.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent it = new Intent(Intent.ACTION_VIEW);
                    it.setData(Uri.parse(BehaviorHelper.getViewerUri() +
                            mConfirmationNumber));
                    // Required when starting an activity outside the current task.
                    it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(it);
                }
            });
        }

        // never to show in this case
        rl_find_printer_link.setVisibility(View.GONE);
        iv_tod_feature_logo.setVisibility(View.GONE);
    }

    @Override
    public void onUpButtonClicked() {
        if(fromScan) {
            navigate();
        }
        else {
            super.onUpButtonClicked();
        }
    }
}

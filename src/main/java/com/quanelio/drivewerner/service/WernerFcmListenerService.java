/*
 * Turns incoming Firebase Cloud Messaging messages that carry a notification payload into system
 * notifications, and reports refreshed tokens to the backend. onMessageReceived copies the
 * message's data map into a Bundle and passes the title, body and extras to sendNotification.
 * sendNotification builds a notification whose tap opens SplashActivity with those extras.
 * onNewToken starts a registration request and keeps it in postRegisterRequest, and onDestroy
 * cancels that request if it is still running, so it does not outlive the service.
 */
package com.quanelio.drivewerner.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.quanelio.drivewerner.DriveWernerApplication;
import com.quanelio.drivewerner.R;
import com.quanelio.drivewerner.activity.SplashActivity;
import com.quanelio.drivewerner.helper.AndroidUtils;
import com.quanelio.drivewerner.helper.WLog;
import com.quanelio.drivewerner.network.api.notification.NotificationPostRegisterRequest;
import com.quanelio.drivewerner.network.helper.NotificationHelper;

import java.util.Map;

public class WernerFcmListenerService extends FirebaseMessagingService {

    public static final String TAG = WLog.makeLogTag(WernerFcmListenerService.class);

    /**
     * Last registration request started by onNewToken; null until a token arrives.
     */
    private NotificationPostRegisterRequest postRegisterRequest;

    private void sendNotification(String title, String message, Bundle extras) {
        final Intent intent = new Intent(this, SplashActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtras(extras);

        // The counter is kept in shared preferences: the stored value is used now and the next one
        // is stored, so a stored 4 gives this notification id 4 and leaves 5 behind; a fresh
        // install starts at 0.
        final int idNotification = AndroidUtils.getPreferenceIntWithDefault("CurrentNotificationId", this, 0);
        AndroidUtils.setPreferenceInt("CurrentNotificationId", idNotification + 1, this);

        // Using the same id as the request code makes each PendingIntent distinct, so one
        // notification's extras do not overwrite another's.
        final PendingIntent pendingIntent = PendingIntent.getActivity(this, idNotification, intent, PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // Channels exist only from Android O on, and the builder below names the same channel id,
        // so the channel must be created before notify.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = getString(R.string.channel_name);
            String description = getString(R.string.channel_description);
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel mChannel = new NotificationChannel("CurrentNotificationId", name, importance);
            mChannel.setDescription(description);
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(mChannel);
        }

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "CurrentNotificationId")
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(title)
                .setContentText(message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        Log.d(TAG, "Notification with ID: " + idNotification);

        // A new id on each call means earlier notifications stay visible instead of being
        // replaced.
        notificationManager.notify(idNotification, notificationBuilder.build());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (postRegisterRequest != null && !postRegisterRequest.isCanceled()) {
            postRegisterRequest.cancel();
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        String from = remoteMessage.getFrom();
        // Data-only messages have no notification part and are dropped without showing anything.
        if (remoteMessage.getNotification() == null) {
            return;
        }

        String notificationTitle = remoteMessage.getNotification().getTitle();
        String notificationMessage = remoteMessage.getNotification().getBody();

        // Every data entry becomes a string extra, so SplashActivity can read the payload from its
        // launch intent.
        final Bundle extras = new Bundle();
        Map<String, String> data = remoteMessage.getData();
        for (String key : data.keySet()) {
            extras.putString(key, data.get(key));
        }

        Log.d(TAG, "From: " + from);
        Log.d(TAG, "Title: " + notificationTitle);
        Log.d(TAG, "Body: " + notificationMessage);

        if (from != null && from.startsWith("/topics/")) {
            // message received from some topic.
        } else {
            // normal downstream message.
        }

        sendNotification(notificationTitle, notificationMessage, extras);
    }

    @Override
    public void onNewToken(String refreshedToken) {
        super.onNewToken(refreshedToken);

        // Resets the stored registration flag before the new token is sent.
        AndroidUtils.setPreferenceString("fcm_is_registered", "", this);

        DriveWernerApplication app = (DriveWernerApplication) getApplication();

        // Keeps the request so onDestroy can cancel it if the service stops before it completes.
        postRegisterRequest = NotificationHelper.getInstance().postRegister(app, refreshedToken, null);

        Log.d(TAG, "Refreshed token received");
    }
}

/*
 * Turns incoming Firebase Cloud Messaging messages into high-priority notifications that open
 * MainActivity when tapped. onMessageReceived reads a title, a body and an optional "ChTitle"
 * value from the data payload and from the notification payload, and passes each set to
 * showNotification. That method builds the notification, makes sure its channel exists on Android
 * 8 and above, and posts it. A channel title travels to MainActivity as an Intent extra; without
 * one, the existing activity instance is reused. onNewToken only logs the refreshed registration
 * token.
 */
package com.zenteria.tv3lpc.droid2019;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class FcmService extends FirebaseMessagingService {

    private static final String TAG = "FCM Service";

    /**
     * Posts one notification per call; both the PendingIntent request code and the notification id
     * come from the current time, so later messages do not replace earlier ones.
     */
    private void showNotification(String title, String body, @Nullable String channelTitle) {

        // bail-out if body is null or empty
        if (TextUtils.isEmpty(body)) return;

        // set default notification title
        if (TextUtils.isEmpty(title)) title = getString(R.string.app_name);

        // start activity on notification click
        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TOP brings an existing MainActivity forward and finishes any activities above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        if (!TextUtils.isEmpty(channelTitle)) {
            intent.putExtra("ChTitle", channelTitle);
        } else {
            // SINGLE_TOP with CLEAR_TOP delivers the tap to the running instance; when a channel
            // title is set this flag is left off, so with a standard launch mode the activity is
            // recreated and receives the extra in onCreate.
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }

        // A distinct request code per call keeps each PendingIntent separate, so one
        // notification's extras are not reused by another; the int cast truncates the
        // milliseconds, which only need to differ between calls.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_ONE_SHOT);

        // construct notification
        String channelId = getString(R.string.default_notification_channel_id);
        // The launcher icon is decoded as the large icon on every call.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // BigTextStyle lets long bodies expand past one line; the vibrate pattern is a 100 ms wait
        // then 250 ms of vibration, and the light blinks 300 ms on, 300 ms off; on Android 8+ the
        // channel's settings govern instead.
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(R.drawable.tv_notification)
                        .setLargeIcon(bitmap)
                        .setContentTitle(title)
                        .setContentText(body)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(body))
                        .setVibrate(new long[]{100, 250})
                        .setLights(Color.GREEN, 300, 300)
                        .setContentIntent(pendingIntent);

        // create notification channel (required for Android 8 and above)
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            // Creating a channel with an existing id does not make a duplicate, so this runs on
            // every notification; "Global" is the channel name users see in settings.
            NotificationChannel channel = new NotificationChannel(channelId, "Global", NotificationManager.IMPORTANCE_HIGH);

            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
        }

        if (notificationManager != null) {
            notificationManager.notify((int) System.currentTimeMillis(), notificationBuilder.build());
        }

    }

    /**
     * The data and notification payloads are handled independently, so a message that carries a
     * body in both posts two notifications.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        // FCM Message data
        if (remoteMessage.getData() != null)
            if (remoteMessage.getData().size() > 0) {
                try {

                    // Missing "Title" or "Body" keys yield null, which showNotification turns into
                    // the app name or an early return.
                    if (!remoteMessage.getData().containsKey("ChTitle")) {
                        showNotification(
                                remoteMessage.getData().get("Title"),
                                remoteMessage.getData().get("Body"),
                                null
                        );
                    } else {
                        showNotification(
                                remoteMessage.getData().get("Title"),
                                remoteMessage.getData().get("Body"),
                                remoteMessage.getData().get("ChTitle")
                        );
                    }

                    Log.d(TAG, "Message data payload: " + remoteMessage.getData());

                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                }
        }

        // FCM Message Notification
        if (remoteMessage.getNotification() != null)
            try
            {
                // A "ChTitle" in the data payload is also attached to a notification-payload
                // message, so either kind can carry a channel title.
                if (remoteMessage.getData() != null && remoteMessage.getData().containsKey("ChTitle")) {
                    showNotification(
                            remoteMessage.getNotification().getTitle(),
                            remoteMessage.getNotification().getBody(),
                            remoteMessage.getData().get("ChTitle")
                    );
                } else {
                    showNotification(
                            remoteMessage.getNotification().getTitle(),
                            remoteMessage.getNotification().getBody(),
                            null
                    );

                    Log.d(TAG, "Message Notification Title: " + remoteMessage.getNotification().getTitle());
                }
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }

    }

    @Override
    public void onNewToken(String token) {
        // The token is only logged; nothing here sends it anywhere.
        Log.d(TAG, "Refreshed token: " + token);
    }
}

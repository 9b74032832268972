/*
 * Turns incoming Firebase data messages into system notifications. A message is dropped unless
 * notification permission is granted and its data map holds a title, content and a nonzero numeric
 * id. The notification uses big-text style, and tapping it reopens ActivityMain with the content
 * attached. The id is also the notification id, so a later message with the same id replaces the
 * earlier notification.
 */
package com.talsatra.app.talsatra.services;

import android.Manifest;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import app.util2.NotificationChannelHelper;
import app.util2.ViewUtils;

import com.talsatra.app.talsatra.view.activity.ActivityMain;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.parse.R;

import java.util.Map;

public class NotificationService extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(RemoteMessage message) {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS)
                != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        String title = null;
        String content = null;
        // Zero means no id was found; an explicit id of 0 is rejected as well.
        int id = 0;
        Map<String, String> data = message.getData();
        if (data.size() <= 0) {
            return;
        }

        // Keys are matched ignoring case, so "ID" or "Title" also work. If two keys differ only by
        // case, the one iterated last wins.
        for (String key : data.keySet()) {
            if (key.equalsIgnoreCase("id")) {
                // A non-numeric id throws here, outside the try below, so that exception leaves
                // this method.
                id = Integer.parseInt(data.get(key));
            } else if (key.equalsIgnoreCase("title")) {
                title = data.get(key);
            } else if (key.equalsIgnoreCase("content")) {
                content = data.get(key);
            }
        }

        if (title != null && content != null && id != 0) {
            try {
                // The channel comes from the helper every time, so the builder always has a
                // channel id to post to.
                String channelId = NotificationChannelHelper.createChannel(this);

                NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle()
                        .setBigContentTitle(title)
                        .bigText(content)
                        .setSummaryText(content);

                Intent intent = new Intent(this, ActivityMain.class);
                // ActivityMain only checks that this key is present before opening the
                // notification list; it does not read the boolean.
                intent.putExtra("go_to_notification", true);
                intent.putExtra("content", content);
                // NEW_TASK is needed to start an activity from a service, and CLEAR_TASK discards
                // the existing task so ActivityMain starts fresh.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                // Request code 0 with FLAG_UPDATE_CURRENT means every notification shares one
                // PendingIntent. A tap always opens the content of the most recent notification.
                // API 31 and later require a mutability flag.
                PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getApplicationContext(), channelId)
                        .setStyle(style)
                        .setContentTitle(title)
                        .setContentText(content)
                        .setSmallIcon(R.drawable.ic_logo)
                        .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_logo))
                        .setContentIntent(pendingIntent)
                        .setDefaults(NotificationCompat.DEFAULT_ALL)
                        .setColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary))
                        .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                        .setAutoCancel(true);

                // Category and priority are set only from API 24 on.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    mBuilder.setCategory(Notification.CATEGORY_REMINDER)
                            .setPriority(3);
                }

                Notification notification = mBuilder.build();
                // Posting with the data id means a repeat id updates the notification already
                // shown.
                NotificationManagerCompat.from(this).notify(id, notification);
            } catch (Exception e) {
                // Any failure while building or posting is only logged, and no notification
                // appears.
                ViewUtils.logDebug("message receive error");
            }
        }
    }
}

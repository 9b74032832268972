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

import util.NotificationChannelHelper;
import util.ViewUtils;

import com.talsatra.app.talsatra.view.activity.ActivityMain;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.parse.R;

import java.util.Map;

public class NotificationService extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(RemoteMessage message) {
        // Without the notification permission the message is dropped silently. Nothing is queued
        // for later.
        if (ContextCompat.a(this, Manifest.permission.POST_NOTIFICATIONS)
                != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        String title = null;
        String content = null;
        int id = 0;
        Map<String, String> data = message.f();
        // Only data payloads are handled. A message that carries only a notification block is
        // ignored here.
        if (data.size() <= 0) {
            return;
        }

        for (String key : data.keySet()) {
            if (key.equalsIgnoreCase("id")) {
                // A non-numeric id throws NumberFormatException here, outside the try block, so
                // the whole message is lost.
                id = Integer.parseInt(data.get(key));
            } else if (key.equalsIgnoreCase("title")) {
                title = data.get(key);
            } else if (key.equalsIgnoreCase("content")) {
                content = data.get(key);
            }
        }

        // All three fields are required. An id of 0 counts as missing, so 0 can never be used as a
        // notification id.
        if (title != null && content != null && id != 0) {
            try {
                String channelId = NotificationChannelHelper.ensureChannel(this);

                NotificationCompat.c_2 style = new NotificationCompat.c_2()
                        .h(title)
                        .i(content)
                        .j(content);

                Intent intent = new Intent(this, ActivityMain.class);
                intent.putExtra("go_to_notification", true);
                intent.putExtra("content", content);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                // Request code 0 with FLAG_UPDATE_CURRENT means every notification shares one
                // PendingIntent. A tap always opens the content of the most recent notification.
                // On API 31 and later, the missing mutability flag makes this call throw, and the
                // catch below then swallows it.
                PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getApplicationContext(), channelId)
                        .setStyle(style)
                        .l(title)
                        .k(content)
                        .v(R.drawable.ic_logo)
                        .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_logo))
                        .j(pendingIntent)
                        .m(-1)
                        .i(ContextCompat.c(getApplicationContext(), R.color.colorPrimary))
                        .A(1)
                        .f(true);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    mBuilder.g(Notification.CATEGORY_REMINDER)
                            .t(3);
                }

                Notification notification = mBuilder.b();
                // Notifications posted with the same id replace each other.
                NotificationManagerCompat.b(this).notify(id, notification);
            } catch (Exception e) {
                // Any failure while building or posting the notification is only logged.
                ViewUtils.logError("message receive error");
            }
        }
    }
}

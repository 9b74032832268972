/*
 * Registers one default-importance notification channel with vibration and public lock-screen
 * visibility, and returns its id.
 */
package app.util2;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

public class NotificationChannelHelper {

    public static String createChannel(Context context) {

// Notification channels exist only on API 26+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel("465456", "storefront", importance);
            channel.setDescription("storefront android app");
            channel.enableVibration(true);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

// Register the channel with the system.
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);

            // Every call returns the same id, and registering an id that already exists does not
            // add a second channel.
            return "465456";
        }
        // Below API 26 nothing is registered and the caller gets null.
        return null;
    }
}

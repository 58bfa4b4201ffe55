/*
 * Reference-counted foreground mode for a service. Each acquireForeground raises a counter and,
 * when not already in foreground, posts a notification that is built once and cached.
 * releaseForeground lowers the counter and leaves foreground only when it reaches zero. Both
 * methods are synchronized so the counter and flag change together, and every acquire needs one
 * matching release.
 */
package com.mobile.msb.camera;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

public class ForegroundNotificationService extends Service {
    private int foregroundCount = 0;
    private boolean foregroundActive = false;
    private Notification notification;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    protected synchronized void acquireForeground() {
        foregroundCount++;
        if (!foregroundActive) {
            if (notification == null) {
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon);
                // Jelly Bean and later use the platform builder, while older versions use the
                // support-library builder with the same fields.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    notification = new Notification.Builder(this)
                            .setContentTitle(getString(R.string.app_name))
                            .setContentText(getString(R.string.string_processing_and_saving_image))
                            .setSmallIcon(getApplicationInfo().icon)
                            .setLargeIcon(bitmap)
                            .build();
                } else {
                    notification = new NotificationCompat.Builder(this).setSmallIcon(getApplicationInfo().icon)
                            .setLargeIcon(bitmap)
                            .setContentTitle(getString(R.string.app_name))
                            .setContentText(getString(R.string.string_processing_and_saving_image))
                            .build();
                }
            }
            startForeground(10, notification);
            foregroundActive = true;
        }
    }

    protected synchronized void releaseForeground() {
        foregroundCount--;
        // Example: acquire, acquire, release leaves the count at 1, so the notification stays
        // until the second release.
        if (foregroundActive && foregroundCount == 0) {
            // Passing true also removes the notification.
            stopForeground(true);
            foregroundActive = false;
        }
    }
}

/*
 * Posts status-bar notifications that open BlankActivity with caller-supplied extras, and cancels
 * every notification the app has posted. sendNotification wraps the bundle in an Intent and hands
 * it to showNotification. showNotification builds the notification one of three ways, depending on
 * the API level: below Jelly Bean, from Jelly Bean up to Lollipop, or Lollipop and later. The
 * static manager is re-fetched before each use, so releaseManager can be called at any time
 * without breaking a later call.
 */
package com.jaltavo.xiaotemai;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.widget.RemoteViews;

import java.util.Random;

public class NotificationHelper {


    /**
     * Only a cache of the system service; each method that uses it fetches it again first, and
     * releaseManager nulls it.
     */
    private static NotificationManager notificationManager;

    public static void releaseManager() {
        notificationManager = null;
    }

    public static void cancelAllNotifications(Context context) {
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }


    private static void showNotification(Context context, int iconId, String msg, Intent intent) {
        // The request code is random so that each notification gets its own PendingIntent, and
        // FLAG_UPDATE_CURRENT does not overwrite an earlier notification's extras with these ones.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, randomNotificationId(), intent, PendingIntent.FLAG_UPDATE_CURRENT);

        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            Notification.Builder builder = new Notification.Builder(context);
            builder.setContentTitle(context.getResources().getString(R.string.app_name))
                    .setContentText(msg)
                    .setAutoCancel(true)
                    .setDefaults(Notification.DEFAULT_SOUND)//默认的声音
                    .setContentIntent(pendingIntent);

            // Before Lollipop the caller's icon is used, falling back to the launcher icon when
            // iconId is 0 or less; from Lollipop on iconId is ignored in favour of a fixed small
            // icon, tint colour and large icon.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                builder.setSmallIcon(iconId > 0 ? iconId : R.mipmap.ic_launcher);
            } else {
                builder.setSmallIcon(R.mipmap.notify_logo);
                builder.setColor(context.getResources().getColor(R.color.red));
                builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                        R.mipmap.ic_launcher));
            }
            notification = builder.build();
        } else {
        // Before Jelly Bean there is no Builder, so the fields are set directly and the body comes
        // from the upload layout rather than from msg, which only becomes the ticker text.
        notification = new Notification();

        if (iconId > 0) {
            notification.icon = iconId;
        } else {
            notification.icon = R.mipmap.ic_launcher;
        }
        notification.tickerText = msg;

            RemoteViews rv = new RemoteViews(context.getPackageName(),
                    R.layout.upload);
            notification.contentView = rv;

        notification.contentIntent = pendingIntent;
        }
        // A fresh random id is drawn here, separate from the request code, so a new notification
        // does not replace an earlier one.
        notificationManager.notify(randomNotificationId(), notification);
    }

    public static void sendNotification(Context context, Bundle bundle, String msg) {
        Intent intent = new Intent(context, BlankActivity.class);
        intent.putExtras(bundle);

        // Passing 0 makes the pre-Lollipop path fall back to the launcher icon.
        showNotification(context, 0, msg, intent);
    }

    private static int randomNotificationId() {
        // Gives a value in the range 0 to Integer.MAX_VALUE - 1.
        return new Random().nextInt(Integer.MAX_VALUE);
    }

}

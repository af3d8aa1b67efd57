/*
 * Posts a high-priority, auto-cancelling notification that opens the caller's Intent when tapped.
 * Each call first registers the "default" channel on Android O and above, then draws a fresh id
 * from the shared LAST_ID counter. That id serves as both the PendingIntent request code and the
 * notification id, so notifications do not replace one another. The NotificationManager is cached
 * in a field, set either by channel creation or lazily before posting.
 */
package com.mibeto.Uitlity;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.mibeto.it.teachers.R;

import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

public class Notification {
    NotificationManager mNotificationManager;
    Context context;
    PendingIntent pendingIntent;
    // ids count up from the current time in seconds, so two notifications in the same second differ
    private static final AtomicInteger LAST_ID = new AtomicInteger((int) ((new Date().getTime() / 1000L) % Integer.MAX_VALUE));

    public Notification(Context context) {
        this.context = context;
    }


    /**
     * Modifies the caller's Intent by setting FLAG_ACTIVITY_CLEAR_TOP, which replaces any flags it
     * already had.
     */
    public void DisplasyNotification(String title, String body, Intent intent) {
        CreateNotificationChannel();

        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The notification's id is also its request code, so each notification keeps its own
        // PendingIntent and extras.
        int notification_no = LAST_ID.incrementAndGet();
        pendingIntent = PendingIntent.getActivity(context, notification_no, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // The channel id "default" must match the channelID registered in
        // CreateNotificationChannel, or the notification will not show on Android O and above.
        NotificationCompat.Builder mbuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText(body)
                .setColor(Color.parseColor("#009688"))
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                .setContentIntent(pendingIntent)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setVibrate(new long[]{100, 200, 300})
                .setChannelId("default")
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

        // Below Android O, channel creation does not set the manager, so it is fetched here on
        // first use.
        if (mNotificationManager == null) {
            mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE); // System service
        }
        // Tapping the notification removes it.
        mbuilder.setAutoCancel(true);
        mNotificationManager.notify(notification_no, mbuilder.build());
    }


    /**
     * Runs on every display call; registering an existing channel id again does not create a
     * second channel.
     */
    private void CreateNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String name = "My School Notification";
            String channelID = "default";
            String description = " My School App Notifications";
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel notificationChannel = new NotificationChannel(channelID, name, importance);
            notificationChannel.setDescription(description);
            mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE); // System service
            mNotificationManager.createNotificationChannel(notificationChannel);
        }
    }
}

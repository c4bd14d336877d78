/*
 * Runs as a foreground service whose only visible part is an ongoing, low-priority notification on
 * the "Online" channel. Tapping the notification opens MainActivity11 in a new task, and its Exit
 * action opens MainActivity11 with ACTION_APP_EXIT after clearing the task. Binding returns an
 * empty Binder with no methods.
 */
package com.eltator.jubaofang.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.eltator.jubaofang.R;
import com.eltator.jubaofang.ui.MainActivity11;

public final class BaniService extends Service {
    public static final String ACTION_APP_EXIT = "android.intent.action.APP_EXIT";

    @Override
    public void onCreate() {
        super.onCreate();
        NotificationManagerCompat nm = NotificationManagerCompat.from(this);

        String appName = getResources().getString(R.string.app_name);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "Online");
        builder.setChannelId("Online")
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(appName)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(false)
                .setOngoing(true)
                .setPriority(NotificationCompat.PRIORITY_LOW);

        Intent onView = new Intent(this, MainActivity11.class);
        onView.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 0 here and 1 for Exit keep the two PendingIntents distinct;
        // FLAG_UPDATE_CURRENT replaces the extras of an existing match.
        builder.setContentIntent(PendingIntent.getActivity(this, 0, onView, PendingIntent.FLAG_UPDATE_CURRENT));

        Intent onExit = new Intent(this, MainActivity11.class);
        onExit.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        onExit.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        onExit.setAction(ACTION_APP_EXIT);
        builder.addAction(0, "Exit", PendingIntent.getActivity(this, 1, onExit, PendingIntent.FLAG_UPDATE_CURRENT));

        // Android 8.0 需要适配
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From Android 8.0 a notification on a missing channel is not shown, so the channel is
            // created before notify and startForeground.
            nm.createNotificationChannel(new NotificationChannel("Online", appName, NotificationManager.IMPORTANCE_LOW));
        }

        Notification notification = builder.build();
        nm.notify(1, notification);

        // This uses the same id 1 as notify above, so the foreground notification replaces that
        // one instead of adding a second.
        startForeground(1, notification);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new ServiceBinder();
    }

    static class ServiceBinder extends Binder {
    }
}

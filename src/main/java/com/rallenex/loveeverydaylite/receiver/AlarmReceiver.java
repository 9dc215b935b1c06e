/*
 * Fires on each repeating alarm and starts MainService to do the daily guide work. On Android O
 * and later it first makes sure the low-importance "dailyAdvicesService" channel exists, because
 * MainService posts its foreground notification on that channel, and then starts the service as a
 * foreground service. On older versions it starts the service through startWakefulService, which
 * holds a wake lock until MainService calls completeWakefulIntent.
 */
package com.rallenex.loveeverydaylite.receiver;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.rallenex.loveeverydaylite.R;
import com.rallenex.loveeverydaylite.service.MainService;

public class AlarmReceiver extends WakefulBroadcastReceiver {
    private static final String NOTIFICATION_CHANNEL_ID_SERVICE = "dailyAdvicesService";

    @Override
    public void onReceive(Context context, Intent intent) {
        //Do daily notifications

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            // The id of the channel.
            String id = NOTIFICATION_CHANNEL_ID_SERVICE;

            // The user-visible name of the channel.
            CharSequence name = "Service Notifications";

            int importance = NotificationManager.IMPORTANCE_LOW;

            // Built only when absent, so later alarms skip this block and reuse the channel made
            // the first time.
            if (mNotifyMgr.getNotificationChannel(id) == null){
                NotificationChannel mChannel = new NotificationChannel(id, name, importance);

                // Configure the notification channel.
                mChannel.setDescription(context.getResources().getString(R.string.notification_channel_description));

                mChannel.enableLights(false);
                // Sets the notification light color for notifications posted to this
                // channel, if the device supports this feature.
                mChannel.setLightColor(Color.BLUE);

                mChannel.enableVibration(false);

                mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

                mChannel.setImportance(NotificationManager.IMPORTANCE_LOW);

                mNotifyMgr.createNotificationChannel(mChannel);
            }

            Intent myintent = new Intent(context, MainService.class);
            // Requires the service to call startForeground soon after, which MainService.onCreate
            // does on these versions.
            context.startForegroundService(myintent);
        }
        else {
            Intent myintent = new Intent(context, MainService.class);
            startWakefulService(context, myintent);
        }


    }

}

/*
 * Schedules the hourly alarm that drives AlarmReceiver and also starts MainService once right
 * away. The first alarm time comes from the "NotTime" preference as hours and minutes, placed on
 * today's date, or tomorrow's if that time has passed. The channel setup and service start mirror
 * AlarmReceiver, so the service can post its foreground notification on O and later.
 */
package com.rallenex.loveeverydaylite.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.rallenex.loveeverydaylite.R;
import com.rallenex.loveeverydaylite.receiver.AlarmReceiver;

import java.util.Calendar;

public class StartAlarmService extends WakefulBroadcastReceiver {
    private static final int MILLISECONDS_HOUR = 3600000;
    private static final String NOTIFICATION_CHANNEL_ID_SERVICE = "dailyAdvicesService";

    /**
     * Filled on every onReceive before use.
     */
    SharedPreferences prefs;

    @Override
    public void onReceive(Context context, Intent intent) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);

        // Expects "HH:MM" with two integer parts; a value without a colon or with non-digits makes
        // tokens[1] or parseInt throw. The default "10:00" gives hour 10 and minute 0.
        String tme = prefs.getString("NotTime", "10:00");
        String[] tokens = tme.split(":");

        //First trigger at today's chosen notification time
        Calendar today = Calendar.getInstance();
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_YEAR, today.get(Calendar.DAY_OF_YEAR));
        calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(tokens[0]));
        calendar.set(Calendar.MINUTE, Integer.parseInt(tokens[1]));
        calendar.set(Calendar.SECOND, 1);
        calendar.set(Calendar.DAY_OF_MONTH, today.get(Calendar.DAY_OF_MONTH));
        calendar.set(Calendar.MONTH, today.get(Calendar.MONTH));

        //Wake up the Receiver every hour to check if the day differs from the one stored in the database
        Intent alarmIntent = new Intent(context, AlarmReceiver.class);
        // Request code 0 with FLAG_UPDATE_CURRENT yields the same PendingIntent each time, so
        // AlarmManager replaces any earlier alarm for it instead of adding another.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // If the chosen time has already passed today, the first trigger moves to tomorrow, e.g.
        // now 14:30 with "10:00" gives tomorrow at 10:00:01, then every hour after.
        if (today.after(calendar)) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
            alarm.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), MILLISECONDS_HOUR, pendingIntent);
        }
        else {
            alarm.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), MILLISECONDS_HOUR, pendingIntent);
        }

        //Do daily notifications
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            // The id of the channel.
            String id = NOTIFICATION_CHANNEL_ID_SERVICE;

            // The user-visible name of the channel.
            CharSequence name = "Service Notifications";

            int importance = NotificationManager.IMPORTANCE_LOW;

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

            // Starts the service now as well, so due guides are advanced without waiting for the
            // first alarm.
            Intent myintent = new Intent(context, MainService.class);
            context.startForegroundService(myintent);
        }
        else {
            Intent myintent = new Intent(context, MainService.class);
            startWakefulService(context, myintent);
        }
    }

}

/*
 * Advances each unfinished guide by one day when today's day of month differs from the one stored
 * on the guide, and posts that day's tip as a notification. For each such guide it updates status
 * and day, picks the guide's _en or _pt XML resource, flattens it to text lines to find the day's
 * text, notifies with an intent that opens GuideActivity, saves the guide back to the database and
 * adds one point. Point totals that are multiples of five from 5 to 40 also post an achievement
 * notification. On O and later the service runs in the foreground from onCreate.
 */
package com.rallenex.loveeverydaylite.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.rallenex.loveeverydaylite.AchievementsActivity;
import com.rallenex.loveeverydaylite.GuideActivity;
import com.rallenex.loveeverydaylite.R;
import com.rallenex.loveeverydaylite.entity.Guide;
import com.rallenex.loveeverydaylite.receiver.AlarmReceiver;
import com.rallenex.loveeverydaylite.sqlite.GuideOpenHelper;
import com.rallenex.loveeverydaylite.util.GuideStatus;

import org.xmlpull.v1.XmlPullParser;

import java.text.ParseException;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class MainService extends IntentService {
    /**
     * Loaded inside the worker thread on each intent, then read for the notification sound and the
     * points total.
     */
    private SharedPreferences prefs;
    /**
     * Replaced on each run with every guide read from the database.
     */
    private List<Guide> guides;
    private static final String NOTIFICATION_CHANNEL_ID = "dailyLoveAdvices";
    private static final String NOTIFICATION_CHANNEL_ACHIEVEMENT_ID = "dailyLoveAdvicesAchievement";
    /**
     * Must match the channel id that AlarmReceiver and StartAlarmService create before starting
     * this service, since the foreground notification posts on it.
     */
    private static final String NOTIFICATION_CHANNEL_ID_SERVICE = "dailyAdvicesService";

    public MainService() {
        // Name given to the IntentService worker thread.
        super("MainService is up!");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Notification notification = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID_SERVICE)
                    .setOngoing(true)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle("App is running in background")
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setCategory(Notification.CATEGORY_SERVICE)
                    .build();
            // Notification id 1 for the ongoing service notification; calling startForeground here
            // satisfies the rule that follows startForegroundService.
            startForeground(1, notification);
        }
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        // The work runs on its own thread, and onHandleIntent waits for it, so IntentService runs
        // one intent at a time and two runs never advance the same guides at once.
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

                    GuideOpenHelper db = new GuideOpenHelper(getApplicationContext(), null, null, 1);
                    // Opens the database, creating it if needed, before getAll reads it; it is
                    // closed right after the read.
                    db.getWritableDatabase();

                    try {
                        guides = db.getAll();
                        db.close();
                    }
                    catch (ParseException e1) {
                        e1.printStackTrace();
                    }
                    //Going through the active Guides
                    Calendar cal = Calendar.getInstance();
                    // Compared below with each guide's stored dateDay; as the alarm repeats
                    // hourly, the first run after the date changes advances a guide and later runs
                    // that day skip it.
                    int day = cal.get(Calendar.DAY_OF_MONTH);

                    for (Guide guide : guides) {
                        //e.g. dating_woman_guide.xml
                        String xml = guide.getXml();

                        //The current day of that Guide e.g. 8
                        int currentDay = guide.getCurrentDay();
                        int totalDays = guide.getTotalDays();

                        // A JUSTSTARTED guide becomes RUNNING on its first advance without the
                        // finish check, while a RUNNING guide whose current day is one below its
                        // total becomes FINISHED in the same step, e.g. total 30 and current 29
                        // moves to FINISHED and day 30.
                        if ((day != guide.getDateDay()) && (guide.getStatus() != GuideStatus.FINISHED.ordinal())) {
                            //The first day
                            if (guide.getStatus() == GuideStatus.JUSTSTARTED.ordinal()) {
                                guide.setStatus(GuideStatus.RUNNING.ordinal());
                            }
                            else if ((guide.getStatus() == GuideStatus.RUNNING.ordinal()) && (currentDay == totalDays - 1)) {
                                guide.setStatus(GuideStatus.FINISHED.ordinal());
                            }

                            // Incremented after the status checks, so the finish test above uses
                            // the day before the increment.
                            currentDay += 1;
                            guide.setCurrentDay(currentDay);

                            // Stores today's date so the later hourly runs on the same day fail
                            // the dateDay test.
                            guide.setDateDay(cal.get(Calendar.DAY_OF_MONTH));
                            guide.setDateMonth(cal.get(Calendar.MONTH));

                            StringBuffer buffer = new StringBuffer();
                            Resources res = getApplicationContext().getResources();
                            XmlResourceParser xpp = null;

                            // Maps the stored XML file name to its resource, taking the _en
                            // variant when the default locale language is "en" and the _pt variant
                            // otherwise; an unknown name leaves xpp null, so desc stays empty.
                            if (xml.equals("dating_man_guide.xml")) {
                                if (Locale.getDefault().getLanguage().equals("en")) {
                                    xpp = res.getXml(R.xml.dating_man_guide_en);
                                }
                                else {
                                    xpp = res.getXml(R.xml.dating_man_guide_pt);
                                }
                            }
                            else if (xml.equals("dating_woman_guide.xml")) {
                                if (Locale.getDefault().getLanguage().equals("en")) {
                                    xpp = res.getXml(R.xml.dating_woman_guide_en);
                                }
                                else {
                                    xpp = res.getXml(R.xml.dating_woman_guide_pt);
                                }
                            }
                            else if (xml.equals("marriage_guide.xml")) {
                                if (Locale.getDefault().getLanguage().equals("en")) {
                                    xpp = res.getXml(R.xml.marriage_guide_en);
                                }
                                else {
                                    xpp = res.getXml(R.xml.marriage_guide_pt);
                                }
                            }
                            else if (xml.equals("regaining_guide.xml")) {
                                if (Locale.getDefault().getLanguage().equals("en")) {
                                    xpp = res.getXml(R.xml.regaining_guide_en);
                                }
                                else {
                                    xpp = res.getXml(R.xml.regaining_guide_pt);
                                }
                            }
                            else if (xml.equals("winning_man_guide.xml")) {
                                if (Locale.getDefault().getLanguage().equals("en")) {
                                    xpp = res.getXml(R.xml.winning_man_guide_en);
                                }
                                else {
                                    xpp = res.getXml(R.xml.winning_man_guide_pt);
                                }
                            }
                            else if (xml.equals("winning_woman_guide.xml")) {
                                if (Locale.getDefault().getLanguage().equals("en")) {
                                    xpp = res.getXml(R.xml.winning_woman_guide_en);
                                }
                                else {
                                    xpp = res.getXml(R.xml.winning_woman_guide_pt);
                                }
                            }

                            String desc = "";

                            if (xpp != null) {
                                // The first next() moves past the start of the document before the
                                // loop reads event types.
                                xpp.next();
                                int eventType = xpp.getEventType();

                                // Flattens the document into labeled lines, one per start tag, end
                                // tag or text node, e.g. "START_TAG: day8" followed by "TEXT: "
                                // and that tag's text.
                                while (eventType != XmlPullParser.END_DOCUMENT) {
                                    if (eventType == XmlPullParser.START_DOCUMENT) {
                                        buffer.append("--- Start XML ---");
                                    }
                                    else if (eventType == XmlPullParser.START_TAG) {
                                        buffer.append("\nSTART_TAG: ").append(xpp.getName());
                                    }
                                    else if (eventType == XmlPullParser.END_TAG) {
                                        buffer.append("\nEND_TAG: ").append(xpp.getName());
                                    }
                                    else if (eventType == XmlPullParser.TEXT) {
                                        buffer.append("\nTEXT: ").append(xpp.getText());
                                    }

                                    eventType = xpp.next();
                                }
                                buffer.append("\n--- End XML ---");
                                xpp.close();
                            }

                            String[] lst = buffer.toString().split("\n");

                            //The line after the day's tag holds that day's text
                            for (int y = 0; y < lst.length; y++) {
                                // Matches by substring, so the first line containing "day8" wins
                                // for currentDay 8, and desc takes the whole line after it.
                                if (lst[y].contains("day" + String.valueOf(currentDay))) {
                                    desc = lst[y + 1];
                                    break;
                                }
                            }

                            //Create notification
                            String ringTone = prefs.getString("NotSound", "");

                            NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), NOTIFICATION_CHANNEL_ID)
                                    .setSmallIcon(R.mipmap.ic_launcher)
                                    .setContentTitle(getResources().getString(R.string.todaytip));
                            builder.setContentText(guide.getName());
                            // The "NotSound" preference defaults to an empty string, and whatever
                            // it holds is parsed as the sound Uri.
                            builder.setSound(Uri.parse(ringTone));
                            builder.setDefaults(Notification.DEFAULT_VIBRATE);

                            Intent guideIntent = new Intent(getApplicationContext(), GuideActivity.class);
                            // The extras carry the day, total, text, name and id to GuideActivity.
                            guideIntent.putExtra("day", currentDay);
                            guideIntent.putExtra("totalday", totalDays);
                            guideIntent.putExtra("description", desc);
                            guideIntent.putExtra("name", guide.getName());
                            guideIntent.putExtra("id", guide.getId());

                            // Adding GuideActivity's parent stack lets back navigation from the
                            // opened screen go to its declared parent.
                            TaskStackBuilder stackBuilder = TaskStackBuilder.create(getApplicationContext());
                            stackBuilder.addParentStack(GuideActivity.class);

                            stackBuilder.addNextIntent(guideIntent);
                            // The request code is the guide id, so each guide gets its own
                            // PendingIntent, and FLAG_UPDATE_CURRENT replaces its old extras with
                            // today's.
                            PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(guide.getId(), PendingIntent.FLAG_UPDATE_CURRENT);
                            builder.setContentIntent(resultPendingIntent);
                            NotificationManager mNotificationManager =
                                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                            // The notification id is the guide id, so each guide shows at most one
                            // tip, replaced by the next day's.
                            mNotificationManager.notify(guide.getId(), builder.build());

                            // Reopened because the database was closed after getAll, then closed
                            // again after each save.
                            db.getWritableDatabase();
                            db.updateGuide(guide);
                            db.close();


                            // Points are stored as a string with default "0", so the first point
                            // gives 1; a non-numeric value throws and lands in the catch below,
                            // ending the run.
                            int points = Integer.parseInt(prefs.getString("Points", "0")) + 1;
                            updatePoints(prefs, points);

                            // Milestones fall every 5 points from 5 through 40, and other totals
                            // post nothing extra.
                            if ((points == 5) || (points == 10) || (points == 15) || (points == 20) || (points == 25) || (points == 30)
                                    || (points == 35) || (points == 40)) {
                                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getApplicationContext(), NOTIFICATION_CHANNEL_ACHIEVEMENT_ID)
                                        .setSmallIcon(R.mipmap.ic_reward)
                                        .setContentTitle(getResources().getString(R.string.achievementopen));
                                mBuilder.setContentText(getResources().getString(R.string.clicktosee));
                                mBuilder.setSound(Uri.parse(prefs.getString("NotSound", "")));
                                mBuilder.setDefaults(Notification.DEFAULT_VIBRATE);
                                mBuilder.setAutoCancel(true);

                                Intent intentAchieve = new Intent(getApplicationContext(), AchievementsActivity.class);

                                TaskStackBuilder stackBuilderAchieve = TaskStackBuilder.create(getApplicationContext());
                                stackBuilderAchieve.addParentStack(GuideActivity.class);

                                stackBuilderAchieve.addNextIntent(intentAchieve);
                                // Uses the same request code as the guide's tip but a different
                                // target Intent, so the two PendingIntents stay distinct.
                                PendingIntent resultPendingIntentAchieve = stackBuilderAchieve.getPendingIntent(guide.getId(), PendingIntent.FLAG_UPDATE_CURRENT);
                                mBuilder.setContentIntent(resultPendingIntentAchieve);

                                NotificationManager mNotificationMgr =
                                        (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                                // Fixed id 299, so a newer achievement notification replaces an
                                // older one.
                                mNotificationMgr.notify(299, mBuilder.build());
                            }
                        }
                    }
                    // Releases the wake lock taken by startWakefulService on older versions; the
                    // catch calls it too, so a failed run still lets it go.
                    AlarmReceiver.completeWakefulIntent(intent);
                }
                catch(Exception e) {
                    e.printStackTrace();
                    AlarmReceiver.completeWakefulIntent(intent);
                }
            }
        });
        thread.start();
        try {
            // If interrupted, the wait ends while the worker may still be running.
            thread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private void updatePoints(SharedPreferences prefs, int points) {
        SharedPreferences.Editor spe = prefs.edit();
        // commit writes synchronously, so the next run reads the updated total.
        spe.putString("Points", String.valueOf(points)).commit();
    }

}

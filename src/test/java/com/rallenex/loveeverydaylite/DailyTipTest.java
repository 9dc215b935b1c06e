/*
 * Drives the daily tip the way the system would. The alarm receiver is called directly; it only
 * starts MainService, so the started service intent is then taken and run by hand. The tests then
 * check the notifications, the back stack each one opens, the saved guide rows and the Points
 * preference. The boot case also checks the repeating alarm built from the stored NotTime.
 */
package com.rallenex.loveeverydaylite;

import static com.rallenex.loveeverydaylite.TestSupport.addGuide;
import static com.rallenex.loveeverydaylite.TestSupport.app;
import static com.rallenex.loveeverydaylite.TestSupport.db;
import static com.rallenex.loveeverydaylite.TestSupport.guides;
import static com.rallenex.loveeverydaylite.TestSupport.prefs;
import static com.rallenex.loveeverydaylite.TestSupport.runMainService;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.rallenex.loveeverydaylite.entity.Guide;
import com.rallenex.loveeverydaylite.receiver.AlarmReceiver;
import com.rallenex.loveeverydaylite.service.MainService;
import com.rallenex.loveeverydaylite.service.StartAlarmService;
import com.rallenex.loveeverydaylite.util.GuideStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.List;

/** The daily tip that the alarm brings, and the alarm that the boot sets. */
@RunWith(RobolectricTestRunner.class)
public class DailyTipTest {

    private static NotificationManager notifications() {
        return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** The service that the app asked to start, run as the system would. */
    private static void runStartedService() throws Exception {
        // Takes the next started service off Robolectric's queue, so each alarm consumes exactly
        // the one start it caused.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(MainService.class.getName(), service.getComponent().getClassName());
        runMainService(service);
    }

    private static void fireAlarm() throws Exception {
        // The receiver does no advancing itself; the work happens only once runStartedService runs
        // MainService.
        new AlarmReceiver().onReceive(app(), new Intent(app(), AlarmReceiver.class));
        runStartedService();
    }

    /** The GuideActivity intent behind a tip notification (after its parent, the menu). */
    private static Intent opened(Notification tip) {
        // The notification opens a stack of intents: the menu as parent at index 0, and the target
        // screen last.
        Intent[] stack = shadowOf(tip.contentIntent).getSavedIntents();
        assertEquals(MenuActivity.class.getName(), stack[0].getComponent().getClassName());
        return stack[stack.length - 1];
    }

    @Test
    public void theAlarmAdvancesAGuideAndPostsTheDaysTip() throws Exception {
        // A running guide at day 3 of 34 that has not advanced today.
        Guide guide = addGuide("regaining_guide.xml", "Winning back", 3, 34, GuideStatus.RUNNING.ordinal());
        fireAlarm();

        Notification tip = shadowOf(notifications()).getNotification(guide.getId());
        // Tips are posted on the dailyLoveAdvices channel, under the guide id as the notification
        // id.
        assertEquals("dailyLoveAdvices", tip.getChannelId());
        assertEquals("Winning back", tip.extras.getString(Notification.EXTRA_TEXT));
        Intent step = opened(tip);
        assertEquals(GuideActivity.class.getName(), step.getComponent().getClassName());
        // The notification extra keeps the "TEXT: " prefix; GuideActivityTest shows the screen
        // removing it, and the menu path passes the text without it.
        assertEquals("TEXT: Take care of your body today: sleep well, eat well, go for a walk.",
                step.getStringExtra("description"));
        assertEquals(4, step.getIntExtra("day", -1));

        Guide saved = db().getGuideById(guide.getId());
        assertEquals(4, saved.getCurrentDay());
        // The advance records today's day of the month, which is what blocks a second advance the
        // same day.
        assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_MONTH), saved.getDateDay());
        // One point for each guide advanced: 0 to 1 here.
        assertEquals("1", prefs().getString("Points", null));
    }

    @Test
    public void aGuideStartsRunsToItsLastDayAndAdvancesOnceADay() throws Exception {
        // Three cases in one alarm. A just-started guide at day 0 becomes running at day 1. A
        // guide at 15 of 16 reaches 16 and is finished. A guide already advanced today stays at
        // day 5 and gets no tip.
        Guide started = addGuide("dating_man_guide.xml", "A", 0, 16, GuideStatus.JUSTSTARTED.ordinal());
        Guide ending = addGuide("dating_man_guide.xml", "B", 15, 16, GuideStatus.RUNNING.ordinal());
        Guide today = addGuide("dating_man_guide.xml", "C", 5, 16, GuideStatus.RUNNING.ordinal());
        today.setDateDay(Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
        db().updateGuide(today);
        fireAlarm();

        List<Guide> all = guides();
        assertEquals(GuideStatus.RUNNING.ordinal(), all.get(0).getStatus());
        assertEquals(1, all.get(0).getCurrentDay());
        assertEquals("TEXT: Send her a good morning message.",
                opened(shadowOf(notifications()).getNotification(started.getId())).getStringExtra("description"));
        assertEquals(GuideStatus.FINISHED.ordinal(), all.get(1).getStatus());
        assertEquals(16, all.get(1).getCurrentDay());
        assertEquals("TEXT: Tell her you love her and why.",
                opened(shadowOf(notifications()).getNotification(ending.getId())).getStringExtra("description"));
        assertEquals(5, all.get(2).getCurrentDay());
        assertNull(shadowOf(notifications()).getNotification(today.getId()));
        // Two guides advanced, so two points.
        assertEquals("2", prefs().getString("Points", null));

        // A second alarm the same day advances nothing: the finished guide stays at 16 and the
        // points stay at 2.
        fireAlarm();
        assertEquals(16, guides().get(1).getCurrentDay());
        assertEquals("2", prefs().getString("Points", null));
    }

    @Test
    public void aRewardIsAnnouncedAtEachFifthPointOnly() throws Exception {
        // Reward notifications use id 299 and are posted only when the new total is a multiple of
        // 5: 5 becomes 6, so no reward.
        Guide guide = addGuide("marriage_guide.xml", "M", 1, 21, GuideStatus.RUNNING.ordinal());
        prefs().edit().putString("Points", "5").commit();
        fireAlarm();
        assertNull(shadowOf(notifications()).getNotification(299));

        guide = db().getGuideById(guide.getId());
        // Resetting the stored day lets the guide advance again today, so 9 becomes 10 and the
        // reward is posted.
        guide.setDateDay(0);
        db().updateGuide(guide);
        prefs().edit().putString("Points", "9").commit();
        fireAlarm();
        Notification reward = shadowOf(notifications()).getNotification(299);
        assertEquals(app().getString(R.string.achievementopen), reward.extras.getString(Notification.EXTRA_TITLE));
        // Index 1 is the rewards screen, placed after the menu as parent.
        assertEquals(AchievementsActivity.class.getName(), shadowOf(reward.contentIntent).getSavedIntents()[1]
                .getComponent().getClassName());
    }

    @Test
    public void afterBootTheHourlyAlarmIsSetAndTheServiceRuns() throws Exception {
        // The alarm should first fire at the stored hour and minute, 9:15, then repeat every hour.
        prefs().edit().putString("NotTime", "9:15").commit();
        Guide guide = addGuide("marriage_guide.xml", "M", 1, 21, GuideStatus.RUNNING.ordinal());
        new StartAlarmService().onReceive(app(), new Intent(Intent.ACTION_BOOT_COMPLETED));

        AlarmManager alarms = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
        assertEquals(AlarmManager.INTERVAL_HOUR, shadowOf(alarms).peekNextScheduledAlarm().interval);
        Calendar first = Calendar.getInstance();
        first.setTimeInMillis(shadowOf(alarms).peekNextScheduledAlarm().triggerAtTime);
        assertEquals(9, first.get(Calendar.HOUR_OF_DAY));
        assertEquals(15, first.get(Calendar.MINUTE));
        // Boot also starts MainService right away, which moves the guide from day 1 to 2 without
        // waiting for the alarm.
        runStartedService();
        assertEquals(2, db().getGuideById(guide.getId()).getCurrentDay());
    }
}

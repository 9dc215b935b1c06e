/*
 * Drives the app's start-up screens under Robolectric and checks what they leave behind: the
 * notification channels and the sound read from a stored preference, the hand-off from splash to
 * menu, the settings saved on a first run, and the repeating daily alarm. Each test builds its
 * activities through Robolectric. Results are read back through TestSupport's shared preferences,
 * the next started intent and the shadow alarm manager. nextStarted keeps running the main looper
 * while it waits, so the splash's delayed step and the settings' hand-off are both caught without
 * real timing.
 */
package com.rallenex.loveeverydaylite;

import static com.rallenex.loveeverydaylite.TestSupport.app;
import static com.rallenex.loveeverydaylite.TestSupport.nextStarted;
import static com.rallenex.loveeverydaylite.TestSupport.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.RadioButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

/** The splash, the first-run settings and the daily alarm that they schedule. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Fetched on each call so the shadow wraps the application's own manager, the one the
     * activities schedule with.
     */
    private static AlarmManager alarms() {
        return (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
    }

    @Test
    public void splashRegistersChannelsAndATapOpensTheMenu() throws Exception {
        // Stored before setup so that channel creation reads this URI; the sound check below
        // expects the daily channel to carry exactly this value.
        prefs().edit().putString("NotSound", "content://media/internal/audio/media/7").commit();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();

        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Three channels in all, though only two of them are looked up by name.
        assertEquals(3, nm.getNotificationChannels().size());
        assertEquals(Uri.parse("content://media/internal/audio/media/7"),
                nm.getNotificationChannel("dailyLoveAdvices").getSound());
        assertNotNull(nm.getNotificationChannel("dailyLoveAdvicesAchievement"));

        // Home during the wait, then back: the splash waits again, and a tap opens the menu.
        controller.pause().stop().restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        MainActivity splash = controller.get();
        // A single ACTION_DOWN at the origin is enough for the splash to move on; no UP event is
        // sent.
        splash.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        Intent menu = nextStarted();
        assertEquals(MenuActivity.class.getName(), menu.getComponent().getClassName());
        // The splash closes itself once it has started the menu.
        assertEquals(true, splash.isFinishing());
    }

    @Test
    public void firstRunSettingsSaveAndScheduleThenOpenTheMenu() throws Exception {
        // With no saved name, the menu sends the user straight to the first-run settings; the
        // menu's own screen is not inspected.
        Robolectric.buildActivity(MenuActivity.class).setup();
        Intent first = nextStarted();
        assertEquals(Settings2Activity.class.getName(), first.getComponent().getClassName());

        // Built with the intent the menu sent, as on a real start.
        Settings2Activity settings = Robolectric.buildActivity(Settings2Activity.class, first).setup().get();
        ((EditText) settings.findViewById(R.id.etNameFisrt)).setText("Ana");
        ((RadioButton) settings.findViewById(R.id.rdbFirstFemale)).setChecked(true);
        settings.findViewById(R.id.btnSettingsFinished).performClick();

        assertEquals("Ana", prefs().getString("Name", null));
        assertEquals(app().getString(R.string.pref_sex_female), prefs().getString("Sex", null));
        // The time picker is never touched, so this is the time the screen saves on its own, with
        // the minutes not zero-padded.
        assertEquals("10:0", prefs().getString("NotTime", null));
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms()).getNextScheduledAlarm();
        // Repeats once a day; the trigger time itself is checked in the last test.
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
        // After saving, the settings screen opens the menu.
        assertEquals(MenuActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void anEmptyNameOnlyShowsAToast() {
        // Built with no intent and no text typed, so the name field is empty when the button is
        // clicked.
        Settings2Activity settings = Robolectric.buildActivity(Settings2Activity.class).setup().get();
        settings.findViewById(R.id.btnSettingsFinished).performClick();

        assertEquals(app().getString(R.string.errorname), ShadowToast.getTextOfLatestToast());
        // Nothing is saved, no alarm is set and the screen stays open for another try.
        assertFalse(prefs().contains("Name"));
        assertNull(shadowOf(alarms()).getNextScheduledAlarm());
        assertFalse(settings.isFinishing());
    }

    /** At 00:00 the time has passed (tomorrow), at 23:59 not yet (today); wrong only in those minutes. */
    @Test
    public void theFirstTriggerIsTodayOrTomorrow() {
        Settings2Activity settings = Robolectric.buildActivity(Settings2Activity.class).setup().get();
        Calendar today = Calendar.getInstance();

        prefs().edit().putString("NotTime", "0:0").commit();
        // callUpdater schedules again from the NotTime value just stored, without the button being
        // pressed.
        settings.callUpdater();
        Calendar first = Calendar.getInstance();
        first.setTimeInMillis(shadowOf(alarms()).peekNextScheduledAlarm().triggerAtTime);
        today.add(Calendar.DAY_OF_MONTH, 1);
        assertEquals(today.get(Calendar.DAY_OF_YEAR), first.get(Calendar.DAY_OF_YEAR));
        // The trigger lands one second past the chosen minute.
        assertEquals(1, first.get(Calendar.SECOND));

        prefs().edit().putString("NotTime", "23:59").commit();
        settings.callUpdater();
        first.setTimeInMillis(shadowOf(alarms()).peekNextScheduledAlarm().triggerAtTime);
        // Undoes the earlier +1, so today means the current day again.
        today.add(Calendar.DAY_OF_MONTH, -1);
        assertEquals(today.get(Calendar.DAY_OF_YEAR), first.get(Calendar.DAY_OF_YEAR));
        assertEquals(23, first.get(Calendar.HOUR_OF_DAY));
        // Two schedules leave a single alarm, so the second replaced the first rather than adding
        // to it.
        assertEquals(1, shadowOf(alarms()).getScheduledAlarms().size());
    }
}

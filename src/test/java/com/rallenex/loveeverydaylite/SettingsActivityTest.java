/*
 * Checks that settings are saved as they change, with no save step. The name, sex and hour go to
 * preferences at once. The sound button opens the system channel settings for the tip channel.
 * Going back reschedules the alarm at the new time. A separate test feeds ringtone picker results
 * straight into onActivityResult and checks how NotSound is stored.
 */
package com.rallenex.loveeverydaylite;

import static com.rallenex.loveeverydaylite.TestSupport.app;
import static com.rallenex.loveeverydaylite.TestSupport.prefs;
import static com.rallenex.loveeverydaylite.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TimePicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

/** The settings screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Test
    public void changesAreSavedTheSoundOpensItsChannelAndBackReschedules() {
        // The stored time 8:30 supplies the minute that the hour change keeps.
        prefs().edit().putString("Name", "Ana").putString("Sex", app().getString(R.string.pref_sex_female))
                .putString("NotTime", "8:30").commit();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals("Ana", text(settings, R.id.etName));
        assertTrue(((RadioButton) settings.findViewById(R.id.rdbFemale)).isChecked());

        ((EditText) settings.findViewById(R.id.etName)).setText("Bia");
        ((RadioButton) settings.findViewById(R.id.rdbMale)).setChecked(true);
        ((TimePicker) settings.findViewById(R.id.tpHour)).setHour(21);
        // Each change is saved as soon as it is made, before anything is pressed.
        assertEquals("Bia", prefs().getString("Name", null));
        assertEquals(app().getString(R.string.pref_sex_male), prefs().getString("Sex", null));
        // Only the hour changed, so 8:30 becomes "21:30".
        assertEquals("21:30", prefs().getString("NotTime", null));

        // The sound button shows a dialog, and its positive button opens the notification settings
        // of the dailyLoveAdvices channel.
        settings.findViewById(R.id.btnNotSound).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Running the main looper lets the start request from the dialog be recorded before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent channel = shadowOf(settings).getNextStartedActivity();
        assertEquals(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS, channel.getAction());
        assertEquals("dailyLoveAdvices", channel.getStringExtra(Settings.EXTRA_CHANNEL_ID));

        // Going back schedules the alarm at the saved 21:30.
        settings.onBackPressed();
        Calendar first = Calendar.getInstance();
        first.setTimeInMillis(shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE))
                .peekNextScheduledAlarm().triggerAtTime);
        assertEquals(21, first.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, first.get(Calendar.MINUTE));
    }

    @Test
    public void thePickedSoundIsStoredAndSilenceAsNothing() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        Intent picked = new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI,
                Uri.parse("content://media/internal/audio/media/9"));
        // The picked ringtone URI is stored as its string form.
        settings.onActivityResult(0, Activity.RESULT_OK, picked);
        assertEquals("content://media/internal/audio/media/9", prefs().getString("NotSound", null));

        // A canceled pick leaves the earlier sound unchanged.
        settings.onActivityResult(0, Activity.RESULT_CANCELED, new Intent());
        assertEquals("content://media/internal/audio/media/9", prefs().getString("NotSound", null));

        // OK without a URI, that is, silence, stores the literal "nothing".
        settings.onActivityResult(0, Activity.RESULT_OK, new Intent());
        assertEquals("nothing", prefs().getString("NotSound", null));
    }
}

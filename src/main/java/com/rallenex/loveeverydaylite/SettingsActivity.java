/*
 * Edits the stored user settings in place: the name, the sex radio buttons and the notification
 * time are committed to the default SharedPreferences on every change. The sound button opens the
 * system channel settings on Android O and later, and a ringtone picker below that, with the
 * picked URI saved in onActivityResult. The daily alarm to AlarmReceiver is rescheduled from the
 * saved time when Back is pressed and when the activity is destroyed.
 */
package com.rallenex.loveeverydaylite;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TimePicker;
import android.widget.Toast;

import com.rallenex.loveeverydaylite.receiver.AlarmReceiver;

import java.util.Calendar;

public class SettingsActivity extends AppCompatActivity {
    /**
     * Variables
     */
    private SharedPreferences prefs; // used by SettingsActivity
    private static int prefsInt;
    private static final String NOTIFICATION_CHANNEL_ID = "dailyLoveAdvices";
    /**
     * One day in milliseconds (86,400,000), used as the alarm's repeat interval.
     */
    private static final int MILLISECONDS_IN_DAY = 60 * 60 * 1000 * 24;

    /**
     * On create
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.preferences);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        EditText mEdit = findViewById(R.id.etName);

        // The field is filled only when a non-empty name is saved.
        if (!prefs.getString("Name", "").equals("")) {
            mEdit.setText(prefs.getString("Name", ""));
        }

        mEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Every keystroke commits the whole current text, so clearing the field stores "".
                prefs.edit().putString("Name", s.toString()).commit();

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        String sex = prefs.getString("Sex", getResources().getString(
                R.string.pref_sex_female));
        RadioButton rdbFemale = findViewById(R.id.rdbFemale);
        RadioButton rdbMale = findViewById(R.id.rdbMale);

        final String female = getResources().getString(
                R.string.pref_sex_female);
        final String male = getResources()
                .getString(R.string.pref_sex_male);

        // The listeners are attached before the initial setChecked below, so that call fires one
        // and writes "Sex" back; with no "Sex" saved, this stores the female default.
        rdbFemale.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    prefs.edit().putString("Sex", female).commit();
                } else {
                    prefs.edit().putString("ShowAlertDialog", male).commit();
                }
            }
        });

        rdbMale.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    prefs.edit().putString("Sex", male).commit();
                } else {
                    prefs.edit().putString("ShowAlertDialog", female).commit();
                }
            }
        });

        // Any saved value other than the female text checks the male button.
        if (sex.equals(getResources().getString(R.string.pref_sex_female))) {
            rdbFemale.setChecked(true);
        } else {
            rdbMale.setChecked(true);
        }

        TimePicker timePicker = findViewById(R.id.tpHour);
        String timeString = prefs.getString("NotTime", "");
        // With "NotTime" missing, split yields a single empty element, so the length check falls
        // to the 10:10 default below.
        String[] hourAndMinute = timeString.split(":");

        String hour, minute;
        if (hourAndMinute.length > 1) {
            hour = hourAndMinute[0];
            minute = hourAndMinute[1];

            timePicker.setCurrentHour(Integer.parseInt(hour));
            timePicker.setCurrentMinute(Integer.parseInt(minute));
        } else {
            hour = "10";
            minute = "10";
            timePicker.setCurrentHour(Integer.parseInt(hour));
            timePicker.setCurrentMinute(Integer.parseInt(minute));
        }

        timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                // Commits each change as "hour:minute" with no padding, for example "7:5" for
                // 07:05.
                prefs.edit().putString("NotTime", String.valueOf(hourOfDay) + ":" + String.valueOf(minute)).commit();
            }
        });

        ImageView imgBtn = findViewById(R.id.btnNotSound);
        imgBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // From Android O on, a channel's sound is set in the system channel settings, so
                // the user is asked first and then sent to the settings page of the
                // dailyLoveAdvices channel.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(SettingsActivity.this);
                    dialog.setTitle(R.string.warning);
                    dialog.setMessage(R.string.notification_channel);
                    dialog.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS)
                                    .putExtra(Settings.EXTRA_APP_PACKAGE, getApplicationContext().getPackageName())
                                    .putExtra(Settings.EXTRA_CHANNEL_ID, NOTIFICATION_CHANNEL_ID);
                            startActivity(intent);
                        }
                    });
                    dialog.setNegativeButton(R.string.no, null);
                    dialog.create().show();
                } else {
                    Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
                    intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE);
                    intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, getApplicationContext().getResources().getString(R.string.pref_notsound_title));
                    // The saved "NotSound" value is passed as the current pick; request code 0
                    // returns to onActivityResult.
                    intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, Uri.parse(prefs.getString("NotSound", "")));
                    startActivityForResult(intent, 0);
                }
            }
        });

    }

    /**
     * On activity result
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles any RESULT_OK regardless of requestCode; the ringtone picker is the only
        // activity started for a result here.
        if (resultCode == Activity.RESULT_OK) {
            Uri ringtone = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
            if (ringtone != null) {
                prefs.edit().putString("NotSound", ringtone.toString()).commit();
                Toast.makeText(this, getResources().getString(R.string.sound_set), Toast.LENGTH_LONG).show();
            } else {
                // "Silent" was selected
                prefs.edit().putString("NotSound", "nothing").commit();
            }

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Method to call Updater
     */
    public void callUpdater() {
        // Reads "NotTime" as "H:M", defaulting to "10:00", and sets today's date to that hour and
        // minute with seconds set to 1.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String timeString = prefs.getString("NotTime", "10:00");
        String[] hourAndMinute = timeString.split(":");
        Calendar now = Calendar.getInstance();
        Calendar alarm = Calendar.getInstance();
        alarm.set(Calendar.DAY_OF_MONTH, now.get(Calendar.DAY_OF_MONTH));

        alarm.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hourAndMinute[0]));
        alarm.set(Calendar.MINUTE, Integer.parseInt(hourAndMinute[1]));
        alarm.set(Calendar.SECOND, 1);
        alarm.set(Calendar.DAY_OF_MONTH, now.get(Calendar.DAY_OF_MONTH));
        alarm.set(Calendar.MONTH, now.get(Calendar.MONTH));

        Intent intent = new Intent(this, AlarmReceiver.class);
        // Request code 0 and FLAG_UPDATE_CURRENT keep one PendingIntent, so each call replaces the
        // earlier repeating alarm instead of adding one.
        PendingIntent pIntent = PendingIntent.getBroadcast(this, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alertService = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

        // A time already past today is moved to tomorrow: at 22:00 with "21:30", the alarm starts
        // tomorrow at 21:30:01 and then repeats daily.
        if (now.after(alarm)) {
            alarm.add(Calendar.DAY_OF_MONTH, 1);
            alertService.setRepeating(
                    AlarmManager.RTC_WAKEUP, alarm.getTimeInMillis(),
                    MILLISECONDS_IN_DAY, pIntent);
        } else {
            alertService.setRepeating(
                    AlarmManager.RTC_WAKEUP, alarm.getTimeInMillis(),
                    MILLISECONDS_IN_DAY, pIntent);
        }
    }

    /**
     * On Destroy Activity
     */
    @Override
    protected void onDestroy() {
        // Applies the saved time when the activity goes away without Back; after Back this runs a
        // second time and again replaces the same alarm.
        callUpdater();
        super.onDestroy();
    }

    /**
     * On pressBack
     */
    @Override
    public void onBackPressed() {
        // Reschedules from the latest committed "NotTime" before the activity is closed.
        callUpdater();
        super.onBackPressed();
    }

}

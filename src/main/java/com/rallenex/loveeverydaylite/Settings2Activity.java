/*
 * Collects first-run settings: a name, a sex taken from the checked radio button, and a daily
 * notification time from a 24-hour TimePicker. On confirm, each value is committed to the default
 * SharedPreferences, the daily alarm to AlarmReceiver is scheduled from the saved time, and
 * MenuActivity is started. An empty name shows an error toast, and nothing is saved or scheduled.
 */
package com.rallenex.loveeverydaylite;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TimePicker;
import android.widget.Toast;

import com.rallenex.loveeverydaylite.receiver.AlarmReceiver;

import java.util.Calendar;

public class Settings2Activity extends AppCompatActivity {

    /**
     * Variables
     */
    private TimePicker timePicker;
    private SharedPreferences prefs;
    /**
     * One day in milliseconds (86,400,000), the repeat interval of the daily alarm.
     */
    private static final int MILLISECONDS_IN_DAY = 60*60*1000*24;

    /**On create**/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.firstsettings);
        prefs = PreferenceManager
                .getDefaultSharedPreferences(this);

        timePicker = findViewById(R.id.timePickerFirst);

        // Starts at 10:00, the same time callUpdater falls back to when "NotTime" is missing.
        timePicker.setIs24HourView(true);
        timePicker.setCurrentHour(10);
        timePicker.setCurrentMinute(0);

        Button finish = findViewById(R.id.btnSettingsFinished);

        finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                EditText mEdit = findViewById(R.id.etNameFisrt);

                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Settings2Activity.this);
                // An empty name stops the whole save, so "Sex" and "NotTime" are written only
                // together with a name.
                if (mEdit.getText().toString().equals("")) {
                    Toast.makeText(getApplicationContext(),
                            R.string.errorname, Toast.LENGTH_LONG).show();
                } else {
                    prefs.edit().putString("Name", mEdit.getText().toString())
                            .commit();

                    final RadioGroup radioGroup = findViewById(R.id.radioGroupFirst);
                    int id = radioGroup.getCheckedRadioButtonId();
                    RadioButton selectedRadioButton = findViewById(id);
                    // Any checked button whose text is not the male string is stored as female.
                    if (selectedRadioButton.getText().toString().equals(getApplicationContext().getResources().getString(R.string.pref_sex_male))) {
                        prefs.edit().putString("Sex", getApplicationContext().getResources().getString(R.string.pref_sex_male)).commit();

                    } else {

                        prefs.edit().putString("Sex", getApplicationContext().getResources().getString(R.string.pref_sex_female)).commit();
                    }

                    // Stored without padding, so 9:05 becomes "9:5", the form callUpdater parses.
                    prefs.edit().putString("NotTime", timePicker.getCurrentHour() + ":" + timePicker.getCurrentMinute()).commit();
                    // Must follow the commit above, because callUpdater reads "NotTime" back from
                    // the preferences rather than from the picker.
                    callUpdater();

                    Intent myIntent = new Intent(Settings2Activity.this, MenuActivity.class);
                    myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    startActivityForResult(myIntent, 1);
                }
            }
        });

    }

    /**
     * Method to call Updater
     */

    public void callUpdater() {
        // Builds today's date at the saved hour and minute with seconds set to 1, defaulting to
        // "10:00" when "NotTime" is absent.
        prefs = PreferenceManager.getDefaultSharedPreferences(Settings2Activity.this);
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


        Intent intent = new Intent(Settings2Activity.this, AlarmReceiver.class);
        // Request code 0 and FLAG_UPDATE_CURRENT give the same PendingIntent on every call, so a
        // new setRepeating replaces the earlier alarm.
        PendingIntent pIntent = PendingIntent.getBroadcast(Settings2Activity.this, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alertService = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

        // A time already past today starts tomorrow: at 18:00 with "10:0", the first alarm is
        // tomorrow at 10:00:01, then one every day.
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

}

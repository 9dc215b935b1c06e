/*
 * Lets the user start a new guide. On confirm, the checked radio button's text picks a guide name,
 * length in days and XML file; a Guide starting at day 0 and dated today is stored through
 * GuideOpenHelper; the daily reminder alarm is scheduled; and RESULT_OK with an "updateAndShow"
 * extra is returned before the activity finishes. onCreate relabels option two and the texts of
 * options two and three from the stored "Sex" preference, and that label decides which branch a
 * tap on option two reaches.
 */
package com.rallenex.loveeverydaylite;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.android.gms.ads.InterstitialAd;
import com.rallenex.loveeverydaylite.entity.Guide;
import com.rallenex.loveeverydaylite.receiver.AlarmReceiver;
import com.rallenex.loveeverydaylite.sqlite.GuideOpenHelper;
import com.rallenex.loveeverydaylite.util.GuideStatus;

import java.util.Calendar;

public class NewGuideActivity extends AppCompatActivity {

    /**
     * Variables
     */
    private SharedPreferences prefs;
    /**
     * 60 * 60 * 1000 * 24 = 86,400,000 ms, one day, which still fits in an int; it is the repeat
     * interval passed to setRepeating.
     */
    private static final int MILLISECONDS_IN_DAY = 60 * 60 * 1000 * 24;
    private GuideOpenHelper db;

    InterstitialAd interstitial;
    boolean mIsPremium = false;
    Boolean isAdLoaded = false;

    /**
     * On Create activity
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_guide);
        RadioButton radioButton2 = findViewById(R.id.radioGuide2);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Only reads the "isPremium" flag into mIsPremium and logs it; nothing in this class
        // branches on it.
        checkPremium();
        TextView textView2 = findViewById(R.id.tvGuide2Text);
        TextView textView3 = findViewById(R.id.tvGuide3Text);
        Button btnConfirm = findViewById(R.id.btnConfirm);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each new guide starts at day 0, and its status is stored as the ordinal int of
                // GuideStatus.JUSTSTARTED.
                Guide guide = new Guide();
                guide.setCurrentDay(0);
                guide.setStatus(GuideStatus.JUSTSTARTED.ordinal());
                final RadioGroup radioGroup = findViewById(R.id.radioGroupGuides);
                // The checked button is found by id, then compared by its visible text below, not
                // by id.
                int id = radioGroup.getCheckedRadioButtonId();
                RadioButton selectedRadioButton = findViewById(id);

                // Each branch matches the displayed text against a string resource, so the label
                // set on radioButton2 in onCreate decides whether the man or the woman variant of
                // guide two is chosen.
                if (selectedRadioButton.getText().toString().equals(getApplicationContext().getResources().getString(R.string.guide1))) {
                    guide.setName(getApplicationContext().getResources().getString(R.string.guide_reconquer));
                    guide.setTotalDays(34);
                    guide.setXml("regaining_guide.xml");

                } else if (selectedRadioButton.getText().toString().equals(getApplicationContext().getResources().getString(R.string.guide2male))) {
                    guide.setName(getApplicationContext().getResources().getString(R.string.guide_conquer_man));
                    guide.setTotalDays(20);
                    guide.setXml("winning_man_guide.xml");

                } else if (selectedRadioButton.getText().toString().equals(getApplicationContext().getResources().getString(R.string.guide2female))) {
                    guide.setName(getApplicationContext().getResources().getString(R.string.guide_conquer_woman));
                    guide.setTotalDays(20);
                    guide.setXml("winning_woman_guide.xml");

                } else if (selectedRadioButton.getText().toString().equals(getApplicationContext().getResources().getString(R.string.guide3)) && prefs.getString("Sex", getApplicationContext().getResources().getString(R.string.pref_sex_male)).equals(getApplicationContext().getResources().getString(R.string.pref_sex_male))) {
                    guide.setName(getApplicationContext().getResources().getString(R.string.guide_boygirlfriend_man));
                    guide.setTotalDays(16);
                    guide.setXml("dating_man_guide.xml");

                } else if (selectedRadioButton.getText().toString().equals(getApplicationContext().getResources().getString(R.string.guide3)) && prefs.getString("Sex", getApplicationContext().getResources().getString(R.string.pref_sex_male)).equals(getApplicationContext().getResources().getString(R.string.pref_sex_female))) {
                    guide.setName(getApplicationContext().getResources().getString(R.string.guide_boygirlfriend_woman));
                    guide.setTotalDays(16);
                    guide.setXml("dating_woman_guide.xml");

                } else if (selectedRadioButton.getText().toString().equals(getApplicationContext().getResources().getString(R.string.guide4))) {
                    guide.setName(getApplicationContext().getResources().getString(R.string.guide_married));
                    guide.setTotalDays(21);
                    guide.setXml("marriage_guide.xml");
                }

                // Calendar.MONTH is zero-based, so a guide begun on 5 March is stored with day 5
                // and month 2.
                Calendar cal = Calendar.getInstance();
                guide.setDateDay(cal.get(Calendar.DAY_OF_MONTH));
                guide.setDateMonth(cal.get(Calendar.MONTH));

                // A writable database is requested before addGuide; an exception from addGuide or
                // close is only printed, and the flow still schedules the alarm and returns
                // RESULT_OK.
                db = new GuideOpenHelper(getApplicationContext(), null, null, 1);
                db.getWritableDatabase();
                try {
                    db.addGuide(guide);
                    db.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Sets or replaces the daily reminder before the result is sent back.
                callUpdater();
                Intent i = new Intent();
                // The caller gets RESULT_OK with an "updateAndShow" extra carrying the same string
                // as its value.
                i.putExtra("updateAndShow", "updateAndShow");
                setResult(RESULT_OK, i);

                finish();
            }
        });

        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // Only a saved "Sex" equal to the female text takes this branch; an unset value reads ""
        // and falls to the else branch, which offers guide2female with the woman texts.
        if (prefs.getString("Sex", "") != null && prefs.getString("Sex", "").equals(getResources().getString(R.string.pref_sex_female))) {
            radioButton2.setText(getResources().getString(R.string.guide2male));
            textView2.setText(getResources().getString(R.string.guide2textman));
            textView3.setText(getResources().getString(R.string.guide3textman));

        } else {
            radioButton2.setText(getResources().getString(R.string.guide2female));
            textView2.setText(getResources().getString(R.string.guide2textwoman));
            textView3.setText(getResources().getString(R.string.guide3textwoman));
        }

    }

    /**
     * Checking premium
     */
    private void checkPremium() {
        // Defaults to false when "isPremium" was never saved.
        mIsPremium = PreferenceManager.getDefaultSharedPreferences(this)
                .getBoolean("isPremium", false);
        Log.d("Phys Timer", "User is premium?: " + mIsPremium);
    }

    /**
     * Method to call Updater
     */
    public void callUpdater() {
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Reads "NotTime" as "H:M", defaulting to "10:00", and builds today's date at that hour
        // and minute with seconds set to 1.
        String timeString = prefs.getString("NotTime", "10:00");
        String[] hourAndMinute = timeString.split(":");
        Calendar now = Calendar.getInstance();
        Calendar alarm = Calendar.getInstance();
        alarm.set(Calendar.DAY_OF_MONTH, now.get(Calendar.DAY_OF_MONTH));

        // The stored parts are not zero-padded, for example "9:5", and parseInt still reads them
        // as 9 and 5.
        alarm.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hourAndMinute[0]));
        alarm.set(Calendar.MINUTE, Integer.parseInt(hourAndMinute[1]));
        alarm.set(Calendar.SECOND, 1);
        alarm.set(Calendar.DAY_OF_MONTH, now.get(Calendar.DAY_OF_MONTH));
        alarm.set(Calendar.MONTH, now.get(Calendar.MONTH));

        Intent intent = new Intent(this, AlarmReceiver.class);
        // Request code 0 and the same AlarmReceiver intent give an equal PendingIntent on every
        // call, and FLAG_UPDATE_CURRENT reuses it, so setRepeating replaces any earlier alarm
        // rather than adding a second one.
        PendingIntent pIntent = PendingIntent.getBroadcast(this, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alertService = (AlarmManager) getSystemService(ALARM_SERVICE);

        // If the time has already passed today, the first alarm moves to tomorrow: at 14:30 with
        // "10:00" it starts tomorrow at 10:00:01; at 09:00 it starts today at 10:00:01, then
        // repeats every MILLISECONDS_IN_DAY.
        if (now.after(alarm)) {
            alarm.add(Calendar.DAY_OF_MONTH, 1);
            alertService.setRepeating(AlarmManager.RTC_WAKEUP,
                    alarm.getTimeInMillis(), MILLISECONDS_IN_DAY, pIntent);
        } else {
            alertService.setRepeating(AlarmManager.RTC_WAKEUP,
                    alarm.getTimeInMillis(), MILLISECONDS_IN_DAY, pIntent);
        }

    }
}

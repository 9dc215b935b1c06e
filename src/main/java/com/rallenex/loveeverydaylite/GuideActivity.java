/*
 * Shows one step of a guide, taking the guide name, the step text and the day numbers from the
 * starting intent. Before any layout is chosen, the premium flag is read from the default shared
 * preferences. Non-premium users get the layout with a banner ad, which is loaded after that
 * layout is set. The close button cancels the notification whose id came in the intent, then
 * finishes the activity.
 */
package com.rallenex.loveeverydaylite;

import android.app.NotificationManager;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

/** This class represents the guide screen, which shows all details for the chosen guide step.**/

public class GuideActivity extends AppCompatActivity {

    /**
     * Set only by checkPremium, which must run before the layout is chosen.
     */
    boolean mIsPremium = false;

    private AdView adView;

    private SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        checkPremium();

        if (mIsPremium == false) {
            setContentView(R.layout.guidewithad);
            // The ad view is looked up in the layout that was just set. Any failure while loading
            // is printed, and the screen carries on without the ad.
            showBannerAd();
        }
        else
            setContentView(R.layout.guide);

        String name = getIntent().getStringExtra("name");

        String description = getIntent().getStringExtra("description");

        int day = getIntent().getIntExtra("day", 0);

        int totalDay = getIntent().getIntExtra("totalday", 0);

        // Final so the click listener can use it; it is the id of the notification to cancel, 0 if
        // absent.
        final int id = getIntent().getIntExtra("id", 0);

        TextView tvWelcome;

        tvWelcome = findViewById(R.id.tvDay);

        // The last-day check comes first, so a missing pair of extras (both 0) shows the last-day
        // text, not the introduction. Otherwise day 3 with totalday 7 appends " 3", the localized
        // "of" and " 7" to the layout's label.
        if (totalDay - day == 0) {
            tvWelcome.setText(getResources().getString(R.string.lastday2));
        } else if (day == 0) {
            tvWelcome.setText(getResources().getString(R.string.introduction));
        } else {
            tvWelcome.setText(tvWelcome.getText().toString() + " " + day + " " + getResources().getString(R.string.of) + " " + totalDay);
        }

        TextView tvDescription;

        tvDescription = findViewById(R.id.tvDescription);
        // Strips the "TEXT: " prefix that the widget's line-based parsing leaves on step text.
        tvDescription.setText(description.replaceAll("TEXT: ", ""));

        TextView tvGuideName = findViewById(R.id.tvGuideName);

        tvGuideName.setText(name);

        Button btnClose = findViewById(R.id.btnCloseNotification);

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NotificationManager notificationManager = (NotificationManager) v.getContext().getSystemService(NOTIFICATION_SERVICE);
                notificationManager.cancel(id);
                finish();
            }
        });
    }

    private void showBannerAd() {

        try {
            adView = this.findViewById(R.id.adView);

            AdRequest adRequest = new AdRequest.Builder().build();

            adView.loadAd(adRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void checkPremium() {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        this.mIsPremium = prefs.getBoolean("isPremium", false);

        Log.d("Phys Timer", "User is premium?: " + mIsPremium);
    }
}

/*
 * Shows the user's reward history as a list. It reads the name, points and sex from the default
 * shared preferences and turns the points into a level from 0 to 8, one level per 5 points. It
 * builds one Achievement for each of the eight rewards, with the sex choosing the text of three of
 * them. The rewards up to the user's level go into the list first, then a locked entry for each
 * higher level, so the list always holds eight entries. The list is handed to an AchievementsGuide
 * adapter while a progress dialog is shown.
 */
package com.rallenex.loveeverydaylite;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;
import android.widget.TextView;

import com.rallenex.loveeverydaylite.adapter.AchievementsGuide;
import com.rallenex.loveeverydaylite.entity.Achievement;

import java.util.ArrayList;
import java.util.List;

/** This class represents the achievements history screen. User can see achievements for each level and own level. **/

public class AchievementsActivity extends AppCompatActivity {

    /**
     * Unlocked rewards in ascending order, then the locked entries; it is filled once in onCreate
     * before the adapter gets it.
     */
    private List<Achievement> achievementsList = new ArrayList<Achievement>();

    private ProgressDialog dialog;

    private SharedPreferences prefs;

    private ListView listView;

    /**
     * Exclusive upper bound of the locked-entry loop, so that loop stops after level 8, the
     * highest level.
     */
    private static final int ALL_LEVELS_PLUS_ONE = 9;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.achievements);

        setTitle(R.string.rewards);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        TextView tvLevel = findViewById(R.id.tvAchievementLvl);
        TextView tvName = findViewById(R.id.tvAchievementName);
        TextView tvPoints = findViewById(R.id.tvAchievementsPoints);

        tvName.setText(prefs.getString("Name", ""));

        // Points are stored as a string and must hold a decimal integer, because parseInt throws
        // otherwise; a missing key counts as 0.
        int initialPoints = Integer.parseInt(prefs.getString("Points", "0"));

        tvPoints.setText(this.getResources().getString(R.string.points) + " " + initialPoints);

        int lvl = 0;

        // Each band is 5 points wide: 23 points gives level 4 and 62 gives level 8. Fewer than 5
        // points, including negative values, leave the level at 0.
        if (initialPoints >= 5) {
            if (initialPoints >= 5 && initialPoints < 10) {
                lvl = 1;
            } else if (initialPoints >= 10 && initialPoints < 15) {
                lvl = 2;
            } else if (initialPoints >= 15 && initialPoints < 20) {
                lvl = 3;
            } else if (initialPoints >= 20 && initialPoints < 25) {
                lvl = 4;
            } else if (initialPoints >= 25 && initialPoints < 30) {
                lvl = 5;
            } else if (initialPoints >= 30 && initialPoints < 35) {
                lvl = 6;
            } else if (initialPoints >= 35 && initialPoints < 40) {
                lvl = 7;
            } else if (initialPoints >= 40) {
                lvl = 8;
            }
        }

        // The label is first set to the localized level text, then the next line appends the
        // number to it, as in the label followed by " 4".
        tvLevel.setText(R.string.lvl);

        tvLevel.setText(tvLevel.getText().toString() + " " + lvl);

        //Adds reward for the users level//

        Achievement reward5 = new Achievement();

        // A missing Sex preference defaults to the male string, so it picks the men's text. Any
        // stored value other than that string picks the women's text. The same test chooses
        // reward25 and reward40.
        if (prefs.getString("Sex", getApplicationContext().getResources().getString(R.string.pref_sex_male)).equals(getApplicationContext().getResources().getString(R.string.pref_sex_male))) {
                reward5.setDescription(getResources().getString(R.string.reward5_men));
            } else {
                reward5.setDescription(getResources().getString(R.string.reward5_women));
            }

        // Context.getDrawable(int) exists only from API 21, so older devices use
        // Resources.getDrawable. Every image below follows the same split.
        if (isLollipopOrHigher()) {
            reward5.setImage(this.getDrawable(R.drawable.ic_picture));
        } else {
            reward5.setImage(getResources().getDrawable(R.drawable.ic_picture));
        }

        Achievement reward10 = new Achievement();

        reward10.setDescription(getResources().getString(R.string.reward10));

        if (isLollipopOrHigher()) {
            reward10.setImage(this.getDrawable(R.drawable.ic_call));
        } else {
            reward10.setImage(getResources().getDrawable(R.drawable.ic_call));
        }

        Achievement reward15 = new Achievement();

        reward15.setDescription(getResources().getString(R.string.reward15));

        if (isLollipopOrHigher()) {
            reward15.setImage(this.getDrawable(R.drawable.ic_note));
        } else {
            reward15.setImage(getResources().getDrawable(R.drawable.ic_note));
        }

        Achievement reward20 = new Achievement();

        reward20.setDescription(getResources().getString(R.string.reward20));

        if (isLollipopOrHigher()) {
            reward20.setImage(this.getDrawable(R.drawable.ic_headset));
        } else {
            reward20.setImage(getResources().getDrawable(R.drawable.ic_headset));
        }

        Achievement reward25 = new Achievement();

        if (prefs.getString("Sex", getApplicationContext().getResources().getString(R.string.pref_sex_male)).equals(getApplicationContext().getResources().getString(R.string.pref_sex_male))) {
            reward25.setDescription(getResources().getString(R.string.reward25_men));
        } else {
            reward25.setDescription(getResources().getString(R.string.reward25_women));
        }

        if (isLollipopOrHigher()) {
            reward25.setImage(this.getDrawable(R.drawable.ic_wine));
        } else {
            reward25.setImage(getResources().getDrawable(R.drawable.ic_wine));
        }

        Achievement reward30 = new Achievement();

        reward30.setDescription(getResources().getString(R.string.reward30));

        if (isLollipopOrHigher()) {
            reward30.setImage(this.getDrawable(R.drawable.ic_penheart64));
        } else {
            reward30.setImage(getResources().getDrawable(R.drawable.ic_penheart64));
        }

        Achievement reward35 = new Achievement();

        reward35.setDescription(getResources().getString(R.string.reward35));

        if (isLollipopOrHigher()) {
            reward35.setImage(this.getDrawable(R.drawable.ic_hand));
        } else {
            reward35.setImage(getResources().getDrawable(R.drawable.ic_hand));
        }

        Achievement reward40 = new Achievement();

        if (prefs.getString("Sex", getApplicationContext().getResources().getString(R.string.pref_sex_male)).equals(getApplicationContext().getResources().getString(R.string.pref_sex_male))) {
            reward40.setDescription(getResources().getString(R.string.reward40_men));
        } else {
            reward40.setDescription(getResources().getString(R.string.reward40_women));
        }

        if (isLollipopOrHigher()) {
            reward40.setImage(this.getDrawable(R.drawable.ic_movie));
        } else {
            reward40.setImage(getResources().getDrawable(R.drawable.ic_movie));
        }

        // Adds the first lvl rewards in order; for example, level 3 adds reward5, reward10 and
        // reward15. Level 0 matches no case and adds nothing.
        switch (lvl) {
            case 1: achievementsList.add(reward5);
                break;
            case 2: achievementsList.add(reward5);
                achievementsList.add(reward10);
                break;
            case 3: achievementsList.add(reward5);
                achievementsList.add(reward10);
                achievementsList.add(reward15);
                break;
            case 4: achievementsList.add(reward5);
                achievementsList.add(reward10);
                achievementsList.add(reward15);
                achievementsList.add(reward20);
                break;
            case 5: achievementsList.add(reward5);
                achievementsList.add(reward10);
                achievementsList.add(reward15);
                achievementsList.add(reward20);
                achievementsList.add(reward25);
                break;
            case 6: achievementsList.add(reward5);
                achievementsList.add(reward10);
                achievementsList.add(reward15);
                achievementsList.add(reward20);
                achievementsList.add(reward25);
                achievementsList.add(reward30);
                break;
            case 7: achievementsList.add(reward5);
                achievementsList.add(reward10);
                achievementsList.add(reward15);
                achievementsList.add(reward20);
                achievementsList.add(reward25);
                achievementsList.add(reward30);
                achievementsList.add(reward35);
                break;
            case 8: achievementsList.add(reward5);
                achievementsList.add(reward10);
                achievementsList.add(reward15);
                achievementsList.add(reward20);
                achievementsList.add(reward25);
                achievementsList.add(reward30);
                achievementsList.add(reward35);
                achievementsList.add(reward40);
                break;
        }

        // Fills the remaining slots, from level lvl+1 through 8, with lock icons labelled by the
        // days needed, i*5. At level 6 this adds "35" and "40" followed by the days text, so the
        // list still holds 8 entries.
        for (int i = (lvl + 1); i < ALL_LEVELS_PLUS_ONE; i++) {
            Achievement reward = new Achievement();

            reward.setDescription(i * 5 + " " + getResources().getString(R.string.days));

            if (isLollipopOrHigher()) {
                reward.setImage(this.getDrawable(R.drawable.ic_lock64));
            } else {
                reward.setImage(getResources().getDrawable(R.drawable.ic_lock64));
            }

            achievementsList.add(reward);
        }

        // Shown before the thread starts and dismissed in the UI-thread runnable once the adapter
        // is set.
        dialog = ProgressDialog.show(this, getResources().getString(R.string.loading),
                getResources().getString(R.string.loading1), true);

        // The worker thread only posts the list setup back to the UI thread, where views must be
        // changed.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listView = findViewById(R.id.achievementsListView);

                        AchievementsGuide achievementsGuide = new AchievementsGuide(getApplicationContext(), achievementsList);

                        listView.setAdapter(achievementsGuide);

                        dialog.dismiss();
                    }
                });
            }
        });

        thread.start();
    }


    /**
     * True for API 21 (Lollipop) and above.
     */
    public boolean isLollipopOrHigher() {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
    }
}

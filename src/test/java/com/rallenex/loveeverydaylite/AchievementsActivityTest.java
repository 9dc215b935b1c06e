/*
 * Checks how the rewards screen turns the stored Points string into a level and into its rows.
 * Each case stores the points, builds the screen, and waits until the list has an adapter, because
 * the list is not filled at setup. Each case then checks both header texts. Unlocked rewards come
 * first, followed by one "N days" row for each locked level.
 */
package com.rallenex.loveeverydaylite;

import static com.rallenex.loveeverydaylite.TestSupport.app;
import static com.rallenex.loveeverydaylite.TestSupport.prefs;
import static com.rallenex.loveeverydaylite.TestSupport.text;
import static com.rallenex.loveeverydaylite.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.widget.ListAdapter;
import android.widget.ListView;

import com.rallenex.loveeverydaylite.entity.Achievement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/** The rewards screen. */
@RunWith(RobolectricTestRunner.class)
public class AchievementsActivityTest {

    /** Opens the screen with these points, checks its level, and returns its list once filled. */
    private static ListAdapter rewards(String points, int level) throws Exception {
        // commit rather than apply, so the value is written before the activity reads it.
        prefs().edit().putString("Points", points).commit();
        AchievementsActivity screen = Robolectric.buildActivity(AchievementsActivity.class).setup().get();
        final ListView list = screen.findViewById(R.id.achievementsListView);
        // The adapter is set after setup returns, so the helper polls until it exists before
        // reading any rows.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null;
            }
        });
        // The header text is the label, one space, then the raw points string.
        assertEquals(app().getString(R.string.points) + " " + points, text(screen, R.id.tvAchievementsPoints));
        assertEquals(app().getString(R.string.lvl) + " " + level, text(screen, R.id.tvAchievementLvl));
        return list.getAdapter();
    }

    private static String row(ListAdapter rewards, int position) {
        return ((Achievement) rewards.getItem(position)).getDescription();
    }

    /**
     * 17 points gives level 3 (17 / 5). That is three unlocked rewards at rows 0 to 2, the first
     * using the women's wording for a female user, then levels 4 to 8 as rows 3 to 7, reading 20
     * to 40 days.
     */
    @Test
    public void unlockedRewardsComeFirstThenTheLockedLevels() throws Exception {
        prefs().edit().putString("Name", "Ana").putString("Sex", app().getString(R.string.pref_sex_female)).commit();
        ListAdapter rewards = rewards("17", 3);

        assertEquals(8, rewards.getCount());
        assertEquals(app().getString(R.string.reward5_women), row(rewards, 0));
        assertEquals(app().getString(R.string.reward15), row(rewards, 2));
        assertEquals("20 " + app().getString(R.string.days), row(rewards, 3));
        assertEquals("40 " + app().getString(R.string.days), row(rewards, 7));
    }

    @Test
    public void theLevelRisesEveryFivePointsUpToEight() throws Exception {
        // Pairs of points and level: the level is points / 5, capped at 8, so 39 gives 7 while 40
        // and 100 both give 8.
        int[][] cases = {{4, 0}, {5, 1}, {39, 7}, {40, 8}, {100, 8}};
        for (int[] pointsAndLevel : cases) {
            int level = pointsAndLevel[1];
            ListAdapter rewards = rewards(String.valueOf(pointsAndLevel[0]), level);
            // No Sex is stored here, so unlocked rewards use the men's wording. At level 0 the
            // first row is already the locked "5 days" row.
            assertEquals(level == 0 ? "5 " + app().getString(R.string.days)
                    : app().getString(R.string.reward5_men), row(rewards, 0));
            // Below level 8, row "level" is the first locked one, reading (level + 1) * 5 days;
            // for example 39 points gives level 7, and row 7 reads "40 days". At level 8 every row
            // is a reward, and the last one is reward40_men.
            assertEquals(level == 8 ? app().getString(R.string.reward40_men)
                    : (level + 1) * 5 + " " + app().getString(R.string.days), row(rewards, Math.min(level, 7)));
        }
    }
}

/*
 * Opens the step screen with the same extras that the menu and the notification send, and checks
 * what it shows. The tests cover the day title for the introduction, a middle day and the last
 * day. They check that the close button cancels the notification under the guide id, and that a
 * premium flag removes the banner view.
 */
package com.rallenex.loveeverydaylite;

import static com.rallenex.loveeverydaylite.TestSupport.app;
import static com.rallenex.loveeverydaylite.TestSupport.prefs;
import static com.rallenex.loveeverydaylite.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The guide step screen. */
@RunWith(RobolectricTestRunner.class)
public class GuideActivityTest {

    private static GuideActivity open(int day, int totalDay) {
        // The id extra, 7, is also the notification id that the close button cancels.
        Intent intent = new Intent(app(), GuideActivity.class)
                .putExtra("name", "A happy marriage").putExtra("description", "TEXT: Say good morning.")
                .putExtra("day", day).putExtra("totalday", totalDay).putExtra("id", 7);
        return Robolectric.buildActivity(GuideActivity.class, intent).setup().get();
    }

    @Test
    public void aStepShowsItsTextWithABannerAndCloseCancelsItsNotification() {
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Posts a notification under that id first, so the test can see the close button remove
        // it.
        nm.notify(7, new Notification());
        GuideActivity guide = open(1, 21);

        assertEquals("A happy marriage", text(guide, R.id.tvGuideName));
        // The "TEXT: " prefix of the description is dropped before display.
        assertEquals("Say good morning.", text(guide, R.id.tvDescription));
        assertTrue(guide.findViewById(R.id.adView) instanceof AdView);

        guide.findViewById(R.id.btnCloseNotification).performClick();
        assertNull(shadowOf(nm).getNotification(7));
        // Closing also finishes the screen.
        assertTrue(guide.isFinishing());
    }

    @Test
    public void theTitleNamesTheIntroductionTheDayOrTheLastDay() {
        // Day 0 shows the introduction, days 1 to total minus 1 show "Day d of t", and day ==
        // total shows the last-day text.
        assertEquals(app().getString(R.string.introduction), text(open(0, 21), R.id.tvDay));
        assertEquals("Day 3 of 21", text(open(3, 21), R.id.tvDay));
        assertEquals(app().getString(R.string.lastday2), text(open(21, 21), R.id.tvDay));
    }

    @Test
    public void aPremiumUserSeesNoBanner() {
        // With isPremium set, the banner view is not in the layout at all, so the lookup returns
        // null.
        prefs().edit().putBoolean("isPremium", true).commit();
        assertNull(open(1, 21).findViewById(R.id.adView));
    }
}

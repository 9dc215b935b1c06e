package com.rallenex.loveeverydaylite;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.rallenex.loveeverydaylite.entity.Guide;
import com.rallenex.loveeverydaylite.service.MainService;
import com.rallenex.loveeverydaylite.sqlite.GuideOpenHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.Callable;

/** What the tests share: the app's context, its preferences and database, and waiting. */
final class TestSupport {

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app());
    }

    static GuideOpenHelper db() {
        return new GuideOpenHelper(app(), null, null, 1);
    }

    static List<Guide> guides() throws Exception {
        return db().getAll();
    }

    /** Stores a guide as NewGuideActivity would, last advanced on no real day, and returns it. */
    static Guide addGuide(String xml, String name, int currentDay, int totalDays, int status) throws Exception {
        Guide guide = new Guide();
        guide.setXml(xml);
        guide.setName(name);
        guide.setCurrentDay(currentDay);
        guide.setTotalDays(totalDays);
        guide.setStatus(status);
        db().addGuide(guide);
        List<Guide> all = guides();
        return all.get(all.size() - 1);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Runs the main looper until the condition holds, for up to 5 s (for the app's own threads). */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 50 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs MainService on the intent that it was started with; it returns once its work is done. */
    static void runMainService(Intent started) throws Exception {
        Robolectric.buildIntentService(MainService.class, started).create().handleIntent();
    }

    /** The next activity that the app asked to start, waiting up to 5 s (the splash takes 3). */
    static Intent nextStarted() throws Exception {
        final Intent[] next = new Intent[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                return next[0] != null;
            }
        });
        return next[0];
    }
}

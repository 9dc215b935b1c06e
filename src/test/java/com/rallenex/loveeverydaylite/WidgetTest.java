/*
 * Places the app widget through Robolectric's shadow widget manager and checks both what it draws
 * and the static description helper. Guides are written to the database with TestSupport.addGuide
 * before the widget is created, because placing it reads them and draws the guide at the stored
 * widgetIndex. The arrow test follows that index through preferences as it advances and wraps. The
 * description test changes one guide's status and day in memory and reads the text after each
 * change, with no database write.
 */
package com.rallenex.loveeverydaylite;

import static com.rallenex.loveeverydaylite.TestSupport.addGuide;
import static com.rallenex.loveeverydaylite.TestSupport.app;
import static com.rallenex.loveeverydaylite.TestSupport.prefs;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.rallenex.loveeverydaylite.entity.Guide;
import com.rallenex.loveeverydaylite.util.GuideStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The home-screen widget and the step text that it and the menu show. */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

    /**
     * Each call creates a new widget instance and returns its inflated view, so a test keeps that
     * one view and reads it again after every click.
     */
    private static View widget() {
        AppWidgetManager manager = AppWidgetManager.getInstance(app());
        int id = shadowOf(manager).createWidget(LoveEverydayWidgetProvider.class, R.layout.widget_layout);
        return shadowOf(manager).getViewFor(id);
    }

    /**
     * Reads from the widget's view, unlike TestSupport.text, which takes an activity.
     */
    private static String text(View widget, int id) {
        return ((TextView) widget.findViewById(id)).getText().toString();
    }

    @Test
    public void theWidgetShowsTheCurrentStepAndItsArrowCyclesTheGuides() throws Exception {
        addGuide("marriage_guide.xml", app().getString(R.string.guide_married), 2, 21, GuideStatus.RUNNING.ordinal());
        // A finished guide sits between the two running ones; the arrow skips it, which is why two
        // presses come back to the start.
        addGuide("marriage_guide.xml", "Done", 21, 21, GuideStatus.FINISHED.ordinal());
        addGuide("winning_woman_guide.xml", app().getString(R.string.guide_conquer_woman), 4, 20,
                GuideStatus.RUNNING.ordinal());
        // Placing the widget draws it; only the arrow moves the index on, and the tap shows the new guide.
        View widget = widget();
        // The first unfinished guide is shown: day 2 of the marriage guide.
        assertEquals("Day 2", text(widget, R.id.tvDay2));
        assertEquals("Thank your partner for something they do every day.", text(widget, R.id.tvDescription));
        // A default of 0 cannot tell a stored 0 from a missing key; the later checks use -1 so
        // that the value must really be stored.
        assertEquals(0, prefs().getInt("widgetIndex", 0));

        widget.findViewById(R.id.ivArrowRight).performClick();
        // The redraw after the click is posted, so the looper is run before the view is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Day 4", text(widget, R.id.tvDay2));
        assertEquals("Start a short, light chat about something around you.", text(widget, R.id.tvDescription));
        // Index 1 counts unfinished guides only, since the finished guide in between takes no
        // index.
        assertEquals(1, prefs().getInt("widgetIndex", -1));

        // Past the last unfinished guide, the index wraps to the first.
        widget.findViewById(R.id.ivArrowRight).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Day 2", text(widget, R.id.tvDay2));
        assertEquals("Thank your partner for something they do every day.", text(widget, R.id.tvDescription));
        assertEquals(0, prefs().getInt("widgetIndex", -1));
    }

    @Test
    public void theStepTextIsTheIntroductionOrThatDaysOwn() throws Exception {
        // A guide that has just started shows its introduction rather than a day's step.
        Guide guide = addGuide("regaining_guide.xml", "R", 0, 34, GuideStatus.JUSTSTARTED.ordinal());
        assertEquals("This guide walks you through 34 days of winning back someone you lost. "
                + "Go one step a day, with calm and patience.", LoveEverydayWidgetProvider.getDescription(guide, app()));
        guide.setStatus(GuideStatus.RUNNING.ordinal());
        guide.setCurrentDay(1);
        assertEquals("Stop all contact for now. Space lets both of you think clearly.",
                LoveEverydayWidgetProvider.getDescription(guide, app()));
        // Day 10 shows that the current day picks the step, not only the first one.
        guide.setCurrentDay(10);
        assertEquals("Think about what your ex valued most in you.", LoveEverydayWidgetProvider.getDescription(guide, app()));
        guide.setStatus(GuideStatus.FINISHED.ordinal());
        // A finished guide has no step left, so the text is empty.
        assertEquals("", LoveEverydayWidgetProvider.getDescription(guide, app()));
    }
}

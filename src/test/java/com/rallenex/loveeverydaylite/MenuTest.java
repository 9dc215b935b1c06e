/*
 * Drives the menu through its real views. Drawer rows and context menu rows are tapped, and the
 * intents the menu started are read back from Robolectric. For a new guide, the NewGuideActivity
 * result is handed to the menu by hand. A name is stored before each test so the first-run
 * settings screen is never started, which would otherwise be the first intent the tests read.
 */
package com.rallenex.loveeverydaylite;

import static com.rallenex.loveeverydaylite.TestSupport.addGuide;
import static com.rallenex.loveeverydaylite.TestSupport.app;
import static com.rallenex.loveeverydaylite.TestSupport.guides;
import static com.rallenex.loveeverydaylite.TestSupport.nextStarted;
import static com.rallenex.loveeverydaylite.TestSupport.prefs;
import static com.rallenex.loveeverydaylite.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.RadioButton;

import com.rallenex.loveeverydaylite.entity.Guide;
import com.rallenex.loveeverydaylite.util.GuideStatus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** The menu: its guide list and context menu, its drawer, a new guide, and the help. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    /**
     * Without a Name the menu would start the first-run settings, and that intent would come
     * before the ones each test expects.
     */
    @Before
    public void named() {
        prefs().edit().putString("Name", "Ana").commit();
    }

    private static MenuActivity menu() {
        return Robolectric.buildActivity(MenuActivity.class).setup().get();
    }

    /** Taps a drawer item and returns the screen that it asked for. */
    private static ShadowActivity.IntentForResult drawer(MenuActivity menu, int position) {
        ListView drawer = menu.findViewById(R.id.listview_drawer);
        // A real child view is passed so the click reaches the listener with the right position.
        drawer.performItemClick(drawer.getChildAt(position), position, position);
        // Plain startActivity calls are also returned here, which the drawer test needs for its
        // three screens not started for a result.
        return shadowOf(menu).getNextStartedActivityForResult();
    }

    /** Taps the guide row, then the context menu item. */
    private static void contextMenu(MenuActivity menu, int item) {
        ListView list = menu.findViewById(R.id.lvGuides);
        // Tapping the row opens the context menu, which Robolectric shows as an AlertDialog.
        list.getChildAt(0).performClick();
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Lets the main looper run so the dialog's list has laid out its rows before one is
        // tapped.
        shadowOf(Looper.getMainLooper()).idle();
        // Item 0 is "see step" and item 1 is "remove", in the order MenuActivity adds them.
        items.performItemClick(items.getChildAt(item), item, item);
    }

    @Test
    public void aGuideShowsItsStepFromTheContextMenuAndIsRemoved() throws Exception {
        // One running guide at day 4 of 34, using the reconquer guide's name.
        Guide guide = addGuide("regaining_guide.xml", app().getString(R.string.guide_reconquer), 4, 34,
                GuideStatus.RUNNING.ordinal());
        MenuActivity menu = menu();
        ListView list = menu.findViewById(R.id.lvGuides);
        assertEquals(1, list.getAdapter().getCount());

        contextMenu(menu, 0);
        Intent step = nextStarted();
        assertEquals(GuideActivity.class.getName(), step.getComponent().getClassName());
        // Opened from the menu, the description carries no "TEXT: " prefix, unlike the one in the
        // tip notification.
        assertEquals("Take care of your body today: sleep well, eat well, go for a walk.",
                step.getStringExtra("description"));
        assertEquals(4, step.getIntExtra("day", -1));
        assertEquals(34, step.getIntExtra("totalday", -1));
        assertEquals(guide.getId(), step.getIntExtra("id", -1));

        // Removal deletes the row and rebuilds the adapter, so both the storage and the list show
        // 0.
        contextMenu(menu, 1);
        assertTrue(guides().isEmpty());
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void drawerItemsOpenTheirScreens() {
        MenuActivity menu = menu();
        // Listed in drawer position order, 0 to 3.
        Class<?>[] screens = {NewGuideActivity.class, AchievementsActivity.class, SettingsActivity.class,
                HelpActivity.class};
        for (int i = 0; i < screens.length; i++) {
            assertEquals(screens[i].getName(), drawer(menu, i).intent.getComponent().getClassName());
        }
    }

    @Test
    public void helpShowsItsText() {
        // Position 3 is the last drawer item, help.
        Intent help = drawer(menu(), 3).intent;
        Activity screen = Robolectric.buildActivity(HelpActivity.class, help).setup().get();
        assertTrue(shadowOf(screen.getWindow().getDecorView()).innerText()
                .contains(app().getString(R.string.helptext)));
    }

    @Test
    public void aNewGuideIsStoredListedAndShowsItsIntroduction() throws Exception {
        // For a female user, the third choice stores dating_woman_guide.xml with 16 days, marked
        // just started.
        prefs().edit().putString("Sex", app().getString(R.string.pref_sex_female)).commit();
        MenuActivity menu = menu();
        ShadowActivity.IntentForResult request = drawer(menu, 0);
        NewGuideActivity newGuide = Robolectric.buildActivity(NewGuideActivity.class, request.intent).setup().get();
        ((RadioButton) newGuide.findViewById(R.id.radioGuide3)).setChecked(true);
        newGuide.findViewById(R.id.btnConfirm).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(newGuide).getResultCode());
        Guide guide = guides().get(0);
        assertEquals("dating_woman_guide.xml", guide.getXml());
        assertEquals(16, guide.getTotalDays());
        assertEquals(GuideStatus.JUSTSTARTED.ordinal(), guide.getStatus());
        // Confirming a guide schedules exactly one alarm.
        assertEquals(1, shadowOf((AlarmManager) app().getSystemService(Activity.ALARM_SERVICE))
                .getScheduledAlarms().size());

        // Handing the new-guide result back makes the menu reload and open the newest guide at day
        // 0, its introduction.
        shadowOf(menu).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(newGuide).getResultIntent());
        Intent intro = nextStarted();
        assertEquals(0, intro.getIntExtra("day", -1));
        assertTrue(intro.getStringExtra("description").startsWith("This guide gives you 16 days of tips to be a better girlfriend"));
        // The reload in onActivityResult has already put the new guide in the list.
        assertEquals(1, ((ListView) menu.findViewById(R.id.lvGuides)).getAdapter().getCount());
    }

    @Test
    public void theGuideChoiceFollowsTheStoredSex() throws Exception {
        // A male user sees the other set of texts: the second choice reads guide2female and the
        // third guide's text is guide3textwoman.
        prefs().edit().putString("Sex", app().getString(R.string.pref_sex_male)).commit();
        NewGuideActivity newGuide = Robolectric.buildActivity(NewGuideActivity.class).setup().get();
        RadioButton second = newGuide.findViewById(R.id.radioGuide2);
        assertEquals(app().getString(R.string.guide2female), second.getText().toString());
        assertEquals(app().getString(R.string.guide3textwoman), text(newGuide, R.id.tvGuide3Text));

        ((RadioButton) newGuide.findViewById(R.id.radioGuide3)).setChecked(true);
        // Each confirm stores one guide, so the two picks are stored in this order.
        newGuide.findViewById(R.id.btnConfirm).performClick();
        second.setChecked(true);
        newGuide.findViewById(R.id.btnConfirm).performClick();

        assertEquals("dating_man_guide.xml", guides().get(0).getXml());
        assertEquals("winning_woman_guide.xml", guides().get(1).getXml());
        // The second pick is stored with the guide_conquer_woman name.
        assertEquals(app().getString(R.string.guide_conquer_woman), guides().get(1).getName());
    }
}

/*
 * Keeps the guides list and the list rows in step: onResume and every change made here call
 * loadGuides, which reads all guides from GuideOpenHelper and sets a fresh GuideAdapter over that
 * same list. The context menu handler and the new-guide result both pick a guide by position in
 * guides, so they depend on that reload having run first. Drawer taps close the drawer and start
 * one of four screens. Only the new-guide screen is started for a result, and that result comes
 * back through onActivityResult.
 */
package com.rallenex.loveeverydaylite;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.rallenex.loveeverydaylite.adapter.GuideAdapter;
import com.rallenex.loveeverydaylite.adapter.MenuListAdapter;
import com.rallenex.loveeverydaylite.entity.Guide;
import com.rallenex.loveeverydaylite.sqlite.GuideOpenHelper;

import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

/**
 * Main screen: the stored guides, each with a context menu to see its current step or remove it,
 * and a drawer that opens a new guide, the rewards, the settings and the help. Opens the first-run
 * settings while no name is stored.
 */
public class MenuActivity extends AppCompatActivity {

    /**
     * Request code that lets onActivityResult tell the new-guide reply apart from any other
     * result.
     */
    private static final int NEW_GUIDE_REQUEST = 1;
    /**
     * Context menu item ids; onContextItemSelected treats any id other than MENU_SHOW_STEP as a
     * removal.
     */
    private static final int MENU_SHOW_STEP = 0;
    private static final int MENU_REMOVE = 1;

    private GuideOpenHelper db;
    /**
     * Starts empty and is replaced by each loadGuides call, so an index into it matches the row at
     * the same position in lvGuides.
     */
    private List<Guide> guides = new ArrayList<Guide>();
    private ListView lvGuides;
    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.menu);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // A missing or empty Name opens the first-run settings on top, but onCreate keeps going,
        // so the menu is fully built and shows once that screen closes.
        if (prefs.getString("Name", "").equals("")) {
            startActivity(new Intent(this, Settings2Activity.class));
        }

        db = new GuideOpenHelper(this, null, null, 1);
        lvGuides = findViewById(R.id.lvGuides);
        // GuideAdapter's rows open this context menu when tapped.
        registerForContextMenu(lvGuides);

        mDrawerLayout = findViewById(R.id.drawer_layout);
        // Both accessibility descriptions, for drawer open and drawer close, reuse the app name
        // string.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.app_name, R.string.app_name);
        mDrawerLayout.addDrawerListener(mDrawerToggle);
        // The home arrow is what the toggle turns into a drawer open or close through
        // onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Titles and icons in the same order: new guide, rewards, settings, help.
        ListView drawerList = findViewById(R.id.listview_drawer);
        drawerList.setAdapter(new MenuListAdapter(this, getResources().getStringArray(R.array.menu_items),
                new int[] {R.drawable.ic_add, R.mipmap.ic_reward, R.drawable.ic_settings, R.drawable.ic_help}));
        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Closing first means the drawer is already shut when the user comes back from the
                // started screen.
                mDrawerLayout.closeDrawers();
                // Positions follow the icon order: 0 new guide, 1 rewards, 2 settings, and any
                // higher position falls through to help.
                if (position == 0) {
                    // Only this screen is awaited, because its result makes the menu reload and
                    // open the new guide.
                    startActivityForResult(new Intent(MenuActivity.this, NewGuideActivity.class), NEW_GUIDE_REQUEST);
                } else if (position == 1) {
                    startActivity(new Intent(MenuActivity.this, AchievementsActivity.class));
                } else if (position == 2) {
                    startActivity(new Intent(MenuActivity.this, SettingsActivity.class));
                } else {
                    startActivity(new Intent(MenuActivity.this, HelpActivity.class));
                }
            }
        });
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Run after the activity restores its state, so the indicator matches whether the drawer
        // is open.
        mDrawerToggle.syncState();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes the home button tap; every other item goes on to the default
        // handling.
        return mDrawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume shows changes made while another screen was in front, such as
        // a new guide or a day advanced by the alarm.
        loadGuides();
    }

    private void loadGuides() {
        try {
            // If getAll throws ParseException, guides keeps its previous contents and the adapter
            // below is rebuilt over them.
            guides = db.getAll();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        lvGuides.setAdapter(new GuideAdapter(this, guides));
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Added in this order, "see step" is at menu position 0 and "remove" at position 1;
        // MenuTest taps them by those positions.
        menu.add(Menu.NONE, MENU_SHOW_STEP, Menu.NONE, R.string.see_step);
        menu.add(Menu.NONE, MENU_REMOVE, Menu.NONE, R.string.remove_guide);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The row position from the menu info indexes guides directly, which holds because the
        // adapter was built over this same list.
        Guide guide = guides.get(((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).position);
        if (item.getItemId() == MENU_SHOW_STEP) {
            showGuide(guide);
        } else {
            // removeGuide takes the id as a string. The reload that follows rebuilds both the list
            // and the adapter, so the removed row disappears.
            db.removeGuide(String.valueOf(guide.getId()));
            loadGuides();
        }
        // Returning true marks the item as handled for every id.
        return true;
    }

    /**
     * Opens GuideActivity on the guide's current step, with the same extras as the tip
     * notification; a guide just started shows its introduction.
     */
    private void showGuide(Guide guide) {
        // If the guide file cannot be parsed or read, the description stays empty and the step
        // screen still opens.
        String description = "";
        try {
            description = LoveEverydayWidgetProvider.getDescription(guide, this);
        } catch (XmlPullParserException | IOException e) {
            e.printStackTrace();
        }
        Intent intent = new Intent(this, GuideActivity.class);
        intent.putExtra("day", guide.getCurrentDay());
        intent.putExtra("totalday", guide.getTotalDays());
        intent.putExtra("description", description);
        intent.putExtra("name", guide.getName());
        intent.putExtra("id", guide.getId());
        startActivity(intent);
    }

    /**
     * NewGuideActivity answers RESULT_OK with "updateAndShow": the list is reloaded and the new
     * guide, the last one stored, shows its introduction.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Comparing from the constant side means a reply without the extra just fails the test
        // instead of calling equals on null.
        if (requestCode == NEW_GUIDE_REQUEST && resultCode == RESULT_OK
                && "updateAndShow".equals(data.getStringExtra("updateAndShow"))) {
            loadGuides();
            showGuide(guides.get(guides.size() - 1));
        }
    }
}

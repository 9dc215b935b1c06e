/*
 * Draws the home-screen widget with one unfinished guide at a time and lets an arrow step through
 * them. On each update it loads every guide from the database, keeps those not marked finished,
 * and picks one by an index kept in shared preferences. It then shows that guide's current day, an
 * icon matched by guide name, and that day's step text. The arrow fires an update broadcast with a
 * marker extra. onReceive advances the stored index before handing the broadcast to
 * AppWidgetProvider, which calls onUpdate to redraw. getDescription finds the step text by
 * flattening the guide's XML resource into tagged lines and taking the line after the matching
 * tag.
 */
package com.rallenex.loveeverydaylite;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;

import com.rallenex.loveeverydaylite.entity.Guide;
import com.rallenex.loveeverydaylite.sqlite.GuideOpenHelper;
import com.rallenex.loveeverydaylite.util.GuideStatus;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * This class represents the home screen widget, which shows the current step of the unfinished guides.
 */

public class LoveEverydayWidgetProvider extends AppWidgetProvider {

    /**
     * Rebuilt from the database on each onUpdate.
     */
    private List<Guide> guides;
    /**
     * The unfinished subset of guides, in database order, which the stored index selects from.
     */
    private List<Guide> currentGuides = new ArrayList<>();
    /**
     * Mirrors the "widgetIndex" preference; that preference, not this field, carries the selection
     * between broadcasts.
     */
    private int widgetIndex = 0;
    private GuideOpenHelper db;

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        Intent arrowIntent;

        ComponentName thisWidget = new ComponentName(context, LoveEverydayWidgetProvider.class);

        int[] allWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);

        if (guides != null) {
            guides.clear();
        } else {
            guides = new ArrayList<>();
        }

        // The writable database is opened before getAll, and it is closed only when getAll
        // succeeds.
        db = new GuideOpenHelper(context, null, null, 1);
        db.getWritableDatabase();

        try {
            // On ParseException, guides keeps the empty list prepared above, so the widget draws
            // with no guide.
            guides = db.getAll();
            db.close();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        //Adds the current guide which contains the current step//

        // Cleared like guides above, for a provider instance that receives more than one update.
        currentGuides.clear();
        for (Guide currentGuide : guides) {

            // Any status other than FINISHED, including JUSTSTARTED, counts as current.
            if (currentGuide.getStatus() != GuideStatus.FINISHED.ordinal()) {
                currentGuides.add(currentGuide);
            }
        }

        for (int widgetId : allWidgetIds) {

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            // Read once per widget, so every widget instance shows the guide at the same index.
            widgetIndex =  prefs.getInt("widgetIndex", 0);

            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_layout);

            // With zero or one guide the arrow image is swapped for the left-pointing one;
            // otherwise it keeps the layout's image.
            if (currentGuides.size() == 1 || currentGuides.isEmpty()) {
                remoteViews.setImageViewResource(R.id.ivArrowRight, R.drawable.ic_arrowleft);
            }

            if (!currentGuides.isEmpty()) {

                // An index past the end, such as 3 with two guides, wraps to the first guide, and
                // the stored index is reset to 0. That guide is then shown whole: day, icon and text.
                if (widgetIndex >= currentGuides.size()) {
                    widgetIndex = 0;
                    prefs.edit().putInt("widgetIndex", 0).commit();
                }

                // Day label, for example the localized day text followed by " 5" for a guide on
                // day 5.
                remoteViews.setTextViewText(R.id.tvDay2, context.getResources().getString(R.string.dayday) + " " + String.valueOf(currentGuides.get(widgetIndex).getCurrentDay()));

                // Icons are chosen by comparing the stored name with the localized guide-name
                // strings, so the man and woman variants share an image. A name that matches none
                // of them keeps the layout's image.
                if (currentGuides.get(widgetIndex).getName().equals(context.getResources().getString(R.string.guide_reconquer))) {
                    remoteViews.setImageViewResource(R.id.ivWidget2, R.drawable.ic_reconquer_widget);
                } else if (currentGuides.get(widgetIndex).getName().equals(context.getResources().getString(R.string.guide_conquer_man))) {
                    remoteViews.setImageViewResource(R.id.ivWidget2, R.drawable.ic_conquer_widget);
                } else if (currentGuides.get(widgetIndex).getName().equals(context.getResources().getString(R.string.guide_conquer_woman))) {
                    remoteViews.setImageViewResource(R.id.ivWidget2, R.drawable.ic_conquer_widget);
                } else if (currentGuides.get(widgetIndex).getName().equals(context.getResources().getString(R.string.guide_boygirlfriend_man))) {
                    remoteViews.setImageViewResource(R.id.ivWidget2, R.drawable.ic_boygirlfriend_widget);
                } else if (currentGuides.get(widgetIndex).getName().equals(context.getResources().getString(R.string.guide_boygirlfriend_woman))) {
                    remoteViews.setImageViewResource(R.id.ivWidget2, R.drawable.ic_boygirlfriend_widget);
                } else if (currentGuides.get(widgetIndex).getName().equals(context.getResources().getString(R.string.guide_married))) {
                    remoteViews.setImageViewResource(R.id.ivWidget2, R.drawable.ic_wedding_widget);
                }

                try {
                    // If parsing fails, the description view keeps its previous text.
                    remoteViews.setTextViewText(R.id.tvDescription, getDescription(currentGuides.get(widgetIndex), context));
                } catch (XmlPullParserException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // Tapping the arrow sends ACTION_APPWIDGET_UPDATE to this provider, which advances the
            // index in onReceive and triggers a redraw.
            arrowIntent = new Intent(context, LoveEverydayWidgetProvider.class);

            arrowIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);

            arrowIntent.putExtra("widgetArrow", true);

            arrowIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);

            // With request code 500 and FLAG_UPDATE_CURRENT, every widget shares one PendingIntent
            // whose extras are replaced each time. The ids passed in travel with it, so the
            // onUpdate that follows a tap gets them back.
            remoteViews.setOnClickPendingIntent(R.id.ivArrowRight, PendingIntent.getBroadcast(context, 500, arrowIntent, PendingIntent.FLAG_UPDATE_CURRENT));

            appWidgetManager.updateAppWidget(widgetId, remoteViews);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // Only the arrow's update carries "widgetArrow", so a system update keeps the selection.
        // The index moves on before super.onReceive dispatches onUpdate, which draws the new one.
        if (intent.getAction().equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE) && intent.getBooleanExtra("widgetArrow", false)) {

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            widgetIndex =  prefs.getInt("widgetIndex", 0);

            widgetIndex++;

            // Saved before super.onReceive, so the onUpdate it dispatches reads the advanced
            // value. The index grows without bound here and is wrapped in onUpdate. With two
            // guides, a tap on index 1 stores 2, which onUpdate resets to 0.
            prefs.edit().putInt("widgetIndex", widgetIndex).commit();
        }

        super.onReceive(context, intent);
    }

    /**
     * Returns the step text for a guide that is not finished, or an empty string when the guide is
     * finished, its XML name is unknown, or no matching tag is found. An English default locale
     * selects the _en resource; any other language selects _pt. A guide whose status is
     * JUSTSTARTED looks for the intro tag instead of its current day.
     */
    static String getDescription(Guide currentGuide, Context context) throws XmlPullParserException, IOException {

        XmlResourceParser xmlResourceParser = null;
        final StringBuffer stringBuffer = new StringBuffer();
        int dayResourceIndex = 0;
        boolean isIntro = false;
        String description = "";

        if (currentGuide.getStatus() != GuideStatus.FINISHED.ordinal()) {

            final Resources res = context.getResources();

            final String xmlName = currentGuide.getXml();
            final int day = currentGuide.getCurrentDay();

            // Get the correct xml file to parse, depending on whether it is in the introduction or not and which guide it is.

            if (xmlName.equals("dating_man_guide.xml")) {
                if (Locale.getDefault().getLanguage().equals("en")) {
                    xmlResourceParser = res.getXml(R.xml.dating_man_guide_en);
                } else {
                    xmlResourceParser = res.getXml(R.xml.dating_man_guide_pt);
                }
                if (currentGuide.getStatus() == GuideStatus.JUSTSTARTED.ordinal()) {
                    isIntro = true;
                } else {
                    dayResourceIndex = 0;
                }

            } else if (xmlName.equals("dating_woman_guide.xml")) {
                if (Locale.getDefault().getLanguage().equals("en")) {
                    xmlResourceParser = res.getXml(R.xml.dating_woman_guide_en);
                } else {
                    xmlResourceParser = res.getXml(R.xml.dating_woman_guide_pt);
                }
                if (currentGuide.getStatus() == GuideStatus.JUSTSTARTED.ordinal()) {
                    isIntro = true;
                } else {
                    dayResourceIndex = 0;
                }

            } else if (xmlName.equals("marriage_guide.xml")) {
                if (Locale.getDefault().getLanguage().equals("en")) {
                    xmlResourceParser = res.getXml(R.xml.marriage_guide_en);
                } else {
                    xmlResourceParser = res.getXml(R.xml.marriage_guide_pt);
                }

                if (currentGuide.getStatus() == GuideStatus.JUSTSTARTED.ordinal()) {
                    isIntro = true;
                } else {
                    dayResourceIndex = 0;
                }

            } else if (xmlName.equals("regaining_guide.xml")) {
                if (Locale.getDefault().getLanguage().equals("en")) {
                    xmlResourceParser = res.getXml(R.xml.regaining_guide_en);
                } else {
                    xmlResourceParser = res.getXml(R.xml.regaining_guide_pt);
                }

                if (currentGuide.getStatus() == GuideStatus.JUSTSTARTED.ordinal()) {
                    isIntro = true;
                } else {
                    dayResourceIndex = 0;
                }
            } else if (xmlName.equals("winning_man_guide.xml")) {
                if (Locale.getDefault().getLanguage().equals("en")) {
                    xmlResourceParser = res.getXml(R.xml.winning_man_guide_en);
                } else {
                    xmlResourceParser = res.getXml(R.xml.winning_man_guide_pt);
                }
                if (currentGuide.getStatus() == GuideStatus.JUSTSTARTED.ordinal()) {
                    isIntro = true;
                } else {
                    dayResourceIndex = 0;
                }

            } else if (xmlName.equals("winning_woman_guide.xml")) {
                if (Locale.getDefault().getLanguage().equals("en")) {
                    xmlResourceParser = res.getXml(R.xml.winning_woman_guide_en);
                } else {
                    xmlResourceParser = res.getXml(R.xml.winning_woman_guide_pt);
                }
                if (currentGuide.getStatus() == GuideStatus.JUSTSTARTED.ordinal()) {
                    isIntro = true;
                } else {
                    dayResourceIndex = 0;
                }
            }

            // Parse the xml file searching for the correct day resource id, to get the corresponding step title and message.

            if (xmlResourceParser != null) {
                // Starts the walk at the first event after the document start. Each start tag, end
                // tag and text node becomes one line of the buffer, so a tag's text sits on the
                // line after its start tag.
                xmlResourceParser.next();
                int eventType = xmlResourceParser.getEventType();
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    switch (eventType) {
                        case XmlPullParser.START_DOCUMENT:
                            stringBuffer.append("--- Start XML ---");
                            break;
                        case XmlPullParser.START_TAG:
                            stringBuffer.append("\nSTART_TAG: " + xmlResourceParser.getName());
                            break;
                        case XmlPullParser.END_TAG:
                            stringBuffer.append("\nEND_TAG: " + xmlResourceParser.getName());
                            break;
                        case XmlPullParser.TEXT:
                            stringBuffer.append("\nTEXT: " + xmlResourceParser.getText());
                            break;
                        default:
                            break;
                    }
                    eventType = xmlResourceParser.next();
                }

                stringBuffer.append("\n--- End XML ---");
                xmlResourceParser.close();

                // Split lines from output and put in array. Then for intro, only gets the intro message, regardless of currentguide day. For Others, also gets just the current day guide message.

                String[] stringBufferLines = stringBuffer.toString().split("\n");

                if (isIntro) {

                    for (int i = 0; i < stringBufferLines.length; i++) {
                        // The first line containing "intro" wins, and the line after it is taken
                        // as the description.
                        if (stringBufferLines[i].contains("intro")) {
                            dayResourceIndex = i + 1;
                            description = stringBufferLines[dayResourceIndex];
                            break;
                        }
                    }
                } else {
                    for (int i = 0; i < stringBufferLines.length; i++) {
                        // Matching uses contains, so the first line in document order whose text
                        // includes "day" plus the day number is used.
                        if (stringBufferLines[i].contains("day" + day)) {
                            dayResourceIndex = i + 1;
                            description = stringBufferLines[dayResourceIndex];
                            break;
                        }
                    }
                }
            }
        }

        // The prefix added during flattening is stripped here, leaving just the text; an empty
        // description comes back unchanged.
        return description.replaceAll("TEXT: ", "");
    }
}

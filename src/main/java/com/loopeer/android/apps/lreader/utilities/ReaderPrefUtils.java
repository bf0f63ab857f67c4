/*
 * Each reader-menu setting has a key constant, a mark method that writes an int with apply, and a
 * get method that reads it back with a fixed default. All settings live in the default
 * SharedPreferences of the given context.
 */
package com.loopeer.android.apps.lreader.utilities;

import android.content.Context;
import android.preference.PreferenceManager;

import org.geometerplus.android.fbreader.R;

/**
 * The reader menu's own settings, kept in the default preferences.
 */
public class ReaderPrefUtils {

    /**
     * First-line indent in characters; the reader reads it while laying out the text.
     */
    public static int FIRST_LINE_VALUE = 0;

    /**
     * Stores the brightness level that the menu last set.
     */
    public static final String PREF_SCREEN_BRIGHTNESS = "reader_screen_brightness";

    public static void markScreenBrightnessLevel(Context context, int level) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(PREF_SCREEN_BRIGHTNESS, level).apply();
    }

    /**
     * -1 until the menu has set a level: the system brightness is kept.
     */
    public static int getScreenBrightnessLevel(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(PREF_SCREEN_BRIGHTNESS, -1);
    }

    public static final String PREF_SECTION_SPACING = "reader_section_spacing";

    public static void markSectionSpacingIndex(Context context, int index) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(PREF_SECTION_SPACING, index).apply();
    }

    public static int getSectionSpacingIndex(Context context) {
        // Defaults to index 1 until the menu stores another one.
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(PREF_SECTION_SPACING, 1);
    }

    public static final String PREF_FIRST_LINE = "reader_first_line";

    public static void markFirstLineSpacingIndex(Context context, int index) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(PREF_FIRST_LINE, index).apply();
    }

    public static int getFirstLineSpacingIndex(Context context) {
        // Defaults to index 0.
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(PREF_FIRST_LINE, 0);
    }

    public static final String PREF_ANIMATION = "reader_animation";

    public static void markAnimationIndex(Context context, int index) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(PREF_ANIMATION, index).apply();
    }

    /**
     * 0 none, 1 slide, 2 shift, 3 curl; slide by default, as the reader's own option.
     */
    public static int getAnimationIndex(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(PREF_ANIMATION, 1);
    }

    public static final String PREF_BACKGROUND_DAY = "reader_background_day";

    public static void markBackgroundColorDay(Context context, int colorResId) {
        // The stored value is a color resource id, not a color, so it must be resolved through the
        // resources before drawing.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(PREF_BACKGROUND_DAY, colorResId).apply();
    }

    public static int getBackgroundColorDay(Context context) {
        // Until a day background is chosen, background_white's resource id is returned.
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(PREF_BACKGROUND_DAY, R.color.background_white);
    }
}

/*
 * Wraps the private SharedPreferences file "multiwin_preferences". The speed and theme indexes are
 * cached in fields by load() and written through on every setter call. The bar's app list is never
 * cached: it is read from storage on each call and stored as one comma-joined string.
 */
package com.alnezo.multiwindowlauncher;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The bar's settings, kept in the app's SharedPreferences so they survive a restart.
 */
public class AppPreferences {
    private final SharedPreferences preferences;
    /** 0 high, 1 normal, 2 low. */
    private int speedIndex;
    /** 0..5, one per theme0..theme5. */
    private int themeIndex;

    public AppPreferences(Context context) {
        preferences = context.getSharedPreferences("multiwin_preferences", Context.MODE_PRIVATE);
    }

    /**
     * Defaults to normal speed (1) and the first theme (0) when nothing is stored; until this
     * runs, both getters return 0.
     */
    public void load() {
        speedIndex = preferences.getInt("speed_index", 1);
        themeIndex = preferences.getInt("theme_index", 0);
    }

    public int getSpeedIndex() {
        return speedIndex;
    }

    public void setSpeedIndex(int speedIndex) {
        this.speedIndex = speedIndex;
        // apply() updates the in-memory store at once and writes to disk later, so a new
        // AppPreferences that calls load() straight after already sees the value.
        preferences.edit().putInt("speed_index", speedIndex).apply();
    }

    public int getThemeIndex() {
        return themeIndex;
    }

    public void setThemeIndex(int themeIndex) {
        this.themeIndex = themeIndex;
        preferences.edit().putInt("theme_index", themeIndex).apply();
    }

    /** Package names of the apps on the bar, in their order. */
    public List<String> getBarApps() {
        String apps = preferences.getString("bar_apps", "");
        // An empty string gives an empty list, because splitting it would give one empty entry;
        // "a,b" gives [a, b]. Copying into an ArrayList makes the list resizable, which
        // MultiWinService needs for its remove and add calls.
        return apps.isEmpty() ? new ArrayList<String>() : new ArrayList<>(Arrays.asList(apps.split(",")));
    }

    public void setBarApps(List<String> packageNames) {
        preferences.edit().putString("bar_apps", TextUtils.join(",", packageNames)).apply();
    }
}

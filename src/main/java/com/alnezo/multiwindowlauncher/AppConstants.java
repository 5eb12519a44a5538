/*
 * Holds app-wide static values; init() fills the font path and the market and share strings, while
 * typeface stays null until something outside init() assigns it.
 */
package com.alnezo.multiwindowlauncher;

import android.graphics.Typeface;

/**
 * Shared values of the app: the toolbar font and the market addresses used by rate, share and
 * more apps.
 */
public class AppConstants {
    public static Typeface typeface;
    public static String fontPath;
    public static String appUrl;
    public static String moreAppsUrl;
    public static String shareText;

    /**
     * Must run before any of the strings are read, since none of these fields has an initial
     * value.
     */
    public static void init() {
        fontPath = "font1.ttf";
        appUrl = "market://details?id=com.alnezo.multiwindowlauncher";
        moreAppsUrl = "market://search?q=pub:Alnezo";
        shareText = "Open your apps side by side from a floating bar: ";
    }
}

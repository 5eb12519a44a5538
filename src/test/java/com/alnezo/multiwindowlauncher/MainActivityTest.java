/*
 * Robolectric tests that drive MainActivity, Start_Activity and Help through clicks and menu
 * items. They check the intents started, the dialogs' effect on AppPreferences, the toasts and the
 * declared permissions. Each test builds a fresh activity with setup(), which takes it to the
 * resumed state. Started intents are read from the shadow's queue, and each read consumes one
 * intent. Stored values are checked through a new AppPreferences, which proves they were written
 * and not only cached.
 */
package com.alnezo.multiwindowlauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The same application context the activities use, so preferences they write are visible here.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    private MainActivity mainScreen() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Returns and removes the oldest intent that this activity started, or null if there is none.
     */
    private Intent nextStarted(android.app.Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void startOpensMainScreenAndBackOrUpReturns() {
        Start_Activity start = Robolectric.buildActivity(Start_Activity.class).setup().get();
        start.findViewById(R.id.start).performClick();
        assertEquals(MainActivity.class.getName(), nextStarted(start).getComponent().getClassName());

        MainActivity main = mainScreen();
        main.onBackPressed();
        Intent back = nextStarted(main);
        assertEquals(Start_Activity.class.getName(), back.getComponent().getClassName());
        // Comparing getFlags with assertEquals requires CLEAR_TOP and no other flag.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, back.getFlags());
        assertTrue(main.isFinishing());

        MainActivity other = mainScreen();
        // The Up button in the action bar has to take the same route back as the Back key.
        shadowOf(other).clickMenuItem(android.R.id.home);
        assertEquals(Start_Activity.class.getName(), nextStarted(other).getComponent().getClassName());
    }

    @Test
    public void mainScreenShowsItsViewsMenuAndFont() {
        MainActivity main = mainScreen();
        for (int id : new int[] {R.id.service_activator, R.id.theme_selector, R.id.bar_speed, R.id.help, R.id.rateapp, R.id.addapp, R.id.ad_view}) {
            assertNotNull(main.findViewById(id));
        }
        assertEquals(View.VISIBLE, main.findViewById(R.id.myAppLayout).getVisibility());
        // The progress bar starts hidden while the app layout shows.
        assertEquals(View.GONE, main.findViewById(R.id.ll_progressBar).getVisibility());
        // Checks for the very same Typeface object, which MainActivity must have put on the title.
        assertEquals(AppConstants.typeface, ((TextView) main.findViewById(R.id.toolbar_title)).getTypeface());
        assertNotNull(AppConstants.typeface);
        assertNotNull(((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.share_app));
    }

    @Test
    public void themeApplyKeepsThePickAndCancelRestoresTheEarlierOne() {
        MainActivity main = mainScreen();
        main.findViewById(R.id.theme_selector).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.theme3).performClick();
        // Picking a swatch previews its colour on main_theme before anything is stored.
        assertEquals(context.getColor(R.color.theme3), ((ColorDrawable) dialog.findViewById(R.id.main_theme).getBackground()).getColor());
        dialog.findViewById(R.id.dialg_apply).performClick();
        assertEquals(3, storedPreferences().getThemeIndex());

        main.findViewById(R.id.theme_selector).performClick();
        Dialog second = ShadowDialog.getLatestDialog();
        second.findViewById(R.id.theme5).performClick();
        // Cancel after picking theme5 must leave the stored 3 untouched and close the dialog.
        second.findViewById(R.id.dialg_cancel).performClick();
        assertEquals(3, storedPreferences().getThemeIndex());
        assertTrue(!second.isShowing());
    }

    @Test
    public void speedDialogShowsTheStoredSpeedAndStoresAPick() {
        // Stored before the activity is built, so the dialog opens with index 2, which is
        // lowSpeed, already checked.
        new AppPreferences(context).setSpeedIndex(2);
        MainActivity main = mainScreen();
        main.findViewById(R.id.bar_speed).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        RadioGroup group = (RadioGroup) dialog.findViewById(R.id.speedGroup);
        assertEquals(R.id.lowSpeed, group.getCheckedRadioButtonId());
        // Checking a button alone stores highSpeed as index 0 and closes the dialog; no apply
        // button is involved.
        group.check(R.id.highSpeed);
        assertEquals(0, storedPreferences().getSpeedIndex());
        assertTrue(!dialog.isShowing());
    }

    @Test
    public void addAppWithTheToggleOffAsksForIt() {
        MainActivity main = mainScreen();
        main.findViewById(R.id.addapp).performClick();
        // With the bar service off, add app only shows this toast.
        assertEquals("Please On Toggle", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void helpOpensAndBackReturnsToTheMainScreen() {
        MainActivity main = mainScreen();
        main.findViewById(R.id.help).performClick();
        assertEquals(Help.class.getName(), nextStarted(main).getComponent().getClassName());
        // Opening Help finishes the main screen, which is why Help's Back starts a new one.
        assertTrue(main.isFinishing());

        Help help = Robolectric.buildActivity(Help.class).setup().get();
        // Only the view type is checked here, not its font.
        assertTrue(help.findViewById(R.id.help_text) instanceof MetaFont);
        help.onBackPressed();
        assertEquals(MainActivity.class.getName(), nextStarted(help).getComponent().getClassName());
        assertTrue(help.isFinishing());
    }

    @Test
    public void rateMoreAppsAndShareSendTheirIntentsOrToast() {
        MainActivity main = mainScreen();
        main.findViewById(R.id.rateapp).performClick();
        // Rate opens the market details address, which equals AppConstants.appUrl.
        assertEquals("market://details?id=com.alnezo.multiwindowlauncher", nextStarted(main).getDataString());
        shadowOf(main).clickMenuItem(R.id.moreapp);
        assertEquals(AppConstants.moreAppsUrl, nextStarted(main).getDataString());
        shadowOf(main).clickMenuItem(R.id.share_app);
        Intent share = nextStarted(main);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // shareText ends in a space, so the URL follows it directly.
        assertEquals(AppConstants.shareText + AppConstants.appUrl, share.getStringExtra(Intent.EXTRA_TEXT));

        // With checkActivities(true), a start that no activity can handle throws
        // ActivityNotFoundException, so rate_us takes its toast path.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        shadowOf(main).clickMenuItem(R.id.rate_us);
        // The leading space is part of the expected text.
        assertEquals(" unable to find market app", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void manifestDeclaresTheRequestedAndOverlayPermissions() throws Exception {
        PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
        // containsAll checks presence only, so extra permissions in the manifest still pass.
        assertTrue(Arrays.asList(info.requestedPermissions).containsAll(Arrays.asList(
                "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.READ_PHONE_STATE", "android.permission.SYSTEM_ALERT_WINDOW")));
    }

    /**
     * A fresh instance with load() reads what is stored, not another object's cache.
     */
    private AppPreferences storedPreferences() {
        AppPreferences preferences = new AppPreferences(context);
        preferences.load();
        return preferences;
    }
}

/*
 * Robolectric tests of the overlay bar. Each switches the bar on from MainActivity, builds the
 * started service from the captured intent, then checks the window, theme, animation timing,
 * clicks, the app list and storage across a restart. Launcher apps are faked by registering
 * ResolveInfos for the MAIN/LAUNCHER intent before the service is created, because onCreate
 * queries them only once. The service's static fields give access to its views. The @After hook
 * destroys a still-running service, so the next test starts with isRunning false.
 */
package com.alnezo.multiwindowlauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class MultiWinServiceTest {
    private final Application application = RuntimeEnvironment.getApplication();
    /**
     * Set by mainScreenWithBarOn or by a rebuild; a test that never starts the bar leaves it null,
     * and the isRunning guard below keeps it untouched then.
     */
    private ServiceController<MultiWinService> service;

    @After
    public void stopService() {
        // destroy() runs onDestroy, which removes the overlay and clears isRunning.
        if (MultiWinService.isRunning) service.destroy();
    }

    /** Switches the bar on from the main screen, as a user with the overlay permission does, and runs the started service. */
    private MainActivity mainScreenWithBarOn() {
        // Without this, the toggle opens the overlay settings instead, as the first test shows.
        ShadowSettings.setCanDrawOverlays(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.service_activator).performClick();
        Intent started = shadowOf(application).getNextStartedService();
        assertEquals(MultiWinService.class.getName(), started.getComponent().getClassName());
        // Robolectric only records a started service, so building it from the captured intent and
        // calling create() is what runs onCreate.
        service = Robolectric.buildService(MultiWinService.class, started).create();
        return main;
    }

    private void installLauncherApp(String packageName) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        // The launch test expects this package + ".Main" class name.
        info.activityInfo.name = packageName + ".Main";
        info.activityInfo.applicationInfo = new ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = packageName;
        // loadLabel returns nonLocalizedLabel when it is set, so the package name becomes the
        // icon's content description that the last test reads.
        info.nonLocalizedLabel = packageName;
        // Must run before the service's onCreate, which reads the launcher list only once.
        shadowOf(application.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), info);
    }

    private ViewGroup barApps() {
        // Reached through barLayout because the service keeps bar_apps in a private field.
        return (ViewGroup) MultiWinService.barLayout.findViewById(R.id.bar_apps);
    }

    @Test
    public void toggleWithoutOverlayPermissionOpensItsSettingsInsteadOfTheBar() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.service_activator).performClick();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(main).getNextStartedActivity().getAction());
        // No service intent may be queued.
        assertEquals(null, shadowOf(application).getNextStartedService());
    }

    @Test
    public void toggleStartsTheBarWithStoredThemeAndSpeedAndStopsIt() {
        AppPreferences preferences = new AppPreferences(application);
        preferences.setThemeIndex(2);
        preferences.setSpeedIndex(2);
        MainActivity main = mainScreenWithBarOn();

        assertTrue(MultiWinService.isRunning);
        assertTrue(MultiWinService.barHandle.isAttachedToWindow());
        // Theme index 2 has to reach the bar as R.drawable.theme2.
        assertEquals(R.drawable.theme2, shadowOf(MultiWinService.barLayout.getBackground()).getCreatedFromResId());
        // Speed index 2 gives 250 × (2 + 1) = 750 ms.
        assertEquals(750, MultiWinService.openAnimation.getDuration());
        assertEquals(750, MultiWinService.closeAnimation.getDuration());

        main.findViewById(R.id.service_activator).performClick();
        // Switching the toggle off only records a stop request, so the test calls destroy()
        // itself.
        assertEquals(MultiWinService.class.getName(), shadowOf(application).getNextStoppedService().getComponent().getClassName());
        // The handle is kept before destroy() so the test can check that the overlay left the
        // window.
        View handle = MultiWinService.barHandle;
        service.destroy();
        assertFalse(MultiWinService.isRunning);
        assertFalse(handle.isAttachedToWindow());
    }

    @Test
    public void speedPickAndThemeApplyReachTheRunningBar() {
        MainActivity main = mainScreenWithBarOn();
        main.findViewById(R.id.bar_speed).performClick();
        ((RadioGroup) ShadowDialog.getLatestDialog().findViewById(R.id.speedGroup)).check(R.id.lowSpeed);
        // The stored speed is the default 1 (500 ms), so 750 proves that picking low retimed the
        // live animations.
        assertEquals(750, MultiWinService.openAnimation.getDuration());
        assertEquals(750, MultiWinService.closeAnimation.getDuration());

        main.findViewById(R.id.theme_selector).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.theme4).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialg_apply).performClick();
        assertEquals(R.drawable.theme4, shadowOf(MultiWinService.barLayout.getBackground()).getCreatedFromResId());
    }

    @Test
    public void handleSlidesTheBarInAndCloseSlidesItOut() {
        mainScreenWithBarOn();
        MultiWinService.barHandle.performClick();
        assertEquals(View.VISIBLE, MultiWinService.barLayout.getVisibility());
        assertEquals(View.GONE, MultiWinService.barHandle.getVisibility());
        // The handle must start openAnimation on the bar.
        assertSame(MultiWinService.openAnimation, MultiWinService.barLayout.getAnimation());

        MultiWinService.barLayout.findViewById(R.id.bar_close).performClick();
        assertEquals(View.GONE, MultiWinService.barLayout.getVisibility());
        assertEquals(View.VISIBLE, MultiWinService.barHandle.getVisibility());
        assertSame(MultiWinService.closeAnimation, MultiWinService.barLayout.getAnimation());
    }

    @Test
    public void addAppPutsAnAppOnTheBarWhichOpensItAdjacent() {
        installLauncherApp("org.example.notes");
        MainActivity main = mainScreenWithBarOn();
        main.findViewById(R.id.addapp).performClick();
        assertEquals(View.VISIBLE, MultiWinService.appListLayout.getVisibility());
        assertFalse(MultiWinService.isEditMode);
        // Add mode lists every launcher app.
        assertSame(MultiWinService.appAdapter, MultiWinService.appListView.getAdapter());

        // Position 0 is the only app installed.
        MultiWinService.appListView.performItemClick(null, 0, 0);
        assertEquals(1, barApps().getChildCount());
        assertEquals(View.GONE, MultiWinService.appListLayout.getVisibility());

        barApps().getChildAt(0).performClick();
        Intent opened = shadowOf(service.get()).getNextStartedActivity();
        assertEquals("org.example.notes.Main", opened.getComponent().getClassName());
        // Exact flags: adjacent plus new task, and nothing else.
        assertEquals(Intent.FLAG_ACTIVITY_LAUNCH_ADJACENT | Intent.FLAG_ACTIVITY_NEW_TASK, opened.getFlags());
    }

    @Test
    public void barAppsSurviveARestartAndEditModeTakesThemOff() {
        installLauncherApp("org.example.notes");
        installLauncherApp("org.example.maps");
        MainActivity main = mainScreenWithBarOn();
        // Each round reopens the list in add mode; the later checks rely on notes being listed
        // before maps.
        for (int position = 0; position < 2; position++) {
            main.findViewById(R.id.addapp).performClick();
            MultiWinService.appListView.performItemClick(null, position, position);
        }
        service.destroy();
        // Built with no intent, as a restart would be, so only the stored preferences carry the
        // bar.
        service = Robolectric.buildService(MultiWinService.class).create();
        assertEquals(2, barApps().getChildCount());

        MultiWinService.barLayout.performLongClick();
        assertTrue(MultiWinService.isEditMode);
        // Both stored apps are listed for removal.
        assertEquals(2, MultiWinService.appListView.getCount());
        // Removes the first bar entry, notes, which leaves maps.
        MultiWinService.appListView.performItemClick(null, 0, 0);
        assertEquals(1, barApps().getChildCount());
        assertEquals("org.example.maps", barApps().getChildAt(0).getContentDescription().toString());
    }
}

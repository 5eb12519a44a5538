/*
 * Started service that inflates one overlay view and adds it to the WindowManager as a
 * non-focusable window at the left middle of the screen. onCreate loads the preferences, builds
 * the animations and indexes every launcher activity by package. showBarApps then turns the stored
 * package list into icons on the bar and into entries in barAdapter. onClick handles the handle,
 * close and app icons, a long press switches the list to edit mode, and onItemClick saves the
 * changed list and rebuilds the bar. The static fields point to the views of the most recently
 * created instance, and onDestroy removes the window.
 */
package com.alnezo.multiwindowlauncher;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.IBinder;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Overlay service: a handle at the screen's left edge slides in a bar of apps, each of which opens
 * beside the current one. The app list puts launchable apps on the bar, or in edit mode takes them
 * off. MainActivity reaches the views and animations through the static fields.
 */
public class MultiWinService extends Service implements View.OnClickListener, View.OnLongClickListener, AdapterView.OnItemClickListener
{
    /**
     * Set in onCreate and cleared in onDestroy; the tests read it to decide whether a service is
     * still up.
     */
    public static boolean isRunning;
    /** True while appListView shows the bar's apps for removal, false while it adds apps. */
    public static boolean isEditMode;
    /**
     * The open and close durations come from the stored speed and can be retimed while the bar
     * runs; appListAnimation is a fixed 300 ms fade-in.
     */
    public static Animation openAnimation, closeAnimation, appListAnimation;
    public static LinearLayout barLayout;
    public static View barHandle, appListLayout, appListBackground;
    public static ListView appListView;
    /** Every launchable app. */
    public static AppAdapter appAdapter;

    /**
     * Keyed by package name. A package with several launcher activities keeps the position of its
     * first entry but the component of the last one. Insertion order sets the row order of
     * appAdapter.
     */
    private final Map<String, AppEntry> appsByPackage = new LinkedHashMap<>();
    private AppPreferences preferences;
    /**
     * Resizable list from AppPreferences that onItemClick keeps in step with storage; it may hold
     * packages that are no longer installed.
     */
    private List<String> barPackages;
    /**
     * Mirrors the icons on the bar, in the same order, and is what edit mode lists.
     */
    private AppAdapter barAdapter;
    private LinearLayout barApps;
    private WindowManager windowManager;
    private View overlay;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        isRunning = true;
        preferences = new AppPreferences(getApplicationContext());
        preferences.load();

        // A service has no activity theme: a light one keeps the list's text dark on its bg1.
        Context themed = new ContextThemeWrapper(this, android.R.style.Theme_Material_Light);
        // Inflated with no parent, so the window's layout params below decide its size.
        overlay = LayoutInflater.from(themed).inflate(R.layout.multi_win_bar, null);
        barHandle = overlay.findViewById(R.id.bar_handle);
        barLayout = (LinearLayout) overlay.findViewById(R.id.bar_layout);
        barApps = (LinearLayout) overlay.findViewById(R.id.bar_apps);
        appListLayout = overlay.findViewById(R.id.app_list_layout);
        appListBackground = overlay.findViewById(R.id.app_list_background);
        appListView = (ListView) overlay.findViewById(R.id.app_list_view);
        barHandle.setOnClickListener(this);
        overlay.findViewById(R.id.bar_close).setOnClickListener(this);
        barLayout.setOnLongClickListener(this);
        appListView.setOnItemClickListener(this);
        // The stored theme index must be a valid index into MainActivity.themeDrawables.
        barLayout.setBackgroundResource(MainActivity.themeDrawables[preferences.getThemeIndex()]);

        // 250 ms times (speed index + 1), as MainActivity's speed dialog retimes them.
        long duration = 250 * (preferences.getSpeedIndex() + 1);
        // Slides the bar in from one own width past the left edge; closeAnimation is the reverse.
        // Using the formula above, index 0 gives 250 ms, 1 gives 500 ms and 2 gives 750 ms.
        openAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0);
        openAnimation.setDuration(duration);
        closeAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0);
        closeAnimation.setDuration(duration);
        appListAnimation = new AlphaAnimation(0, 1);
        appListAnimation.setDuration(300);

        PackageManager packageManager = getPackageManager();
        // Only activities answering MAIN with the LAUNCHER category are listed, and onClick later
        // opens exactly those components.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        for (ResolveInfo info : packageManager.queryIntentActivities(launcher, 0)) {
            appsByPackage.put(info.activityInfo.packageName, new AppEntry(
                    new ComponentName(info.activityInfo.packageName, info.activityInfo.name),
                    info.loadLabel(packageManager), info.loadIcon(packageManager)));
        }
        // Both adapters use the themed context; appAdapter takes a snapshot of the map's values in
        // insertion order.
        appAdapter = new AppAdapter(themed, new ArrayList<>(appsByPackage.values()));
        barAdapter = new AppAdapter(themed, new ArrayList<AppEntry>());
        barPackages = preferences.getBarApps();
        // Needs appsByPackage, barAdapter and barPackages set first.
        showBarApps();

        // WRAP_CONTENT keeps the window to the overlay's size, and FLAG_NOT_FOCUSABLE leaves key
        // input to the app underneath. From API 26 on, TYPE_APPLICATION_OVERLAY is the overlay
        // window type; older versions use TYPE_PHONE.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        // Needs the draw-over-other-apps permission; the tests show MainActivity opening the
        // overlay settings instead of starting the service when it is missing.
        windowManager.addView(overlay, params);
    }

    @Override
    public void onDestroy() {
        // Pairs with addView in onCreate; without it the overlay would stay on screen after the
        // service ends.
        windowManager.removeView(overlay);
        isRunning = false;
        super.onDestroy();
    }

    /** Fills the bar, and the list that edit mode shows, with the stored apps still installed. */
    private void showBarApps() {
        barApps.removeAllViews();
        barAdapter.clear();
        // 48 dp in pixels; at density 2.0 that is 96 px, and the int cast truncates any fraction.
        int size = (int) (48 * getResources().getDisplayMetrics().density);
        for (String packageName : barPackages) {
            AppEntry app = appsByPackage.get(packageName);
            // A package that is no longer launchable gets no icon but stays in barPackages and in
            // storage.
            if (app == null) continue;
            ImageView icon = new ImageView(this);
            icon.setImageDrawable(app.icon);
            icon.setContentDescription(app.label);
            // The tag carries the AppEntry that onClick's default branch launches.
            icon.setTag(app);
            icon.setOnClickListener(this);
            // A long press on an icon also opens edit mode, just as a long press on the bar itself
            // does.
            icon.setOnLongClickListener(this);
            barApps.addView(icon, size, size);
            barAdapter.add(app);
        }
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.bar_handle:
                barLayout.setVisibility(View.VISIBLE);
                barLayout.startAnimation(openAnimation);
                barHandle.setVisibility(View.GONE);
                break;
            case R.id.bar_close:
                barLayout.startAnimation(closeAnimation);
                barLayout.setVisibility(View.GONE);
                // Closing the bar also hides any open app list.
                appListLayout.setVisibility(View.GONE);
                barHandle.setVisibility(View.VISIBLE);
                break;
            // Any other clicked view is an icon made by showBarApps, so its tag must be an
            // AppEntry.
            default:
                // An app on the bar opens beside the current one.
                Intent intent = Intent.makeMainActivity(((AppEntry) view.getTag()).component);
                // Android honours LAUNCH_ADJACENT only in split-screen mode and only together with
                // NEW_TASK; NEW_TASK is also required when starting an activity from a service.
                intent.addFlags(Intent.FLAG_ACTIVITY_LAUNCH_ADJACENT | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;
        }
    }

    /** A long press on the bar lists its apps in edit mode. */
    @Override
    public boolean onLongClick(View view) {
        isEditMode = true;
        // Lists the bar's own entries; the tests show that the add path sets appAdapter and clears
        // isEditMode instead.
        appListView.setAdapter(barAdapter);
        appListLayout.setVisibility(View.VISIBLE);
        appListLayout.startAnimation(appListAnimation);
        return true;
    }

    /** In edit mode a tapped app leaves the bar; otherwise it goes on it, once. */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String packageName = ((AppEntry) parent.getItemAtPosition(position)).component.getPackageName();
        // Removing first means an app already on the bar moves to the end rather than appearing
        // twice. For example, with a bar of [a, b], tapping a in add mode gives [b, a], and
        // tapping a in edit mode gives [b].
        barPackages.remove(packageName);
        if (!isEditMode) {
            barPackages.add(packageName);
        }
        // Saved before the rebuild, so a restarted service shows the same bar.
        preferences.setBarApps(barPackages);
        showBarApps();
        appListLayout.setVisibility(View.GONE);
    }

    /**
     * One launcher activity with its label and icon, loaded once in onCreate.
     */
    static class AppEntry {
        final ComponentName component;
        final CharSequence label;
        final Drawable icon;

        AppEntry(ComponentName component, CharSequence label, Drawable icon) {
            this.component = component;
            this.label = label;
            this.icon = icon;
        }

        @Override
        public String toString() {
            // ArrayAdapter uses toString() as the row text, so this decides what each list row
            // shows.
            return label.toString();
        }
    }

    /** Lists apps by name, each with its icon. */
    static class AppAdapter extends ArrayAdapter<AppEntry> {
        AppAdapter(Context context, List<AppEntry> apps) {
            super(context, android.R.layout.simple_list_item_1, apps);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // simple_list_item_1 is a single TextView, so the cast holds; the icon is then drawn
            // at its intrinsic size to the left of the text.
            TextView view = (TextView) super.getView(position, convertView, parent);
            view.setCompoundDrawablesWithIntrinsicBounds(getItem(position).icon, null, null, null);
            return view;
        }
    }
}

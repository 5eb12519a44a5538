/*
 * Hosts the launcher's settings screen. It binds six controls to one click handler and loads saved
 * preferences. On API 23 and up it asks for storage, phone-state and overlay permissions, and it
 * loads banner and interstitial ads. The toggle starts or stops MultiWinService. The theme and
 * speed dialogs save to AppPreferences and, while MultiWinService.isRunning is true, also push
 * changes straight into the service's static views and animations, so every such write is placed
 * behind that flag. Back and Up both leave for Start_Activity and finish this screen.
 */
package com.alnezo.multiwindowlauncher;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("WrongConstant")
public class MainActivity extends android.support.v7.app.AppCompatActivity implements View.OnClickListener
{
    Button barSpeedButton;
    ToggleButton serviceToggle;
    Button themeSelectorButton;
    Button helpButton;
    Button rateAppButton;
    /**
     * Bar background drawables indexed by the stored theme index, 0 to 5; the same index picks
     * R.color.themeN for the preview inside the theme dialog.
     */
    static int[] themeDrawables = {R.drawable.theme0, R.drawable.theme1, R.drawable.theme2, R.drawable.theme3, R.drawable.theme4, R.drawable.theme5};
    /**
     * Radio button ids indexed by the stored speed index: 0 is high, 1 normal, 2 low, matching the
     * durations applied in showSpeedDialog.
     */
    int[] speedButtonIds = {R.id.highSpeed, R.id.normalSpeed, R.id.lowSpeed};
    /**
     * Pending pick while the theme dialog is open; Apply saves it.
     */
    int selectedTheme;
    /**
     * Theme index at the moment the dialog opened; Cancel writes it back and restores the bar from
     * it.
     */
    int originalTheme;
    AppPreferences preferences;
    LinearLayout progressLayout, appLayout;
    Handler handler;
    private AdView adView;
    private Button addAppButton;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new Handler();
        setContentView(R.layout.activity_main);

        // Must exist before either dialog opens, since both read their preset from it.
        preferences = new AppPreferences(getApplicationContext());
        // bindViews sets the toggle from MultiWinService.isRunning, so the toggle opens matching
        // the service's current flag.
        bindViews();
        preferences.load();

        progressLayout = (LinearLayout) findViewById(R.id.ll_progressBar);
        appLayout = (LinearLayout) findViewById(R.id.myAppLayout);

        // Runtime permissions are requested from API level 23 on; older levels grant them at install.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestStoragePermissions();
        }
        showAppList();

        appLayout.setVisibility(View.VISIBLE);
        progressLayout.setVisibility(View.GONE);

        AppConstants.init();
        // AppConstants.init runs before fontPath is read; the loaded typeface is kept in the
        // static AppConstants.typeface where other code can read it.
        AppConstants.typeface= Typeface.createFromAsset(getApplicationContext().getAssets(),AppConstants.fontPath);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView tv = (TextView) toolbar.findViewById(R.id.toolbar_title);
        tv.setTypeface(AppConstants.typeface);
        setSupportActionBar(toolbar);
        // The title is drawn by the toolbar's own TextView in the custom font, so the built-in
        // title is cleared here and hidden below.
        getSupportActionBar().setTitle(null);

        ActionBar actionBar = getSupportActionBar();
        // setSupportActionBar has just installed the toolbar, so the action bar is expected to be
        // non-null from here on.
        assert actionBar != null;
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        adView = (AdView) findViewById(R.id.ad_view);
        // The banner is made visible and loaded only when a network is connected or connecting;
        // otherwise it keeps the visibility set in the layout.
        if(isNetworkAvailable()) {
            adView.setVisibility(View.VISIBLE);
            loadBannerAd();
        }

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.ad_id_interstitial));
        // The listener is attached before the first load. When the ad is closed, the finish hook
        // runs and a fresh request is made.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                onInterstitialFinished();
                loadInterstitialAd();
            }
        });
        loadInterstitialAd();

    }

    /**
     * Builds a default request with no extras and hands it to the banner view.
     */
    private void loadBannerAd() {
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        adView.loadAd(adRequest);
    }
    /**
     * Assigned in onCreate; showInterstitialAd still checks it for null before use.
     */
    private InterstitialAd interstitialAd;
    /**
     * No new request is issued while an ad is loading or loaded, so repeated calls do not stack
     * loads.
     */
    private void loadInterstitialAd() {
        if (interstitialAd.isLoading() || interstitialAd.isLoaded()) return;
        AdRequest interstitialRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(interstitialRequest);
    }

    /**
     * When the ad is null or not loaded, onInterstitialFinished runs at once, so callers never wait
     * on a missing ad.
     */
    private void showInterstitialAd() {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
        else {
            onInterstitialFinished();
        }
    }

    private void onInterstitialFinished() {
    }

    /**
     * Called from onCreate only behind the API 23 check; the annotation tells lint that guard
     * exists.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void requestStoragePermissions() {
        // Each permission is checked on its own and only missing ones are collected. For example,
        // if only READ_PHONE_STATE is denied, the request array holds that single entry.
        int permissionStorage = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int permissionRead = checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
        int phoneState = checkSelfPermission(Manifest.permission.READ_PHONE_STATE);
        int sysOverlayWindow = checkSelfPermission(Manifest.permission.SYSTEM_ALERT_WINDOW);
        List<String> listPermissionsNeeded = new ArrayList<>();

        if(permissionStorage != PackageManager.PERMISSION_GRANTED) {
            try {
                listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if(permissionRead != PackageManager.PERMISSION_GRANTED) {
            try {
                listPermissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if(phoneState != PackageManager.PERMISSION_GRANTED) {
            try {
                listPermissionsNeeded.add(Manifest.permission.READ_PHONE_STATE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if(sysOverlayWindow != PackageManager.PERMISSION_GRANTED) {
            try {
                listPermissionsNeeded.add(Manifest.permission.SYSTEM_ALERT_WINDOW);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // No system dialog appears when all four are already granted. Request code 1 is the code
        // onRequestPermissionsResult handles.
        if(!listPermissionsNeeded.isEmpty())
        {
            requestPermissions(listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]),1);
        }

    }

    /**
     * Looks up the six controls and routes each to this activity's onClick, so all their clicks
     * pass through one switch keyed by view id.
     */
    private void bindViews()
    {
        serviceToggle = (ToggleButton) findViewById(R.id.service_activator);
        themeSelectorButton = (Button) findViewById(R.id.theme_selector);
        barSpeedButton = (Button) findViewById(R.id.bar_speed);
        helpButton = (Button) findViewById(R.id.help);
        rateAppButton = (Button) findViewById(R.id.rateapp);
        addAppButton = (Button) findViewById(R.id.addapp);

        serviceToggle.setOnClickListener(this);
        themeSelectorButton.setOnClickListener(this);
        barSpeedButton.setOnClickListener(this);
        helpButton.setOnClickListener(this);
        rateAppButton.setOnClickListener(this);
        addAppButton.setOnClickListener(this);
        // The toggle reflects the service's static running flag, not any saved preference.
        serviceToggle.setChecked(MultiWinService.isRunning);
    }

    /**
     * Shows an untitled dialog with a radio group for bar animation speed. The stored index
     * presets the checked button. A change saves the new index, updates both service animations if
     * the service runs, and closes the dialog.
     */
    private void showSpeedDialog()
    {
    final Dialog dialog = new Dialog(this);
    // The no-title feature has to be requested before setContentView; the platform rejects it once
    // content is set.
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);dialog.setContentView(R.layout.bar_speed_dialog);
    dialog.setCanceledOnTouchOutside(false);
    Window window = dialog.getWindow();
    window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);dialog.show();
    RadioGroup radioGroup =(RadioGroup)dialog.findViewById(R.id.speedGroup);
    // The stored index has to be 0, 1 or 2, or this array access throws.
    radioGroup.check(speedButtonIds[this.preferences.getSpeedIndex()]);
    radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
    {
        public void onCheckedChanged(RadioGroup group, int checkedId)
        {
            switch (checkedId)
            {
                // Any other id saves nothing and leaves the dialog open.
                default:
                    break;
                case R.id.highSpeed:
                    // The index is saved even when the service is off; the live animations are
                    // only changed while it runs.
                    MainActivity.this.preferences.setSpeedIndex(0);
                    if (MultiWinService.isRunning)
                    {
                        try
                        {
                            // Durations are in milliseconds: 250 for high, 500 for normal, 750 for
                            // low. Any exception from the static animations is printed, and the
                            // dialog still closes below.
                            MultiWinService.openAnimation.setDuration(250);
                            MultiWinService.closeAnimation.setDuration(250);
                            showInterstitialAd();
                        }
                        catch (Exception e){e.printStackTrace();}
                    }
                    dialog.dismiss();
                    break;
                case R.id.normalSpeed:
                    MainActivity.this.preferences.setSpeedIndex(1);
                    if (MultiWinService.isRunning)
                    {
                        try
                        {
                            MultiWinService.openAnimation.setDuration(500);
                            MultiWinService.closeAnimation.setDuration(500);
                        }
                        catch (Exception e){e.printStackTrace();}
                    }
                    dialog.dismiss();
                    break;
                case R.id.lowSpeed:
                    MainActivity.this.preferences.setSpeedIndex(2);
                    if (MultiWinService.isRunning)
                    {
                        try
                        {
                            MultiWinService.openAnimation.setDuration(750);
                            MultiWinService.closeAnimation.setDuration(750);
                        }
                        catch (Exception e){e.printStackTrace();}
                    }
                    dialog.dismiss();
                    break;
            }
        }
    });
    }

    /**
     * Opens the theme picker. Each swatch sets selectedTheme and previews the colour in the dialog
     * and, if the service runs, on the bar at once. Apply saves selectedTheme, and Cancel writes
     * back originalTheme and restores the bar, undoing any live preview. The dialog cannot be
     * closed by touching outside it, so one of the two buttons ends it.
     */
    private void showThemeDialog()
    {
        // Both start at the stored index, so pressing Apply without tapping a swatch saves the
        // same value again.
        this.selectedTheme = this.preferences.getThemeIndex();
        this.originalTheme = this.preferences.getThemeIndex();
        final Dialog dial = new Dialog(this);
        dial.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dial.setContentView(R.layout.theme_alert_dialog);
        dial.setCanceledOnTouchOutside(false);
        Window window = dial.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Full width and content height, with a transparent window background so only the layout's
        // own drawing shows.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dial.show();
        final LinearLayout themeLayout = (LinearLayout)dial.findViewById(R.id.main_theme);
        // Swatch N sets selectedTheme to N and uses themeDrawables[N] for the bar and
        // R.color.themeN for the preview; for example, tapping theme3 previews both with index 3.
        dial.findViewById(R.id.theme0).setOnClickListener(new OnClickListener()
        {
            public void onClick(View v)
            {
                MainActivity.this.selectedTheme = 0;
                if (MultiWinService.isRunning) {MultiWinService.barLayout.setBackgroundResource(themeDrawables[0]);}
                themeLayout.setBackgroundResource(R.color.theme0);
            }
        });
        dial.findViewById(R.id.theme1).setOnClickListener(new OnClickListener()
        {
            public void onClick(View v)
            {
                MainActivity.this.selectedTheme = 1;
                if (MultiWinService.isRunning) {MultiWinService.barLayout.setBackgroundResource(themeDrawables[1]);}
                themeLayout.setBackgroundResource(R.color.theme1);
            }
        });
        dial.findViewById(R.id.theme2).setOnClickListener(new OnClickListener()
        {
            public void onClick(View v)
            {
                MainActivity.this.selectedTheme = 2;
                if (MultiWinService.isRunning) { MultiWinService.barLayout.setBackgroundResource(themeDrawables[2]);
                }
                themeLayout.setBackgroundResource(R.color.theme2);
                showInterstitialAd();
            }
        });
        dial.findViewById(R.id.theme3).setOnClickListener(new OnClickListener()
        {
            public void onClick(View v)
            {
                MainActivity.this.selectedTheme = 3;
                if (MultiWinService.isRunning) {MultiWinService.barLayout.setBackgroundResource(themeDrawables[3]);}

                themeLayout.setBackgroundResource(R.color.theme3);
            }
        });
        dial.findViewById(R.id.theme4).setOnClickListener(new OnClickListener()
        {
            public void onClick(View v)
            {
                MainActivity.this.selectedTheme = 4;
                if (MultiWinService.isRunning) {MultiWinService.barLayout.setBackgroundResource(themeDrawables[4]);}
                themeLayout.setBackgroundResource(R.color.theme4);
            }
        });
        dial.findViewById(R.id.theme5).setOnClickListener(new OnClickListener()
        {
            public void onClick(View v)
            {
                MainActivity.this.selectedTheme = 5;
                if (MultiWinService.isRunning) { MultiWinService.barLayout.setBackgroundResource(themeDrawables[5]); }
                themeLayout.setBackgroundResource(R.color.theme5);
            }
        });
        dial.findViewById(R.id.dialg_apply).setOnClickListener(new OnClickListener()
        {
            public void onClick(View v)
            {
                // The bar is set again from selectedTheme, which already matches the last preview
                // tapped; the ad is shown only inside the running-service branch.
                MainActivity.this.preferences.setThemeIndex(selectedTheme);
                if (MultiWinService.isRunning) { MultiWinService.barLayout.setBackgroundResource(themeDrawables[MainActivity.this.selectedTheme]);
                    showInterstitialAd();
                }
                dial.dismiss();

            }
        });
        dial.findViewById(R.id.dialg_cancel).setOnClickListener(new OnClickListener()
        {
            public void onClick(View v)
            {
                // Swatch taps never save, so this write keeps the stored index at its starting
                // value; the bar line undoes any live preview on the running service.
                MainActivity.this.preferences.setThemeIndex(originalTheme);
                if (MultiWinService.isRunning) { MultiWinService.barLayout.setBackgroundResource(themeDrawables[MainActivity.this.originalTheme]); }
                dial.dismiss();
            }
        });
    }


    /**
     * getActiveNetworkInfo returns null when no network is active; the && short-circuits, so
     * isConnectedOrConnecting is only called on a non-null result. The active network is read
     * twice, once per call.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivityManager.getActiveNetworkInfo() != null
                && connectivityManager.getActiveNetworkInfo().isConnectedOrConnecting();
    }

    /**
     * Shows the main layout and hides the progress layout.
     */
    public void showAppList()
    {
        this.appLayout.setVisibility(View.VISIBLE);
        this.progressLayout.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        this.progressLayout.setVisibility(View.GONE);
        appLayout.setVisibility(View.VISIBLE);
        try {
            Intent intent = new Intent(getApplicationContext(), Start_Activity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        } catch (OutOfMemoryError | Exception ex) {}
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The Up arrow leads where Back leads.
        onBackPressed();
        return true;
    }

    @Override
    public void onClick(View view)
    {
        // One handler serves all six bound controls, switched on view id.
        switch (view.getId())
        {
            case R.id.service_activator:
                // Overlay permission is checked from API 23 on. Without it the settings screen
                // opens with request code 1234. The toggle's checked state has already flipped,
                // but no service is started or stopped.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!Settings.canDrawOverlays(this)) {
                        startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName())), 1234);
                    } else {
                        if(serviceToggle.isChecked()){
                            MainActivity.this.startService(new Intent(getApplicationContext(), MultiWinService.class));
                            // Only the overlay-checked start path shows an interstitial.
                            showInterstitialAd();
                        }
                        else{MainActivity.this.stopService(new Intent(getApplicationContext(), MultiWinService.class));

                        }
                    }
                }
                else {
                    // Levels below 23 grant the overlay at install, so the service starts or stops
                    // straight from the toggle state.
                    if(serviceToggle.isChecked()){
                        startService(new Intent(getApplicationContext(), MultiWinService.class));
                    }
                    else{
                        MainActivity.this.stopService(new Intent(getApplicationContext(), MultiWinService.class));

                    }
                }
                break;
            case R.id.theme_selector:
                this.showThemeDialog();
                break;
            case R.id.bar_speed:
                this.showSpeedDialog();
                break;
            case R.id.help:
                // Help replaces this screen; finish removes it from the back stack.
                startActivity(new Intent(getApplicationContext(),Help.class));
                finish();
                break;
            case R.id.rateapp:
                // When no app handles the store URI, startActivity throws
                // ActivityNotFoundException and a toast is shown instead.
                Uri marketUri = Uri.parse(AppConstants.appUrl);
                Intent intentMarket = new Intent(Intent.ACTION_VIEW,marketUri);
                try {
                    startActivity(intentMarket);
                } catch (ActivityNotFoundException activityNotFound) {
                    Toast.makeText(getApplicationContext()," unable to find market app",Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.addapp:
                // Gated on the toggle's checked state and MultiWinService.isRunning, since the
                // service's static views are null until it runs.
                boolean checked = serviceToggle.isChecked() && MultiWinService.isRunning;
                try
                {
                    if (!checked)
                    {
                        Toast.makeText(this,"Please On Toggle", Toast.LENGTH_SHORT).show();
                    }
                    else
                    {
                        // Opens the service's app list with its entry animation. The list is set
                        // to non-edit mode with the service's adapter, and the bar is shown with
                        // its handle hidden. Any failure in these static views is printed and the
                        // click ends there.
                        MultiWinService.appListLayout.setVisibility(View.VISIBLE);
                        MultiWinService.appListBackground.setBackgroundResource(R.drawable.bg1);
                        MultiWinService.appListLayout.startAnimation(MultiWinService.appListAnimation);
                        MultiWinService.isEditMode = false;
                        MultiWinService.appListView.setAdapter(MultiWinService.appAdapter);
                        MultiWinService.barLayout.setVisibility(View.VISIBLE);
                        MultiWinService.barHandle.setVisibility(View.GONE);
                    }
                }
                catch (Exception e) {e.printStackTrace();}
                break;
            default:
                break;
        }
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true makes the inflated menu show.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.share_app) {
            // The share text is shareText followed directly by appUrl, with no separator added
            // here.
            String shareBody = AppConstants.shareText+ AppConstants.appUrl;
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, shareBody);
            startActivity(intent);
        }else if(item.getItemId()==R.id.moreapp){
            // Same store-link handling as the rate button, pointed at moreAppsUrl.
            Uri marketUri = Uri.parse(AppConstants.moreAppsUrl);
            Intent intentMarket = new Intent(Intent.ACTION_VIEW,marketUri);
            try {
                startActivity(intentMarket);
            } catch (ActivityNotFoundException activityNotFound) {
                Toast.makeText(getApplicationContext()," unable to find market app",Toast.LENGTH_LONG).show();
            }
        }
        else if(item.getItemId()==R.id.rate_us)
        {
            Uri marketUri = Uri.parse(AppConstants.appUrl);
            Intent intentMarket = new Intent(Intent.ACTION_VIEW,marketUri);
            try {
                startActivity(intentMarket);
            } catch (ActivityNotFoundException activityNotFound) {
                Toast.makeText(getApplicationContext()," unable to find market app",Toast.LENGTH_LONG).show();
            }
        }
        // Every branch falls through to the superclass, and its result is what gets returned.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Handles request code 1 from requestStoragePermissions by logging each result in step, since
     * permissions[i] pairs with grantResults[i]. Nothing else changes, so a denial only reaches
     * the log. Empty arrays skip the loop, and other codes go to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1: {
                for(int i=0;i<permissions.length;i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        try {
                            Log.d("Permissions", "Permission Granted: " + permissions[i]);
                        }
                        catch (Exception e) {e.printStackTrace();}
                    } else if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        try {
                            Log.d("Permissions", "Permission Denied: " + permissions[i]);
                        }
                        catch (Exception e) {e.printStackTrace();}
                    }
                }
            }
            break;
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

}

/*
 * Activity that shows the help layout; Back starts a new MainActivity and finishes this screen
 * rather than falling back to whatever lies beneath it.
 */
package com.alnezo.multiwindowlauncher;

import android.content.Intent;
import android.os.Bundle;

/**
 * Shows how to use the app. The main screen finished itself when it opened this one, so Back
 * opens it again.
 */
public class Help extends android.support.v7.app.AppCompatActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
    }

    @Override
    public void onBackPressed() {
        startActivity(new Intent(getApplicationContext(), MainActivity.class));
        finish();
    }
}

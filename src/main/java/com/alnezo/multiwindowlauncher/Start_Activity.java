/*
 * Shows the start layout and registers this activity as the click listener of its start view, so
 * that a tap there opens MainActivity.
 */
package com.alnezo.multiwindowlauncher;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * Launcher screen: its Start button opens the main screen.
 */
public class Start_Activity extends android.support.v7.app.AppCompatActivity implements View.OnClickListener
{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        // onClick does not check which view was tapped, so any view registered here would also
        // open MainActivity.
        findViewById(R.id.start).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        startActivity(new Intent(getApplicationContext(), MainActivity.class));
    }
}

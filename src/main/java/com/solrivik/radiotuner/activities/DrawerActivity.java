/*
 * Shows the menu layout, in which only the alarm entry has an action.
 */
package com.solrivik.radiotuner.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.solrivik.radiotuner.R;

/**
 * The menu screen, opened from the tab screen's menu icon.
 */
public class DrawerActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drawer);
        // The lambda's this is the activity, which opens AlarmActivity on top of this screen.
        findViewById(R.id.drawer_alarm).setOnClickListener(v -> startActivity(new Intent(this, AlarmActivity.class)));
    }
}

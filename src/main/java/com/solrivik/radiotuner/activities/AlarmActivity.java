/*
 * Hosts one container whose content follows a two-tab bar: tab 0 shows AlarmFragment and tab 1
 * TimerFragment, swapped in by a fragment replace on each selection.
 */
package com.solrivik.radiotuner.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.tabs.TabLayout;
import com.solrivik.radiotuner.R;
import com.solrivik.radiotuner.activities.ui.AlarmFragment;
import com.solrivik.radiotuner.activities.ui.TimerFragment;

/**
 * The Alarm and Timer screens, one tab each.
 */
public class AlarmActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm);
        TabLayout tabLayout = findViewById(R.id.alarm_tabs);
        // Adding the first tab selects it before the listener below exists, so no selection
        // callback fires for it; that is why showScreen(0) is called by hand.
        tabLayout.addTab(tabLayout.newTab().setText(R.string.drawer_alarm));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.title_timer));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showScreen(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // After recreation the fragment manager restores the fragment that was showing, so a
        // default is placed only on first creation.
        if (savedInstanceState == null) {
            showScreen(0);
        }
    }

    private void showScreen(int position) {
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.alarm_container, position == 0 ? new AlarmFragment() : new TimerFragment())
                .commit();
    }
}

/*
 * Wires the start layout's five buttons, each to opening one activity: onCreate inflates the
 * layout, then open attaches a click listener that starts the given class. Two different classes
 * named MainActivity are reached, the VPN screen in the activity package and the booster in the ui
 * package.
 */
package com.dalvetix.vpn.hotspot;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.dalvetix.vpn.hotspot.activity.MainActivity;

/**
 * The start screen: one button to each of the app's five screens.
 */
public class Main_menu extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before open runs, because findViewById only finds views in the
        // inflated layout.
        setContentView(R.layout.activity_main_menu);
        open(R.id.menu_speed_test, firstScreen_speedTest.class);
        open(R.id.menu_vpn, MainActivity.class);
        open(R.id.menu_hotspot, hotspot.class);
        // Written out in full because the imported name MainActivity already means the VPN
        // activity.
        open(R.id.menu_booster, com.dalvetix.vpn.hotspot.ui.MainActivity.class);
        open(R.id.menu_wifi, WifiConnections.class);
    }

    /**
     * screen is final so the anonymous listener can capture it, and each click builds a new
     * explicit Intent from it.
     */
    private void open(int buttonId, final Class<?> screen) {
        findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Main_menu.this, screen));
            }
        });
    }
}

package com.dalvetix.vpn.hotspot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DrawerTest {
    private static final String DETAILS = "https://play.google.com/store/apps/details?id=com.dalvetix.vpn.hotspot";

    @Test
    public void titleBarOpensTheMenuAndEachItemStartsItsScreen() {
        for (Class<? extends Activity> screenClass : new Class[]{hotspot.class, WifiConnections.class}) {
            Activity screen = Robolectric.buildActivity(screenClass).setup().get();
            shadowOf(screen).getNextStartedActivity();
            View menu = screen.findViewById(R.id.RightMenuView);
            View title = screen.findViewById(R.id.title3);
            int content = screenClass == hotspot.class ? R.id.activity2 : R.id.wifi_activity;

            title.performClick();
            assertEquals(View.VISIBLE, menu.getVisibility());
            title.performClick();
            assertEquals(View.GONE, menu.getVisibility());
            title.performClick();
            screen.findViewById(content).performClick();
            assertEquals(View.GONE, menu.getVisibility());
            if (screen instanceof hotspot) {
                title.performClick();
                screen.onBackPressed();
                assertEquals(View.GONE, menu.getVisibility());
                assertFalse(screen.isFinishing());
            }

            assertStarts(screen, R.id.DrawerSpeedTest, firstScreen_speedTest.class);
            assertStarts(screen, R.id.DrawerVpnNetwork, com.dalvetix.vpn.hotspot.activity.MainActivity.class);
            assertStarts(screen, R.id.DrawerPersonalHotspot, hotspot.class);
            assertStarts(screen, R.id.DrawerSpeedBooster, com.dalvetix.vpn.hotspot.ui.MainActivity.class);
            assertStarts(screen, R.id.DrawerWifiConnections, WifiConnections.class);
            assertStarts(screen, R.id.DrawerExit, Main_menu.class);

            screen.findViewById(R.id.DrawerShare).performClick();
            Intent chooser = shadowOf(screen).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, share.getAction());
            assertEquals(DETAILS, share.getStringExtra(Intent.EXTRA_TEXT));
            for (int item : new int[]{R.id.DrawerLike, R.id.DrawerRate}) {
                screen.findViewById(item).performClick();
                Intent view = shadowOf(screen).getNextStartedActivity();
                assertEquals(Intent.ACTION_VIEW, view.getAction());
                assertEquals(DETAILS, view.getDataString());
            }
            screen.findViewById(R.id.DrawerMoreApps).performClick();
            assertTrue(shadowOf(screen).getNextStartedActivity().getDataString()
                    .startsWith("https://play.google.com/store/apps/developer?id="));

            screen.onBackPressed();
            assertTrue(screen.isFinishing());
        }
    }

    private static void assertStarts(Activity screen, int item, Class<?> target) {
        screen.findViewById(item).performClick();
        assertEquals(target.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}

package com.dalvetix.vpn.hotspot;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

    /** Prints the text of every visible view, depth first: what the screen shows. */
    static String screenText(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        StringBuilder text = new StringBuilder();
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                text.append(screenText(((ViewGroup) view).getChildAt(i)));
            }
        }
        return text.toString();
    }

    @Test
    public void launcherOpensEachScreen() {
        Activity menu = Robolectric.buildActivity(Main_menu.class).setup().get();
        String shown = screenText(menu.getWindow().getDecorView());
        System.out.println(shown);
        assertEquals("Speed test\nVPN\nPersonal hotspot\nSpeed booster\nWi-Fi connections\nVPN Hotspot\n", shown);

        int[] buttons = {R.id.menu_speed_test, R.id.menu_vpn, R.id.menu_hotspot, R.id.menu_booster, R.id.menu_wifi};
        Class<?>[] screens = {firstScreen_speedTest.class, com.dalvetix.vpn.hotspot.activity.MainActivity.class,
                hotspot.class, com.dalvetix.vpn.hotspot.ui.MainActivity.class, WifiConnections.class};
        for (int i = 0; i < buttons.length; i++) {
            menu.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        }
    }
}

package com.dalvetix.vpn.hotspot;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BannerTest {

    @Test
    public void screensStartAndHideTheirBannersWhenAdsAreRemoved() {
        Class<?>[] screens = {hotspot.class, WifiConnections.class, firstScreen_speedTest.class};
        int[][] banners = {{R.id.ad_hotspot_top, R.id.ad_hotspot_bottom}, {R.id.ad_wifi_top, R.id.ad_wifi_bottom},
                {R.id.ad_main_speed_top, R.id.ad_main_speed_bottom}};
        for (boolean removeAds : new boolean[]{false, true}) {
            RuntimeEnvironment.getApplication().getSharedPreferences("Remove_adds", Context.MODE_PRIVATE)
                    .edit().putBoolean("Remove_adds", removeAds).commit();
            for (int i = 0; i < screens.length; i++) {
                Activity screen = Robolectric.buildActivity(screens[i].asSubclass(Activity.class)).setup().get();
                for (int banner : banners[i]) {
                    assertEquals(removeAds ? android.view.View.GONE : android.view.View.VISIBLE,
                            screen.findViewById(banner).getVisibility());
                }
            }
        }
    }
}

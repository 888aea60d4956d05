package com.dalvetix.vpn.hotspot.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dalvetix.vpn.hotspot.MainApplication;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/** Opens the VPN screen against a backend host, as the stored preference names it. */
class VpnScreen {
    static MainActivity open(String host, String carrier) {
        ((MainApplication) RuntimeEnvironment.getApplication()).getPreferences().edit()
                .putString(MainApplication.HOST_KEY, host)
                .putString(MainApplication.CARRIER_KEY, carrier)
                .commit();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }
}

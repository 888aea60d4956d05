package com.dalvetix.vpn.hotspot.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.dalvetix.vpn.hotspot.MainApplication;
import com.dalvetix.vpn.hotspot.R;
import com.dalvetix.vpn.hotspot.dialog.RegionChooserDialog;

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

    /** Waits for the region dialog to list the header and the backend's countries, and lays its rows out. */
    static RecyclerView regionList(final MainActivity screen, final int rows) throws InterruptedException {
        final RecyclerView[] list = new RecyclerView[1];
        waitUntil(() -> {
            RegionChooserDialog dialog = (RegionChooserDialog) screen.getSupportFragmentManager().findFragmentByTag(RegionChooserDialog.TAG);
            list[0] = dialog == null || dialog.getView() == null ? null : dialog.getView().findViewById(R.id.regions_recycler_view);
            return list[0] != null && list[0].getAdapter().getItemCount() == rows;
        });
        list[0].measure(0, 0);
        list[0].layout(0, 0, 480, 2000);
        return list[0];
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

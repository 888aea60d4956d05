/*
 * Builds a WPA2-PSK access point configuration and starts it by reflection, trying one hidden
 * WifiManager method and falling back to another pair when that one is absent.
 */
package com.dalvetix.vpn.hotspot;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.util.Log;

/**
 * Turns the Wi-Fi access point on through WifiManager's hidden methods.
 */
public class HotspotHelper {
    private final WifiManager wifiManager;

    public HotspotHelper(Context context) {
        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * Wi-Fi is turned off first, since the access point and the Wi-Fi client do not run together.
     */
    public void startHotspot(String ssid, String password) {
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = ssid;
        config.preSharedKey = password;
        config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA2_PSK);
        // Done before the reflective calls, so Wi-Fi stays off even when the access point fails to
        // start.
        wifiManager.setWifiEnabled(false);
        try {
            try {
                WifiManager.class.getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class)
                        .invoke(wifiManager, config, true);
            } catch (NoSuchMethodException e) {
                // Used only when setWifiApEnabled does not exist: the configuration is stored
                // first, then the soft AP is started with it.
                WifiManager.class.getMethod("setWifiApConfiguration", WifiConfiguration.class).invoke(wifiManager, config);
                WifiManager.class.getMethod("startSoftAp", WifiConfiguration.class).invoke(wifiManager, config);
            }
        } catch (Exception e) {
            // Failures on either path, including exceptions thrown inside the invoked methods, are
            // only logged; the caller gets no result.
            Log.e("HotspotHelper", "Could not start the hotspot", e);
        }
    }
}

package com.dalvetix.vpn.hotspot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiSsid;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class WifiConnectionsTest {

    private static ScanResult scanResult(String ssid, String bssid, int level) {
        ScanResult result = new ScanResult();
        result.setWifiSsid(WifiSsid.fromBytes(ssid.getBytes()));
        result.BSSID = bssid;
        result.level = level;
        return result;
    }

    private static void connectToHome(WifiManager wifiManager) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("Home");
        shadowOf(info).setBSSID("aa:bb:cc:dd:ee:01");
        shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
        shadowOf(wifiManager).setConnectionInfo(info);
    }

    @Test
    public void scanListsNetworksAndConnectsOrForgets() {
        Context context = RuntimeEnvironment.getApplication();
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        connectToHome(wifiManager);
        shadowOf(wifiManager).setScanResults(Arrays.asList(
                scanResult("Home", "aa:bb:cc:dd:ee:01", -30), scanResult("Cafe", "aa:bb:cc:dd:ee:02", -95)));

        ShadowWifiManager.setSignalLevelInPercent(0.5f);
        WifiConnections screen = Robolectric.buildActivity(WifiConnections.class).setup().get();
        context.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ListView list = screen.findViewById(R.id.list_connections);
        assertEquals(2, list.getAdapter().getCount());
        TextView homeName = list.getAdapter().getView(0, null, list).findViewById(R.id.connection_name);
        assertEquals("Home", homeName.getText().toString());
        assertEquals("Disconnect", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.connect_text)).getText());
        assertEquals("Cafe", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.connection_name)).getText());
        assertEquals("Connect", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.connect_text)).getText());
        // Robolectric's calculateSignalLevel answers the set share of the top level: half of 4 is 2.
        assertEquals(R.drawable.wifi_blue2, shadowOf(((ImageView) list.getAdapter().getView(1, null, list)
                .findViewById(R.id.signal_length)).getDrawable()).getCreatedFromResId());

        shadowOf(list).performItemClick(1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText password = dialog.findViewById(R.id.et_password_wifi);
        dialog.findViewById(R.id.wifi_done).performClick();
        assertEquals("Please enter Password", password.getHint());
        assertTrue(dialog.isShowing());
        password.setText("cafepass");
        dialog.findViewById(R.id.wifi_done).performClick();
        assertEquals("cafepass", screen.getSharedPreferences("myLocalFile", 0).getString("Cafe", null));
        WifiConfiguration added = wifiManager.getConfiguredNetworks().get(0);
        assertEquals("\"Cafe\"", added.SSID);
        assertTrue(shadowOf(wifiManager).isNetworkEnabled(added.networkId));

        connectToHome(wifiManager);
        screen = Robolectric.buildActivity(WifiConnections.class).setup().get();
        context.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        shadowOf((ListView) screen.findViewById(R.id.list_connections)).performItemClick(0);
        assertEquals(0, wifiManager.getConfiguredNetworks().size());
    }

    @Test
    public void namesWithACommaOrNoNameAskForAPassword() {
        Context context = RuntimeEnvironment.getApplication();
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifiManager).setScanResults(Arrays.asList(
                scanResult("Cafe, Bar", "aa:bb:cc:dd:ee:03", -50), scanResult("", "aa:bb:cc:dd:ee:04", -50)));
        WifiConnections screen = Robolectric.buildActivity(WifiConnections.class).setup().get();
        context.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ListView list = screen.findViewById(R.id.list_connections);
        assertEquals("Cafe, Bar", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.connection_name)).getText());
        assertEquals("Connect", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.connect_text)).getText());

        for (int row = 0; row < 2; row++) {
            shadowOf(list).performItemClick(row);
            Dialog dialog = ShadowDialog.getLatestDialog();
            ((EditText) dialog.findViewById(R.id.et_password_wifi)).setText("pass" + row);
            dialog.findViewById(R.id.wifi_done).performClick();
        }
        assertEquals("pass0", screen.getSharedPreferences("myLocalFile", 0).getString("Cafe, Bar", null));
        assertEquals("pass1", screen.getSharedPreferences("myLocalFile", 0).getString("", null));
    }
}

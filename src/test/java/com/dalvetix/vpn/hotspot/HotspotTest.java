package com.dalvetix.vpn.hotspot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.support.v7.widget.SwitchCompat;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HotspotTest {
    private final hotspot screen = Robolectric.buildActivity(hotspot.class).setup().get();
    private final WifiManager wifiManager = (WifiManager) screen.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    private final SharedPreferences prefs = screen.getSharedPreferences("myLocalFile", 0);

    @Test
    public void dialogChecksInputInOrderThenStartsTheHotspot() {
        screen.findViewById(R.id.hotspotScreenIcon).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView ssid = dialog.findViewById(R.id.ssid);
        TextView password = dialog.findViewById(R.id.password);
        int red = screen.getResources().getColor(R.color.colorRed);

        dialog.findViewById(R.id.hotspot_ok).performClick();
        assertEquals("Please enter connection name", ssid.getHint());
        assertEquals(red, ssid.getCurrentHintTextColor());
        ssid.setText("MyAP");
        dialog.findViewById(R.id.hotspot_ok).performClick();
        assertEquals("Please enter password", password.getHint());
        password.setText("short");
        dialog.findViewById(R.id.hotspot_ok).performClick();
        assertEquals("Password must be 8 characters", password.getHint());
        assertEquals(red, password.getCurrentHintTextColor());
        assertEquals("", password.getText().toString());
        assertNull(wifiManager.getWifiApConfiguration());
        assertTrue(dialog.isShowing());

        password.setText("secret123");
        dialog.findViewById(R.id.hotspot_ok).performClick();
        WifiConfiguration ap = wifiManager.getWifiApConfiguration();
        assertEquals("MyAP", ap.SSID);
        assertEquals("secret123", ap.preSharedKey);
        assertFalse(wifiManager.isWifiEnabled());
        assertFalse(dialog.isShowing());
        assertSame(dialog, ShadowDialog.getLatestDialog());
        assertEquals(1, prefs.getInt("connect", 0));
        assertEquals("secret123", prefs.getString("hotspot_save", null));

        SwitchCompat hotspotSwitch = screen.findViewById(R.id.hotspot_switch);
        assertTrue(hotspotSwitch.isChecked());
        hotspotSwitch.setChecked(false);
        assertEquals(0, prefs.getInt("connect", -1));
    }

    @Test
    public void switchOpensTheDialogAndAnUntickedBoxClearsTheSavedPassword() {
        prefs.edit().putString("hotspot_save", "oldpassword").commit();
        ((SwitchCompat) screen.findViewById(R.id.hotspot_switch)).setChecked(true);
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView password = dialog.findViewById(R.id.password);
        assertEquals("oldpassword", password.getText().toString());
        ((TextView) dialog.findViewById(R.id.ssid)).setText("Other");
        ((CheckBox) dialog.findViewById(R.id.checkboxHotspot)).setChecked(false);
        dialog.findViewById(R.id.hotspot_ok).performClick();

        assertEquals("Other", wifiManager.getWifiApConfiguration().SSID);
        assertEquals("", prefs.getString("hotspot_save", null));
    }
}

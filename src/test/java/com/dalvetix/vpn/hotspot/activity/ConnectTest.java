/*
 * Runs one VPN session end to end on MainActivity under Robolectric, against a local StubServer:
 * it picks a region, grants the VPN permission, starts HydraVpnService by hand, cuts and restores
 * the network through the registered ConnectivityManager callbacks, and then disconnects.
 * Notification id 1 holds the connected notice and id 2 the waiting-for-network notice, and the
 * test checks that one replaces the other. The analytics_url preference points at the server's
 * /events context, so the events the app sends can be read from server.events at the end. State
 * changes are awaited with VpnScreen.waitUntil, which idles the main looper between checks for up
 * to ten seconds.
 */
package com.dalvetix.vpn.hotspot.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;

import com.anchorfree.hydrasdk.HydraSdk;
import com.anchorfree.hydrasdk.vpnservice.HydraVpnService;
import com.anchorfree.hydrasdk.vpnservice.VPNState;
import com.dalvetix.vpn.hotspot.MainApplication;
import com.dalvetix.vpn.hotspot.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.List;

import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ConnectTest {
    private StubServer server;

    @After
    public void stopServer() {
        // server stays null if the test failed before assigning it, for example when the
        // StubServer constructor threw.
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void connectsLosesTheNetworkReconnectsAndDisconnects() throws Exception {
        // Port 0 lets the system pick a free port, and getPort reads the bound port back.
        server = new StubServer(0);
        Application app = RuntimeEnvironment.getApplication();
        ShadowNotificationManager notifications =
                shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        ((MainApplication) app).getPreferences().edit()
                .putString("analytics_url", "http://127.0.0.1:" + server.getPort() + "/events").commit();
        // open stores the host and a non-empty carrier in the preferences, then creates, starts
        // and resumes the activity.
        final MainActivity screen = VpnScreen.open("http://127.0.0.1:" + server.getPort(), "carrier");
        // Waits until the region dialog's adapter holds 9 rows, then lays the rows out so
        // getChildAt can return them.
        RecyclerView list = VpnScreen.regionList(screen, 9);
        // Row 5 is United State in the title list of LoginAndRegionsTest, which is why the
        // starting broadcast must carry the location "us".
        list.getChildAt(5).performClick();
        Button button = screen.findViewById(R.id.connect_btn);
        assertEquals("Connect", button.getText().toString());

        // The first click asks for the VPN permission by starting a system activity, and that
        // request is answered on the next line.
        button.performClick();
        // The system asks once for the VPN permission, and the user grants it.
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_OK, null);
        VpnScreen.waitUntil(() -> shadowOf(app).peekNextStartedService() != null);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(HydraVpnService.class.getName(), started.getComponent().getClassName());
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        // Only the most recent broadcast is checked, so the starting broadcast must be the last
        // one sent before this point.
        Intent starting = broadcasts.get(broadcasts.size() - 1);
        assertEquals("com.dalvetix.vpn.hotspot.vpn.starting", starting.getAction());
        assertEquals("us", starting.getStringExtra("extra:location"));

        // Robolectric records a started service without running it, so the test builds
        // HydraVpnService from the same intent and delivers start id 1 itself.
        Robolectric.buildService(HydraVpnService.class, started).create().startCommand(0, 1);
        VpnScreen.waitUntil(() -> HydraSdk.getState() == VPNState.CONNECTED && notifications.getNotification(1) != null);
        assertEquals("Connected", notifications.getNotification(1).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("Disconnect", button.getText().toString());

        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        Network network = connectivity.getActiveNetwork();
        // Calls onLost on every registered callback to make the active network disappear.
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) {
            callback.onLost(network);
        }
        VpnScreen.waitUntil(() -> notifications.getNotification(2) != null);
        // On loss the session is paused: notification 1 is removed and notification 2 is posted.
        assertEquals(VPNState.PAUSED, HydraSdk.getState());
        assertNull(notifications.getNotification(1));
        assertEquals("No network, waiting to reconnect",
                notifications.getNotification(2).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Passing the same Network object back through onAvailable resumes the session, and
        // notification 2 is cleared again.
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) {
            callback.onAvailable(network);
        }
        VpnScreen.waitUntil(() -> HydraSdk.getState() == VPNState.CONNECTED && notifications.getNotification(1) != null);
        assertNull(notifications.getNotification(2));

        // The button now reads Disconnect, so this click ends the session.
        button.performClick();
        VpnScreen.waitUntil(() -> notifications.getNotification(1) == null);
        assertEquals(VPNState.IDLE, HydraSdk.getState());
        assertEquals("Connect", button.getText().toString());
        // Confirms that a stopService call reached HydraVpnService.
        assertEquals(HydraVpnService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

        // The connection's start, restart and end reach the analytics stand-in, with device details.
        VpnScreen.waitUntil(() -> server.events.toString().split("connection_").length == 4);
        // The wait above joins all bodies and splits on connection_, so three events give four
        // pieces. Each body is a JSON array, and the first element of the first body must be the
        // start event.
        JSONObject start = new JSONArray(server.events.get(0)).getJSONObject(0);
        assertEquals("connection_start", start.getString("event"));
        assertEquals("VPN Hotspot", start.getJSONObject("properties").getString("app_name"));
        assertEquals("android", start.getJSONObject("properties").getString("af_platform"));
        assertTrue(server.events.get(server.events.size() - 1).contains("\"event\":\"connection_end\""));
    }
}

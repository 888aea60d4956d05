/*
 * Tests sign-in and the region list of MainActivity under Robolectric. The first test signs in to
 * a local StubServer with an empty carrier preference. It then checks every row of the region
 * dialog (a header, country rows with flag drawables, an empty last row) and that picking a row
 * sets or clears selectedCountry. The second test points the app at a port where nothing listens
 * and expects a Login failed toast while the screen stays open.
 */
package com.dalvetix.vpn.hotspot.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.anchorfree.hydrasdk.HydraSdk;
import com.dalvetix.vpn.hotspot.MainApplication;
import com.dalvetix.vpn.hotspot.R;
import com.dalvetix.vpn.hotspot.dialog.RegionChooserDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;

import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LoginAndRegionsTest {
    private StubServer server;

    @After
    public void stopServer() {
        // The second test never creates a server, so the null check keeps this hook from throwing
        // there.
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void logsInAndListsTheBackendsCountries() throws Exception {
        server = new StubServer(0);
        final MainActivity screen = VpnScreen.open("http://127.0.0.1:" + server.getPort(), "");
        // The region dialog shows only after the login and the country list have both come back.
        VpnScreen.waitUntil(() -> screen.getSupportFragmentManager().findFragmentByTag(RegionChooserDialog.TAG) != null);
        assertTrue(HydraSdk.isLoggedIn());
        assertEquals("YOUR_CARRIER_ID", ((MainApplication) screen.getApplication()).getPreferences()
                .getString(MainApplication.CARRIER_KEY, null));

        RecyclerView list = VpnScreen.regionList(screen, 9);
        assertEquals(View.GONE, ((View) list.getParent()).findViewById(R.id.regions_progress).getVisibility());
        // Nine rows: the header, seven countries and an empty last row; a flag of 0 means the row
        // has no drawable.
        String[] titles = {"Available Servers", "Norway", "Russia", "Denmark", "Japan", "United State", "United Kingdom", "Netherlands", ""};
        int[] flags = {0, R.drawable.norway, R.drawable.russia, R.drawable.denmark, R.drawable.japan,
                R.drawable.united_state, R.drawable.united_kingdom, R.drawable.netherlands, 0};
        for (int i = 0; i < titles.length; i++) {
            View row = list.getChildAt(i);
            assertEquals(titles[i], ((TextView) row.findViewById(R.id.region_title)).getText().toString());
            ImageView flag = row.findViewById(R.id.countryImage);
            // getCreatedFromResId names the resource a drawable was loaded from, and a missing
            // drawable counts as 0 so it matches the table.
            assertEquals(flags[i], flag.getDrawable() == null ? 0 : shadowOf(flag.getDrawable()).getCreatedFromResId());
        }

        // Row 3 is Denmark, so the selected country becomes "dk" and the dialog closes.
        list.getChildAt(3).performClick();
        assertEquals("dk", screen.selectedCountry.getCountry());
        VpnScreen.waitUntil(() -> screen.getSupportFragmentManager().findFragmentByTag(RegionChooserDialog.TAG) == null);

        // The dialog is reopened by hand; its header row at index 0 selects no country, which
        // leaves getCountry null.
        RegionChooserDialog.newInstance().show(screen.getSupportFragmentManager(), RegionChooserDialog.TAG);
        RecyclerView again = VpnScreen.regionList(screen, 9);
        again.getChildAt(0).performClick();
        assertNull(screen.selectedCountry.getCountry());
    }

    @Test
    public void aHostWhereNothingAnswersShowsAnError() throws Exception {
        int port;
        // Binding port 0 gets a free port, and closing the socket right away leaves nothing
        // listening there, so the login connection is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        final MainActivity screen = VpnScreen.open("http://127.0.0.1:" + port, "carrier");
        VpnScreen.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Login failed"));
        assertFalse(HydraSdk.isLoggedIn());
        // A failed login shows the toast but leaves the activity running.
        assertFalse(screen.isFinishing());
    }
}

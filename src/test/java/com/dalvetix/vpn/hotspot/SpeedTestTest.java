package com.dalvetix.vpn.hotspot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;

import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SpeedTestTest {
    private StubServer server;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    private AppPreferences.testSpeed startTest(String uploadUrl) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("upload_url", uploadUrl).commit();
        firstScreen_speedTest first = Robolectric.buildActivity(firstScreen_speedTest.class).setup().get();
        first.findViewById(R.id.startTestMain).performClick();
        Intent started = shadowOf(first).getNextStartedActivity();
        assertEquals(AppPreferences.testSpeed.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(AppPreferences.testSpeed.class, started).setup().get();
    }

    private static void waitFor(AppPreferences.testSpeed screen, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!screen.speedMeter.isFinished() && System.currentTimeMillis() < end) {
            Thread.sleep(200);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        }
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
    }

    @Test
    public void uploadsForTenSecondsAndShowsTheSpeed() throws Exception {
        server = new StubServer(0);
        AppPreferences.testSpeed screen = startTest("http://127.0.0.1:" + server.getPort() + "/upload");
        waitFor(screen, 3000);
        assertFalse(screen.speedMeter.isFinished());
        assertTrue(screen.speedText.getText().toString().endsWith(" Mbit/s"));
        assertTrue(screen.speedMeter.getCurrentSpeed() > 0);

        waitFor(screen, 15000);
        assertTrue(screen.speedMeter.isFinished());
        assertTrue(screen.speedMeter.getSpeed() > 0);
        assertEquals(screen.speedMeter.getSpeed() + " Mbit/s", screen.speedText.getText().toString());
    }

    @Test
    public void unreachableServerStopsAfterTenSeconds() throws Exception {
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        AppPreferences.testSpeed screen = startTest("http://127.0.0.1:" + port + "/upload");
        waitFor(screen, 15000);
        assertTrue(screen.speedMeter.isFinished());
        assertEquals("0.0 Mbit/s", screen.speedText.getText().toString());
    }

    @Test
    public void malformedUrlEndsAtOnceWithZero() throws Exception {
        AppPreferences.testSpeed screen = startTest("not a url");
        waitFor(screen, 2000);
        assertTrue(screen.speedMeter.isFinished());
        assertEquals("0.0 Mbit/s", screen.speedText.getText().toString());
    }
}

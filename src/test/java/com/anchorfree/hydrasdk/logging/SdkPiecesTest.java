/*
 * Robolectric tests of three SDK pieces: the intent built by VpnStartBroadcaster, how
 * BackgroundTask delivers results, and how Logger and EventTracker reach sinks that can be
 * replaced. Callbacks append to the seen list and each test checks its exact contents and order.
 * JUnit makes a new instance for each test method, so seen starts empty every time.
 */
package com.anchorfree.hydrasdk.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.anchorfree.hydrasdk.callbacks.TaskCallback;
import com.anchorfree.hydrasdk.exceptions.HydraException;
import com.anchorfree.hydrasdk.tracking.EventTracker;
import com.anchorfree.hydrasdk.tracking.TrackingEvent;
import com.anchorfree.hydrasdk.vpnservice.data.ParcelableData;
import com.anchorfree.vpnsdk.broadcast.VpnStartBroadcaster;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SdkPiecesTest {
    private final List<String> seen = new ArrayList<>();

    @Test
    public void startBroadcastCarriesItsExtras() {
        Application app = RuntimeEnvironment.getApplication();
        Bundle extra = new Bundle();
        extra.putString("k", "v");
        // The shadow application keeps every broadcast of the run, so the last one sent is taken.
        new VpnStartBroadcaster(app).sendStartBroadcast("us", "m_ui", ParcelableData.empty(), extra);
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent intent = sent.get(sent.size() - 1);
        // Checks that the intent is limited to the app package and that each argument is under its
        // own "extra:" key; the extra bundle is checked by its content.
        assertEquals("com.dalvetix.vpn.hotspot.vpn.starting", intent.getAction());
        assertEquals("com.dalvetix.vpn.hotspot", intent.getPackage());
        assertEquals("us", intent.getStringExtra("extra:location"));
        assertEquals("m_ui", intent.getStringExtra("extra:reason"));
        assertEquals(ParcelableData.empty(), intent.getParcelableExtra("extra:policy"));
        assertEquals("v", intent.getBundleExtra("extra:extra").getString("k"));
    }

    /**
     * Records a completion together with whether it ran on the main looper, and an error as its
     * message plus the simple class name of its cause; the error case needs a non-null cause.
     */
    private TaskCallback recording() {
        return new TaskCallback() {
            @Override
            public void onComplete() {
                seen.add("complete on main " + (Looper.myLooper() == Looper.getMainLooper()));
            }

            @Override
            public void onError(HydraException e) {
                seen.add("error " + e.getMessage() + " " + e.getCause().getClass().getSimpleName());
            }
        };
    }

    @Test
    public void backgroundTaskReportsOnTheMainLooper() throws Exception {
        // The first task runs on a separate thread that is joined; the second is run directly on
        // the test thread.
        Thread worker = new Thread(new BackgroundTask(recording()) {
            @Override
            public void doWork() {
                seen.add("work");
            }
        });
        worker.start();
        worker.join();
        new BackgroundTask(recording()) {
            @Override
            public void doWork() {
                throw new IllegalArgumentException("bad input");
            }
        }.run();
        // Only "work" is recorded so far: doWork runs at once on the calling thread, while both
        // reports are posted to the main looper and still wait there.
        assertEquals(1, seen.size());
        // Idling the main looper runs the posted reports in order: first the completion, on the
        // main looper, then the error.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("work", seen.get(0));
        assertEquals("complete on main true", seen.get(1));
        // The thrown IllegalArgumentException comes back as the cause, and its message "bad input"
        // as the error's message.
        assertEquals("error bad input IllegalArgumentException", seen.get(2));
    }

    @Test
    public void loggerAndTrackerReachTheirSinks() {
        // Only this thread's lines: analytics threads left by earlier tests log through the same static sink.
        Thread testThread = Thread.currentThread();
        // The sink is static, so every Logger, including ones made later, writes to it.
        Logger.setSink(new LogSink() {
            private void record(String line) {
                if (Thread.currentThread() == testThread) {
                    seen.add(line);
                }
            }

            @Override
            public void verbose(String tag, String message) {
                record("V " + tag + " " + message);
            }

            @Override
            public void debug(String tag, String message) {
                record("D " + tag + " " + message);
            }

            @Override
            public void warn(String tag, String message) {
                record("W " + tag + " " + message);
            }

            @Override
            public void error(String tag, String message) {
                record("E " + tag + " " + message);
            }
        });
        Logger logger = Logger.forClass(SdkPiecesTest.class);
        // The format is applied before the sink sees it, and the tag is the simple class name: "3
        // items" with tag "SdkPiecesTest".
        logger.verboseFormat("%d items", 3);
        logger.warn("careful");
        // A throwable without a message yields an error line with an empty message, hence "E
        // SdkPiecesTest " with a trailing space in the expected text.
        logger.logThrowable(new RuntimeException());
        // forName uses the given string itself as the tag.
        Logger.forName("Named").errorFormat("code %s", "x");
        Logger.setSink(LogSink.NO_OP);
        // Goes to NO_OP, so no debug line appears in the expected list.
        logger.debug("dropped");

        EventTracker tracker = new EventTracker();
        Bundle params = new Bundle();
        // Tracked before any sink is set, and "before" never appears, so it is dropped rather than
        // kept for later.
        tracker.track(new TrackingEvent("before", params));
        tracker.setSink((eventName, bundle) -> {
            seen.add("T " + eventName);
            // The tracker passes on the same Bundle instance it was given.
            assertSame(params, bundle);
        });
        tracker.track(new TrackingEvent("after", params));

        // The order is each sink call in sequence: verbose, warn, the throwable's error, the named
        // error, then the one tracked event.
        assertEquals("[V SdkPiecesTest 3 items, W SdkPiecesTest careful, E SdkPiecesTest , E Named code x, T after]",
                seen.toString());
    }
}

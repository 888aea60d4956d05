/*
 * Tests EventTracker against an in-memory Transport named "default". It records every batch it is
 * given and, while delivers is set, reports all of that batch's event ids as sent. Each test uses
 * its own user id, so its queue lives in its own database file, which queued() counts directly.
 * Sending happens on the tracker's own thread, so the assertions wait in settle() before they run.
 */
package com.jalravia.core.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import com.jalravia.core.TrackerConfig;
import com.jalravia.core.TrackerPrefs;
import com.jalravia.core.transport.Transport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EventTrackerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The list is synchronized because the tracker's thread adds to it while the test thread reads
     * it.
     */
    private final List<List<EventData>> sent = Collections.synchronizedList(new ArrayList<List<EventData>>());
    /**
     * Volatile so that a switch made on the test thread is seen by the tracker's sending thread.
     */
    private volatile boolean delivers = true;

    private final Transport transport = new Transport() {
        @Override
        public String getName() {
            return "default";
        }

        @Override
        public boolean send(List<EventData> events, List<String> sentIds) {
            // The events are copied, so a recorded batch keeps its contents even if the tracker
            // later changes the list it passed in.
            sent.add(new ArrayList<>(events));
            if (delivers) {
                for (EventData event : events) {
                    sentIds.add(event.eventId);
                }
            }
            // A false result with no ids added is the failure case; the tests expect the tracker
            // to keep those rows.
            return delivers;
        }
    };

    private EventTracker tracker(String userId, long minItems, long minDelay) {
        // Setting the last upload time to now makes the delay start here; with an hour's delay,
        // only the item minimum can start an upload.
        new TrackerPrefs(context).setLastUploadTime(userId, System.currentTimeMillis());
        return new EventTracker(new TrackerConfig(context, "App", "2.0", 7, userId, minItems, minDelay,
                Collections.singletonList(transport)));
    }

    private long queued(String userId) {
        // Opened read-only at the same file name that the tracker uses and that databaseOfVersion
        // creates.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath("InternalEvent_" + userId + ".db").getPath(),
                null, SQLiteDatabase.OPEN_READONLY);
        try {
            return DatabaseUtils.queryNumEntries(db, "entry");
        } finally {
            db.close();
        }
    }

    /** Waits up to five seconds for the tracker's thread to send the expected number of batches. */
    private void settle(int batches) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (sent.size() < batches && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        // The extra 300 ms lets a surplus batch arrive, so the equality below also rules out more
        // batches than expected.
        Thread.sleep(300);
        assertEquals(batches, sent.size());
    }

    @Test
    public void uploadsOnceMoreThanTheMinimumIsQueuedAndDeletesWhatWasSent() throws Exception {
        // With a minimum of 2, two queued events send nothing; the third one goes over the minimum
        // and sends all three.
        EventTracker tracker = tracker("u1", 2, 60 * 60 * 1000);
        Bundle params = new Bundle();
        params.putString("server", "us");
        tracker.track("Connect", params, "default");
        tracker.track("disconnect", null, "default");
        settle(0);
        assertEquals(2, queued("u1"));

        tracker.track("connect", null, "default");
        settle(1);
        List<EventData> batch = sent.get(0);
        assertEquals(3, batch.size());
        // The first event, tracked as "Connect", is expected back in lower case with its own
        // parameter, plus app_name from the config, user_type "free", seq_no 0 and a string
        // distinct_id.
        assertEquals("connect", batch.get(0).eventName);
        assertEquals("us", batch.get(0).properties.get("server"));
        assertEquals("App", batch.get(0).properties.get("app_name"));
        assertEquals("free", batch.get(0).properties.get("user_type"));
        assertEquals(0, batch.get(0).properties.get("seq_no"));
        assertTrue(batch.get(0).properties.get("distinct_id") instanceof String);
        assertEquals(0, queued("u1"));
    }

    @Test
    public void delayPassedUploadsButFailedSendsAndOtherTransportsStay() throws Exception {
        // A delay of 0 lets every track start an upload, and the minimum of 100 is never reached.
        EventTracker tracker = tracker("u2", 100, 0);
        delivers = false;
        tracker.track("first", null, "default");
        settle(1);
        assertEquals(1, queued("u2"));

        delivers = true;
        // A null-named event and an event for another transport are added before the retry;
        // neither may appear in the default transport's batch.
        tracker.track(null, null, "default");
        tracker.track("second", null, "other");
        tracker.flush();
        settle(2);
        List<EventData> retried = sent.get(sent.size() - 1);
        assertEquals(1, retried.size());
        assertEquals("first", retried.get(0).eventName);
        // After "first" is sent and deleted, one of the two later rows is still queued.
        assertEquals(1, queued("u2"));
    }

    @Test
    public void unsendableRowsDoNotHoldBackLaterEvents() throws Exception {
        // The 200 rows that the default transport cannot send come ahead of "real"; the upload
        // must still reach it.
        EventTracker tracker = tracker("u3", 1000, 0);
        for (int i = 0; i < 100; i++) {
            tracker.track(null, null, "default");
            tracker.track("elsewhere", null, "other");
        }
        tracker.track("real", null, "default");
        settle(1);
        assertEquals("real", sent.get(0).get(0).eventName);
        // 100 rows remain, as many as the events queued for the other transport.
        assertEquals(100, queued("u3"));
    }

    /** Leaves a database of the given version, from before the transport column, holding one row. */
    private void databaseOfVersion(String userId, int version) {
        // Builds the table without a transport column at the tracker's file name, then stamps the
        // version the test gives.
        SQLiteDatabase db = context.openOrCreateDatabase("InternalEvent_" + userId + ".db", 0, null);
        db.execSQL("CREATE TABLE entry (_id INTEGER PRIMARY KEY,action TEXT,timestamp INTEGER,props BLOB)");
        db.execSQL("INSERT INTO entry (action, timestamp) VALUES ('old', 1)");
        db.setVersion(version);
        db.close();
    }

    @Test
    public void olderAndNewerDatabasesOpenKeepingWhatTheyCan() throws Exception {
        // Version 6 keeps its old row, which is sent with the new event (2 events); version 5
        // drops it (1 event); version 8, newer than the tracker's, must still open and send "new"
        // first.
        databaseOfVersion("u4", 6);
        databaseOfVersion("u5", 5);
        databaseOfVersion("u6", 8);
        tracker("u4", 0, 60 * 60 * 1000).track("new", null, "default");
        settle(1);
        assertEquals(2, sent.get(0).size());
        tracker("u5", 0, 60 * 60 * 1000).track("new", null, "default");
        settle(2);
        assertEquals(1, sent.get(1).size());
        tracker("u6", 0, 60 * 60 * 1000).track("new", null, "default");
        settle(3);
        assertEquals("new", sent.get(2).get(0).eventName);
    }
}

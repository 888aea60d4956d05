/*
 * Queues tracked events in a per-user SQLite table and uploads them in batches through the
 * configured transports. trackEvent and scheduleUpload hand work to one single-thread executor, so
 * an insert and the upload attempt it triggers run in order on that thread. Each upload reads up
 * to 100 of the oldest rows for known transports and builds an EventData per row from device info
 * plus the stored Bundle. It groups the events by transport name and deletes only the rows a
 * transport reports as sent. The last upload time is kept both in memory and in TrackerPrefs, so
 * the delay threshold survives restarts.
 */
package com.jalravia.core.events;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;
import android.os.Parcel;
import android.text.TextUtils;

import com.anchorfree.hydrasdk.logging.Logger;
import com.jalravia.core.TrackerPrefs;
import com.jalravia.core.transport.Transport;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class EventDbHelper extends SQLiteOpenHelper {

	static final Logger LOG = Logger.forName("EventDbHelper");

	/**
	 * An upload starts when the table holds more rows than this, or when minUploadDelay
	 * milliseconds have passed since the last upload.
	 */
	private final long minUploadItems;
    private final long minUploadDelay;
    private final String userId;
    private final TrackerPrefs prefs;
	private final EventTracker.AppInfo appInfo;
	private final List<Transport> transports;

	private final ReentrantReadWriteLock rwLock = new ReentrantReadWriteLock();
	/**
	 * Taken by each insert and held for a whole upload run, so rows are not written while a batch
	 * is read and deleted.
	 */
	private final Lock writeLock = rwLock.writeLock();
	/**
	 * Start of the delay window; loaded from prefs in the constructor and set after each upload
	 * run that passed the threshold.
	 */
	private final AtomicLong lastUploadTime = new AtomicLong(0);
	/**
	 * True only while an UploadTask runs; scheduleUpload queues no new task while it is set.
	 */
	private final AtomicBoolean uploadInProgress = new AtomicBoolean(false);
	private Context context;
	/**
	 * One worker thread runs tasks one at a time in submission order, so inserts, uploads and the
	 * sequence counter are not touched concurrently.
	 */
	private Executor executor = Executors.newSingleThreadExecutor();

	/**
	 * Value given to the next assembled event as seq_no; starts at 0 for each helper and grows
	 * once per event built, including events that are later left unsent.
	 */
	private int sequence = 0;

	public EventDbHelper(Context context, long minUploadItems, long minUploadDelay, String userId,
                         EventTracker.AppInfo appInfo, TrackerPrefs prefs, List<Transport> transports) {
		// Each user gets their own file, e.g. userId "u1" opens "InternalEvent_u1.db".
		super(context, String.format("%s_%s.db",DATABASE_PREFIX, userId), null, DATABASE_VERSION);
		this.context = context;
		this.minUploadItems = minUploadItems;
		this.minUploadDelay = minUploadDelay;
        this.userId = userId;
		this.appInfo = appInfo;
		this.prefs = prefs;
		this.transports = transports;

		// Restores the stored time so the delay counts from the last upload made before this
		// instance existed.
		lastUploadTime.set(prefs.getLastUploadTime(userId));
	}

	void scheduleUpload() {
		LOG.verbose("checkIfNeedToPerformUpload uploadInProgress:" + uploadInProgress);
		// While a run is active the trigger is dropped, not queued; the next track or flush call
		// tries again.
		if (uploadInProgress.get()) {
			return;
		}
		UploadTask task = new UploadTask();
		executor.execute(task);
	}

	/**
	 * A null or empty action is stored as "NULL", and such rows are deleted unsent at upload time.
	 */
	public void trackEvent(String action, Bundle bundle, String transport) {
		String eventAction = "NULL";
		if (!TextUtils.isEmpty(action)) {
			eventAction = action;
		}

		TrackTask task = new TrackTask(bundle, eventAction, transport);
		executor.execute(task);

	}

	/**
	 * Counts every row, whatever its transport; any failure yields 0, which leaves only the delay
	 * able to start an upload.
	 */
	private long countEntries() {
		long result = 0;
		try {
			SQLiteDatabase db = getReadableDatabase();
			result = DatabaseUtils.queryNumEntries(db, ENTRY_TABLE_NAME);
		} catch (Throwable e) {
		}

		return result;
	}

	private void insertEvent(String action, Bundle bundle, String transport) {

		// A missing bundle becomes empty, so an event without properties still stores a marshalled
		// blob.
		if (bundle == null) {
			bundle = new Bundle();
		}
		byte[] props = null;
		if (bundle != null) {
            // Loops over a copy of the keys because entries are removed during the loop; null
            // values are dropped before marshalling.
            for(String key : new ArrayList<>(bundle.keySet())) {
                if (bundle.get(key) == null) {
                    bundle.remove(key);
                }
            }
			// The Bundle is flattened to raw Parcel bytes for the props BLOB, which uploadEvents
			// reverses; the parcel is recycled even if writing fails.
			Parcel parcel = Parcel.obtain();
			try {
				bundle.writeToParcel(parcel, 0);
				props = parcel.marshall();
			} finally {
				parcel.recycle();
			}
		}

		ContentValues values = new ContentValues();
		values.put("action", action);
		// The time is taken when this task runs on the executor, not when trackEvent was called.
		long timestamp = System.currentTimeMillis();
		values.put("timestamp", timestamp);
		values.put("props", props);
		values.put("transport", transport);

		// A failed insert is logged and the event is lost; nothing retries it.
		writeLock.lock();
		LOG.verbose("Track\naction: " + action + "\ntimestamp:" + timestamp + "\nprops: "+ bundle.toString());
		try {
			SQLiteDatabase db = getWritableDatabase();
			db.insert(ENTRY_TABLE_NAME, null, values);
		} catch (Throwable ex) {
			LOG.logThrowable(ex);
		} finally {
			writeLock.unlock();
		}
	}

	/**
	 * Returns false only when neither threshold is met; once past that check it returns true even
	 * if reading or sending failed, so the caller restarts the delay window. With minUploadItems
	 * 10 and minUploadDelay 60000: 11 rows upload at once, 10 rows after 30000 ms wait, and 10
	 * rows after 60000 ms upload.
	 */
	private boolean uploadEvents() {

		String[] columns = new String[]{
				ENTRY_ROW_ID,
				ENTRY_ROW_ACTION,
				ENTRY_ROW_TIMESTAMP,
				ENTRY_ROW_PROPS,
				ENTRY_ROW_TRANSPORT
		};
		Map<String, List<EventData>> toUpload = new HashMap<>();
		try {

			long totalCount = countEntries();
			// Math.abs makes a clock set backwards still count as elapsed time.
			long diffTime = Math.abs(System.currentTimeMillis() - lastUploadTime.get());

			LOG.verbose("UploadEventTask totalCount: " + totalCount
					+ "\nminUploadItems: " + minUploadItems
					+ "\ndiffTime: " + diffTime
					+ "\nminUploadDelay: " + minUploadDelay);

			if (!(totalCount > minUploadItems || diffTime >= minUploadDelay)) {
				return false;
			}

			// At most the 100 oldest rows by _id go per run. Later rows wait for a following
			// upload. Only rows for a configured transport are read, so rows that no transport
			// sends stay queued without filling the window.
			String limitPart = String.valueOf(Math.min(totalCount, 100));
			// The names fill the ? placeholders; two transports give "transport IN (?,?)" bound to
			// their names.
			String[] transportNames = new String[transports.size()];
			for (int i = 0; i < transportNames.length; i++) {
				transportNames[i] = transports.get(i).getName();
			}
			Cursor cursor = null;
			StringBuilder queries = new StringBuilder();
			try {
				cursor = getReadableDatabase().query(ENTRY_TABLE_NAME,
						columns,
						ENTRY_ROW_TRANSPORT + " IN (" + TextUtils.join(",", Collections.nCopies(transportNames.length, "?")) + ")",
						transportNames,
						null, // don't group the rows
						null, // don't filter by row groups
						ENTRY_ROW_ID + " ASC", // sort by _id
						limitPart // limit items
				);

				while (cursor.moveToNext()) {
					String id = cursor.getString(cursor.getColumnIndexOrThrow(ENTRY_ROW_ID));
					String action = cursor.getString(cursor.getColumnIndexOrThrow(ENTRY_ROW_ACTION));
					Long timestamp = cursor.getLong(cursor.getColumnIndexOrThrow(ENTRY_ROW_TIMESTAMP));
					byte[] props = cursor.getBlob(cursor.getColumnIndexOrThrow(ENTRY_ROW_PROPS));
					String transport = cursor.getString(cursor.getColumnIndexOrThrow(ENTRY_ROW_TRANSPORT));
					// Placeholder rows are never sent, so they are deleted rather than kept.
					if (TextUtils.isEmpty(action) || "NULL".equals(action)) {
						getWritableDatabase().delete(ENTRY_TABLE_NAME, ENTRY_ROW_ID + " = ?", new String[]{id});
						continue;
					}

					EventData event = new EventData();
					// Names are sent in lowercase, e.g. a stored "App_Start" goes out as
					// "app_start".
					event.eventName = action.toLowerCase();
					event.properties = new HashMap<>();
					event.eventId = id;
					// Device and app fields go in first and "time" next; bundle keys are put
					// afterwards, so a bundle key with the same name replaces them.
					InfoCollector.collectInfo(context, event.properties, appInfo, sequence, prefs);
					sequence++;
					event.properties.put("time", timestamp);

					if (props != null) {
						Bundle bundle = null;
						Parcel parcel = Parcel.obtain();
						try {
							parcel.unmarshall(props, 0, props.length);
							// Rewinds after unmarshall so the Bundle is read from its first byte.
							parcel.setDataPosition(0);
							bundle = Bundle.CREATOR.createFromParcel(parcel);
							bundle.setClassLoader(EventDbHelper.class.getClassLoader());
							try {
								Set<String> keys = bundle.keySet();
								for (String key : keys) {
									event.properties.put(key, bundle.get(key));
								}

							} catch (Throwable e) {
								// A row whose properties cannot be read is skipped without being
								// deleted, so it stays queued for later runs.
								continue;
							}
						} finally {
							parcel.recycle();
						}
					}

					// Only configured transports' rows were read, so every group is sent below.
					List<EventData> events = toUpload.get(transport);
					if (events == null) {
						events = new ArrayList<>();
					}
					events.add(event);
					toUpload.put(transport, events);
				}
			} catch (Throwable e) {
				LOG.logThrowable(e);
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}

			// Each transport gets only its own group and fills eventIds with the rows it accepted;
			// only those rows are deleted. A false result deletes nothing, so the whole group is
			// read again on the next run.
			for(Transport transport : transports) {
				List<EventData> events = toUpload.get(transport.getName());
				if (events != null && events.size() > 0) {
					List<String> eventIds = new ArrayList<>();
					if (transport.send(events, eventIds)) {
						for (String eventId: eventIds) {
							getWritableDatabase().delete(ENTRY_TABLE_NAME, ENTRY_ROW_ID + " = ?", new String[]{eventId});
						}
					}
				}
			}
		} catch (Exception e) {
			LOG.logThrowable(e);
		}
		return true;
	}

	@Override
    public void onCreate(SQLiteDatabase db) {
        try {
            // _id aliases SQLite's rowid, so inserts get ids without supplying one; rows stored
            // without a transport get 'default'.
            db.execSQL("CREATE TABLE " + ENTRY_TABLE_NAME + " (" + ENTRY_ROW_ID + " INTEGER PRIMARY KEY,action TEXT,timestamp INTEGER,props BLOB,transport TEXT default 'default' )");
        } catch (Throwable e) {
            LOG.logThrowable(e);
        }
    }

	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		try {
			// Any downgrade discards the queued events and rebuilds the current table.
			db.execSQL("DROP TABLE IF EXISTS " + ENTRY_TABLE_NAME);
		} catch (Throwable e) {

		}
		onCreate(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Each step brings the table from ver - 1 to ver.
		for (int ver = oldVersion + 1; ver <= newVersion; ver++) {
			switch (ver) {
				// Coming from version 6, only the transport column is missing; existing rows get
				// 'default'.
				case 7:
					db.execSQL("ALTER TABLE " + ENTRY_TABLE_NAME + " add column transport TEXT default 'default'");
					break;
				// Coming from below 6, e.g. old version 3, the first step (ver 4) lands here,
				// drops the table with its rows and recreates it.
				case 1:
				case 2:
				case 3:
				case 4:
				case 5:
				case 6:
					try {
						db.execSQL("DROP TABLE IF EXISTS " + ENTRY_TABLE_NAME);
					} catch (Throwable e) { }
					// onCreate makes the newest table, so no later step applies.
					onCreate(db);
					return;
				default:
					break;
			}
		}
	}

	static final String ENTRY_TABLE_NAME = "entry";
	private static final String DATABASE_PREFIX = "InternalEvent";
	static final String ENTRY_ROW_ID = "_id";
	static final String ENTRY_ROW_ACTION = "action";
	static final String ENTRY_ROW_TIMESTAMP = "timestamp";
	static final String ENTRY_ROW_PROPS = "props";
	static final String ENTRY_ROW_TRANSPORT = "transport";

	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade with the stored version as oldVersion.
	 */
	private static final int DATABASE_VERSION = 7;

	/**
	 * Runs on the executor and holds the write lock for the whole upload; when uploadEvents
	 * reports a run, it records the current time in memory and in prefs, so the next run waits
	 * minUploadDelay again unless the row count is exceeded.
	 */
	public class UploadTask implements Runnable {
		@Override
		public void run() {
			uploadInProgress.set(true);
			writeLock.lock();
			try {
				if (uploadEvents()) {
					long now = System.currentTimeMillis();
					lastUploadTime.set(now);
					prefs.setLastUploadTime(userId, now);
				}
			} finally {
				writeLock.unlock();
			}
			uploadInProgress.set(false);
		}
	}

	/**
	 * Inserts one event, then tries an upload; on the single-thread executor that upload runs
	 * after the insert, so the new row is counted.
	 */
	public class TrackTask implements Runnable {
		private final Bundle bundle;
		private final String action;
		private final String transport;

		public TrackTask(Bundle bundle, String action, String transport) {
			this.bundle = bundle;
			this.action = action;
			this.transport = transport;
		}

		@Override
		public void run() {
			insertEvent(action, bundle, transport);
			scheduleUpload();
		}
	}
}

/*
 * Wraps the private preferences file "tracker_prefs". It keeps one upload time per user, under
 * "last_upload_" followed by the user id, and a single distinct-id key. Writes use apply, so a
 * later read sees the value at once while the disk write finishes in the background.
 */
package com.jalravia.core;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The tracker's own values: the last upload time per user and this install's distinct id.
 */
public class TrackerPrefs {
    private final SharedPreferences preferences;

    public TrackerPrefs(Context context) {
        preferences = context.getSharedPreferences("tracker_prefs", Context.MODE_PRIVATE);
    }

    public long getLastUploadTime(String userId) {
        // Returns 0 when nothing is stored, so a first check measures from time zero. For example,
        // user "u1" reads key "last_upload_u1", and a null id reads "last_upload_null".
        return preferences.getLong("last_upload_" + userId, 0L);
    }

    public void setLastUploadTime(String userId, long time) {
        preferences.edit().putLong("last_upload_" + userId, time).apply();
    }

    String getDistinctId() {
        // Null until the first setDistinctId, which is what makes DistinctIdProvider create an id.
        return preferences.getString("distinct_id", null);
    }

    void setDistinctId(String distinctId) {
        preferences.edit().putString("distinct_id", distinctId).apply();
    }
}

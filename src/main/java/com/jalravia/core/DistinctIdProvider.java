package com.jalravia.core;

import android.content.Context;

import java.util.UUID;

/**
 * One random id for this install, made on first use and kept in TrackerPrefs.
 */
public class DistinctIdProvider {
    private final TrackerPrefs prefs;

    public DistinctIdProvider(Context context, TrackerPrefs prefs) {
        this.prefs = prefs;
    }

    public synchronized String getDistinctId() {
        String distinctId = prefs.getDistinctId();
        if (distinctId == null) {
            distinctId = UUID.randomUUID().toString();
            prefs.setDistinctId(distinctId);
        }
        return distinctId;
    }
}

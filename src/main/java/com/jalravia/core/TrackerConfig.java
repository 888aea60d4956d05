/*
 * An immutable holder the tracker reads. The constructor stores the app's identity, the upload
 * thresholds and the transports, and creates a TrackerPrefs from the context. Several getters
 * return fixed values rather than constructor arguments.
 */
package com.jalravia.core;

import android.content.Context;

import com.jalravia.core.transport.Transport;

import java.util.List;

/**
 * What the tracker reports about the app and when it uploads: more than minUploadItems queued
 * events, or minUploadDelay milliseconds since the last upload.
 */
public class TrackerConfig {
    private final Context context;
    private final String appName;
    private final String appVersion;
    private final int appRelease;
    private final String userId;
    private final long minUploadItems;
    private final long minUploadDelay;
    private final List<Transport> transports;
    private final TrackerPrefs prefs;

    public TrackerConfig(Context context, String appName, String appVersion, int appRelease, String userId,
                         long minUploadItems, long minUploadDelay, List<Transport> transports) {
        this.context = context;
        this.appName = appName;
        this.appVersion = appVersion;
        this.appRelease = appRelease;
        this.userId = userId;
        this.minUploadItems = minUploadItems;
        this.minUploadDelay = minUploadDelay;
        // The caller's list is stored as passed, so later changes to it show through
        // getTransports.
        this.transports = transports;
        // Each config makes its own TrackerPrefs, but all of them read the same preferences file,
        // so they share stored upload times and the distinct id.
        this.prefs = new TrackerPrefs(context);
    }

    public Context getContext() {
        return context;
    }

    public String getAppName() {
        return appName;
    }

    public String getServerProtocol() {
        // Fixed at "hydra" whatever the constructor was given.
        return "hydra";
    }

    public String getAppVersion() {
        return appVersion;
    }

    public int getAppRelease() {
        return appRelease;
    }

    public User.Type getUserType() {
        // Always FREE; this class never returns ELITE.
        return User.Type.FREE;
    }

    public String getAfHash() {
        // Always the empty string.
        return "";
    }

    public String getUserId() {
        return userId;
    }

    public long getMinUploadItems() {
        return minUploadItems;
    }

    public long getMinUploadDelay() {
        return minUploadDelay;
    }

    public TrackerPrefs getPrefs() {
        return prefs;
    }

    public List<Transport> getTransports() {
        return transports;
    }
}

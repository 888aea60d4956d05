/*
 * Builds app details from a TrackerConfig and passes track and flush calls to one EventDbHelper,
 * which queues the events and uploads them.
 */
package com.jalravia.core.events;

import android.os.Bundle;
import android.os.SystemClock;

import com.jalravia.core.TrackerConfig;
import com.jalravia.core.User;

public class EventTracker {

    private final EventDbHelper helper;
    AppInfo info = new AppInfo();

    public EventTracker(TrackerConfig config) {
        // Milliseconds since boot at construction time; every event from this tracker reports the
        // same epoch.
        info.epoch = SystemClock.elapsedRealtime();
        info.appName = config.getAppName();
        info.serverProtocol = config.getServerProtocol();
        info.appVersion = config.getAppVersion();
        info.appRelease = config.getAppRelease();
        info.userType = config.getUserType();
        info.afHash = config.getAfHash();
        helper = new EventDbHelper(config.getContext(), config.getMinUploadItems(),
                config.getMinUploadDelay(),
                config.getUserId(),
                info,
                config.getPrefs(),
                config.getTransports());
    }

    /**
     * Only asks for an upload; the helper's count and delay thresholds still decide whether
     * anything is sent.
     */
    public void flush() {
        helper.scheduleUpload();
    }

    public void track(String action, Bundle bundle, String transport) {
        helper.trackEvent(action, bundle, transport);
    }

    class AppInfo {
        String appName;
        String serverProtocol;
        String appVersion;
        int appRelease;
        public User.Type userType;
        public String afHash;
        long epoch = 0;
    }
}

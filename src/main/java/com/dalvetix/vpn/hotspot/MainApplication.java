/*
 * On create, reads the backend host and carrier id from the default preferences and initialises
 * HydraSdk with them. It then builds an HTTP analytics tracker and installs it as the sink of the
 * SDK's own EventTracker.
 */
package com.dalvetix.vpn.hotspot;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.anchorfree.hydrasdk.HydraSdk;
import com.jalravia.core.DistinctIdProvider;
import com.jalravia.core.TrackerConfig;
import com.jalravia.core.TrackerPrefs;
import com.jalravia.core.events.EventTracker;
import com.jalravia.core.transport.HttpTransport;
import com.jalravia.core.transport.Transport;

import java.util.Collections;

/**
 * Starts the VPN SDK with the stored backend host and carrier id, and hands the SDK's events to
 * the analytics tracker.
 */
public class MainApplication extends HotspotApplication {
    /**
     * Keys in the default shared preferences; when they are unset, onCreate falls back to built-in
     * values.
     */
    public static final String HOST_KEY = "com.northghost.afvclient.STORED_HOST_KEY";
    public static final String CARRIER_KEY = "com.northghost.afvclient.CARRIER_ID_KEY";

    @Override
    public void onCreate() {
        super.onCreate();
        SharedPreferences preferences = getPreferences();
        // HydraSdk.init must precede every other SDK call; running it in Application.onCreate puts
        // it ahead of every activity and the VPN service.
        HydraSdk.init(this, preferences.getString(HOST_KEY, "https://backend.northghost.com"),
                preferences.getString(CARRIER_KEY, "YOUR_CARRIER_ID"));

        Transport transport = new HttpTransport(preferences, getString(R.string.analytics_url));
        String userId = new DistinctIdProvider(this, new TrackerPrefs(this)).getDistinctId();
        final EventTracker tracker = new EventTracker(new TrackerConfig(this, getString(R.string.app_name), "1.0", 1,
                userId, 0, 60 * 60 * 1000, Collections.singletonList(transport)));
        // Each event the SDK tracks, such as connection_start, is forwarded with its parameters to
        // the tracker over this transport.
        com.anchorfree.hydrasdk.tracking.EventTracker.instance.setSink(
                (String eventName, Bundle params) -> tracker.track(eventName, params, transport.getName()));
    }

    public SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(this);
    }
}

/*
 * Keeps the running Application in a static field at onCreate, so getInstance returns null before
 * then.
 */
package com.dalvetix.vpn.hotspot;

import android.app.Application;

public class HotspotApplication extends Application {
    private static HotspotApplication instance;

    public static Application getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}

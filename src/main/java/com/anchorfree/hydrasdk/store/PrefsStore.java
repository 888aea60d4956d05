/*
 * A thin wrapper over one app-private preferences file; RouteSource reads its routes through it.
 */
package com.anchorfree.hydrasdk.store;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's values, kept in the app's shared preferences file "hydra_prefs".
 */
public class PrefsStore {
    private final SharedPreferences preferences;

    private PrefsStore(Context context) {
        preferences = context.getSharedPreferences("hydra_prefs", Context.MODE_PRIVATE);
    }

    public static PrefsStore getInstance(Context context) {
        // A new wrapper each call, but the platform returns the same SharedPreferences object for
        // the same name, so all wrappers share one store.
        return new PrefsStore(context);
    }

    public long getLong(String key, long defaultValue) {
        return preferences.getLong(key, defaultValue);
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public SharedPreferences.Editor edit() {
        // Changes made through this editor take effect only after apply or commit.
        return preferences.edit();
    }
}

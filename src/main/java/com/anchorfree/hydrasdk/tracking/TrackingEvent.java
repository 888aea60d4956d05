/*
 * A named analytics event with its parameters; HydraSdk sends connection_start and connection_end
 * with an empty bundle.
 */
package com.anchorfree.hydrasdk.tracking;

import android.os.Bundle;

public class TrackingEvent {
    private final String name;
    private final Bundle params;

    public TrackingEvent(String name, Bundle params) {
        this.name = name;
        this.params = params;
    }

    public String getName() {
        return name;
    }

    public Bundle getParams() {
        return params;
    }
}

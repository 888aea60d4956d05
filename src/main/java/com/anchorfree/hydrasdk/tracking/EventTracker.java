/*
 * Forwards tracking events, as a name and a Bundle, to a replaceable listener on one shared
 * instance. Until setSink is called, the default listener drops every event.
 */
package com.anchorfree.hydrasdk.tracking;

import android.os.Bundle;

import com.anchorfree.hydrasdk.logging.Logger;

public class EventTracker {

    public static final EventTracker instance = new EventTracker();

    private final Logger logger = Logger.forName("Tracker");

    private TrackListener sink = (eventName, params) -> defaultTrack(eventName, params);

    /*
     * Default listener, does nothing until a sink is set.
     */
    @SuppressWarnings({"EmptyMethod"})
    private static void defaultTrack(String eventName, Bundle params) {
    }

    /**
     * The sink is read at call time, so events tracked before setSink are lost.
     */
    public void track(TrackingEvent event) {
        sink.track(event.getName(), event.getParams());
    }

    public void setSink(TrackListener sink) {
        this.sink = sink;
    }

    public interface TrackListener {
        void track(String eventName, Bundle params);
    }
}

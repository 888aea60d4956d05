package com.jalravia.core.transport;

import com.jalravia.core.events.EventData;

import java.util.List;

/**
 * Sends the events queued under its name. On success it returns true and lists in sentIds the
 * events it delivered, whose rows are then deleted.
 */
public interface Transport {
    String getName();

    boolean send(List<EventData> events, List<String> sentIds);
}

/*
 * Carries one queued event to a transport: the row id, the lowercased name and the merged property
 * map.
 */
package com.jalravia.core.events;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class EventData {

    public String eventId;

    @SerializedName("event")
    public String eventName;

    @SerializedName("properties")
    public Map<String, Object> properties;
}

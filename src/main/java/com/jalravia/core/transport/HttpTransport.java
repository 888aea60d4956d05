/*
 * send reads the target address from preferences on each call, falling back to the constructor's
 * URL. It posts the events as UTF-8 JSON built by Gson and treats any 2xx response as delivery.
 * Only then are the ids of all the events added to sentIds. Any exception or other status returns
 * false and leaves sentIds unchanged.
 */
package com.jalravia.core.transport;

import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.jalravia.core.events.EventData;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Posts the events as one JSON array to the address in the "analytics_url" setting.
 */
public class HttpTransport implements Transport {
    private final SharedPreferences preferences;
    private final String defaultUrl;

    public HttpTransport(SharedPreferences preferences, String defaultUrl) {
        this.preferences = preferences;
        this.defaultUrl = defaultUrl;
    }

    @Override
    public String getName() {
        return "default";
    }

    @Override
    public boolean send(List<EventData> events, List<String> sentIds) {
        try {
            // The address is read per call, so a changed "analytics_url" takes effect on the next
            // send.
            HttpURLConnection connection = (HttpURLConnection) new URL(preferences.getString("analytics_url", defaultUrl)).openConnection();
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json");
            // try-with-resources closes the request body before the response code is read.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(new Gson().toJson(events).getBytes(StandardCharsets.UTF_8));
            }
            // Integer division keeps the status class: 204/100 is 2 and is accepted, while 302/100
            // is 3 and 404/100 is 4 and are rejected.
            if (connection.getResponseCode() / 100 != 2) {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
        // Every event is listed, so delivery is all or nothing for the batch.
        for (EventData event : events) {
            sentIds.add(event.eventId);
        }
        return true;
    }
}

package com.anchorfree.hydrasdk.vpnservice;

import android.os.ParcelFileDescriptor;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Plain stand-in for the tunnel engine, the native part that moves packets (not to be had here).
 * It takes the config, checks that it is a valid JSON object, has the socket to its server
 * protected, and reports the connection. It moves no packets.
 */
public class TunnelEngine {
    public interface Listener {
        /** Keeps the engine's socket out of the tunnel; false when that failed. */
        boolean protect(int familyType, int fileDescriptor);

        void onConnected();

        void onError(Exception e);
    }

    private final JSONObject config;
    private volatile boolean running;

    public TunnelEngine(String config) throws JSONException {
        this.config = new JSONObject(config);
    }

    public void start(final ParcelFileDescriptor tunnel, final Listener listener) {
        running = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The engine's own socket: family 2 for IPv4, with the tunnel's descriptor standing in.
                int socket = tunnel == null ? 0 : tunnel.getFd();
                if (!listener.protect(2, socket)) {
                    listener.onError(new IllegalStateException("socket not protected"));
                } else if (running) {
                    listener.onConnected();
                }
            }
        }, "tunnel-engine").start();
    }

    public void stop() {
        running = false;
    }
}

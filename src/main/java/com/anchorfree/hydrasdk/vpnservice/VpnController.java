/*
 * start stores the config and routes, registers a network callback and connects. connect sets
 * CONNECTING_VPN, establishes the tunnel interface and hands it to a TunnelEngine, whose
 * onConnected moves the state to CONNECTED. Network loss and return cycle through PAUSED and
 * connect again with the stored values. Any error goes through stop, which unregisters the
 * callback, closes the tunnel and returns to IDLE.
 */
package com.anchorfree.hydrasdk.vpnservice;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkRequest;
import android.net.VpnService;
import android.os.ParcelFileDescriptor;

import com.anchorfree.hydrasdk.callbacks.VpnStateListener;
import com.anchorfree.hydrasdk.events.VpnEvent;
import com.anchorfree.hydrasdk.logging.Logger;
import com.anchorfree.hydrasdk.vpnservice.protect.SocketProtector;

import java.io.IOException;
import java.net.InetAddress;
import java.util.List;

/**
 * Runs the tunnel with a config and reports its states and events to the listener. When the
 * network goes away while connected it reports event 181 and PAUSED, and reconnects when a
 * network comes back.
 */
public class VpnController implements TunnelEngine.Listener {
    private final Logger log = Logger.forClass(VpnController.class);
    private final SocketProtector socketProtector;
    private final ConnectivityManager connectivityManager;
    private final VpnService vpnService;
    private final VpnStateListener listener;
    /**
     * Called on a ConnectivityManager thread; state is volatile so these checks see changes made
     * on other threads.
     */
    private final ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback() {
        @Override
        public void onAvailable(Network network) {
            if (state == VPNState.PAUSED) {
                connect();
            }
        }

        @Override
        public void onLost(Network network) {
            if (state == VPNState.CONNECTED) {
                listener.onVpnEvent(new VpnEvent(181));
                closeTunnel();
                setState(VPNState.PAUSED);
            }
        }
    };
    /**
     * Written only through setState, which also tells the listener.
     */
    private volatile VPNState state = VPNState.IDLE;
    private String config;
    private List<String> routes;
    private TunnelEngine engine;
    private ParcelFileDescriptor tunnel;

    public VpnController(SocketProtector socketProtector, Context context, VpnService vpnService, VpnStateListener listener) {
        this.socketProtector = socketProtector;
        this.connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        this.vpnService = vpnService;
        this.listener = listener;
    }

    public VPNState getState() {
        return state;
    }

    public void start(String config, List<String> routes) {
        this.config = config;
        this.routes = routes;
        // Registered here and unregistered only by stop, which skips the unregister while IDLE.
        connectivityManager.registerNetworkCallback(new NetworkRequest.Builder().build(), networkCallback);
        connect();
    }

    public void stop() {
        // An IDLE controller has no registered callback to remove, and this also turns a repeated
        // stop into a no-op.
        if (state == VPNState.IDLE) {
            return;
        }
        connectivityManager.unregisterNetworkCallback(networkCallback);
        closeTunnel();
        setState(VPNState.IDLE);
    }

    private void connect() {
        setState(VPNState.CONNECTING_VPN);
        try {
            VpnService.Builder builder = vpnService.new Builder().addAddress(InetAddress.getByName("10.254.0.2"), 32);
            for (String route : routes) {
                String[] parts = route.split("/");
                builder.addRoute(InetAddress.getByName(parts[0]), Integer.parseInt(parts[1]));
            }
            tunnel = builder.establish();
            engine = new TunnelEngine(config);
            engine.start(tunnel, this);
        } catch (Exception e) {
            // Failing while CONNECTING_VPN goes through stop, so the state returns to IDLE and the
            // callback is removed.
            onError(e);
        }
    }

    private void closeTunnel() {
        if (engine != null) {
            engine.stop();
        }
        try {
            if (tunnel != null) {
                tunnel.close();
            }
        } catch (IOException e) {
            log.logThrowable(e);
        }
        // Cleared even when close fails, so a later close does not touch the old descriptor.
        tunnel = null;
    }

    private void setState(VPNState state) {
        this.state = state;
        // The listener runs synchronously on whichever thread changed the state.
        listener.onVpnStateChanged(state);
    }

    @Override
    public boolean protect(int familyType, int fileDescriptor) {
        return socketProtector.protect(familyType, fileDescriptor);
    }

    @Override
    public void onConnected() {
        // Ignored unless connecting, so a late report after a stop or pause cannot set CONNECTED.
        if (state == VPNState.CONNECTING_VPN) {
            setState(VPNState.CONNECTED);
        }
    }

    @Override
    public void onError(Exception e) {
        log.logThrowable(e);
        stop();
    }
}

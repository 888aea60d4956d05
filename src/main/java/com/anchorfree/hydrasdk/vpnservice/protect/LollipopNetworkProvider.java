/*
 * Keeps the latest network reported by a ConnectivityManager callback registered in the
 * constructor, and getNetwork returns that value. The request adds no capabilities or transports.
 * Each onAvailable replaces the value and any onLost clears it, so it is null before the first
 * report and after a loss.
 */
package com.anchorfree.hydrasdk.vpnservice.protect;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkRequest;
import android.os.Build;

@TargetApi(value = Build.VERSION_CODES.LOLLIPOP)
public class LollipopNetworkProvider implements NetworkProvider {
    /**
     * Used to register the callback that tracks the current network.
     */
    private final Context context;
    private final DefaultNetworkCallback callback = new DefaultNetworkCallback();

    public LollipopNetworkProvider(Context context) {
        // Registration starts at construction and is not undone here, so the callback keeps
        // updating for the provider's lifetime.
        this.context = context;
        ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .registerNetworkCallback(new NetworkRequest.Builder().build(), callback);
    }

    @Override
    public Network getNetwork() {
        return callback.getNetwork();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static class DefaultNetworkCallback extends ConnectivityManager.NetworkCallback {
        private Network network;

        public Network getNetwork() {
            return network;
        }

        @Override
        public void onAvailable(Network network) {
            this.network = network;
        }

        @Override
        public void onLost(Network network) {
            this.network = null;
        }
    }
}

/*
 * Answers getNetwork by asking ConnectivityManager for the active default network on each call, so
 * nothing is cached beyond the service handle taken from the context.
 */
package com.anchorfree.hydrasdk.vpnservice.protect;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Build;

@TargetApi(value = Build.VERSION_CODES.M)
public class MarshmallowNetworkProvider implements NetworkProvider {
    private final ConnectivityManager connectivityManager;

    public MarshmallowNetworkProvider(Context context) {
        this.connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    @Override
    public Network getNetwork() {
        return connectivityManager.getActiveNetwork();
    }
}

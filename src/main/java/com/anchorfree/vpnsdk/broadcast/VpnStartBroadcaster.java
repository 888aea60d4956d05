/*
 * Announces that a VPN start is under way by sending an app-scoped broadcast. Its action is
 * derived from the package name, and its extras carry the location, reason, transport parameters
 * and an extra bundle.
 */
package com.anchorfree.vpnsdk.broadcast;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.anchorfree.hydrasdk.vpnservice.data.ParcelableData;

public class VpnStartBroadcaster {

    private final Context context;

    public VpnStartBroadcaster(Context context) {
        this.context = context;
    }

    public static String getStartingAction(Context context) {
        // For package org.sample the action is org.sample.vpn.starting.
        return String.format("%s.vpn.starting", context.getPackageName());
    }

    public void sendStartBroadcast(String location, String reason, ParcelableData transportParams, Bundle extra){
        Bundle bundle = new Bundle();
        bundle.putString("extra:location", location);
        bundle.putString("extra:reason", reason);
        bundle.putParcelable("extra:policy", transportParams);
        // The caller's bundle is nested whole under its own key rather than merged into these
        // extras.
        bundle.putBundle("extra:extra", extra);

        Intent intent = new Intent();
        intent.setAction(getStartingAction(context));
        intent.putExtras(bundle);
        // Only this app's own receivers get it.
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }
}

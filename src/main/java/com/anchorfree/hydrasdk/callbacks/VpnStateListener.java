/*
 * Receives VPN states and events; HydraSdk calls each registered listener on the main looper.
 */
package com.anchorfree.hydrasdk.callbacks;

import com.anchorfree.hydrasdk.events.VpnEvent;
import com.anchorfree.hydrasdk.vpnservice.VPNState;

public interface VpnStateListener {
    void onVpnStateChanged(VPNState state);

    void onVpnEvent(VpnEvent vpnEvent);
}

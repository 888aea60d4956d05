/*
 * Lets HydraSdk.getState read a controller it does not hold; every call reads the controller's
 * current volatile state rather than a stored copy.
 */
package com.anchorfree.hydrasdk.status;

import com.anchorfree.hydrasdk.vpnservice.VPNState;
import com.anchorfree.hydrasdk.vpnservice.VpnController;

/**
 * Answers the state of the controller it wraps.
 */
public class VpnStatusSource {
    private final VpnController controller;

    public VpnStatusSource(VpnController controller) {
        this.controller = controller;
    }

    public VPNState getState() {
        return controller.getState();
    }
}

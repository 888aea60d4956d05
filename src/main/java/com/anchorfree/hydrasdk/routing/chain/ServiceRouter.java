package com.anchorfree.hydrasdk.routing.chain;

import android.net.VpnService;

import java.util.ArrayList;
import java.util.List;

/**
 * The routes of a VPN service that is itself a Router; none otherwise.
 */
public class ServiceRouter implements Router {
    private final VpnService vpnService;

    public ServiceRouter(VpnService vpnService) {
        this.vpnService = vpnService;
    }

    @Override
    public List<String> getRoutes() {
        return vpnService instanceof Router ? ((Router) vpnService).getRoutes() : new ArrayList<String>();
    }
}

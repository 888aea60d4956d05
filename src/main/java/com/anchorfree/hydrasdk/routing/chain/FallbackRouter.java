package com.anchorfree.hydrasdk.routing.chain;

import android.net.VpnService;

import java.util.Collections;
import java.util.List;

/**
 * Always routes everything through the tunnel.
 */
public class FallbackRouter implements Router {
    public FallbackRouter(VpnService vpnService) {
    }

    @Override
    public List<String> getRoutes() {
        return Collections.singletonList("0.0.0.0/0");
    }
}

/*
 * Builds the per-service pieces of the VPN from a VpnService: a SocketProtector backed by an
 * API-dependent NetworkProvider, and the VpnController the static factory makes from it. Status
 * and routing helpers are made on request. The factory field must be set before any instance is
 * built, since the constructor calls it at once.
 */
package com.anchorfree.hydrasdk.vpnservice.setup;

import android.content.Context;
import android.net.VpnService;

import com.anchorfree.hydrasdk.VpnControllerFactory;
import com.anchorfree.hydrasdk.routing.RouteSource;
import com.anchorfree.hydrasdk.routing.chain.FallbackRouter;
import com.anchorfree.hydrasdk.routing.chain.RouteSourceRouter;
import com.anchorfree.hydrasdk.routing.chain.Router;
import com.anchorfree.hydrasdk.routing.chain.RouterChain;
import com.anchorfree.hydrasdk.routing.chain.ServiceRouter;
import com.anchorfree.hydrasdk.status.VpnStatusSource;
import com.anchorfree.hydrasdk.vpnservice.VpnController;
import com.anchorfree.hydrasdk.vpnservice.protect.NetworkProvider;
import com.anchorfree.hydrasdk.vpnservice.protect.NetworkProviderFactory;
import com.anchorfree.hydrasdk.vpnservice.protect.SocketProtector;

import java.util.Arrays;

public class VpnServiceComponents {

    public static VpnControllerFactory hydraSdk;

    private final VpnService vpnService;
    private final VpnController controller;
    private final Context context;

    public VpnServiceComponents(VpnService vpnService) {
        // The application context outlives the service and is what the network provider registers
        // with.
        this.context = vpnService.getApplicationContext();
        this.vpnService = vpnService;
        this.controller = hydraSdk.create(buildSocketProtector(), context, vpnService);
    }

    private NetworkProvider buildNetworkProvider() {
        return NetworkProviderFactory.create(context);
    }

    private SocketProtector buildSocketProtector() {
        return new SocketProtector(vpnService, buildNetworkProvider());
    }

    public VpnController getController() {
        return controller;
    }

    public VpnStatusSource getVpnStatusSource() {
        // Each call returns a new status source around the same controller.
        return new VpnStatusSource(controller);
    }

    public RouterChain getRouterChain() {
        // Each call builds a fresh chain with new routers, listed as route source, service, then
        // fallback.
        return new RouterChain(Arrays.asList(new Router[]{
                new RouteSourceRouter(new RouteSource(vpnService)),
                new ServiceRouter(vpnService),
                new FallbackRouter(vpnService)
        }));
    }
}

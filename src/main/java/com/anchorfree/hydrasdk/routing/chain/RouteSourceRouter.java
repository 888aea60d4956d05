/*
 * Passes on the routes stored in preferences; when none are stored the list is empty, so a
 * RouterChain moves on to its next router.
 */
package com.anchorfree.hydrasdk.routing.chain;

import com.anchorfree.hydrasdk.routing.RouteSource;

import java.util.List;

public class RouteSourceRouter implements Router {
    private final RouteSource routeSource;

    public RouteSourceRouter(RouteSource routeSource) {
        this.routeSource = routeSource;
    }

    @Override
    public List<String> getRoutes() {
        return routeSource.getRoutes();
    }
}

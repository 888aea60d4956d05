package com.anchorfree.hydrasdk.routing.chain;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks its routers in their order; the first that has routes wins.
 */
public class RouterChain implements Router {
    private final List<Router> routers;

    public RouterChain(List<Router> routers) {
        this.routers = routers;
    }

    @Override
    public List<String> getRoutes() {
        for (Router router : routers) {
            List<String> routes = router.getRoutes();
            if (!routes.isEmpty()) {
                return routes;
            }
        }
        return new ArrayList<>();
    }
}

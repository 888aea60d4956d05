package com.anchorfree.hydrasdk.routing.chain;

import java.util.List;

/**
 * Gives the tunnel interface its routes, as "address/prefix"; an empty list means it has none.
 */
public interface Router {
    List<String> getRoutes();
}

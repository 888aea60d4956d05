/*
 * Reads the route list that RouteSourceRouter supplies; nothing is cached, so each call sees the
 * latest stored value.
 */
package com.anchorfree.hydrasdk.routing;

import android.content.Context;

import com.anchorfree.hydrasdk.store.PrefsStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Routes stored in the SDK's preferences under "hydra_routes", comma-separated, as "address/prefix".
 */
public class RouteSource {
    private final Context context;

    public RouteSource(Context context) {
        this.context = context;
    }

    public List<String> getRoutes() {
        String routes = PrefsStore.getInstance(context).getString("hydra_routes", "");
        return routes.isEmpty() ? new ArrayList<String>() : Arrays.asList(routes.split(","));
    }
}

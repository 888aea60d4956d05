/*
 * Each start command builds fresh components and publishes their status source to HydraSdk. It
 * then rebuilds Credentials from the extras startVPN put in the intent, builds the config, and
 * starts the controller with the router chain's routes. Any failure there is logged and the
 * service stops itself; onDestroy stops the current controller.
 */
package com.anchorfree.hydrasdk.vpnservice;

import android.content.Intent;
import android.net.VpnService;

import com.anchorfree.hydrasdk.HydraSdk;
import com.anchorfree.hydrasdk.api.response.Credentials;
import com.anchorfree.hydrasdk.logging.Logger;
import com.anchorfree.hydrasdk.vpnservice.config.ConfigFactory;
import com.anchorfree.hydrasdk.vpnservice.setup.VpnServiceComponents;

import java.util.ArrayList;

/**
 * Builds the tunnel config from the credentials it is started with and runs it through its
 * components' controller.
 */
public class HydraVpnService extends VpnService {
    public static final String EXTRA_USERNAME = "extra:username";
    public static final String EXTRA_PASSWORD = "extra:password";
    public static final String EXTRA_SERVERS = "extra:servers";

    private final Logger log = Logger.forClass(HydraVpnService.class);
    private VpnServiceComponents components;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        components = new VpnServiceComponents(this);
        // Set before the controller starts, so HydraSdk.getState already answers for these
        // components when the first state is reported.
        HydraSdk.setStatusSource(components.getVpnStatusSource());
        Credentials credentials = new Credentials(intent.getStringExtra(EXTRA_USERNAME),
                intent.getStringExtra(EXTRA_PASSWORD), intent.getStringArrayListExtra(EXTRA_SERVERS));
        try {
            String config = new ConfigFactory(getPackageName(), getResources())
                    .buildConfig("vpn", credentials, new ArrayList<>(), null, 0, false);
            components.getController().start(config, components.getRouterChain().getRoutes());
        } catch (Exception e) {
            log.logThrowable(e);
            stopSelf();
        }
        // Not sticky: after the process is killed the system does not recreate the service without
        // a new start request.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Null when the service is destroyed before any start command.
        if (components != null) {
            components.getController().stop();
        }
        super.onDestroy();
    }
}

/*
 * Supplies the network that sockets get bound to; the nested provider returns null, meaning none
 * is known.
 */
package com.anchorfree.hydrasdk.vpnservice.protect;

import android.net.Network;

public interface NetworkProvider {
    Network getNetwork();

    class NullNetworkProvider implements NetworkProvider {
        @Override
        public Network getNetwork() {
            return null;
        }
    }
}

/*
 * Protects sockets from the VPN, either with VpnService.protect or by binding the descriptor to
 * the network the NetworkProvider reports at call time. protect chooses the path for each
 * descriptor, protectAll applies it across an array, and the private helpers bind through the
 * SocketUtils wrappers.
 */
package com.anchorfree.hydrasdk.vpnservice.protect;

import android.net.Network;
import android.net.VpnService;
import android.os.Build;

import com.anchorfree.hydrasdk.logging.Logger;

public class SocketProtector {
    private final Logger log = Logger.forName("SocketProtector");
    private final VpnService vpnService;
    private final NetworkProvider networkProvider;

    public SocketProtector(VpnService vpnService, NetworkProvider networkProvider) {
        this.vpnService = vpnService;
        this.networkProvider = networkProvider;
    }

    // Only family types 1 and 2 are bound to the network.
    private boolean protectByNetwork(int fileDescriptor, int familyType, Network network) {
        switch (familyType) {
            case 1:
            case 2:
                return bindSocketToNetwork(network, fileDescriptor);
            default:
                return false;
        }
    }

    private boolean bindSocketToNetwork(Network network, int fileDescriptor) {
        try {
            // Building the setter writes the number into the shared descriptor that is read just
            // below, so it must run first.
            new SocketUtils.DescriptorSetter(fileDescriptor);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                network.bindSocket(SocketUtils.DescriptorSetter.descriptor);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Below API 23 the descriptor is wrapped in an FdSocket so that the Socket
                // overload can take it.
                network.bindSocket(new SocketUtils.FdSocket(SocketUtils.DescriptorSetter.descriptor));
            } else {
                log.verbose("API not supported");
            }
            return true;
        } catch (Exception e) {
            log.logThrowable(e);
            return false;
        }
    }

    public void protectAll(int familyType, int[] fileDescriptor) {
        if (fileDescriptor != null) {
            for (int i = 0; i < fileDescriptor.length; i++) {
                if (!protect(familyType, fileDescriptor[i])) {
                    // Failures become -1 in the caller's array, so the caller can tell which
                    // entries stayed unprotected.
                    fileDescriptor[i] = -1;
                }
            }
        }
    }

    public boolean protect(int familyType, int fileDescriptor) {
        boolean result;
        Network network = networkProvider.getNetwork();
        // Family type 0, or an API level below 21, goes through VpnService.protect. Any other type
        // with no known network yields false without trying. For example, type 1 with a network
        // binds the socket, while type 3 with a network returns false.
        if (familyType != 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && network != null) {
                result = protectByNetwork(fileDescriptor, familyType, network);
                log.verbose("Protected with network " + result);
            } else {
                result = false;
                log.verbose("Protected with network " + result);
            }
        } else {
            result = vpnService.protect(fileDescriptor);
            log.verbose("Protected with default way " + result);
        }
        return result;
    }
}

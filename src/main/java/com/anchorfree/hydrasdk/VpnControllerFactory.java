/*
 * Creates the VpnController for a running VPN service; HydraSdk implements it and keeps the result
 * for stopVPN.
 */
package com.anchorfree.hydrasdk;

import android.content.Context;
import android.net.VpnService;

import com.anchorfree.hydrasdk.vpnservice.VpnController;
import com.anchorfree.hydrasdk.vpnservice.protect.SocketProtector;

public interface VpnControllerFactory {
    VpnController create(SocketProtector socketProtector, Context context, VpnService vpnService);
}

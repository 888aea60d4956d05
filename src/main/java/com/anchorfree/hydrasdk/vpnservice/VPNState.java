/*
 * The controller's states: IDLE, then CONNECTING_VPN and CONNECTED, with PAUSED while the network
 * is lost.
 */
package com.anchorfree.hydrasdk.vpnservice;

public enum VPNState {
    IDLE,
    CONNECTING_VPN,
    CONNECTED,
    PAUSED
}

package com.anchorfree.hydrasdk.api;

/**
 * Told when the VPN reaches CONNECTED or IDLE.
 */
public interface ApiCallback {
    void notifyStateChanged();
}

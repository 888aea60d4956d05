package com.anchorfree.hydrasdk.vpnservice.config;

/**
 * A port range, or a single port as a range of one, with its protocol.
 */
public class PortRule {
    final int low;
    final int high;
    final String proto;

    public PortRule(int low, int high, String proto) {
        this.low = low;
        this.high = high;
        this.proto = proto;
    }

    public PortRule(int port, String proto) {
        this(port, port, proto);
    }
}

/*
 * An event reported by the controller, carrying only a numeric code such as 181.
 */
package com.anchorfree.hydrasdk.events;

public class VpnEvent {
    private final int code;

    public VpnEvent(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}

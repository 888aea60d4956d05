package com.anchorfree.hydrasdk.vpnservice.data;

/**
 * Named only in EventCallback's signature.
 */
public class EventResult {
}

package com.anchorfree.vpnsdk.transport;

/**
 * Named only in EventCallback's signature.
 */
public class MessageTransport {
}

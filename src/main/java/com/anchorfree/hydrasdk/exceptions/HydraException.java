package com.anchorfree.hydrasdk.exceptions;

/**
 * The one error type that callbacks receive.
 */
public class HydraException extends Exception {
    public HydraException(String message, Throwable cause) {
        super(message, cause);
    }
}

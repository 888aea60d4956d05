package com.anchorfree.hydrasdk.exceptions;

public class ErrorMapper {
    /**
     * A HydraException is passed on as it is; any other exception is wrapped, keeping its message.
     */
    public static HydraException map(Exception e) {
        if (e instanceof HydraException) {
            return (HydraException) e;
        }
        return new HydraException(e.getMessage(), e);
    }
}

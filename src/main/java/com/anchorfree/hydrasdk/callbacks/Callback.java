package com.anchorfree.hydrasdk.callbacks;

import com.anchorfree.hydrasdk.exceptions.HydraException;

/**
 * Told once, on the main looper, of a result or of the error that prevented it.
 */
public interface Callback<T> {
    void success(T result);

    void failure(HydraException e);
}

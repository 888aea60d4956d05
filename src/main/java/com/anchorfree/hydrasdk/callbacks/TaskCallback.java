package com.anchorfree.hydrasdk.callbacks;

import com.anchorfree.hydrasdk.exceptions.HydraException;

/**
 * Told once, on the main looper, whether a background task finished or failed.
 */
public interface TaskCallback {
    void onComplete();

    void onError(HydraException e);
}

/*
 * Runs a unit of work and reports its outcome on the main thread. run calls the subclass's doWork
 * on whichever thread executes it, then posts either onComplete or onError to a Handler bound to
 * the main looper, so the callback never runs on the worker thread.
 */
package com.anchorfree.hydrasdk.logging;

import android.os.Handler;
import android.os.Looper;

import com.anchorfree.hydrasdk.callbacks.TaskCallback;
import com.anchorfree.hydrasdk.exceptions.ErrorMapper;

public abstract class BackgroundTask implements Runnable {

    private final TaskCallback callback;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public BackgroundTask(TaskCallback callback) {
        this.callback = callback;
    }

    public abstract void doWork();

    @Override
    public void run() {
        try {
            doWork();
            handler.post(new Runnable() {
                @SuppressWarnings("AnonymousInnerClassMayBeStatic")
                @Override
                public void run() {
                    callback.onComplete();
                }
            });

        } catch (final Exception e) {
            handler.post(new Runnable() {
                @SuppressWarnings("AnonymousInnerClassMayBeStatic")
                @Override
                public void run() {
                    callback.onError(ErrorMapper.map(e));
                }
            });
        }
    }
}

/*
 * Single-method listener, implemented in AppLauncher.prepare to queue an error event.
 */
package com.lantevan.pgyersdk.crash;

/**
 * Told of an uncaught exception by ExceptionObservable, on the crashing thread.
 */
public interface CrashObserver {
    public void onException(Thread t, Throwable e);
}

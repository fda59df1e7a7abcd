package com.dralatec.traceback;

/**
 * A Runnable that logs what its work throws instead of crashing the thread.
 */
public abstract class SafeRunnable implements Runnable {

    private static final String TAG = "SafeRunnable";

    public abstract void safeRun();

    @Override
    public final void run() {
        try {
            safeRun();
        } catch (Exception e) {
            LogUtils.LogError(TAG, "Task failed: " + e, e);
        }
    }
}

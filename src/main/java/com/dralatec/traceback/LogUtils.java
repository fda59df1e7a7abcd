/*
 * Passes error messages, with or without a throwable, straight to Android's Log.e under the
 * caller's tag.
 */
package com.dralatec.traceback;

import android.util.Log;

/**
 * Logging for trace-back-android.
 */
public class LogUtils {

    public static void LogError(String tag, String message) {
        Log.e(tag, message);
    }

    public static void LogError(String tag, String message, Throwable error) {
        Log.e(tag, message, error);
    }
}

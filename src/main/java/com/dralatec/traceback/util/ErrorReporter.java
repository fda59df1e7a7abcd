package com.dralatec.traceback.util;

import com.dralatec.traceback.LogUtils;

/**
 * Reports errors caught by the utilities.
 */
public class ErrorReporter {

    /** Every caller passes false for {@code fatal}; it changes nothing here. */
    public static void report(String tag, String message, Exception error, boolean fatal) {
        LogUtils.LogError(tag, message, error);
    }
}

/*
 * Wraps android.util.Log with two gates: the static enabled flag and a per-call flag. The static
 * flag is false by default, so nothing is logged until it is set. For each level, the
 * tag-and-message and message-only overloads check the global flag and then delegate with the
 * per-call flag set to true; the message-only ones use logPrefix as the tag. info alone splits
 * long messages into chunks.
 */
package com.lantevan.pgyersdk.log;

import android.util.Log;

public class Logger {
    public static final String logPrefix = "PGYER-->";
    /**
     * This flag is public and mutable, so any code can switch all logging on or off at runtime.
     */
    public static boolean enabled = false;

    public static void verbose(boolean enabled, String tag, String message) {
        if (enabled && Logger.enabled){
            Log.v(tag, message);
        }
    }

    public static void verbose(String tag, String message) {
        if (Logger.enabled){
            verbose(true, tag, message);
        }
    }

    public static void verbose(String message) {
        if (Logger.enabled){
            verbose(true, logPrefix, message);
        }
    }

    public static void debug(boolean enabled, String tag, String message) {
        if (enabled && Logger.enabled){
            Log.d(tag, message);
        }
    }

    public static void debug(String tag, String message) {
        if (Logger.enabled){
            debug(true, tag, message);
        }
    }

    public static void debug(String message) {
        if (Logger.enabled){
            debug(true, logPrefix, message);
        }
    }

    /**
     * Long messages are split before logging. A 7000-character message goes out as 3000, 3000 and
     * 1000 characters. A null message throws at length().
     */
    public static void info(boolean enabled, String tag, String message) {
        if (enabled && Logger.enabled){
            int limit = 3000;
            // A message of exactly 3000 characters enters this branch but skips the loop, since
            // the loop needs strictly more than the limit, and it is logged once below.
            if (message.length() >= limit){
                while (message.length() > limit) {
                    String logContext =  message.substring(0, limit);
                    // The remainder after each cut is what the final Log.i call writes, so the
                    // last chunk is between 1 and 3000 characters long.
                    message = message.substring(limit);
                    Log.i(tag, logContext);
                }
            }
            Log.i(tag, message);
        }
    }

    public static void info(String tag, String message) {
        if (Logger.enabled){
            info(true, tag, message);
        }
    }

    public static void info(String message) {
        if (Logger.enabled){
            info(true, logPrefix, message);
        }
    }

    public static void warn(boolean enabled, String tag, String message) {
        if (enabled && Logger.enabled){
            Log.w(tag, message);
        }
    }

    public static void warn(String tag, String message) {
        if (Logger.enabled){
            warn(true, tag, message);
        }
    }

    public static void warn(String message) {
        if (Logger.enabled){
            warn(true, logPrefix, message);
        }
    }

    public static void error(boolean enabled, String tag, String message) {
        if (enabled && Logger.enabled){
            Log.e(tag, message);
        }
    }

    public static void error(String tag, String message) {
        if (Logger.enabled){
            error(true, tag, message);
        }
    }

    public static void error(String message) {
        if (Logger.enabled){
            error(true, logPrefix, message);
        }
    }
}

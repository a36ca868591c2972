/*
 * Two static settings, shared process-wide, that other classes read and change directly.
 */
package com.lantevan.pgyersdk.config;

public class CrashConfig {
    // Folder for crash traces; null until AppLauncher.prepare sets it, and CrashHandler then
    // skips its observers.
    public static String traceDir = null;
    // Gates the update check that runs at each activity's creation.
    public static boolean enabled = true;
}

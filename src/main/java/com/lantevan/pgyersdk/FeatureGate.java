/*
 * Holds the SDK's process-wide switches: the features passed to init, which isEnabled checks, and
 * the clock offset that event timestamps subtract.
 */
package com.lantevan.pgyersdk;

import com.lantevan.pgyersdk.pgyerenum.Features;

import java.util.HashSet;
import java.util.Set;

public class FeatureGate {

    // Device and server clocks that differ by less than this many milliseconds count as equal.
    public static final long TIME_THRESHOLD = 1000L;

    // 初始化时开启的功能
    public static Set<Features> features = new HashSet<>();

    // Device time less server time, in milliseconds; event timestamps subtract it.
    public static long serverOffset = 0L;

    public static boolean isEnabled(Features feature) {
        return features.contains(feature);
    }

    public static void setServerOffset(long offset) {
        serverOffset = offset;
    }

    public static long getServerOffset() {
        return serverOffset;
    }
}

/*
 * A single static field with a getter; only direct assignment sets it.
 */
package com.lantevan.pgyersdk;

public class SdkSession {

    // Session timestamp that the host may set; 0 means none, and events keep their own.
    public static long timestamp = 0L;

    public static long getTimestamp() {
        return timestamp;
    }
}

/*
 * A plain record of one shown activity. The constructors set name, appKey, startTime and
 * timestamp, while referrer has no setter and is assigned directly.
 */
package com.lantevan.pgyersdk.model;

/**
 * One shown activity: its key, the key of the activity shown before it, and when it started.
 */
public class ActivityRecord {

    public String name;
    public String appKey;
    public String referrer;
    public long startTime;
    public String timestamp;

    public ActivityRecord(String name, String appKey, long startTime, String timestamp) {
        this.name = name;
        this.appKey = appKey;
        this.startTime = startTime;
        this.timestamp = timestamp;
    }

    /**
     * appKey stays null for records made with this form.
     */
    public ActivityRecord(String name, long startTime, String timestamp) {
        this(name, null, startTime, timestamp);
    }

    public long getStartTime() {
        return startTime;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getReferrer() {
        return referrer;
    }

    // 展示时长（毫秒）
    public long getDuration() {
        // startTime must be a currentTimeMillis value; e.g. a record started at 1000 and read at
        // 3500 gives 2500 ms.
        return System.currentTimeMillis() - startTime;
    }
}

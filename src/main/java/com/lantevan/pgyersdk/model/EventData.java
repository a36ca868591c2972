/*
 * Holds the fields of every event kind as public fields that Gson writes by name. createEvent
 * fills the shared ones, and each kind adds page, error or data for types 512, 768 and 256.
 */
package com.lantevan.pgyersdk.model;

/**
 * One event as it is queued and uploaded; DataFactory fills it.
 */
public class EventData {

    public int type;
    public int eventId;
    public DurationValue value;
    public String timestamp;
    // 页面事件：Activity 类名
    public String page;
    public String appKey;
    public String appKeyData;
    public String referrer;
    public String referrerData;
    /**
     * A primitive, so it is written as 0 even when never set; page events carry their time in
     * value instead.
     */
    public long duration;
    // 报错事件：异常类名、信息与堆栈
    public String error;
    // uploadObject 上传的对象
    public Object data;
    // 发送方：应用包名、设备 id 与设备信息
    public String packageName;
    public String deviceId;
    public DeviceInfo deviceInfo;
    public ScreenInfo screenInfo;

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setAppKeyData(String appKeyData) {
        this.appKeyData = appKeyData;
    }

    public void setReferrer(String referrer) {
        this.referrer = referrer;
    }

    public void setReferrerData(String referrerData) {
        this.referrerData = referrerData;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }
}

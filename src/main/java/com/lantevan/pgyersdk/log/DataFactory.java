/*
 * Builds EventData objects. createEvent fills the fields every event shares: type, id, value,
 * corrected timestamp, package, and device and screen details. The other methods add their own
 * field on top. save is the only method that queues its event, through MessageQueue; the others
 * return the event to their caller.
 */
package com.lantevan.pgyersdk.log;

import com.lantevan.pgyersdk.FeatureGate;
import com.lantevan.pgyersdk.PgyerSDKManager;
import com.lantevan.pgyersdk.init.PgyerActivityManager;
import com.lantevan.pgyersdk.init.SdkInfo;
import com.lantevan.pgyersdk.init.SdkRegister;
import com.lantevan.pgyersdk.message.MessageQueue;
import com.lantevan.pgyersdk.model.DurationValue;
import com.lantevan.pgyersdk.model.EventBuilder;
import com.lantevan.pgyersdk.model.EventData;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Makes the SDK's events. Types: 256 an uploaded object, 512 a page, 768 an error, and those
 * that callers give (1024 app switches, 1280 timings).
 */
public class DataFactory {

    /**
     * An empty builder leaves eventId 0 and value null. A device clock 5000 ms ahead has offset
     * 5000, so 12:00:05.000 on the device is stamped 12:00:00.000.
     */
    public static EventData createEvent(int type, EventBuilder builder) {
        EventData event = new EventData();
        event.type = type;
        event.eventId = builder.eventId;
        event.value = builder.durationValue;
        // Device time corrected by the server offset that syncServerTime stored.
        event.timestamp = SdkUtils.formatTimestamp(System.currentTimeMillis() - FeatureGate.getServerOffset());
        event.packageName = SdkRegister.getPackageName();
        SdkInfo info = SdkInfo.getInstance();
        event.deviceId = info.getDeviceId();
        event.deviceInfo = info.getDeviceInfo();
        event.screenInfo = info.getScreenInfo();
        return event;
    }

    // 当前 Activity 的页面事件
    public static EventData createActivityEvent(long duration) {
        EventBuilder builder = new EventBuilder();
        DurationValue durationValue = new DurationValue();
        // The duration in milliseconds, stored as a Float; e.g. 1500 becomes 1500.0.
        durationValue.setValue(Float.valueOf(duration));
        builder.setDurationValue(durationValue);
        EventData event = createEvent(512, builder);
        // The activity manager must report a current activity here, since its class name is read
        // without a check.
        event.page = PgyerActivityManager.getInstance().getActivity().getClass().getName();
        return event;
    }

    public static EventData createError(Throwable throwable) {
        EventData event = createEvent(768, new EventBuilder());
        StringWriter trace = new StringWriter();
        // The trace's first line holds the class and the message.
        throwable.printStackTrace(new PrintWriter(trace));
        // The whole printed trace, including any causes, is kept as one string.
        event.error = trace.toString();
        return event;
    }

    // The activity class name in a key made by activity.toString(): the part before '@'.
    public static String createData(String key) {
        // e.g. "com.app.HomeActivity@1a2b3c" gives "com.app.HomeActivity"; a key with no '@' is
        // returned whole.
        int at = key.indexOf('@');
        return at < 0 ? key : key.substring(0, at);
    }

    public static void save(Object object) {
        EventData event = createEvent(256, new EventBuilder());
        event.data = object;
        MessageQueue.getInstance().add(event);
    }

    public static String getVersionUrl() {
        // Stays 0 when the package lookup throws, so the query then carries version 0.
        long versionCode = 0;
        try {
            versionCode = PgyerSDKManager.mContext.getPackageManager()
                    .getPackageInfo(PgyerSDKManager.mContext.getPackageName(), 0).getLongVersionCode();
        } catch (Exception e) {
            Logger.error("version code: " + e.getMessage());
        }
        return "https://collecter.lantevan.com/check?package=" + SdkRegister.getPackageName()
                + "&buildBuildVersion=" + versionCode;
    }
}

/*
 * Tracks the app's activities through lifecycle callbacks that are registered once, when init
 * builds the singleton. On each start it counts visible activities, records the activity's key and
 * start time, and queues a display-start event. On each stop it pairs that record with the stop to
 * queue a display-duration event. When the visible count drops to zero it marks the app as
 * backgrounded, and the next start emits a foreground-switch event instead. Switch events go to
 * MessageQueue, while start and duration events go through MessageProcessor.enqueue. The singleton
 * must be created through init before getInstance is called.
 */
package com.lantevan.pgyersdk.init;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;

import com.lantevan.pgyersdk.model.ActivityRecord;
import com.lantevan.pgyersdk.model.DurationValue;
import com.lantevan.pgyersdk.model.EventBuilder;
import com.lantevan.pgyersdk.model.EventData;
import com.lantevan.pgyersdk.log.ActivityCollector;
import com.lantevan.pgyersdk.log.DataFactory;
import com.lantevan.pgyersdk.log.DataSerializer;
import com.lantevan.pgyersdk.log.Logger;
import com.lantevan.pgyersdk.PgyerSDKManager;
import com.lantevan.pgyersdk.message.MessageProcessor;
import com.lantevan.pgyersdk.message.MessageQueue;
import com.lantevan.pgyersdk.AppUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 管理应用的Activity收集和监控。
 * 通过注册 Activity 生命周期回调，该类可以跟踪 Activity 的生命周期事件，并维护应用的前后台状态。
 * 使用单例模式，保证全局唯一实例。
 */
public class PgyerActivityManager {

    public static String TAG = "PGY_PgyerActivityManager";
    /**
     * Volatile so the double-checked locking in init publishes a fully constructed instance to
     * other threads.
     */
    public static volatile PgyerActivityManager instance;//单例
    public Activity currentActivity; //当前 Activity
    /**
     * Keyed by activity.toString(): an entry is added in onActivityStarted and removed by the
     * matching onActivityStopped.
     */
    public Map<String, ActivityRecord> activityRecords = new HashMap<>(); //存储 Activity 记录
    /**
     * Rises in onActivityStarted and falls in onActivityStopped, so it counts activities that are
     * started but not yet stopped.
     */
    public int activityCount = 0; //应用当前可见 Activity 计数
    /**
     * Starting as true makes the first started activity take the display-start branch rather than
     * emitting a foreground-switch event.
     */
    public boolean appForeground = true; //应用是否在前台状态，默认为前台
    /**
     * Used for the time spent in background: a stop at 10000 ms and a restart at 13500 ms gives a
     * duration of 3500.
     */
    public long backgroundStartTime; //记录进入后台的时间
    /**
     * Only read in onActivityCreated and onActivityDestroyed, so its value at each of those
     * moments decides whether ActivityCollector sees the add and the remove.
     */
    public boolean collectEnabled = false; //启用 Activity 收集


    // 注册到 Application 的 Activity 生命周期回调
    public LifecycleCallbacks lifecycleCallbacks = new LifecycleCallbacks();

    public interface ActivityListener {
        void onCurrentActivity(Activity activity);
    }

    @SuppressLint("StaticFieldLeak")
    public static ActivityListener listener;

    /**
     * Registration happens here, and init constructs at most one instance, so the callbacks are
     * registered once per process.
     */
    public PgyerActivityManager(Application application) {
        application.registerActivityLifecycleCallbacks(this.lifecycleCallbacks);
    }

    /**
     * Activity 管理器
     */
    public static void init(Application application, ActivityListener activityListener) {
        // The listener is stored only on the first successful call, and later calls with another
        // listener leave the existing one in place.
        if (instance == null) {
            synchronized (PgyerActivityManager.class) {
                if (instance == null) {
                    listener = activityListener;
                    instance = new PgyerActivityManager(application);
                }
            }
        }
    }

    public static boolean isInitialized() {
        return instance != null;
    }

    public static PgyerActivityManager getInstance() {
        if (instance != null) {
            return instance;
        }
        // Throws an Error instead of returning null, so callers that may run before init should
        // check isInitialized first.
        throw new Error("PGYER Analytic SDK init PgyerActivityManager is error.");
    }

    public Activity getActivity() {
        return currentActivity;
    }

    private class LifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            // Also set again in onActivityResumed, so it follows whichever activity was created or
            // resumed last.
            currentActivity = activity;
            Logger.debug( "activityState-->>", "onActivityCreated:" + activity.toString());
            Logger.debug( TAG, "当前activity=" + activity.getLocalClassName());

            if (isCollectEnabled()) {
                ActivityCollector.getInstance().add(activity);
            }


            // Called without a null check, so init must receive a non-null listener.
            listener.onCurrentActivity(getActivity());

            SdkInfo.getInstance().setDeviceId(AppUtils.getActivityId(activity));
        }

        @Override
        public void onActivityStarted(Activity activity) {
            Logger.debug( "activityState-->>", "onActivityStarted:" + activity.toString());

            // The same toString key is used in onActivityStopped to find this activity's record.
            String activityKey = activity.toString();

            // 记录上一次的api_token转存为app_key
            if (!TextUtils.isEmpty(SdkInfo.getInstance().getApiToken())) {
                SdkInfo.getInstance().setAppKey(SdkInfo.getInstance().getApiToken());
            }

            // 记录当前apiToken
            SdkInfo.getInstance().setApiToken(activityKey);

            // 可见 Activity 计数，用于判断应用前后台切换
            activityCount++;
            // On a return from background only the switch event is produced and no record is
            // stored, so the matching stop finds no record and emits no duration event.
            if (!appForeground) {
                appForeground = true;

                // 记录一条APP切到前台的展示数据至缓存队列
                EventBuilder eventBuilder = new EventBuilder();
                // Event id 1025 goes inside a type-1024 event, and its value is the elapsed time
                // since backgroundStartTime.
                eventBuilder.setEventId(1025);
                DurationValue durationValue = new DurationValue();
                durationValue.setValue(Float.valueOf(System.currentTimeMillis() - backgroundStartTime));
                eventBuilder.setDurationValue(durationValue);
                EventData appSwitchForeground = DataFactory.createEvent(1024, eventBuilder);

                Logger.debug(TAG, "生成一条APP切到前台展示数据：" + DataSerializer.serialize(appSwitchForeground));
                MessageQueue.getInstance().add(appSwitchForeground);

            } else {
                // 记录一条Activity显示开始数据至缓存队列
                EventData activityStart = DataFactory.createActivityEvent(0L);
                Logger.debug(TAG, "生成一条Activity显示开始数据：" + DataSerializer.serialize(activityStart));

                if (PgyerSDKManager.testDataCallback != null) {
                    PgyerSDKManager.testDataCallback.onResult(DataSerializer.serialize(activityStart));
                }

                // Goes through MessageProcessor, whereas app-switch events are added directly to
                // MessageQueue.
                MessageProcessor.enqueue(activityStart);

                // 记录该 Activity 的展示开始信息
                if (!TextUtils.isEmpty(SdkInfo.getInstance().getAppKey())) {
                    // When an appKey exists it is stored with the record so that onActivityStopped
                    // can attach it to the duration event.
                    activityRecords.put(activityKey, new ActivityRecord(activityKey, SdkInfo.getInstance().getAppKey(), System.currentTimeMillis(), activityStart.getTimestamp()));
                } else {
                    activityRecords.put(activityKey, new ActivityRecord(activityKey, System.currentTimeMillis(), activityStart.getTimestamp()));
                }

            }


        }

        @Override
        public void onActivityResumed(Activity activity) {
            Logger.debug( "activityState-->>", "onActivityResumed:" + activity.toString());
            currentActivity = activity;
        }

        @Override
        public void onActivityPaused(Activity activity) {
            Logger.debug( "activityState-->>", "onActivityPaused:" + activity.toString());
            Logger.debug( TAG, " current activity paused=" + activity.getLocalClassName());
        }

        @Override
        public void onActivityStopped(Activity activity) {
            String activityKey = activity.toString();
            Logger.debug( "activityState-->>", "onActivityStopped:" + activityKey);
            Logger.debug( TAG, " current activity stop=" + activity.getLocalClassName());

            // 可见 Activity 计数归零时视为应用切到后台
            activityCount--;
            // With two activities started, the first stop takes the count from 2 to 1 and emits
            // nothing, and the second stop takes it to 0 and marks the background.
            if (activityCount == 0) {
                appForeground = false;
                backgroundStartTime = System.currentTimeMillis();

                // 记录一条APP切后台的隐藏数据至缓存队列
                EventBuilder eventBuilder = new EventBuilder();
                eventBuilder.setEventId(1026);
                // The background event carries an empty DurationValue, because the elapsed time is
                // only known at the next foreground switch.
                eventBuilder.setDurationValue(new DurationValue());
                EventData appSwitchBackground = DataFactory.createEvent(1024, eventBuilder);
                Logger.debug(TAG, "生成一条APP切到后台隐藏数据" + DataSerializer.serialize(appSwitchBackground));
                MessageQueue.getInstance().add(appSwitchBackground);
            }

            // 生成该 Activity 的展示时长数据
            if (null != activityRecords.get(activityKey)) {
                ActivityRecord activityRecord = activityRecords.get(activityKey);
                // The elapsed time comes from the record's start time: a start at 5000 ms and a
                // stop at 8200 ms gives 3200.
                EventData activityEnd = DataFactory.createActivityEvent(System.currentTimeMillis() - activityRecord.getStartTime());

                String activityRecordAppKey = activityRecord.getAppKey();
                if (!TextUtils.isEmpty(activityRecordAppKey)) {
                    activityEnd.setAppKey(activityRecordAppKey);
                    activityEnd.setAppKeyData(DataFactory.createData(activityRecordAppKey));
                }

                // An empty referrer is explicitly set to null, so any referrer fields produced by
                // createActivityEvent are cleared.
                if (!TextUtils.isEmpty(activityRecord.getReferrer())) {
                    String activityRecordReferrer = activityRecord.getReferrer();
                    activityEnd.setReferrer(activityRecordReferrer);
                    activityEnd.setReferrerData(DataFactory.createData(activityRecordReferrer));
                } else {
                    activityEnd.setReferrer(null);
                    activityEnd.setReferrerData(null);
                }

                // The duration field is then also set from the record's own getDuration value.
                activityEnd.setDuration(activityRecord.getDuration());

                Logger.debug(TAG, "生成一条Activity页面展示时间数据：" + DataSerializer.serialize(activityEnd));

                if (PgyerSDKManager.testDataCallback != null) {
                    PgyerSDKManager.testDataCallback.onResult(DataSerializer.serialize(activityEnd));
                }

                MessageProcessor.enqueue(activityEnd);

                // Removing the record means a later start under the same key creates a fresh
                // record instead of reusing the old start time.
                activityRecords.remove(activityKey);
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            Logger.debug( "activityState-->>", "onActivitySaveInstanceState:" + activity.toString());
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            Logger.debug( "activityState-->>", "onActivityDestroyed:" + activity.toString());
            Logger.debug( TAG, " current activity destroyed=" + activity.getLocalClassName());

            // Gated by the same flag as the add in onActivityCreated.
            if (isCollectEnabled()) {
                ActivityCollector.getInstance().remove(activity);
            }
        }
    }

    public boolean isCollectEnabled() {
        return collectEnabled;
    }

    public void setCollectEnabled(boolean collectEnabled) {
        this.collectEnabled = collectEnabled;
    }
}

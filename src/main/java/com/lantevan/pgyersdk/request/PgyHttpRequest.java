/*
 * Central singleton through which the SDK sends crash data, checks for app updates, reports the
 * first launch duration and syncs a clock offset with the server. Every network call is built as a
 * NetworkRequest and handed to the shared RequestQueue, and its result comes back through an
 * UploadCallback. Events that are not posted directly go into the shared MessageQueue. Responses
 * from both public update-check methods go through one parser, which either feeds the caller's
 * callback or, when there is none, shows a notification or flags a forced update. Launch timing
 * needs setLaunchStartTime to be called before recordAppStartTime.
 */
package com.lantevan.pgyersdk.request;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.lantevan.pgyersdk.FeatureGate;
import com.lantevan.pgyersdk.ActivityUtils;
import com.lantevan.pgyersdk.model.DurationValue;
import com.lantevan.pgyersdk.model.EventBuilder;
import com.lantevan.pgyersdk.model.EventData;
import com.lantevan.pgyersdk.log.ActivityCollector;
import com.lantevan.pgyersdk.log.DataFactory;
import com.lantevan.pgyersdk.log.DataSerializer;
import com.lantevan.pgyersdk.log.Logger;
import com.lantevan.pgyersdk.log.SdkUtils;
import com.lantevan.pgyersdk.callback.CheckoutCallBack;
import com.lantevan.pgyersdk.callback.CheckoutVersionCallBack;
import com.lantevan.pgyersdk.init.PgyerActivityManager;
import com.lantevan.pgyersdk.model.CheckSoftModel;
import com.lantevan.pgyersdk.message.MessageQueue;
import com.lantevan.pgyersdk.callback.UploadCallback;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class PgyHttpRequest {


    public static final String LOG_TAG = "PGY_PgyHttpRequest";

    /**
     * Compiled once in the constructor from regex and reused by every time-sync response, so
     * changing regex after construction has no effect.
     */
    public Pattern pattern;



    public static volatile PgyHttpRequest instance;
    /**
     * Two capture groups: a run of digits and dots, one whitespace character, then a run of
     * digits.
     */
    public String regex="([\\d.]+)\\s(\\d+)";

    public long launchStartTime;

    public long launchEndTime;


    /**
     * Lets recordAppStartTime report only once per singleton lifetime; the first call flips it to
     * false.
     */
    public boolean firstLaunch = true;




    public PgyHttpRequest(){
        pattern = Pattern.compile(regex);
    }



    /**
     * Double-checked locking: the volatile field makes a fully built instance visible to other
     * threads, and the second null check inside the lock stops two threads that both saw null from
     * each creating one.
     */
    public static PgyHttpRequest getInstance() {
        if (instance != null) {
            return instance;
        }
        synchronized (PgyHttpRequest.class) {
            if (instance == null) {
                instance = new PgyHttpRequest();
            }
        }
        return instance;
    }

    // 返回单例对象
    private Object getSingletonObject() {
        return instance;
    }

    public long getLaunchStartTime() {
        return launchStartTime;
    }

    /**
     * POST 网络请求
     *
     * @param baseUrl
     * @param data
     * @param callback
     */
    public void postRequest(String baseUrl, String data, UploadCallback callback) {
        // Only enqueues; the request runs later, so the callback (which may be null) fires
        // asynchronously rather than before this returns.
        RequestQueue.getInstance().add(new NetworkRequest(baseUrl, data, "POST", callback));
    }

    /**
     * 发送error信息
     * @param errorMsg
     * @param throwable
     */
    public void reportErrorLog(String errorMsg, Throwable throwable){
        try {
            Log.d(LOG_TAG, "send error info massage");
            //如果errorMsg为null 则为crash报错信息上报;如果errorMsg有数据，则代表网络保存的准备上报
            if(errorMsg==null){
                EventData eventData= DataFactory.createError(throwable);
                Logger.debug(LOG_TAG,"生成一条报错信息："+ DataSerializer.serialize(eventData));
                //入队列
                MessageQueue.getInstance().add(eventData);
            }else{
                Logger.debug(LOG_TAG,"上报奔溃日志-->>："+errorMsg);
                getInstance().postRequest("https://collecter.lantevan.com/", errorMsg, null);
            }
        } catch (Exception exception) {
            Log.e(LOG_TAG, "Exception=" + exception.getMessage());
        }
    }


    /**
     * 发送错误信息并回调结果
     * @param throwable
     */
    public void sendErrorRequest(final Throwable throwable, final UploadCallback callback) {
        try {
            Log.d(LOG_TAG, "send error info massage");
            final EventData eventData=DataFactory.createError(throwable);
            String errorMsg=DataSerializer.serialize(eventData);
            Logger.debug(LOG_TAG,"请求数据包-->"+errorMsg);
            // Unlike reportErrorLog, this posts at once instead of queueing, and uses the callback
            // to settle the queue state.
            postRequest("https://collecter.lantevan.com/", errorMsg, new UploadCallback() {
                @Override
                public void onSuccess(String result) {
                    // On success the queue's in-flight batch is cleared before the caller hears of
                    // it.
                    MessageQueue.getInstance().clearUploading();
                    if(callback!=null){
                        callback.onSuccess(result);
                    }
                }

                @Override
                public void onFailure(Exception e) {
                    // On failure the event goes back into MessageQueue so a later upload can retry
                    // it, then the caller's callback is told.
                    MessageQueue.getInstance().add(eventData);
                    if(callback!=null){
                        callback.onFailure(e);
                    }
                }
            });
        } catch (Exception exception) {
            Log.e(LOG_TAG, "Exception=" + exception.getMessage());
        }
    }


    /**
     *检查新版本
     */
    public void checkSoftwareUpdate(Activity activity) {
        // With no callback, the parser takes its automatic path and shows a notification or a
        // forced update.
        checkSoftwareUpdateWithCallBack(activity,null);
    }


    /**
     *检查新版本
     */
    public void checkSoftwareUpdateWithCallBack(final Activity activity, final CheckoutCallBack callBack) {
        Log.d(LOG_TAG, "checkSoftwareUpdate");
        String url = DataFactory.getVersionUrl();
        Logger.debug(LOG_TAG,"start new versions network request ="+ url);
        NetworkRequest networkRequest = new NetworkRequest(url, "GET", new UploadCallback() {
            @Override
            public void onSuccess(String result) {
                // activity must be non-null, because its class name is read before the response is
                // parsed.
                Log.d(LOG_TAG, "checkSoftwareUpdate finish current activity = " + activity.getLocalClassName());
                dispatchVersionResponse(result, activity, callBack, null);
            }

            @Override
            public void onFailure(Exception e) {
                // Transport failures reach only onFail; onNonentityVersionExist is reserved for
                // server or parse errors in the parser.
                if(callBack!=null){
                    Logger.debug(LOG_TAG, "request is fail and callback is not null");
                    callBack.onFail("request is fail and callback is not null");
                }
                Logger.debug(LOG_TAG, "show delog fail");
            }
        });
        RequestQueue.getInstance().add(networkRequest);
    }

    /**
     * Shared by both check methods, each of which passes exactly one non-null callback. The
     * activity parameter is not read here.
     */
    private void dispatchVersionResponse(String result, Activity activity, CheckoutCallBack callBack, CheckoutVersionCallBack versionCallBack) {
        try {
            JSONObject resJson = new JSONObject(result);
            // The code field decides the branch: 0 means success, and any other value means the
            // message field explains the failure.
            int code = resJson.getInt("code");
            if (code == 0) {
                String data = resJson.getString("data");
                JSONObject dataJson = new JSONObject(data);
                // Every getter throws JSONException when its key is missing or has the wrong type,
                // so one absent field sends the whole response to the catch block and no model is
                // built.
                boolean needForceUpdate = dataJson.getBoolean("needForceUpdate");
                boolean buildHaveNewVersion = dataJson.getBoolean("buildHaveNewVersion");
                String downloadURL = dataJson.getString("downloadURL");
                String buildUpdateDescription =dataJson.getString("buildUpdateDescription");
                String buildVersionNo = dataJson.getString("buildVersionNo");
                String buildShortcutUrl = dataJson.getString("buildShortcutUrl");
                int buildBuildVersion =dataJson.getInt("buildBuildVersion");
                String forceUpdateVersion = dataJson.getString("forceUpdateVersion");
                String forceUpdateVersionNo =  dataJson.getString("forceUpdateVersionNo");
                String buildVersion = dataJson.getString("buildVersion");
                // When a callback is present, the model is handed over and no notification or
                // forced-update state is set here.
                if (callBack != null || versionCallBack != null) {
                    Log.d(LOG_TAG, "request is success and callback is not null");
                    CheckSoftModel checkSoftModel=new CheckSoftModel();
                    checkSoftModel.setNeedForceUpdate(needForceUpdate);
                    checkSoftModel.setBuildHaveNewVersion(buildHaveNewVersion);
                    checkSoftModel.setDownloadURL(downloadURL);
                    checkSoftModel.setBuildUpdateDescription(buildUpdateDescription);
                    checkSoftModel.setBuildVersionNo(buildVersionNo);
                    checkSoftModel.setBuildShortcutUrl(buildShortcutUrl);
                    checkSoftModel.setBuildBuildVersion(buildBuildVersion);
                    checkSoftModel.setForceUpdateVersion(forceUpdateVersion);
                    checkSoftModel.setForceUpdateVersionNo(forceUpdateVersionNo);
                    checkSoftModel.setBuildVersion(buildVersion);
                    // The version callback is told before the checkout callback; in practice only
                    // one of them is non-null.
                    if (versionCallBack != null) {
                        versionCallBack.onSuccess(checkSoftModel);
                    }
                    if(callBack!=null){
                        callBack.onNewVersionExist(checkSoftModel);
                    }
                }else{
                    // A forced update wins over a plain new version, so only one of the two
                    // actions runs.
                    if (needForceUpdate) {
                        // The forced path stores buildShortcutUrl as the download URL, not the
                        // downloadURL field, along with the description, version number and the
                        // current activity.
                        ActivityCollector.getInstance().setDownloadUrl(buildShortcutUrl);
                        ActivityCollector.getInstance().setUpdateDescription(buildUpdateDescription);
                        ActivityCollector.getInstance().setVersionNo(buildVersionNo);
                        ActivityCollector.getInstance().setActivity(PgyerActivityManager.getInstance().getActivity());
                        // needForceUpdate is always true on this line, so this turns collection
                        // on.
                        PgyerActivityManager.getInstance().setCollectEnabled(needForceUpdate);
                    }else if(buildHaveNewVersion){
                        // Only a non-forced new version posts a system notification, which opens
                        // buildShortcutUrl when tapped.
                        triggerNotification(buildShortcutUrl,buildUpdateDescription);
                    }
                }
            } else {
                // If the message key is missing, getString throws before this callback runs, and
                // the catch block reports the exception text instead.
                if (versionCallBack != null) {
                    Log.d(LOG_TAG, "request is fail and callback is not null");
                    versionCallBack.onFail(resJson.getString("message"));
                }

                if(callBack!=null){
                    Log.d(LOG_TAG, "request is fail and callback is not null");
                    callBack.onNonentityVersionExist(resJson.getString("message"));
                }
                Log.d(LOG_TAG, "checkSoftwareUpdate request Faile message= " + resJson.getString("message"));
            }
        } catch (JSONException e) {
            Log.e(LOG_TAG, "JSONException e=" + e.getMessage());
            if(callBack!=null){
                Log.d(LOG_TAG, "request is fail and callback is not null");
               callBack.onNonentityVersionExist(e.getMessage());
            }

            if(versionCallBack!=null){
                Log.d(LOG_TAG, "request is fail and callback is not null");
              versionCallBack.onFail(e.getMessage());
            }
        }
    }




    /**
     * 检查软件是否有更新版本
     *
     * @param activity
     */
    public void checkSoftwareUpdateWithVersionCallBack(final Activity activity, final CheckoutVersionCallBack versionCallBack) {
        Logger.debug(LOG_TAG, "checkSoftwareUpdate");
        String url = DataFactory.getVersionUrl();
        Logger.debug(LOG_TAG,"start new versions network request ="+ url);
        NetworkRequest networkRequest = new NetworkRequest(url, "GET", new UploadCallback() {
            @Override
            public void onSuccess(String result) {
                Log.d(LOG_TAG, "checkSoftwareUpdate finish current activity = " + activity.getLocalClassName());
                // Same flow as checkSoftwareUpdateWithCallBack, but the result goes to the version
                // callback through onSuccess/onFail. activity must again be non-null.
                dispatchVersionResponse(result, activity, null,versionCallBack);
            }

            @Override
            public void onFailure(Exception e) {
                if(versionCallBack!=null){
                    Logger.debug(LOG_TAG, "request is fail and callback is not null");
                    versionCallBack.onFail("request is fail and callback is not null");
                }
                Logger.debug(LOG_TAG, "show delog fail");
            }
        });
        RequestQueue.getInstance().add(networkRequest);
    }


    /**
     * Posts an update notification whose tap opens the download URL in a viewer such as a browser.
     */
    private void triggerNotification(String downloadUrl,String updateDescription){
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl));

        // Request code 0 is passed to PendingIntent, and FLAG_IMMUTABLE, which Android 12 requires.
        // This and every call below need PgyerActivityManager to hold an activity.
        PendingIntent pIntent = PendingIntent.getActivity(PgyerActivityManager.getInstance().getActivity(), 0, intent, PendingIntent.FLAG_IMMUTABLE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channel id "1" matches setChannelId below. Creating a channel that already exists
            // with that id on later calls does not add a second channel.
            NotificationChannel channel = new NotificationChannel("1","channel_name", NotificationManager.IMPORTANCE_HIGH);
            NotificationManager manager = (NotificationManager) PgyerActivityManager.getInstance().getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(channel);
            Notification notification = new Notification.Builder(PgyerActivityManager.getInstance().getActivity())
                    .setTicker("Pgy Ticker")
                    .setContentTitle("版本更新")
                    .setContentText(updateDescription)
                    .setSmallIcon(android.R.mipmap.sym_def_app_icon)
                    .setAutoCancel(true)
                    .setLargeIcon(ActivityUtils.getIcon())
                    .setContentIntent(pIntent)
                    .setChannelId("1")
                    .build();
            // The fixed notification id 1 means a newer update notice replaces the previous one
            // instead of stacking.
            manager.notify(1, notification);

        } else {
            // Before Android O there are no channels; getNotification builds the notification, and
            // auto-cancel is not set on this path.
            Notification nf = new Notification.Builder(PgyerActivityManager.getInstance().getActivity())
                    .setTicker("Pgy Ticker")
                    .setContentTitle("版本更新")
                    .setContentText(updateDescription)
                    .setSmallIcon(android.R.mipmap.sym_def_app_icon)
                    .setContentIntent(pIntent)
                    .setLargeIcon(ActivityUtils.getIcon())
                    .getNotification();
            NotificationManager nm = getNotificationManager();
            nm.notify(1, nf);
        }




    }


    /**
     * Activity.NOTIFICATION_SERVICE is the Context constant inherited by Activity, so this fetches
     * the same service as the channel path above.
     */
    private NotificationManager getNotificationManager() {
        return (NotificationManager) PgyerActivityManager.getInstance().getActivity().getSystemService(Activity.NOTIFICATION_SERVICE);
    }


    /**
     * 设置启动开始时间
     *
     * @param startTime
     */
    public void setLaunchStartTime(long startTime) {
        launchStartTime = startTime;
    }


    /**
     *  上报程序冷启动时间
     * @param time
     */
    public void recordAppStartTime(long time){
        // Only the first call counts; later calls are ignored even with a different time.
        if(firstLaunch){
            firstLaunch = false;
            launchEndTime =time;
            // The duration is end minus start in whatever unit the caller uses, e.g. start 1000
            // and time 1850 give 850. If setLaunchStartTime was never called, start is 0 and the
            // raw time is reported.
            long appStartExpendTime = launchEndTime - launchStartTime;
            Log.i(LOG_TAG, "appStartExpendTime" + ":" + appStartExpendTime);
            EventBuilder builder = new EventBuilder();
            // The event ids here and on the createEvent call are passed as the code has them; the
            // duration rides on the builder.
            builder.setEventId(1282);

            DurationValue durationValue = new DurationValue();
            durationValue.setValue(Float.valueOf(appStartExpendTime));
            builder.setDurationValue(durationValue);
            // The event is queued, not posted, so it goes out with the next MessageQueue upload.
            EventData event = DataFactory.createEvent(1280, builder);
            MessageQueue.getInstance().add(event);

        }
    }





    /**
     * Null objects are dropped silently; anything else is handed to DataFactory.save.
     */
    public void uploadObject(final Object object){
        if(object!=null){
            DataFactory.save(object);
        }
    }



    /**
     * 同步网络时间
     */
    public void syncServerTime(){
        // A plain GET whose response body is scanned for a server timestamp; nothing else in the
        // body is used.
        NetworkRequest networkRequest = new NetworkRequest("https://collecter.lantevan.com/","GET",new UploadCallback() {
            @Override
            public void onSuccess(String baseResult) {
                // The local time is captured before parsing so the parsing work does not skew the
                // offset.
                long currentTime = System.currentTimeMillis();
                Log.d(LOG_TAG,"result==="+baseResult);
                // 用Matcher匹配返回内容中的服务器时间
                final Matcher matcher = pattern.matcher(baseResult);
                // The first match of the regex is the whole "number whitespace digits" run, e.g.
                // "0.5 100" in a larger body. If nothing matches, timeText stays null and the
                // offset is left as it was.
                String timeText=null;
                if (matcher.find()) {
                    timeText = matcher.group();
                }
                 if(!TextUtils.isEmpty(timeText)){
                     Logger.error("时间--->>"+timeText.length());
                     // The regex's \s also matches tabs or newlines; requiring exactly one literal
                     // space ensures split yields exactly two parts.
                     if(timeText.contains(" ")&& SdkUtils.countChar(timeText," ")==1){
                         String array[] = timeText.split(" ");
                         String secondsText=array[1];
                         Logger.error("lastStr===22===",secondsText);
                         // Both parts must parse, since [\d.]+ also matches text such as "1.2.3"
                         // that is not a number; otherwise the offset is left unchanged.
                         if(SdkUtils.parseDoubleOrNull(array[0])!=null&&SdkUtils.parseLongOrNull(secondsText)!=null){
                             Double  ms = Double.valueOf(array[0]);
                             Long  second = Long.valueOf(secondsText);
                             Logger.debug(LOG_TAG,"ms==="+ms+"second==="+second);
                             // The first number is added to the second before scaling to
                             // milliseconds, e.g. "0.5 100" gives floor(100.5 * 1000) = 100500.
                             long serverTime =(long)Math.floor((ms+second)*1000);
                             Logger.debug(LOG_TAG,"ServerTime==="+serverTime);
                             // Positive means the device clock is ahead of the server, e.g. local
                             // 100800 against server 100500 gives 300.
                             long mistiming =currentTime-serverTime;
                             Logger.debug(LOG_TAG,"Mistiming==="+mistiming);
                             // Differences below FeatureGate.TIME_THRESHOLD count as no drift and
                             // reset the offset to 0. Larger ones are stored as the signed offset.
                             if (Math.abs(mistiming) < FeatureGate.TIME_THRESHOLD) {
                                 FeatureGate.setServerOffset(0L);
                             } else {
                                 FeatureGate.setServerOffset(mistiming);
                             }
                         }

                     }
                }
            }

            @Override
            public void onFailure(Exception e) {
                Logger.debug(LOG_TAG, "show delog fail");
            }
        });
        RequestQueue.getInstance().add(networkRequest);
    }
}

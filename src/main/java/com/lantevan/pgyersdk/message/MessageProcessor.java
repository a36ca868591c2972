/*
 * Sends queued events to a collection endpoint. start() runs uploadPending on a Timer right away
 * and then every uploadInterval seconds; enqueue adds one event and sends at once. Both paths move
 * MessageQueue's pending events into its uploading list and clear the unsent snapshot saved
 * through SpUtils. They then stamp session time when it is set and post the serialized batch. On
 * success the batch is dropped; on failure it returns to the front of pending and saveUnsent
 * stores pending again.
 */
package com.lantevan.pgyersdk.message;

import android.util.Log;

import com.lantevan.pgyersdk.model.EventData;
import com.lantevan.pgyersdk.SdkSession;
import com.lantevan.pgyersdk.log.SdkUtils;
import com.lantevan.pgyersdk.log.SpUtils;
import com.lantevan.pgyersdk.log.DataSerializer;
import com.lantevan.pgyersdk.log.Logger;
import com.lantevan.pgyersdk.callback.UploadCallback;
import com.lantevan.pgyersdk.request.PgyHttpRequest;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MessageProcessor {

    public static final String TAG = "ACME_MsgProcessor";

    /**
     * In seconds, multiplied by 1000 for the Timer period in milliseconds. It is read only inside
     * start(), so a later change takes effect at the next start().
     */
    public static int uploadInterval = 5;

    public static Timer timer;


    /**
     * 启动定时器定期上传
     */
    public static void start() {
        Log.d(TAG, "Data upload initialized化");
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                uploadPending();
            }
        }, 0, uploadInterval * 1000);
    }

    /**
     * A cancelled Timer cannot be reused, so start() must create a new one.
     */
    public static void stop() {
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * Called on the Timer thread every uploadInterval seconds once start() has run.
     */
    public static void uploadPending() {

        // The returned list is the queue's own uploading list, not a copy.
        List<EventData> list = MessageQueue.getInstance().startUpload();

        // Cleared because these events are now in flight; a failed post writes the snapshot again.
        SpUtils.putString("key_name_no_upload_msg", "");

        // The snapshot is still cleared even when there is nothing to send.
        if (list.size() == 0) {
            Logger.debug(TAG, "无请求数据包------------------------------------------>");
            return;
        }

        // 0 means no session time. Otherwise every event in the batch, including ones restored
        // after a failed post, gets the same formatted session timestamp.
        if (SdkSession.getTimestamp() != 0) {
            for (EventData evt : list) {
                evt.setTimestamp(SdkUtils.formatTimestamp(SdkSession.getTimestamp()));
            }
        }

        final String body = DataSerializer.serialize(list);
        Logger.debug(TAG, "请求数据包-->" + body);
        PgyHttpRequest.getInstance().postRequest("https://collecter.lantevan.com/", body, new UploadCallback() {
            @Override
            public void onSuccess(String result) {
                MessageQueue.getInstance().clearUploading();
            }

            @Override
            public void onFailure(Exception cause) {
                // The batch goes back ahead of events added meanwhile, so order is kept: uploading
                // [A,B] with pending [C] gives pending [A,B,C], which saveUnsent then stores.
                MessageQueue.getInstance().restoreUploading();
                saveUnsent();
            }
        });
    }

    /**
     * 上传数据
     */
    public static void enqueue(final EventData data) {

        // The event is added straight to the uploading list, so it is sent in this post and ends
        // up in pending if the post fails.
        List<EventData> list = MessageQueue.getInstance().startUpload();
        list.add(data);

        SpUtils.putString("key_name_no_upload_msg", "");


        if (SdkSession.getTimestamp() != 0) {
            for (EventData evt : list) {
                evt.setTimestamp(SdkUtils.formatTimestamp(SdkSession.getTimestamp()));
            }
        }

        final String body = DataSerializer.serialize(list);
        Logger.debug(TAG, "请求数据包-->" + body);
        PgyHttpRequest.getInstance().postRequest("https://collecter.lantevan.com/", body, new UploadCallback() {
            @Override
            public void onSuccess(String result) {
                MessageQueue.getInstance().clearUploading();
            }

            @Override
            public void onFailure(Exception cause) {
                MessageQueue.getInstance().restoreUploading();
                saveUnsent();
            }
        });
    }

    /**
     * 保存未上传消息到sp
     */
    public static void saveUnsent() {
        // An empty pending list leaves the stored value unchanged, so a snapshot cleared earlier
        // stays empty.
        List<EventData> list = MessageQueue.getInstance().getPending();
        if (list.size() != 0) {
            final String body = DataSerializer.serialize(list);
            Logger.debug(TAG, "未上传数据包：" + body);
            SpUtils.putString("key_name_no_upload_msg", body);
        }
    }

}

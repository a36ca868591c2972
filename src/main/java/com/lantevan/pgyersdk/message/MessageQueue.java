/*
 * Shared two-list buffer: pending gathers new events and uploading holds the batch being posted.
 * startUpload moves everything from pending to uploading, clearUploading drops the batch after
 * success, and restoreUploading puts it back at the front of pending. getPending and startUpload
 * hand out the internal lists themselves.
 */
package com.lantevan.pgyersdk.message;

import com.lantevan.pgyersdk.model.EventData;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据队列
 */
public class MessageQueue {

    public List<EventData> pending;
    public List<EventData> uploading;

    /**
     * volatile so that the double-checked lock in getInstance never lets another thread see a
     * half-built instance.
     */
    public static volatile MessageQueue instance;

    public MessageQueue() {
        pending = new ArrayList<>();
        uploading = new ArrayList<>();
    }


    public static MessageQueue getInstance() {

        if (instance == null) {
            //加锁操作防止多线程情况下的冲突
            synchronized (MessageQueue.class) {
                //双重检查，避免重复创建实例
                if (instance == null) {
                    instance = new MessageQueue();
                }
            }
        }
        return instance;
    }

    /**
     * Each add re-serializes the whole pending list into the unsent snapshot.
     */
    public void add(EventData data) {
        pending.add(data);
        MessageProcessor.saveUnsent();
    }


    public List<EventData> getPending() {
        return pending;
    }


    public List<EventData> startUpload() {
        uploading.addAll(pending);
        pending.clear();
        return uploading;
    }

    public void clearUploading() {
        uploading.clear();
    }


    public void restoreUploading() {
        pending.addAll(0, uploading);
        uploading.clear();
    }

}

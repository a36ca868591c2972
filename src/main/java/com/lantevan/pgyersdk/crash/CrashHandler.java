/*
 * Installs crash handling for uncaught exceptions: registered crash observers are told about the
 * crash, and then the process either ends through the previous handler or restarts. The process
 * restarts only when restart is enabled and a current activity exists; it then schedules that
 * activity to reopen about one second later through AlarmManager and kills its own process. If
 * CrashConfig.traceDir is null, observers are skipped and only the previous handler runs.
 * shouldRestart is recomputed on every crash, so the two branches depend on state at crash time.
 */
package com.lantevan.pgyersdk.crash;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Process;

import com.lantevan.pgyersdk.PgyerSDKManager;
import com.lantevan.pgyersdk.log.Logger;
import com.lantevan.pgyersdk.init.PgyerActivityManager;
import com.lantevan.pgyersdk.config.CrashConfig;

/**
 *  sdk自定义异常处理类
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    public static String TAG = "ACME_ExceptionHandler";

    public boolean shouldRestart = false;
    public Thread.UncaughtExceptionHandler defaultHandler;
    public ExceptionObservable observable;


    public CrashHandler(Thread.UncaughtExceptionHandler defaultHandler, ExceptionObservable observable) {
        this.defaultHandler = defaultHandler;
        this.observable = observable;
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {

        // Read at crash time, so a setting changed while running still applies. With no activity
        // to reopen, the crash is handled as without a restart.
        shouldRestart = AppLauncher.isRestartEnabled() && PgyerActivityManager.getInstance().getActivity() != null;

        // Without a trace directory, observers are not notified and this path returns without
        // killing the process itself, leaving that to the previous handler.
        if (CrashConfig.traceDir == null) {
            Logger.debug(TAG, "file path is error");
            defaultHandler.uncaughtException(t, e);
            return;
        }

        // 通知观察者
        observable.notifyException(t, e);

        if (!shouldRestart) {
            // 没有重启需求时走系统的处理
            defaultHandler.uncaughtException(t, e);
            // Runs only if the previous handler returns, so the process still ends with exit code
            // 10.
            Process.killProcess(Process.myPid());
            System.exit(10);
        } else {
            // 重启：重新打开当前的 Activity
            final Intent intent = new Intent(PgyerSDKManager.mContext,
                    PgyerActivityManager.getInstance().getActivity().getClass());
            // Needed because the alarm starts the activity from outside any existing activity
            // task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // 标记为崩溃后重启
            intent.putExtra("crash", true);
            // 创建延时启动用的 PendingIntent
            PendingIntent pendingIntent = PendingIntent.getActivity(
                    PgyerSDKManager.mContext,
                    0,
                    intent,
                    PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE
            );
            // 获取 闹钟管理者 添加任务
            AlarmManager mgr = (AlarmManager) PgyerSDKManager.mContext.getSystemService(Context.ALARM_SERVICE);
            // RTC does not wake a sleeping device, so the launch can wait until it wakes. The
            // one-second delay lets the kill below finish before the activity starts;
            // FLAG_ONE_SHOT lets the pending intent fire only once.
            mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, pendingIntent);
            // 结束进程
            Process.killProcess(Process.myPid());
            System.exit(10);
        }
    }
}

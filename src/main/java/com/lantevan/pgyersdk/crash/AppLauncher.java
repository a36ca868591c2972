/*
 * Runs three steps at start: it resends a stored payload, sets CrashConfig.traceDir, then installs
 * a CrashHandler whose observable has one observer. reportErrorLog is called in two forms: a
 * stored string with no throwable at start, and a throwable with no string on a crash. prepare
 * neither reads nor sets restartEnabled.
 */
package com.lantevan.pgyersdk.crash;

import android.text.TextUtils;

import com.lantevan.pgyersdk.PgyerSDKManager;
import com.lantevan.pgyersdk.config.CrashConfig;
import com.lantevan.pgyersdk.log.Logger;
import com.lantevan.pgyersdk.log.SpUtils;
import com.lantevan.pgyersdk.request.PgyHttpRequest;

public class AppLauncher {

    public static final String TAG = "ACME_AppLauncher";

    // 崩溃后是否重启当前 Activity，默认关闭
    public static boolean restartEnabled = false;

    public static boolean isRestartEnabled() {
        return restartEnabled;
    }

    /**
     * Runs once at start, before the upload timer: sends what the last run left unsent (the crash
     * event of a run that crashed), then installs the crash handler.
     */
    public static void prepare() {
        String stored = SpUtils.getString("key_name_no_upload_msg");
        // TextUtils.isEmpty covers both null and the empty default that SpUtils returns for a
        // missing key.
        if (!TextUtils.isEmpty(stored)) {
            Logger.debug(TAG, "上次未上传的数据：" + stored);
            PgyHttpRequest.getInstance().reportErrorLog(stored, null);
        }
        // Set before the handler goes in, so that the very first crash already reaches the
        // observer.
        CrashConfig.traceDir = PgyerSDKManager.mContext.getFilesDir().getAbsolutePath();

        ExceptionObservable observable = new ExceptionObservable();
        observable.addObserver(new CrashObserver() {
            @Override
            public void onException(Thread t, Throwable e) {
                // Queues the error event, which stores it until the next start sends it.
                PgyHttpRequest.getInstance().reportErrorLog(null, e);
            }
        });
        // Wraps whatever default handler is installed at this moment, so calling prepare twice
        // wraps the first CrashHandler inside a second one.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(Thread.getDefaultUncaughtExceptionHandler(), observable));
    }
}

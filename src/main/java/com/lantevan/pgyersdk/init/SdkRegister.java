/*
 * Starts the SDK. initialize runs these steps in order: it records the package name, prepares the
 * launcher, collects device info, registers an activity listener and then starts message
 * processing. Every step reads PgyerSDKManager.mContext, which must be an Application for the
 * listener to register.
 */
package com.lantevan.pgyersdk.init;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import com.lantevan.pgyersdk.FeatureGate;
import com.lantevan.pgyersdk.PgyerSDKManager;
import com.lantevan.pgyersdk.log.IdentifierUtils;
import com.lantevan.pgyersdk.pgyerenum.Features;
import com.lantevan.pgyersdk.request.PgyHttpRequest;
import com.lantevan.pgyersdk.message.MessageProcessor;
import com.lantevan.pgyersdk.crash.AppLauncher;
import com.lantevan.pgyersdk.config.CrashConfig;

public class SdkRegister {
    public static final String TAG = "PGY_SdkRegister";
    public static String packageName;

    public static void initialize() {
        Log.d(TAG, "Initialize……");
        packageName = IdentifierUtils.getPackageName(PgyerSDKManager.mContext);
        AppLauncher.prepare();
        SdkInfo.getInstance().collectDeviceInfo();
        // Only Exception is caught here. The Error that registerActivityCallbacks throws for a
        // non-Application context propagates out, so MessageProcessor.start is not reached.
        try {
            registerActivityCallbacks();
        }catch (Exception e){
            Log.e(TAG,e.getMessage());
        }
        MessageProcessor.start();
    }

    public static void registerActivityCallbacks() {
        if (PgyerSDKManager.mContext instanceof Application) {
            PgyerActivityManager.init((Application) PgyerSDKManager.mContext, new PgyerActivityManager.ActivityListener() {
                @Override
                public void onCurrentActivity(Activity activity) {
                    // An update check runs for the current activity only when both the crash
                    // config flag and the CHECK_UPDATE feature gate are on.
                    if (CrashConfig.enabled) {
                        if (FeatureGate.isEnabled(Features.CHECK_UPDATE)) {
                            Log.d(TAG, "start checkout apk version");
                            PgyHttpRequest.getInstance().checkSoftwareUpdate(activity);
                        }
                    }
                }
            });
        } else {
            throw new Error("PGYER SDK init activity manager throw a Error");
        }
    }

    public static String getPackageName() {
        return packageName;
    }
}

/*
 * Two reads from a Context, its package name and the device's ANDROID_ID; AppUtils reaches the
 * latter through an activity.
 */
package com.lantevan.pgyersdk.log;

import android.content.Context;
import android.provider.Settings;

public class IdentifierUtils {

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    // 设备的 ANDROID_ID
    public static String getIdentifier(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}

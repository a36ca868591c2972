/*
 * Reads the device's ANDROID_ID, with the given activity serving as the Context for
 * IdentifierUtils.
 */
package com.lantevan.pgyersdk;

import android.app.Activity;

import com.lantevan.pgyersdk.log.IdentifierUtils;

public class AppUtils {

    // 设备 id，通过 Activity 读取
    public static String getActivityId(Activity activity) {
        return IdentifierUtils.getIdentifier(activity);
    }
}

/*
 * Stores strings in one private SharedPreferences file opened through the context that init saves,
 * so both methods need init to have run first. A missing key reads as the empty string, never
 * null.
 */
package com.lantevan.pgyersdk.log;

import android.content.Context;
import android.content.SharedPreferences;

import com.lantevan.pgyersdk.PgyerSDKManager;

public class SpUtils {

    public static final String SP_NAME = "pgyer_sdk";

    private static SharedPreferences preferences() {
        return PgyerSDKManager.mContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    // commit() rather than apply(): a crash kills the process right after the write.
    public static void putString(String key, String value) {
        preferences().edit().putString(key, value).commit();
    }

    public static String getString(String key) {
        return preferences().getString(key, "");
    }
}

/*
 * Keeps the application as the SDK's shared context, records the chosen features, then registers
 * the SDK and asks the server for its time. mContext is set first because SpUtils, getIcon and the
 * version URL read it and throw without it.
 */
package com.lantevan.pgyersdk;

import android.app.Application;
import android.content.Context;

import com.lantevan.pgyersdk.callback.StringCallback;
import com.lantevan.pgyersdk.init.SdkRegister;
import com.lantevan.pgyersdk.pgyerenum.Features;
import com.lantevan.pgyersdk.request.PgyHttpRequest;

import java.util.Arrays;
import java.util.HashSet;

/**
 * The SDK's entry point: a host app calls init once from its Application.onCreate.
 */
public class PgyerSDKManager {

    public static Context mContext;
    // Given each page event's JSON as it is made.
    public static StringCallback testDataCallback;

    public static void init(Application application, Features... features) {
        mContext = application;
        // A new set each call, so a second init replaces the features rather than adding to them;
        // repeated features collapse to one.
        FeatureGate.features = new HashSet<>(Arrays.asList(features));
        SdkRegister.initialize();
        PgyHttpRequest.getInstance().syncServerTime();
    }
}

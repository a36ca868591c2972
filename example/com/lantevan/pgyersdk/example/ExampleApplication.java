/*
 * Starts the SDK once the application exists, passing the application itself and turning on only
 * the update-check feature.
 */
package com.lantevan.pgyersdk.example;

import android.app.Application;

import com.lantevan.pgyersdk.PgyerSDKManager;
import com.lantevan.pgyersdk.pgyerenum.Features;

/**
 * A host app's part: one call from its Application starts the SDK.
 */
public class ExampleApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        PgyerSDKManager.init(this, Features.CHECK_UPDATE);
    }
}

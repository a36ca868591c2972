/*
 * Runs the full PgyerSDKManager.init with its upload timer left running. It then checks the device
 * and screen details read from the test runtime, the GET to the collector root sent at init, the
 * update check that CHECK_UPDATE triggers when the first activity is created, and an upload the
 * timer sends unprompted.
 */
package com.lantevan.pgyersdk;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.Build;
import android.util.DisplayMetrics;

import com.lantevan.pgyersdk.init.SdkInfo;
import com.lantevan.pgyersdk.init.SdkRegister;
import com.lantevan.pgyersdk.message.MessageProcessor;
import com.lantevan.pgyersdk.model.DeviceInfo;
import com.lantevan.pgyersdk.model.ScreenInfo;
import com.lantevan.pgyersdk.pgyerenum.Features;
import com.lantevan.pgyersdk.request.PgyHttpRequest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.TimeZone;

public class InitTest extends SdkTestSupport {

    @Test
    public void initCollectsDeviceInfoTracksActivitiesAndUploads() throws Exception {
        // A short interval while init starts the timer, so its upload comes within waitFor's 10
        // seconds. It is set back to 5 afterwards because the field is static.
        MessageProcessor.uploadInterval = 1;
        PgyerSDKManager.init(RuntimeEnvironment.getApplication(), Features.CHECK_UPDATE);
        MessageProcessor.uploadInterval = 5;

        DisplayMetrics metrics = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics();
        ScreenInfo screen = SdkInfo.getInstance().getScreenInfo();
        assertEquals(metrics.widthPixels, screen.width);
        assertEquals(metrics.heightPixels, screen.height);
        assertEquals(metrics.density, screen.density, 0f);
        DeviceInfo device = SdkInfo.getInstance().getDeviceInfo();
        assertEquals(Build.MODEL, device.model);
        assertEquals(Build.VERSION.RELEASE, device.systemVersion);
        // The API level the test runtime emulates.
        assertEquals(35, device.apiLevel);
        assertEquals("MOBILE", device.networkType);
        assertEquals("Android", device.platform);
        // Each detail keeps its own field.
        assertEquals(TimeZone.getDefault().getID(), device.timezone);
        assertEquals(Build.UNKNOWN, device.serial);
        assertEquals("0.0.0.0", device.ipAddress);
        assertEquals("device-1", device.deviceProperty);
        assertEquals("org.robolectric.default", SdkRegister.getPackageName());
        // init itself sends a GET to the root of the server that NetworkRequest.serverUrl points
        // to.
        waitFor(() -> stub.requests.contains("GET /"));

        // The init listener runs the update check that CHECK_UPDATE asks for.
        Robolectric.buildActivity(Activity.class).setup();
        assertEquals("device-1", SdkInfo.getInstance().getDeviceId());
        // The query carries the package name and build version 0.
        waitFor(() -> stub.requests.contains("GET /check?package=org.robolectric.default&buildBuildVersion=0"));

        // The upload timer sends what is queued without being asked.
        PgyHttpRequest.getInstance().uploadObject("queued");
        // Nothing calls uploadPending here, so this only passes if the running timer sends the
        // queued object.
        waitFor(() -> receivedEvents().stream().anyMatch(e -> e.has("data")));
    }
}

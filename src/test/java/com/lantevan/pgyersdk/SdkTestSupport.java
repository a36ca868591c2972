/*
 * Before each test, starts a CollectorStub, points NetworkRequest.serverUrl at it, fixes
 * ANDROID_ID to device-1 and clears the SDK singletons. After each test, it stops the upload
 * timer, puts back the default uncaught-exception handler and stops the stub. Tests call init to
 * start the SDK, drainRequests to wait until queued requests are answered, waitFor to wait while
 * running main-thread tasks, and receivedEvents to read what the stub got. Order matters: init
 * runs drainRequests itself, so requests made by init are done before the test's own steps start.
 */
package com.lantevan.pgyersdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lantevan.pgyersdk.callback.UploadCallback;
import com.lantevan.pgyersdk.init.PgyerActivityManager;
import com.lantevan.pgyersdk.init.SdkInfo;
import com.lantevan.pgyersdk.log.ActivityCollector;
import com.lantevan.pgyersdk.message.MessageProcessor;
import com.lantevan.pgyersdk.message.MessageQueue;
import com.lantevan.pgyersdk.pgyerenum.Features;
import com.lantevan.pgyersdk.request.NetworkRequest;
import com.lantevan.pgyersdk.request.PgyHttpRequest;
import com.lantevan.pgyersdk.request.RequestQueue;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import collector.CollectorStub;

/**
 * Each test gets its own collector stand-in and fresh SDK singletons, as a new process would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestSupport {

    protected CollectorStub stub;
    /**
     * init replaces the default uncaught-exception handler with the SDK's, so the handler from
     * before the test is restored afterwards.
     */
    private Thread.UncaughtExceptionHandler savedHandler;

    @Before
    public void startCollector() throws Exception {
        stub = new CollectorStub(0);
        NetworkRequest.serverUrl = stub.url();
        savedHandler = Thread.getDefaultUncaughtExceptionHandler();
        // The device id that tests expect as deviceId and deviceProperty.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        resetSdk();
    }

    @After
    public void stopCollector() {
        // Stops the timer so it does not upload into the next test's stub.
        MessageProcessor.stop();
        Thread.setDefaultUncaughtExceptionHandler(savedHandler);
        stub.stop();
    }

    /**
     * Nulls the static instances so the next getInstance builds new ones, and sets the server time
     * offset back to 0.
     */
    protected static void resetSdk() {
        PgyerActivityManager.instance = null;
        MessageQueue.instance = null;
        PgyHttpRequest.instance = null;
        SdkInfo.instance = null;
        ActivityCollector.instance = null;
        FeatureGate.setServerOffset(0);
    }

    // Starts the SDK with its upload timer stopped, so that a test uploads when it chooses.
    protected static void init(Features... features) throws InterruptedException {
        PgyerSDKManager.init(RuntimeEnvironment.getApplication(), features);
        MessageProcessor.stop();
        // Waits for the requests init sent, such as the GET to the root and any saved record.
        drainRequests();
    }

    // Returns once every request queued so far is answered and its callback has run.
    protected static void drainRequests() throws InterruptedException {
        // An array, so the anonymous callback can set the flag.
        boolean[] done = {false};
        // Success and failure both end the wait, so a stopped or failing stub cannot hang the test
        // until its timeout.
        RequestQueue.getInstance().add(new NetworkRequest("https://collecter.lantevan.com/", "GET", new UploadCallback() {
            @Override
            public void onSuccess(String result) {
                done[0] = true;
            }

            @Override
            public void onFailure(Exception e) {
                done[0] = true;
            }
        }));
        waitFor(() -> done[0]);
    }

    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Fails the test after 10 seconds.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            // Runs tasks posted to the main looper, such as request callbacks, which would
            // otherwise never run under Robolectric.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    // Every event that the collector received, in order.
    protected List<JsonObject> receivedEvents() {
        List<JsonObject> events = new ArrayList<>();
        // Iterates over a copy, since the stub may add bodies while this runs.
        for (String body : new ArrayList<>(stub.bodies)) {
            JsonElement json = JsonParser.parseString(body);
            // A body may be an array of events or a single object; an object is wrapped, and any
            // other JSON adds nothing.
            JsonArray array = json.isJsonArray() ? json.getAsJsonArray() : new JsonArray();
            if (json.isJsonObject()) {
                array.add(json);
            }
            array.forEach(e -> events.add(e.getAsJsonObject()));
        }
        return events;
    }
}

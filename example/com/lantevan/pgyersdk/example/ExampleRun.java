/*
 * Drives two activities through switches, backgrounding and return under Robolectric while the SDK
 * runs, then prints each request CollectorStub recorded. The stub is started in @BeforeClass so
 * that NetworkRequest.serverUrl already sends every SDK request to it by the time the application
 * is built. pause keeps the main looper draining while real time passes, so callbacks posted from
 * the request thread still run during the test.
 */
package com.lantevan.pgyersdk.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.lantevan.pgyersdk.request.NetworkRequest;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import collector.CollectorStub;

/**
 * Runs ExampleApplication under Robolectric against the collector stand-in: two screens, the app
 * to the background and back, then what the collector received.
 * mvn -B test -Dtest=ExampleRun
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApplication.class)
public class ExampleRun {

    public static class HomeActivity extends Activity {
    }

    public static class DetailActivity extends Activity {
    }

    static CollectorStub collector;

    // Before the application starts, so that its init already talks to the stand-in.
    @BeforeClass
    public static void startCollector() throws Exception {
        collector = new CollectorStub(0);
        NetworkRequest.serverUrl = collector.url();
    }

    @AfterClass
    public static void stopCollector() {
        collector.stop();
    }

    @Test
    public void run() throws Exception {
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        pause(500);
        // Home pauses before Detail is set up and stops after it, the order an activity switch
        // takes on a device.
        home.pause();
        ActivityController<DetailActivity> detail = Robolectric.buildActivity(DetailActivity.class).setup();
        home.stop();
        pause(500);
        // Stopping the only visible activity sends the app to the background; restart and resume
        // after the 1 s pause bring it back.
        detail.pause().stop();
        pause(1000);
        detail.restart().resume();
        // The upload timer sends the queued switch events within its 5 s interval.
        long end = System.currentTimeMillis() + 8000;
        // Polls for up to 8 s, every 100 ms, until some received body contains event id 1025.
        while (System.currentTimeMillis() < end && collector.bodies.stream().noneMatch(b -> b.contains("\"eventId\":1025"))) {
            pause(100);
        }
        System.out.println("The collector received " + collector.requests.size() + " requests:");
        collector.requests.forEach(request -> System.out.println("  " + request));
    }

    private static void pause(long millis) throws InterruptedException {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            // Drains the main looper every 20 ms so work posted to it, such as RequestQueue's
            // callbacks, runs during the wait and not after it.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}

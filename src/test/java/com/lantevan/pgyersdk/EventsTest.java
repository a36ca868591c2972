/*
 * Checks the events the collector receives: page events built from activity lifecycles (type 512),
 * foreground and background switches (1024), the cold start time (1280) and uploaded objects
 * (256). It also checks that a batch whose upload fails is saved to the preferences and sent ahead
 * of newer data at the next upload. init leaves the upload timer stopped, so each test sends with
 * MessageProcessor.uploadPending and waits with drainRequests, which keeps the order of received
 * bodies fixed.
 */
package com.lantevan.pgyersdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lantevan.pgyersdk.log.SpUtils;
import com.lantevan.pgyersdk.message.MessageProcessor;
import com.lantevan.pgyersdk.message.MessageQueue;
import com.lantevan.pgyersdk.model.EventData;
import com.lantevan.pgyersdk.request.PgyHttpRequest;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class EventsTest extends SdkTestSupport {

    /**
     * Two separate activity classes, so their page events carry different class names.
     */
    public static class PageA extends Activity {
    }

    public static class PageB extends Activity {
    }

    @After
    public void clearCallback() {
        PgyerSDKManager.testDataCallback = null;
    }

    /**
     * Keeps only events of the given type, in the order they were received.
     */
    private List<JsonObject> received(int type) {
        return receivedEvents().stream().filter(e -> e.get("type").getAsInt() == type).collect(Collectors.toList());
    }

    @Test
    public void pageEventsForEachShownActivity() throws Exception {
        init();
        List<String> callbackJson = new ArrayList<>();
        PgyerSDKManager.testDataCallback = callbackJson::add;

        Robolectric.buildActivity(PageA.class).setup();
        drainRequests();
        ActivityController<PageB> b = Robolectric.buildActivity(PageB.class).setup();
        drainRequests();
        // Keeps B shown for at least 100 ms, which the duration range check below relies on.
        Thread.sleep(100);
        b.pause().stop();
        drainRequests();

        List<JsonObject> pages = received(512);
        assertEquals(PageA.class.getName(), pages.get(0).get("page").getAsString());
        // Of the page events, the second to last is B being shown and the last is B being stopped.
        assertEquals(PageB.class.getName(), pages.get(pages.size() - 2).get("page").getAsString());
        JsonObject first = pages.get(0);
        assertEquals("org.robolectric.default", first.get("packageName").getAsString());
        assertEquals("device-1", first.get("deviceId").getAsString());
        assertEquals("Android", first.getAsJsonObject("deviceInfo").get("platform").getAsString());
        assertTrue(first.getAsJsonObject("screenInfo").get("width").getAsInt() > 0);

        // B's stop carries the time B was shown, and A, shown before it, as its key.
        JsonObject stop = pages.get(pages.size() - 1);
        long shown = stop.get("duration").getAsLong();
        assertTrue(shown >= 100 && shown < 5000);
        // The nested value must match duration within 50 ms.
        assertEquals(shown, stop.getAsJsonObject("value").get("value").getAsFloat(), 50f);
        assertEquals(PageA.class.getName(), stop.get("appKeyData").getAsString());
        // testDataCallback receives each page event as a JSON string; three calls here, and the
        // last parses to the same object as B's stop event.
        assertEquals(3, callbackJson.size());
        assertEquals(stop, JsonParser.parseString(callbackJson.get(2)));
    }

    @Test
    public void backgroundThenForegroundSwitchEvents() throws Exception {
        init();
        ActivityController<PageA> a = Robolectric.buildActivity(PageA.class).setup();
        a.pause().stop();
        drainRequests();
        Thread.sleep(100);
        // The 100 ms sleep between stop and restart sets the lower bound for the background time
        // checked below.
        a.restart().resume();
        MessageProcessor.uploadPending();
        drainRequests();

        List<JsonObject> switches = received(1024);
        // Event 1026 arrives before 1025, and only 1025 carries the measured background time.
        assertEquals(1026, switches.get(0).get("eventId").getAsInt());
        assertEquals(1025, switches.get(1).get("eventId").getAsInt());
        float background = switches.get(1).getAsJsonObject("value").get("value").getAsFloat();
        assertTrue(background >= 100 && background < 5000);
    }

    @Test
    public void failedUploadIsKeptAndSentByTheNextUpload() throws Exception {
        init();
        PgyHttpRequest.getInstance().uploadObject("first");
        stub.failing = true;
        MessageProcessor.uploadPending();
        drainRequests();
        // The failed item is both back in the pending queue and saved to the preferences.
        assertEquals(1, MessageQueue.getInstance().getPending().size());
        assertTrue(SpUtils.getString("key_name_no_upload_msg").contains("\"data\":\"first\""));

        // The restored batch stays ahead of what is queued after it.
        PgyHttpRequest.getInstance().uploadObject("second");
        stub.failing = false;
        MessageProcessor.uploadPending();
        drainRequests();
        List<JsonObject> sent = receivedEvents();
        assertEquals(2, sent.size());
        assertEquals("first", sent.get(0).get("data").getAsString());
        assertEquals("second", sent.get(1).get("data").getAsString());
        // After a successful upload the saved copy is cleared to an empty string.
        assertEquals("", SpUtils.getString("key_name_no_upload_msg"));
    }

    @Test
    public void coldStartTimeIsRecordedOnce() throws Exception {
        init();
        // Start time 1000 and first record at 1850 give a cold start of 1850 - 1000 = 850. The
        // record at 4000 is ignored, so only one event is queued.
        PgyHttpRequest.getInstance().setLaunchStartTime(1000);
        PgyHttpRequest.getInstance().recordAppStartTime(1850);
        PgyHttpRequest.getInstance().recordAppStartTime(4000);

        List<EventData> pending = MessageQueue.getInstance().getPending();
        assertEquals(1, pending.size());
        assertEquals(1280, pending.get(0).type);
        assertEquals(1282, pending.get(0).eventId);
        assertEquals(850f, pending.get(0).value.getValue(), 0f);
    }

    /**
     * Gson turns these fields into the event's data object, in the order they are declared.
     */
    public static class Order {
        public String item = "tea";
        public int count = 3;
    }

    @Test
    public void uploadObjectSendsItsFieldsAndIgnoresNull() throws Exception {
        init();
        PgyHttpRequest.getInstance().uploadObject(new Order());
        // A null object queues nothing, so only one event reaches the stub.
        PgyHttpRequest.getInstance().uploadObject(null);
        MessageProcessor.uploadPending();
        drainRequests();

        List<JsonObject> sent = receivedEvents();
        assertEquals(1, sent.size());
        assertEquals(256, sent.get(0).get("type").getAsInt());
        assertEquals("{\"item\":\"tea\",\"count\":3}", sent.get(0).get("data").toString());
    }
}

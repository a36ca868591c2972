/*
 * Checks what happens when the app crashes after init: the exception is saved under
 * key_name_no_upload_msg and sent unchanged at the next init, and the throwable is then passed to
 * whichever default handler was installed before init. With AppLauncher.restartEnabled set and an
 * activity shown, the SDK instead sets a one-shot alarm that reopens that activity, then calls
 * System.exit. Tests that need the old handler install the recording one before init, because that
 * is the handler the SDK later calls. AppLauncher.restartEnabled is static, so the tests that set
 * it clear it again in finally.
 */
package com.lantevan.pgyersdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import com.lantevan.pgyersdk.callback.UploadCallback;
import com.lantevan.pgyersdk.config.CrashConfig;
import com.lantevan.pgyersdk.crash.AppLauncher;
import com.lantevan.pgyersdk.log.SpUtils;
import com.lantevan.pgyersdk.message.MessageQueue;
import com.lantevan.pgyersdk.request.PgyHttpRequest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.security.Permission;
import java.util.ArrayList;
import java.util.List;

public class CrashTest extends SdkTestSupport {

    /**
     * Throwables the recording handler has received, in order; a size of 1 shows the SDK called
     * the old handler exactly once.
     */
    private final List<Throwable> previousHandler = new ArrayList<>();

    // Stands for the system's handler; throwing stops CrashHandler before it ends the process.
    private void installPreviousHandler() {
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> {
            previousHandler.add(e);
            // When a test calls the handler directly, this exception ends up in its catch block.
            // On a crashing worker thread the JVM ignores what a handler throws.
            throw new IllegalStateException("process ends here");
        });
    }

    @Test
    public void crashIsStoredThenSentAtTheNextStart() throws Exception {
        installPreviousHandler();
        init();
        // The crash happens on its own thread so that the test thread keeps running to make its
        // checks.
        Thread thread = new Thread(() -> {
            throw new IllegalArgumentException("boom");
        });
        thread.start();
        // join returns only after the thread's uncaught handler has finished, so the saved record
        // is already in the preferences.
        thread.join();

        assertEquals("boom", previousHandler.get(0).getMessage());
        String stored = SpUtils.getString("key_name_no_upload_msg");
        assertTrue(stored.contains("\"type\":768"));
        assertTrue(stored.contains("java.lang.IllegalArgumentException: boom"));
        // A frame from this class's lambda shows that the full stack trace is saved, not only the
        // message.
        assertTrue(stored.contains("at com.lantevan.pgyersdk.CrashTest"));

        // resetSdk followed by init acts like a new process: the saved record must be the first
        // body the stub receives, byte for byte.
        resetSdk();
        init();
        assertEquals(stored, stub.bodies.get(0));
    }

    @Test
    public void withoutTraceDirObserversAreSkipped() throws Exception {
        installPreviousHandler();
        init();
        // Cleared after init and just before the crash, so the handler still runs but queues
        // nothing into MessageQueue.
        CrashConfig.traceDir = null;
        try {
            // The handler is called directly so the recording handler's exception reaches this
            // catch; reaching fail() would mean the SDK swallowed the crash.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new RuntimeException("x"));
            fail();
        } catch (IllegalStateException expected) {
            assertEquals(1, previousHandler.size());
        }
        assertTrue(MessageQueue.getInstance().getPending().isEmpty());
    }

    @Test
    public void restartWithoutAnActivityFallsToThePreviousHandler() throws Exception {
        // No activity is ever built here, so restart has no activity to reopen and the old handler
        // must still get the throwable once.
        installPreviousHandler();
        init();
        AppLauncher.restartEnabled = true;
        try {
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new RuntimeException("x"));
            fail();
        } catch (IllegalStateException expected) {
            assertEquals(1, previousHandler.size());
        } finally {
            AppLauncher.restartEnabled = false;
        }
    }

    @Test
    public void restartSetsAOneShotAlarmForTheCurrentActivity() throws Exception {
        // No recording handler is installed here; the process is instead stopped by the
        // SecurityManager below.
        init();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppLauncher.restartEnabled = true;
        // The handler ends the process with System.exit once the alarm is set.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new RuntimeException("x"));
            fail();
        } catch (SecurityException expected) {
            // Exit status 10 is the value the SDK's handler passes to System.exit after setting
            // the alarm.
            assertEquals("exit 10", expected.getMessage());
        } finally {
            System.setSecurityManager(null);
            AppLauncher.restartEnabled = false;
        }

        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        // Robolectric's shadow keeps the alarms that were set. The alarm's PendingIntent must
        // start the activity that was current, flagged with the crash extra.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC, alarm.getType());
        assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis());
        Intent intent = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(activity.getClass().getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("crash", false));
        assertTrue(shadowOf(alarm.operation).isActivityIntent());
    }

    @Test
    public void sendErrorRequestPostsOneErrorOrRequeuesIt() throws Exception {
        init();
        List<String> results = new ArrayList<>();
        UploadCallback callback = new UploadCallback() {
            @Override
            public void onSuccess(String result) {
                results.add("success");
            }

            @Override
            public void onFailure(Exception e) {
                results.add("failure");
            }
        };
        PgyHttpRequest.getInstance().sendErrorRequest(new IllegalStateException("reported"), callback);
        // Waits until the error post is answered and the callback has run, so the checks below see
        // the stub's bodies.
        drainRequests();
        assertEquals(768, receivedEvents().get(0).get("type").getAsInt());
        assertTrue(receivedEvents().get(0).get("error").getAsString().contains("reported"));

        // From here on the stub returns failures, so the second error takes the failure path.
        stub.failing = true;
        PgyHttpRequest.getInstance().sendErrorRequest(new IllegalStateException("lost"), callback);
        drainRequests();
        assertEquals("[success, failure]", results.toString());
        assertTrue(MessageQueue.getInstance().getPending().get(0).error.contains("lost"));
        assertFalse(SpUtils.getString("key_name_no_upload_msg").isEmpty());
    }
}

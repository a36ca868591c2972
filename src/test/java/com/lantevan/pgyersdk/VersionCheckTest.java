/*
 * Checks the update check against the stub, which answers according to SdkRegister.packageName:
 * org.robolectric.default has build 2, com.lantevan.current has nothing newer, com.lantevan.forced
 * needs a forced update, and com.unknown.app has no release. With a callback, the answer goes to
 * the matching callback method. Without one, the SDK shows a notification with id 1, or, for a
 * forced update, a dialog that cannot be cancelled and that finishes every activity once its
 * button is pressed.
 */
package com.lantevan.pgyersdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;

import com.lantevan.pgyersdk.callback.CheckoutCallBack;
import com.lantevan.pgyersdk.callback.CheckoutVersionCallBack;
import com.lantevan.pgyersdk.init.SdkRegister;
import com.lantevan.pgyersdk.model.CheckSoftModel;
import com.lantevan.pgyersdk.request.PgyHttpRequest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

public class VersionCheckTest extends SdkTestSupport {

    /**
     * Every answer from both callback kinds, as text, in the order they came.
     */
    private final List<String> answers = new ArrayList<>();

    private final Callbacks callbacks = new Callbacks();

    // Records every answer of both callback kinds, in order.
    private class Callbacks implements CheckoutCallBack, CheckoutVersionCallBack {
        @Override
        public void onNewVersionExist(CheckSoftModel model) {
            answers.add("new " + model.getBuildVersion() + " " + model.getBuildBuildVersion() + " "
                    + model.isBuildHaveNewVersion() + " " + model.isNeedForceUpdate() + " "
                    + model.getBuildShortcutUrl() + " " + model.getBuildUpdateDescription());
        }

        @Override
        public void onSuccess(CheckSoftModel model) {
            answers.add("success " + model.getBuildVersionNo() + " " + model.getDownloadURL());
        }

        @Override
        public void onNonentityVersionExist(String message) {
            answers.add("none " + message);
        }

        @Override
        public void onFail(String message) {
            answers.add("fail");
        }
    }

    @Test
    public void callbacksGetTheLatestBuildOrTheReason() throws Exception {
        init();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PgyHttpRequest.getInstance().checkSoftwareUpdateWithCallBack(activity, callbacks);
        PgyHttpRequest.getInstance().checkSoftwareUpdateWithVersionCallBack(activity, callbacks);
        // packageName is static, so later checks in this test ask for the unknown package.
        SdkRegister.packageName = "com.unknown.app";
        PgyHttpRequest.getInstance().checkSoftwareUpdateWithCallBack(activity, callbacks);
        PgyHttpRequest.getInstance().checkSoftwareUpdateWithVersionCallBack(activity, callbacks);
        drainRequests();
        // With the stub stopped, both callback kinds get onFail.
        stub.stop();
        PgyHttpRequest.getInstance().checkSoftwareUpdateWithCallBack(activity, callbacks);
        PgyHttpRequest.getInstance().checkSoftwareUpdateWithVersionCallBack(activity, callbacks);
        drainRequests();

        assertEquals("new 2.0.0 2 true false https://collecter.lantevan.com/s/default 新增功能与问题修复", answers.get(0));
        assertEquals("success 2 https://collecter.lantevan.com/apps/default-2.apk", answers.get(1));
        assertEquals("none no release of com.unknown.app", answers.get(2));
        // The unknown package gives onNonentityVersionExist for one kind and onFail for the other.
        assertEquals("fail", answers.get(3));
        assertEquals("fail", answers.get(4));
        assertEquals("fail", answers.get(5));
    }

    @Test
    public void withoutCallbackANotificationOrAForcedUpdateDialog() throws Exception {
        init();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);

        SdkRegister.packageName = "com.lantevan.current";
        // With nothing newer, neither a notification nor a dialog appears.
        PgyHttpRequest.getInstance().checkSoftwareUpdate(activity);
        drainRequests();
        assertNull(shadowOf(notifications).getNotification(1));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        SdkRegister.packageName = "org.robolectric.default";
        PgyHttpRequest.getInstance().checkSoftwareUpdate(activity);
        drainRequests();
        Notification notification = shadowOf(notifications).getNotification(1);
        assertEquals("版本更新", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("新增功能与问题修复", notification.extras.getString(Notification.EXTRA_TEXT));
        // Tapping the notification opens the build's shortcut address.
        assertEquals("https://collecter.lantevan.com/s/default",
                shadowOf(notification.contentIntent).getSavedIntent().getDataString());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        SdkRegister.packageName = "com.lantevan.forced";
        PgyHttpRequest.getInstance().checkSoftwareUpdate(activity);
        drainRequests();
        // Activities created once the dialog is up are finished with it.
        Activity later = Robolectric.buildActivity(Activity.class).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("版本更新 3", shadowOf(dialog).getTitle().toString());
        assertEquals("必须更新", shadowOf(dialog).getMessage().toString());
        assertFalse(shadowOf(dialog).isCancelable());
        // The positive button opens the forced build's address and finishes both the activity that
        // ran the check and the one created later.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs what the click posted to the main looper before the started activity and the
        // finishing flags are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://collecter.lantevan.com/s/forced",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        assertTrue(activity.isFinishing());
        assertTrue(later.isFinishing());
    }

    @Test
    public void checkRunsAtActivityCreationOnlyWithTheFeature() throws Exception {
        // init gets no features here, so creating an activity must not send any /check request.
        init();
        Robolectric.buildActivity(Activity.class).setup();
        drainRequests();
        assertFalse(stub.requests.stream().anyMatch(r -> r.startsWith("GET /check")));
    }
}

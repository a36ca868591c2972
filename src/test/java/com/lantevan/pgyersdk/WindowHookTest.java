/*
 * Checks that hooking a live activity's window puts a wrapper in as the window callback, while key
 * and touch events sent through the decor view still reach the activity and come back as consumed.
 */
package com.lantevan.pgyersdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.lantevan.pgyersdk.init.WindowHook;
import com.lantevan.pgyersdk.window.WindowCallbackWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WindowHookTest {

    /**
     * Logs each event it receives as text and returns true, so the test can see both that the
     * event arrived and that the consumed result came back through the wrapper.
     */
    public static class RecordingActivity extends Activity {
        public final List<String> events = new ArrayList<>();

        @Override
        public boolean dispatchKeyEvent(KeyEvent event) {
            events.add("key " + event.getKeyCode());
            return true;
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent event) {
            events.add("touch " + event.getX());
            return true;
        }
    }

    @Test
    public void hookedWindowStillDispatchesToTheActivity() {
        RecordingActivity activity = Robolectric.buildActivity(RecordingActivity.class).setup().get();
        WindowHook.hookWindowCallback(activity);
        assertTrue(activity.getWindow().getCallback() instanceof WindowCallbackWrapper);

        View decor = activity.getWindow().getDecorView();
        assertTrue(decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
        assertTrue(decor.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 7f, 9f, 0)));
        // KEYCODE_A is 29 and the touch's x of 7f prints as 7.0; the list order shows the key
        // event arrived before the touch.
        assertEquals("[key 29, touch 7.0]", activity.events.toString());
    }
}

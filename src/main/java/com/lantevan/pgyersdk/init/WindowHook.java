/*
 * Intercepts an activity's window events through reflection. It reads the Window's private
 * mCallback field, wraps that callback in WindowCallbackWrapper and writes the wrapper back, so
 * events pass through the wrapper before reaching the original callback.
 */
package com.lantevan.pgyersdk.init;

import android.app.Activity;
import android.view.Window;

import com.lantevan.pgyersdk.log.Logger;
import com.lantevan.pgyersdk.window.WindowCallbackWrapper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class WindowHook {
    public static void hookWindowCallback(Activity activity) {
        try {
            Method method = Activity.class.getDeclaredMethod("getWindow");
            Window window = (Window)method.invoke(activity);
            Logger.error("mListenerInfo-->>",window.toString());
            Class windowClass = Class.forName("android.view.Window");
            Field declaredField = windowClass.getDeclaredField("mCallback");
            declaredField.setAccessible(true);
            Window.Callback callback = (Window.Callback) declaredField.get(window);
            Window.Callback proxy = new WindowCallbackWrapper(callback);
            declaredField.set(window, proxy);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

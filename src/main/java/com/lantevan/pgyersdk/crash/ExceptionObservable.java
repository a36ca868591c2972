/*
 * Keeps the crash observers and passes each uncaught exception to them in the order they were
 * added. addObserver skips an observer already in the list (by equals), so each one gets a single
 * call per crash. notifyException runs on the crashing thread, and an observer that throws stops
 * the rest.
 */
package com.lantevan.pgyersdk.crash;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class ExceptionObservable {

    public static final String TAG = "ACME_AcmeObservable";

    public List<CrashObserver> observers;


    public ExceptionObservable() {
        observers = new ArrayList<>();
    }

    public void addObserver(CrashObserver observer) {
        if (!observers.contains(observer)) {
            observers.add(observer);
        } else {
            Log.d(TAG, "This observer is already attached.");
        }
    }

    public void removeObserver(CrashObserver observer) {
        if (observers.contains(observer)) {
            observers.remove(observer);
        }
    }

    public void notifyException(Thread t, Throwable e) {
        for (CrashObserver observer : observers) {
            Log.d(TAG, "catch exception");
            observer.onException(t, e);
        }
    }
}

/*
 * Single-method callback through which a caller receives a string result.
 */
package com.lantevan.pgyersdk.callback;

public interface StringCallback {
    public void onResult(String result);
}

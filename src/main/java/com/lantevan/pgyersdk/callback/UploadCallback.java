/*
 * Implemented by a request's sender; RequestQueue calls exactly one of the two methods per request
 * that has a callback.
 */
package com.lantevan.pgyersdk.callback;

/**
 * Result of one network request, handed on the main thread: the body of a 2xx answer, or the
 * cause of a failure.
 */
public interface UploadCallback {
    public void onSuccess(String result);

    public void onFailure(Exception e);
}

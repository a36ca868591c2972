/*
 * Carries a URL, optional body, HTTP method and optional callback to RequestQueue, which reads the
 * fields on its worker thread. The three-argument form leaves data null, so even a POST made with
 * it sends no body.
 */
package com.lantevan.pgyersdk.request;

import com.lantevan.pgyersdk.callback.UploadCallback;

/**
 * One request for RequestQueue. POST sends data as JSON.
 */
public class NetworkRequest {

    // When set (e.g. "http://127.0.0.1:8080"), replaces the scheme, host and port of every URL.
    public static String serverUrl;

    public String url;
    public String data;
    public String method;
    public UploadCallback callback;

    public NetworkRequest(String url, String data, String method, UploadCallback callback) {
        this.url = url;
        this.data = data;
        this.method = method;
        this.callback = callback;
    }

    public NetworkRequest(String url, String method, UploadCallback callback) {
        this(url, null, method, callback);
    }
}

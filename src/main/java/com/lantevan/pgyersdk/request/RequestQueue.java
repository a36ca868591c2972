/*
 * add wraps each request in a task on a single-thread executor, so requests run one at a time in
 * the order added. send rewrites the URL when serverUrl is set and makes the call with 10 s
 * timeouts. It returns the body of a 2xx answer and throws on anything else. Each failure is
 * logged and goes to onFailure, and results are posted to the main looper.
 */
package com.lantevan.pgyersdk.request;

import android.os.Handler;
import android.os.Looper;

import com.lantevan.pgyersdk.log.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs requests in order on one background thread and hands each answer to its callback on the
 * main thread.
 */
public class RequestQueue {

    public static final String TAG = "PGY_RequestQueue";

    public static volatile RequestQueue instance;

    /**
     * Its one worker keeps requests in order, so a slow request delays every request queued after
     * it.
     */
    public ExecutorService executor = Executors.newSingleThreadExecutor();

    public static RequestQueue getInstance() {
        if (instance == null) {
            synchronized (RequestQueue.class) {
                if (instance == null) {
                    instance = new RequestQueue();
                }
            }
        }
        return instance;
    }

    public void add(final NetworkRequest request) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                String body = null;
                Exception failure = null;
                try {
                    // Any Exception from send, checked or not, becomes the failure; an Error is
                    // not caught here.
                    body = send(request);
                } catch (Exception e) {
                    Logger.debug(TAG, "request failed: " + request.url + " " + e);
                    failure = e;
                }
                // Without a callback, a failure is only logged and a success is dropped.
                if (request.callback == null) {
                    return;
                }
                // Copied into final locals because the posted Runnable can only capture
                // effectively final variables.
                final String result = body;
                final Exception cause = failure;
                // Posting to the main looper means callbacks never run on the worker thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (cause == null) {
                            request.callback.onSuccess(result);
                        } else {
                            request.callback.onFailure(cause);
                        }
                    }
                });
            }
        });
    }

    private String send(NetworkRequest request) throws IOException {
        URL url = new URL(request.url);
        if (NetworkRequest.serverUrl != null) {
            URL server = new URL(NetworkRequest.serverUrl);
            // Only the scheme, host and port are replaced; getFile keeps the path and query, so
            // /check?x=1 stays /check?x=1 on the new host. The fragment is dropped, and a
            // serverUrl without a port gives -1, the scheme's default port.
            url = new URL(server.getProtocol(), server.getHost(), server.getPort(), url.getFile());
        }
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestMethod(request.method);
            // A body is written only for a POST with data; a GET, or a POST without data, sends
            // neither a body nor a Content-Type.
            if ("POST".equals(request.method) && request.data != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(request.data.getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = connection.getResponseCode();
            // Any code outside 200–299, including a redirect that was not followed, becomes an
            // IOException, and the error body is not read.
            if (code < 200 || code > 299) {
                throw new IOException("HTTP " + code + " from " + url);
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    bytes.write(buffer, 0, n);
                }
                // Decoded as UTF-8, whatever charset the answer declares.
                return bytes.toString("UTF-8");
            }
        } finally {
            // Runs after success and after every throw, so the connection is released in both
            // cases.
            connection.disconnect();
        }
    }
}

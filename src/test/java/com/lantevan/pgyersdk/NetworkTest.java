/*
 * Checks PgyHttpRequest.postRequest against the stub: the body arrives unchanged, the answer comes
 * back through onSuccess, and an error status or a stopped server both end in onFailure. Either
 * callback must run on the main thread.
 */
package com.lantevan.pgyersdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.lantevan.pgyersdk.callback.UploadCallback;
import com.lantevan.pgyersdk.request.PgyHttpRequest;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class NetworkTest extends SdkTestSupport {

    private final List<String> results = new ArrayList<>();

    /**
     * Both methods assert they run on the main looper; waitFor idles that looper, so a failed
     * assertion surfaces in the test.
     */
    private final UploadCallback callback = new UploadCallback() {
        @Override
        public void onSuccess(String result) {
            assertTrue(Looper.getMainLooper().isCurrentThread());
            results.add("success " + result);
        }

        @Override
        public void onFailure(Exception e) {
            assertTrue(Looper.getMainLooper().isCurrentThread());
            results.add("failure");
        }
    };

    @Test
    public void postReachesCollectorAndAnswersOnMainThread() throws Exception {
        // The collector's address is passed, yet the body reaches the stub, because SdkTestSupport
        // pointed NetworkRequest.serverUrl at it.
        PgyHttpRequest.getInstance().postRequest("https://collecter.lantevan.com/", "[{\"type\":1}]", callback);
        waitFor(() -> results.size() == 1);
        assertEquals("success {\"code\":0}", results.get(0));
        assertEquals("[{\"type\":1}]", stub.bodies.get(0));
    }

    @Test
    public void serverErrorOrNoServerIsAFailure() throws Exception {
        stub.failing = true;
        PgyHttpRequest.getInstance().postRequest("https://collecter.lantevan.com/", "[]", callback);
        waitFor(() -> results.size() == 1);
        // With the stub stopped, the second post fails without any answer from the server.
        stub.stop();
        PgyHttpRequest.getInstance().postRequest("https://collecter.lantevan.com/", "[]", callback);
        waitFor(() -> results.size() == 2);
        assertEquals("[failure, failure]", results.toString());
        // Neither the failing stub nor the stopped one records a body.
        assertTrue(stub.bodies.isEmpty());
    }
}

/*
 * Checks syncing with the server clock. init asks the stub for its time and stores the difference
 * in FeatureGate, and DataFactory stamps events with the corrected time. A sync that finds no
 * usable server time leaves the stored offset as it was.
 */
package com.lantevan.pgyersdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lantevan.pgyersdk.log.DataFactory;
import com.lantevan.pgyersdk.model.EventBuilder;
import com.lantevan.pgyersdk.request.NetworkRequest;
import com.lantevan.pgyersdk.request.PgyHttpRequest;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;

import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class TimeSyncTest extends SdkTestSupport {

    @Test
    public void eventsTakeTheCollectorsTime() throws Exception {
        stub.skewMillis = 60000;
        init();
        long offset = FeatureGate.getServerOffset();
        // A stub 60 s ahead gives an offset near -60000, so the offset is local time minus server
        // time.
        assertTrue("offset " + offset, offset > -61000 && offset < -59000);

        String timestamp = DataFactory.createEvent(1, new EventBuilder()).getTimestamp();
        long eventTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).parse(timestamp).getTime();
        // The timestamp is local time minus the offset: now - (-60000) = now + 60 s, within 1 s.
        assertEquals(System.currentTimeMillis() + 60000, eventTime, 1000);
    }

    @Test
    public void smallDifferenceCountsAsNoneAndNoTimeChangesNothing() throws Exception {
        init();
        // Setting 5000 and syncing against a stub with no skew measures about 0, which must
        // replace the 5000.
        FeatureGate.setServerOffset(5000);
        PgyHttpRequest.getInstance().syncServerTime();
        drainRequests();
        assertEquals(0, FeatureGate.getServerOffset());

        // Port 0 lets the system pick a free port. The server answers "busy" instead of a time.
        HttpServer busy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        busy.createContext("/", exchange -> {
            byte[] body = "busy".getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        busy.start();
        NetworkRequest.serverUrl = "http://127.0.0.1:" + busy.getAddress().getPort();
        FeatureGate.setServerOffset(5000);
        PgyHttpRequest.getInstance().syncServerTime();
        drainRequests();
        busy.stop(0);
        // With no usable time, the offset set just before must stay 5000.
        assertEquals(5000, FeatureGate.getServerOffset());
    }
}

/*
 * Checks Logger: the static enabled switch silences every call, and a long message is written as
 * several log entries of at most 3000 characters each.
 */
package com.lantevan.pgyersdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lantevan.pgyersdk.log.Logger;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class LoggerTest {

    @After
    public void disable() {
        Logger.enabled = false;
    }

    @Test
    public void nothingIsLoggedWhileDisabled() {
        Logger.enabled = false;
        Logger.debug("T", "hidden");
        Logger.info(true, "T", "hidden");
        assertTrue(ShadowLog.getLogsForTag("T").isEmpty());
    }

    @Test
    public void longMessageIsSplitInto3000CharacterParts() {
        Logger.enabled = true;
        StringBuilder message = new StringBuilder();
        // Appends numbers until the text is at least 7000 characters, then cuts it to exactly
        // 7000, which splits as 3000 + 3000 + 1000.
        for (int i = 0; message.length() < 7000; i++) {
            message.append(i).append(',');
        }
        Logger.info("T", message.substring(0, 7000));
        assertEquals("[3000, 3000, 1000]", ShadowLog.getLogsForTag("T").stream()
                .map(log -> log.msg.length()).collect(Collectors.toList()).toString());
    }
}

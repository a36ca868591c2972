/*
 * Checks that Features.getEnum finds a constant by its string value and returns null for an
 * unknown value.
 */
package com.lantevan.pgyersdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.lantevan.pgyersdk.pgyerenum.Features;

import org.junit.Test;

public class FeaturesTest {

    @Test
    public void featureIsFoundByItsValue() {
        assertEquals(Features.CHECK_UPDATE, Features.getEnum("check_update"));
        assertNull(Features.getEnum("unknown"));
    }
}

/*
 * Checks the IPv4 check: four dot-separated decimal parts from 0 to 255 pass. Out-of-range,
 * missing or extra parts, letters, signs, spaces, empty text and null all fail.
 */
package com.hikvision.automobile.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ProhibitForInputTest {

    @Test
    public void onlyDottedQuadsWithPartsUpTo255Pass() {
        assertTrue(ProhibitForInput.checkIpAddress("192.168.42.1"));
        assertTrue(ProhibitForInput.checkIpAddress("0.0.0.0"));
        assertTrue(ProhibitForInput.checkIpAddress("255.255.255.255"));
        for (String bad : new String[]{"256.1.1.1", "1.2.3", "1.2.3.4.", "1..2.3", "a.b.c.d",
                " 1.2.3.4", "1.2.3.-4", "1234.1.1.1", "", null}) {
            assertFalse(bad, ProhibitForInput.checkIpAddress(bad));
        }
    }
}

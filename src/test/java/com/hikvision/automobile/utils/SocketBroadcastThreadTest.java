/*
 * Checks that the discovery thread reports a failure, rather than a timeout or a message, when its
 * UDP port is already bound. The callback appends one word per call to a thread-safe list, so the
 * assertion sees both which callbacks ran and how many times.
 */
package com.hikvision.automobile.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.DatagramSocket;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The custom flavour's dashcam discovery, on the UDP port 7879 that the dashcam announces to. */
@RunWith(RobolectricTestRunner.class)
public class SocketBroadcastThreadTest {

    @Test
    public void aTakenPortIsAFailureNotATimeout() throws Exception {
        final List<String> results = new CopyOnWriteArrayList<>();
        SocketBroadcastCallback callback = new SocketBroadcastCallback() {
            @Override
            public void getServerMessage(String address) {
                results.add("message");
            }

            @Override
            public void getServerTimeout(String address) {
                results.add("timeout");
            }

            @Override
            public void getServerFailed(String address) {
                results.add("failed");
            }
        };
        // Holding port 7879 for the whole block makes the thread's own bind fail; join waits up to
        // 5 s for it to report and finish before the port is released.
        try (DatagramSocket taken = new DatagramSocket(7879)) {
            SocketBroadcastThread thread = new SocketBroadcastThread(callback, "224.0.0.64", 7879);
            thread.start();
            thread.join(5000);
        }
        // Exactly one failed entry is expected, so a timeout reported as well would fail the test.
        assertEquals(Collections.singletonList("failed"), results);
    }
}

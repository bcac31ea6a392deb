/*
 * Tests the dashcam network checks and the firmware upload helper, using Robolectric's Wi-Fi
 * shadows and an in-process JDK HttpServer. The SSID test renames the shadowed connection and
 * checks that the Dashcam prefix is matched at the start of the name, in any case. The upload test
 * posts a file to a loopback server that stores the request body and answers 200 only on the
 * upgrade path, then reads the outcome from a recording callback.
 */
package com.hikvision.automobile.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.hikvision.automobile.listener.UploadFileCallBack;
import com.sun.net.httpserver.HttpServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class NetworkUtilTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void dashcamNetworkIsToldApartByNameInAnyCase() {
        Context context = RuntimeEnvironment.getApplication();
        WifiInfo info = ShadowWifiInfo.newInstance();
        // setConnectionInfo keeps this same WifiInfo, so renaming it later changes what
        // isDeviceWifiConnected sees without registering it again.
        shadowOf(info).setSSID("Dashcam_5F21");
        WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        shadowOf(manager).setConnectionInfo(info);
        assertTrue(NetworkUtil.isDeviceWifiConnected(context));

        shadowOf(info).setSSID("HomeNetwork");
        assertFalse(NetworkUtil.isDeviceWifiConnected(context));
        assertTrue(NetworkUtil.isDeviceWifiSSID("DASHCAM_5F21"));
        // The prefix has to open the name; a name that merely contains it, after other text, does
        // not count.
        assertFalse(NetworkUtil.isDeviceWifiSSID("MY DASHCAM"));
    }

    @Test
    public void firmwareUploadSendsTheFileAsMultipartAndReportsTheAnswer() throws Exception {
        final ByteArrayOutputStream received = new ByteArrayOutputStream();
        // Port 0 lets the OS choose a free port, and a backlog of 0 means the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Both uploads share this buffer, so it is cleared first and holds only the latest
            // request.
            received.reset();
            try (InputStream in = exchange.getRequestBody()) {
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    received.write(buffer, 0, n);
                }
            }
            byte[] reply = "ok".getBytes(StandardCharsets.US_ASCII);
            // Any path other than the upgrade one gets 500, so the second upload exercises the
            // failure report.
            boolean upgrade = exchange.getRequestURI().getPath().equals("/SMCAR/UPGRADE");
            exchange.sendResponseHeaders(upgrade ? 200 : 500, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.start();
        try {
            File dav = tmp.newFile("digicap.dav");
            Files.write(dav.toPath(), "FIRMWARE-BYTES".getBytes(StandardCharsets.US_ASCII));
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            Result result = new Result();
            // The outcome is checked right after the call, so the upload must finish and report
            // before uploadFileViaSocket returns.
            NetworkUtil.uploadFileViaSocket(null, dav.getPath(), base + "/SMCAR/UPGRADE", result);
            assertEquals("ok", result.success);
            // 14 is the byte length of FIRMWARE-BYTES, which is the last progress value reported.
            assertEquals(14, result.uploaded);
            String body = received.toString("US-ASCII");
            // The body must carry a part named uploadFile with the file name, a blank line, the
            // raw bytes, and then the --#-- boundary.
            assertTrue(body, body.contains("name=\"uploadFile\"; filename=\"digicap.dav\"\r\n\r\nFIRMWARE-BYTES\r\n--#--"));

            Result refused = new Result();
            NetworkUtil.uploadFileViaSocket(null, dav.getPath(), base + "/other", refused);
            // A 500 answer reaches onFailure as HTTP plus the status code, and onSuccess is never
            // called.
            assertEquals("HTTP 500", refused.failure);
            assertNull(refused.success);
        } finally {
            server.stop(0);
        }
    }

    /**
     * Keeps the last value each callback delivered, so the assertions can read them after the
     * call.
     */
    private static class Result implements UploadFileCallBack {
        String success;
        String failure;
        long uploaded;

        @Override
        public void onSuccess(String url) {
            success = url;
        }

        @Override
        public void onFailure(String message) {
            failure = message;
        }

        @Override
        public void onUploading(long value, long total) {
            uploaded = value;
        }
    }
}

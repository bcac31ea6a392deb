package org.xutils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class xHttpTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private HttpServer server;
    private final CountDownLatch release = new CountDownLatch(1);
    private final byte[] body = new byte[50000];

    @Before
    public void startServer() throws Exception {
        for (int i = 0; i < body.length; i++) {
            body[i] = (byte) i;
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/clip.mp4", ex -> {
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        });
        server.createContext("/missing.mp4", ex -> {
            ex.sendResponseHeaders(500, -1);
            ex.close();
        });
        server.createContext("/slow.mp4", ex -> {
            ex.sendResponseHeaders(200, body.length);
            OutputStream out = ex.getResponseBody();
            out.write(body, 0, 100);
            out.flush();
            try {
                release.await(10, TimeUnit.SECONDS);
                out.write(body, 100, body.length - 100);
            } catch (Exception ignored) {
            }
            ex.close();
        });
        server.start();
    }

    @After
    public void stopServer() {
        release.countDown();
        server.stop(0);
    }

    @Test
    public void downloadsToFileWithProgressOnMainThread() throws Exception {
        File target = new File(tmp.getRoot(), "dl/clip.mp4tmp");
        Recorder rec = download("/clip.mp4", target);
        rec.await();
        assertTrue(rec.started);
        assertEquals(body.length, rec.total);
        assertEquals(body.length, rec.current);
        assertEquals(target, rec.success);
        assertArrayEquals(body, Files.readAllBytes(target.toPath()));
        assertNull(rec.error);
        assertTrue(rec.onMainThread);
    }

    @Test
    public void serverErrorReachesOnError() throws Exception {
        File target = new File(tmp.getRoot(), "missing.mp4");
        Recorder rec = download("/missing.mp4", target);
        rec.await();
        assertNull(rec.success);
        assertTrue(rec.error.getMessage().contains("500"));
        assertFalse(target.exists());
    }

    @Test
    public void cancelStopsDownloadWithOnCancelledOnly() throws Exception {
        File target = new File(tmp.getRoot(), "slow.mp4");
        Recorder rec = download("/slow.mp4", target);
        Callback.Cancelable request = rec.request;
        long deadline = System.currentTimeMillis() + 10000;
        while (rec.current == 0 && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertEquals(100, rec.current);
        request.cancel();
        rec.await();
        assertTrue(rec.cancelled);
        // The rest of the body arrives after the cancel; none of it is written or reported.
        release.countDown();
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(100, target.length());
        assertNull(rec.success);
        assertNull(rec.error);
    }

    private Recorder download(String path, File target) {
        RequestParams params = new RequestParams(
                "http://127.0.0.1:" + server.getAddress().getPort() + path);
        params.setSaveFilePath(target.getPath());
        params.setAutoResume(false);
        Recorder rec = new Recorder();
        rec.request = x.http().get(params, rec);
        return rec;
    }

    private static class Recorder implements Callback.ProgressCallback<File> {
        Callback.Cancelable request;
        boolean started, cancelled, finished, onMainThread = true;
        long total, current;
        File success;
        Throwable error;

        void await() throws InterruptedException {
            long deadline = System.currentTimeMillis() + 10000;
            while (!finished && System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(5);
            }
            assertTrue("onFinished", finished);
        }

        private void mark() {
            onMainThread &= Looper.myLooper() == Looper.getMainLooper();
        }

        @Override public void onWaiting() { mark(); }
        @Override public void onStarted() { mark(); started = true; }
        @Override public void onLoading(long total, long current, boolean isDownloading) {
            mark();
            this.total = total;
            this.current = current;
        }
        @Override public void onSuccess(File result) { mark(); success = result; }
        @Override public void onError(Throwable ex, boolean isOnCallback) { mark(); error = ex; }
        @Override public void onCancelled(CancelledException cex) { mark(); cancelled = true; }
        @Override public void onFinished() { mark(); finished = true; }
    }
}

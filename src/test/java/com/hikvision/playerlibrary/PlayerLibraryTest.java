/*
 * Exercises the player library's preview, playback, seek and download paths against a
 * PrivateProtocolServer serving a temporary media folder on loopback, a JDK HttpServer, or raw
 * sockets. Each test wires the shared callBack into a player, starts a job, then calls await,
 * which pumps the main looper until the expected success codes or cache size appear. Success codes
 * pile up in events and failures in failures; most player tests end by asserting failures is
 * empty. The @After method stops the server and closes every socket the test opened, so ports are
 * free for the next test.
 */
package com.hikvision.playerlibrary;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.TextureView;

import com.hikvision.dashcamsdkpre.enums.ImageCapability.PackageFormatType;
import com.hikvision.dashcamsdkpre.enums.ImageCapability.PlaybackProtocolType;
import com.hikvision.dashcamsdkpre.enums.ImageCapability.PreviewProtocolType;
import com.hikvision.dashcamsdkpre.enums.ImageCapability.VideoResolutionType;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import dashcam.PrivateProtocolServer;

/**
 * The player library's jobs, against the player stand-ins and the stand-in dashcam's private
 * protocol on 127.0.0.1. startAndStopPreview and playDashcamFileOnline are also the README's example;
 * each callback is printed the first time it comes, with the ms since the test's start.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PlayerLibraryTest {

    /**
     * Relative path under the media folder; it is also the HTTP context path and the model URL for
     * online playback.
     */
    private static final String VIDEO = "DCIM/ch1_20190403_125604.mp4";
    /**
     * await gives up and fails after this many milliseconds.
     */
    private static final long TIMEOUT_MS = 10000;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Every success msgID in arrival order, duplicates kept, so tests can count repeats with
     * Collections.frequency.
     */
    private final List<Integer> events = new ArrayList<>();
    /**
     * One "id msg code" entry per failure callback; compared with an empty list so a mismatch
     * prints its contents.
     */
    private final List<String> failures = new ArrayList<>();
    /**
     * JUnit builds a new instance per test, so the printed times count from that test's start.
     */
    private final long start = System.currentTimeMillis();
    private final HikVideoCallBack callBack = new HikVideoCallBack() {
        @Override
        public void onVideoSuccess(int msgID, String msg) {
            // Only the first occurrence of an id is printed, but every occurrence is recorded.
            if (!events.contains(msgID)) {
                System.out.println((System.currentTimeMillis() - start) + " ms: " + msgID + " " + msg);
            }
            events.add(msgID);
        }

        @Override
        public void onVideoFailure(int msgID, String msg, int errorCode) {
            // Unlike successes, every failure is printed.
            System.out.println((System.currentTimeMillis() - start) + " ms: " + msgID + " " + msg + " " + errorCode);
            failures.add(msgID + " " + msg + " " + errorCode);
        }
    };
    private File media;
    private byte[] video;
    private File cache;
    private PrivateProtocolServer server;
    private final List<Closeable> links = new CopyOnWriteArrayList<>();

    @BeforeClass
    public static void useLoopbackDashcam() {
        // Set once before any test so code reading the dashcam.address property sees the loopback
        // address.
        System.setProperty("dashcam.address", "127.0.0.1");
    }

    @Before
    public void makeDashcamMedia() throws IOException {
        media = tmp.newFolder("media");
        // 3 s at the stand-in player's 256 KiB/s, the total time the online model gives.
        video = new byte[3 * 256 * 1024];
        // A fixed seed gives the same bytes on every run.
        new Random(9).nextBytes(video);
        File file = new File(media, VIDEO);
        // The temporary folder is new per test, so mkdirs must create DCIM here; false would mean
        // it already existed or failed.
        assertTrue(file.getParentFile().mkdirs());
        Files.write(file.toPath(), video);
    }

    @After
    public void stopDashcam() throws IOException {
        // Null in tests that never start a PrivateProtocolServer.
        if (server != null) {
            server.stop();
        }
        // Closing the listening and accepted sockets ends any accept thread blocked in accept or
        // read; it catches the IOException.
        for (Closeable link : links) {
            link.close();
        }
    }

    @Test
    public void startAndStopPreview() throws Exception {
        server = new PrivateProtocolServer(media, 9801);
        server.start();
        HikPreviewPlayer player = new HikPreviewPlayer();
        player.setVideoCallBack(callBack);
        HikVideoModel model = model("1");
        model.setPreviewProtocol(PreviewProtocolType.PREVIEW_PROTOCOL_PRIVATE);

        player.startPreview(model);
        // All three codes must arrive before stopping; order between them is not checked.
        await(() -> events.contains(105) && events.contains(216) && events.contains(217));
        player.stopPreview();
        await(() -> events.contains(226));
        player.release();
        assertEquals(new ArrayList<String>(), failures);
    }

    @Test
    public void aPreviewStartedRightAfterAStopRunsAfterIt() throws Exception {
        server = new PrivateProtocolServer(media, 554);
        server.start();
        HikPreviewPlayer player = new HikPreviewPlayer();
        player.setVideoCallBack(callBack);
        HikVideoModel model = model("rtsp://127.0.0.1/");
        player.startPreview(model);
        await(() -> events.contains(216));

        // No wait between stop and start: the second start is issued while the first preview may
        // still be shutting down.
        player.stopPreview();
        player.startPreview(model);
        // Passes only when the first preview has stopped and 105 has been reported a second time.
        await(() -> events.contains(226) && Collections.frequency(events, 105) == 2);
        player.stopPreview();
        // The second stop must add a second 226, not just repeat the first one.
        await(() -> Collections.frequency(events, 226) == 2);
        player.release();
        assertEquals(new ArrayList<String>(), failures);
    }

    @Test
    public void aPreviewStartedWhileTheLastOneStillWaitsHasItsOwnLink() throws Exception {
        // Each link gets the 40-byte header and then nothing more, so the first thread stays in
        // read after close().
        previewLinks(9801, true, new byte[40], new byte[40]);
        List<String> first = new ArrayList<>();
        List<String> second = new ArrayList<>();
        PrivateProtocolPreviewThread one = new PrivateProtocolPreviewThread(recorder(first), 1);
        one.start();
        await(() -> first.contains("started"));
        // Closed while its thread is still blocked reading the held link.
        one.close();

        // Same port: the accept thread serves its second answer to this new link, which must
        // report started on its own.
        new PrivateProtocolPreviewThread(recorder(second), 1).start();
        await(() -> second.contains("started"));
    }

    @Test
    public void aPreviewThatEndsOnItsOwnFails() throws Exception {
        List<String> ended = new ArrayList<>();
        // One link that sends a 40-byte header then closes.
        previewLinks(9801, false, new byte[40]);
        new PrivateProtocolPreviewThread(recorder(ended), 1).start();
        // Waiting for either end lets a wrong ending fail the assertion below instead of timing
        // out.
        await(() -> ended.contains("failed 99") || ended.contains("finished"));
        assertEquals(Arrays.asList("started", "failed 99"), ended);

        // Nothing on the link, nor on the one retry.
        List<String> empty = new ArrayList<>();
        // Two links closed right after reading the request, so nothing is ever received.
        previewLinks(9802, false, new byte[0], new byte[0]);
        new PrivateProtocolPreviewThread(recorder(empty), 2).start();
        await(() -> !empty.isEmpty());
        // No "started" is expected because no header ever arrives.
        assertEquals(Collections.singletonList("failed 103"), empty);
    }

    @Test
    public void playTwoFilesInTurn() throws Exception {
        File local = tmp.newFile("local.mp4");
        // The first 524288 bytes of the clip.
        Files.write(local.toPath(), Arrays.copyOf(video, 512 * 1024));
        HikRecordPlayer player = new HikRecordPlayer();
        player.setVideoCallBack(callBack);

        player.playLocal(model(local.getPath()));
        await(() -> events.contains(216) && events.contains(218));
        // 512 KiB at the stand-in player's 256 KiB/s, played to the end.
        assertEquals(2, player.getTotalTime());
        assertEquals(2, player.getPlayedTime());
        player.stopPlay();
        await(() -> events.contains(226));
        // Cleared so the waits in playOnline see codes from the second play, not the first.
        events.clear();

        // The same player then plays the dashcam's file.
        playOnline(player);
        stopAndRelease(player);
    }

    @Test
    public void playDashcamFileOnline() throws Exception {
        HikRecordPlayer player = playOnline();
        // Plain online play caches the file bytes exactly, with no leading header.
        assertArrayEquals(video, Files.readAllBytes(cache.toPath()));
        // The host polls the progress; the end comes once the whole clip has played.
        await(() -> {
            player.getPlayedFrames();
            return events.contains(218);
        });
        // 786432 bytes at 256 KiB/s is 3 s.
        assertEquals(3, player.getPlayedTime());
        System.out.println("played " + player.getPlayedTime() + " s of " + player.getTotalTime() + " s");
        stopAndRelease(player);
    }

    @Test
    public void seekOnlinePausesAndResumes() throws Exception {
        HikRecordPlayer player = playOnline();
        // Cleared so codes 228 and 230 must come from this seek.
        events.clear();

        player.playOnlineAtTime(1);
        await(() -> events.contains(228) && events.contains(230));
        // The device sends the file from size * 1 s / 3 s on, after its 40-byte media header.
        int offset = video.length / 3;
        await(() -> cache.length() == 40 + video.length - offset);
        byte[] cached = Files.readAllBytes(cache.toPath());
        assertArrayEquals(Arrays.copyOfRange(video, offset, video.length), Arrays.copyOfRange(cached, 40, cached.length));
        stopAndRelease(player);
    }

    @Test
    public void downloadToCache() throws Exception {
        // Port 0 lets the system pick a free port; the URL below reads it back.
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/" + VIDEO, exchange -> {
            // The declared length matches the body, so the response is sent with a fixed length.
            exchange.sendResponseHeaders(200, video.length);
            try (OutputStream body = exchange.getResponseBody()) {
                body.write(video);
            }
        });
        http.start();
        try {
            HikRecordPlayer player = new HikRecordPlayer();
            player.setVideoCallBack(callBack);
            // A separate folder from the one playOnline uses.
            cache = new File(tmp.getRoot(), "download/temp.txt");
            player.setCacheFilePath(cache.getPath());

            player.downloadRemoteFile(model("http://127.0.0.1:" + http.getAddress().getPort() + "/" + VIDEO));
            // The stream client sends the file after its 40-byte media header.
            await(() -> events.contains(105) && cache.length() == 40 + video.length);
            byte[] cached = Files.readAllBytes(cache.toPath());
            assertArrayEquals(video, Arrays.copyOfRange(cached, 40, cached.length));
            player.stopDownloadRemoteFile();
            player.release();
            assertEquals(new ArrayList<String>(), failures);
        } finally {
            // Stops the HTTP server even when an assertion or timeout fails the test.
            http.stop(0);
        }
    }

    private HikRecordPlayer playOnline() throws Exception {
        HikRecordPlayer player = new HikRecordPlayer();
        player.setVideoCallBack(callBack);
        return playOnline(player);
    }

    /**
     * Plays VIDEO from the stand-in dashcam over the private protocol (port 7881) until it shows and
     * all of it has reached the player's cache file.
     */
    private HikRecordPlayer playOnline(HikRecordPlayer player) throws Exception {
        // Started per call, so playTwoFilesInTurn brings the device up only after the local file
        // has played.
        server = new PrivateProtocolServer(media, 7881);
        server.start();
        cache = new File(tmp.getRoot(), "cache/temp.txt");
        player.setCacheFilePath(cache.getPath());
        HikVideoModel model = model(VIDEO);
        model.setPlaybackProtocol(PlaybackProtocolType.PLAYBACK_PROTOCOL_PRIVATE);
        model.setPackageFormat(PackageFormatType.PACKAGE_FORMAT_PS);
        // Matches the 3 s the clip lasts at 256 KiB/s.
        model.setTotalTime(3);
        model.setResolution(VideoResolutionType.RESOLUTION_1);

        player.playOnline(model);
        // Returns only once the whole clip is in the cache, so callers may read or seek at once.
        await(() -> events.contains(105) && events.contains(216) && cache.length() == video.length);
        return player;
    }

    private void stopAndRelease(HikRecordPlayer player) throws Exception {
        player.stopPlay();
        await(() -> events.contains(226));
        player.release();
        // Checked after release so failures reported while stopping also fail the test.
        assertEquals(new ArrayList<String>(), failures);
    }

    /** The dashcam's preview port: each link in turn reads the request and gets its answer, then is held or closed. */
    private void previewLinks(int port, final boolean hold, final byte[]... answers) throws IOException {
        final ServerSocket device = new ServerSocket(port, 5, InetAddress.getByName("127.0.0.1"));
        // Registered so @After closes it even when not every answer was served.
        links.add(device);
        Thread accept = new Thread(() -> {
            try {
                // Links are served strictly one after another, one answer each, in the order
                // given.
                for (byte[] answer : answers) {
                    Socket link = device.accept();
                    links.add(link);
                    // Only waits for the client to send its request; at most 3 bytes are read and
                    // their content is ignored.
                    link.getInputStream().read(new byte[3]);
                    link.getOutputStream().write(answer);
                    // A held link stays open with nothing more to send, so the client blocks in
                    // read.
                    if (!hold) {
                        link.close();
                    }
                }
                // After the last answer further connections are refused.
                device.close();
            } catch (IOException e) {
                // closed by the test's end
            }
        });
        // Daemon, so a thread stuck in accept cannot keep the JVM alive.
        accept.setDaemon(true);
        accept.start();
    }

    /**
     * Records each listener call as a short string; header and data contents are ignored.
     */
    private static PrivateProtocolPreviewThread.ISocketDataListener recorder(final List<String> calls) {
        return new PrivateProtocolPreviewThread.ISocketDataListener() {
            @Override
            public void onDataStarted(byte[] head) {
                calls.add("started");
            }

            @Override
            public void onDataReceived(byte[] data) {
                calls.add("data");
            }

            @Override
            public void onDataFailed(int code) {
                calls.add("failed " + code);
            }

            @Override
            public void onDataFinished() {
                calls.add("finished");
            }
        };
    }

    private static HikVideoModel model(String url) {
        HikVideoModel model = new HikVideoModel();
        model.setUrl(url);
        // Each model gets a fresh TextureView built on the Robolectric application context.
        model.setTextureView(new TextureView(RuntimeEnvironment.getApplication()));
        return model;
    }

    /** Runs the main looper, where the players post their events, until the condition holds. */
    private void await(Callable<Boolean> condition) throws Exception {
        // Deadline measured from the call, not from the test's start.
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (System.currentTimeMillis() < end) {
            // Runs every task already posted to the main looper, which is where player callbacks
            // arrive.
            shadowOf(Looper.getMainLooper()).idle();
            // Checked after each idle, so a condition already true returns without sleeping.
            if (condition.call()) {
                return;
            }
            // Gives server, player and socket threads time to progress between polls.
            Thread.sleep(20);
        }
        // The message lists all codes and failures seen, to show how far the job got.
        fail("timed out; events " + events + ", failures " + failures);
    }
}

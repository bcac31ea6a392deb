/*
 * Drives the singleton DashcamApi end to end against Peer, a loopback socket that decodes the
 * SDK's frames into a queue and writes framed replies back. Each frame is FAAB, a 4-byte sequence
 * number, a 4-byte payload length and then the payload. Frame number 1 is plain JSON; all others
 * are AES-encrypted with KEY, which the session reply hands to the SDK. Most tests connect and
 * start a session, then send requests, read them from Peer and answer in a chosen order, split and
 * rval. Robolectric keeps the main looper paused, so await idles it while polling.
 */
package com.hikvision.dashcamsdkpre;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import com.hikvision.dashcamsdkpre.api.ControlApi;
import com.hikvision.dashcamsdkpre.api.GettingApi;
import com.hikvision.dashcamsdkpre.api.SessionApi;
import com.hikvision.dashcamsdkpre.enums.ClientType;
import com.hikvision.dashcamsdkpre.enums.DashcamConstantsEnum;
import com.hikvision.dashcamsdkpre.enums.MediaType;
import com.hikvision.dashcamsdkpre.enums.NormalNotificationType;
import com.hikvision.dashcamsdkpre.enums.StorageCapability.SDStatusType;
import com.hikvision.dashcamsdkpre.listener.ConnectListener;
import com.hikvision.dashcamsdkpre.listener.DashcamResponseListener;
import com.hikvision.dashcamsdkpre.listener.NotificationListener;
import com.hikvision.dashcamsdkpre.util.ByteConverter;
import com.hikvision.encryptelibrary.AESUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The SDK against a tiny loopback peer that frames, encrypts and answers like the dashcam.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DashcamApiTest {
    /**
     * The SDK learns this key from the session reply, and Peer uses it to decrypt every request
     * after the first and to encrypt every reply except frame 1.
     */
    private static final String KEY = "0123456789abcdef";
    /**
     * Token 7 is expected back in the token field of each later request, including keep-alives.
     */
    private static final String SESSION_REPLY =
            "{\"msgId\":1,\"rval\":0,\"param\":{\"token\":7,\"AESKey\":\"" + KEY + "\",\"version\":\"v1.0.0\"}}";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The SDK is a singleton, so setUp points it at a fresh Peer each time and tearDown
     * disconnects it; otherwise one test's link would carry over into the next.
     */
    private final DashcamApi api = DashcamApi.getInstance();
    private Peer peer;

    @Before
    public void setUp() throws Exception {
        peer = new Peer();
        api.setDeviceAddress("127.0.0.1");
        // Peer's server socket is already bound to a free port when it is built, so the port is
        // known before the SDK connects.
        api.setPort(peer.server.getLocalPort());
    }

    @After
    public void tearDown() throws Exception {
        api.disconnect(null);
        peer.server.close();
    }

    @Test
    public void plainSessionThenEncryptedRequestsAnsweredOutOfOrderInSplitReads() throws Exception {
        Reply<StartSessionBO> session = connectAndStartSession();
        assertEquals("v1.0.0", session.ok.getVersion());

        Reply<GetDeviceInfoBO> info = new Reply<>();
        Reply<GetStorageInfoBO> storage = new Reply<>();
        // Each request call returns the sequence number it put in the frame header; replies are
        // matched back by that number, not by the order they arrive.
        int infoNo = GettingApi.getDeviceInfo(info);
        GetStorageInfoDTO dto = new GetStorageInfoDTO();
        dto.setDriver(1);
        int storageNo = GettingApi.getStorageInfo(dto, storage);
        Frame infoReq = peer.next(3000);
        Frame storageReq = peer.next(3000);
        assertEquals(infoNo, infoReq.no);
        assertEquals(4098, infoReq.json.getInt("msgId"));
        // The token from the session reply must be in the request, not just in the session.
        assertEquals(7, infoReq.json.getInt("token"));
        assertEquals(storageNo, storageReq.no);
        assertEquals(1, storageReq.json.getJSONObject("param").getInt("driver"));

        // Both replies in one stream, the later request's first, cut inside a header and a payload.
        byte[] both = concat(Peer.frame(storageNo,
                        "{\"msgId\":4099,\"rval\":0,\"param\":{\"driver\":1,\"totalSpace\":30000,\"available\":1200}}"),
                Peer.frame(infoNo, "{\"msgId\":4098,\"rval\":0,\"param\":{\"productModel\":\"AE-DC\",\"fwVersion\":\"V1\"}}"));
        // Peer.write pauses between the three parts, so they arrive as separate reads and the SDK
        // has to keep partial bytes across them before routing each reply to its own listener.
        peer.write(Arrays.copyOfRange(both, 0, 6), Arrays.copyOfRange(both, 6, 60), Arrays.copyOfRange(both, 60, both.length));

        // await stops only on a non-null value, so the probe turns both replies having arrived
        // into true and anything else into null.
        await(() -> info.ok != null && storage.ok != null ? true : null, 3000);
        assertEquals("AE-DC", info.ok.getDeviceType());
        assertEquals(30000, storage.ok.getTotalSpace());
        // The reply's available field is what getFreeSpace returns.
        assertEquals(1200, storage.ok.getFreeSpace());
        assertNull(info.failed);
        assertNull(storage.failed);
    }

    @Test
    public void framingSkipsJunkAndJoinsSplitFramesIntoNotifications() throws Exception {
        // Setting the key and clearing the receive buffer directly lets ResponseBytesListener
        // decode encrypted frames with no link or session.
        api.key = KEY;
        api.buffer.setLength(0);
        final List<NormalNotificationBO> got = new ArrayList<>();
        // The returned id is what removeNotificationListener needs later.
        int id = api.addNotificationListener(new NotificationListener() {
            @Override
            public void onNormalNotificationArrive(NormalNotificationBO bo) {
                got.add(bo);
            }

            @Override
            public void onEventNotificationArrive(EventNotificationBO bo) {
            }
        });
        // Two junk bytes come before the first FAAB, so the reader must look for the marker
        // instead of assuming a frame starts at byte 0.
        byte[] stream = concat("xx".getBytes(StandardCharsets.US_ASCII),
                Peer.frame(0, "{\"msgId\":16384,\"param\":{\"type\":7,\"status\":0}}"),
                Peer.frame(0, "{\"msgId\":16384,\"param\":{\"type\":4,\"fileName\":\"a.jpg\",\"fileThm\":\"a.thm\",\"fileType\":3}}"),
                Peer.frame(0, "{\"msgId\":16384,\"param\":{\"type\":8,\"status\":1}}"));
        ResponseBytesListener receiver = new ResponseBytesListener(api);
        // The parts are 0–8, 8–70, 70–150 and 150 to the end; the first holds only the junk and
        // part of a header, so nothing may be delivered yet, and the other cuts need not fall on
        // frame edges.
        int[] cuts = {0, 8, 70, 150, stream.length};
        for (int i = 1; i < cuts.length; i++) {
            receiver.onBytesReceived(Arrays.copyOfRange(stream, cuts[i - 1], cuts[i]));
            // Idling after each part delivers whatever notifications that part completed.
            shadowOf(getMainLooper()).idle();
            if (i == 1) {
                assertTrue(got.isEmpty());
            }
        }
        api.removeNotificationListener(id);

        assertEquals(3, got.size());
        // Type 7 with status 0 is expected as a storage-status notification whose status is
        // NO_CARD.
        assertEquals(NormalNotificationType.STORAGE_STATUS, got.get(0).getNormalNotificationType());
        assertEquals(SDStatusType.NO_CARD, ((NormalNotificationBO.StorageStatus) got.get(0).getNotification()).getStatus());
        NormalNotificationBO.FileNew file = (NormalNotificationBO.FileNew) got.get(1).getNotification();
        assertEquals("a.jpg", file.getFileName());
        assertEquals(3, file.getFileType());
        assertEquals(1, ((NormalNotificationBO.RecordStatus) got.get(2).getNotification()).getStatus());
        // Once all three frames are consumed, nothing may remain in the buffer.
        assertEquals(0, api.buffer.length());
    }

    @Test
    public void cancelledRequestStaysSilentAndNonZeroRvalIsAFailure() throws Exception {
        connectAndStartSession();
        Reply<BaseBO> cancelled = new Reply<>();
        Reply<BaseBO> format = new Reply<>();
        int resetNo = ControlApi.factoryReset(cancelled);
        // The cancelled request is still sent and still answered with rval 0, but its listener
        // must hear nothing.
        api.cancelRequest(resetNo);
        FormatStorageDeviceDTO dto = new FormatStorageDeviceDTO();
        dto.setDriver(1);
        int formatNo = ControlApi.formatStorageDevice(dto, format);
        Reply<BaseBO> move = new Reply<>();
        MoveFileListDTO moveDTO = new MoveFileListDTO();
        moveDTO.setDstType(MediaType.EVENT_VIDEO);
        int moveNo = GettingApi.moveFileList(moveDTO, move);
        // Requests go out in call order even after the cancel: reset, then format, then move.
        assertEquals(12289, peer.next(3000).json.getInt("msgId"));
        assertEquals(12288, peer.next(3000).json.getInt("msgId"));
        assertEquals(4102, peer.next(3000).json.getInt("msgId"));

        // The replies come in call order; only the format and move replies carry a non-zero rval,
        // 101.
        peer.write(Peer.frame(resetNo, "{\"msgId\":12289,\"rval\":0}"), Peer.frame(formatNo, "{\"msgId\":12288,\"rval\":101}"),
                Peer.frame(moveNo, "{\"msgId\":4102,\"rval\":101}"));

        await(() -> format.failed, 3000);
        // getResult on the failure object carries the device's rval.
        assertEquals(101, format.failed.getResult());
        // A refused move is told as the move's, not as a delete's.
        await(() -> move.failed, 3000);
        // getResponseID tells which request type the failure belongs to.
        assertEquals(DashcamConstantsEnum.HAT_MOVE_FILE_LIST, move.failed.getResponseID());
        assertNull(format.ok);
        assertNull(cancelled.ok);
        assertNull(cancelled.failed);
    }

    @Test
    public void unansweredSessionFailsWithTimeoutCode() throws Exception {
        connect();
        Reply<StartSessionBO> session = new Reply<>();
        SessionApi.startSession(sessionDTO(), session);
        assertEquals(1, peer.next(3000).json.getInt("msgId"));

        // Peer never answers, so the SDK must fail the call on its own; the 8 s wait leaves room
        // for that.
        await(() -> session.failed, 8000);
        // A session request left unanswered fails with result 4096.
        assertEquals(4096, session.failed.getResult());
        assertNull(session.ok);
    }

    @Test
    public void answeredKeepAliveHoldsTheLinkAndUnansweredOnesDropIt() throws Exception {
        connectAndStartSession();
        long start = System.currentTimeMillis();
        // With a session up, the SDK sends keep-alives by itself; the first must arrive within 6
        // s, with msgId 3 and the session token.
        Frame beat = peer.next(6000);
        assertEquals(3, beat.json.getInt("msgId"));
        assertEquals(7, beat.json.getInt("token"));
        // Only this first keep-alive is answered.
        peer.write(Peer.frame(beat.no, "{\"msgId\":3,\"rval\":0}"));

        // Later keep-alives go unanswered: the SDK closes the link some 11 s after the last answer.
        Frame next;
        // Unanswered keep-alives are drained until the reader queues CLOSED, which happens when
        // the SDK closes the socket.
        do {
            next = peer.next(20000);
        } while (next.no != Peer.CLOSED);
        // Time is counted from before the first beat; more than 13 s shows the link outlived the
        // answered beat instead of dropping at the first missed one.
        assertTrue(System.currentTimeMillis() - start > 13000);
        assertFalse(api.isConnected());
    }

    @Test
    public void aLinkClosedByTheDashcamIsLost() throws Exception {
        connectAndStartSession();
        // Closing a socket's output stream closes the socket, so the SDK reads end of stream and
        // must report itself disconnected.
        peer.out.close();
        // The probe gives true only once isConnected turns false.
        await(() -> api.isConnected() ? null : true, 3000);
    }

    @Test
    public void firmwareIsPostedToTheUpgradePathAsMultipart() throws Exception {
        connectAndStartSession();
        File bin = tmp.newFile("digicap.dav");
        Files.write(bin.toPath(), "FIRMWARE".getBytes(StandardCharsets.US_ASCII));
        // One POST is expected, so a backlog of 1 on loopback is enough.
        ServerSocket http = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        final BlockingQueue<String> posts = new LinkedBlockingQueue<>();
        Thread server = new Thread(() -> {
            try (Socket socket = http.accept()) {
                StringBuilder request = new StringBuilder();
                InputStream in = socket.getInputStream();
                // Reads byte by byte until the closing boundary, so it does not wait for the SDK
                // to close the connection; the request then holds the headers and the body up to
                // the boundary.
                while (request.indexOf("--#--\r\n") < 0) {
                    int b = in.read();
                    if (b < 0) {
                        break;
                    }
                    request.append((char) b);
                }
                // A 200 with an empty body is sent before the request is queued, so the SDK sees
                // the upload succeed.
                socket.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                posts.add(request.toString());
            } catch (Exception ignored) {
                // no request
            }
        });
        // As a daemon, a server thread stuck in accept does not keep the JVM alive.
        server.setDaemon(true);
        server.start();
        final long[] total = {0};

        // The progress callback keeps the total size, which should be the file's byte count.
        assertTrue(api.upgradeFirmware(bin.getPath(), (uploaded, size) -> total[0] = size));
        Frame caps = peer.next(3000);
        // The SDK asks the device for the upload path with msgId 20481 before posting anything.
        assertEquals(20481, caps.json.getInt("msgId"));
        // The SDK joins "http://" + device address + this path, so the path may carry the port.
        peer.write(Peer.frame(caps.no, "{\"msgId\":20481,\"rval\":0,\"param\":{\"updateFirmwarePath\":\":"
                + http.getLocalPort() + "/upgrade\"}}"));

        // poll returns null until the server thread has recorded the request, so await keeps
        // waiting up to 5 s.
        String post = await(posts::poll, 5000);
        http.close();
        assertTrue(post.startsWith("POST /upgrade "));
        assertTrue(post.contains("filename=\"digicap.dav\"\r\n\r\nFIRMWARE\r\n--#--"));
        // 8 is the byte length of FIRMWARE.
        assertEquals(8, total[0]);
    }

    /**
     * Connects, then idles the main looper until onConnectSuccess runs; a failure leaves the flag
     * false, and the wait fails after 5 s.
     */
    private void connect() throws Exception {
        final boolean[] up = {false};
        api.connect(new ConnectListener() {
            @Override
            public void onConnectSuccess() {
                up[0] = true;
            }

            @Override
            public void onConnectFailed() {
            }
        });
        await(() -> up[0] ? true : null, 5000);
    }

    /**
     * Connects, checks that the session request arrives as frame 1 with the phone client type, and
     * answers with SESSION_REPLY, so later frames are encrypted and carry token 7.
     */
    private Reply<StartSessionBO> connectAndStartSession() throws Exception {
        connect();
        Reply<StartSessionBO> session = new Reply<>();
        SessionApi.startSession(sessionDTO(), session);
        Frame request = peer.next(3000);
        // The session request is the link's first frame, number 1, which is why Peer treats number
        // 1 as plain.
        assertEquals(1, request.no);
        assertEquals(ClientType.PHONE_APP.getType(), request.json.getJSONObject("param").getInt("clientType"));
        peer.write(Peer.frame(1, SESSION_REPLY));
        await(() -> session.ok, 3000);
        return session;
    }

    private static StartSessionDTO sessionDTO() {
        StartSessionDTO dto = new StartSessionDTO();
        dto.setClientType(ClientType.PHONE_APP);
        return dto;
    }

    /** Runs the main looper until probe gives a value. */
    private static <T> T await(Callable<T> probe, long millis) throws Exception {
        // The looper is idled before each probe, so callbacks posted by the SDK's threads run; it
        // polls every 10 ms and calls fail once the deadline has passed.
        long deadline = System.currentTimeMillis() + millis;
        while (true) {
            shadowOf(getMainLooper()).idle();
            T value = probe.call();
            if (value != null) {
                return value;
            }
            if (System.currentTimeMillis() > deadline) {
                fail("timed out");
            }
            Thread.sleep(10);
        }
    }

    private static byte[] concat(byte[]... parts) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.write(part);
        }
        return out.toByteArray();
    }

    /**
     * Keeps the last success and failure; the fields are volatile because the test thread polls
     * them while callbacks may be set from elsewhere.
     */
    private static class Reply<T> implements DashcamResponseListener<T> {
        volatile T ok;
        volatile BaseBO failed;

        @Override
        public void onDashcamResponseSuccess(T bo) {
            ok = bo;
        }

        @Override
        public void onDashcamResponseFailure(BaseBO bo) {
            failed = bo;
        }
    }

    /**
     * One request as Peer decoded it: the header number and the JSON payload; number CLOSED with
     * null JSON marks the end of the link.
     */
    private static class Frame {
        final int no;
        final JSONObject json;

        Frame(int no, JSONObject json) {
            this.no = no;
            this.json = json;
        }
    }

    /** One-link device side: frames in header no. 1 are plain, all others AES with KEY. */
    private static class Peer {
        /**
         * Number the reader queues once the link has ended.
         */
        static final int CLOSED = -1;
        /**
         * Bound to loopback with a backlog of 1; the first connection accepted is the only one
         * served.
         */
        final ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        final BlockingQueue<Frame> frames = new LinkedBlockingQueue<>();
        /**
         * Set by the reader thread once the SDK connects; volatile so that write, called from the
         * test thread, sees it.
         */
        volatile OutputStream out;

        Peer() throws Exception {
            Thread reader = new Thread(() -> {
                try (Socket socket = server.accept()) {
                    out = socket.getOutputStream();
                    DataInputStream in = new DataInputStream(socket.getInputStream());
                    while (true) {
                        // The 12-byte header holds FAAB, then the sequence number and the payload
                        // length as 4-byte ints read through ByteConverter.
                        byte[] head = new byte[12];
                        in.readFully(head);
                        // A header without the marker ends the read loop, and with it the link as
                        // far as Peer is concerned.
                        if (!"FAAB".equals(new String(head, 0, 4, StandardCharsets.US_ASCII))) {
                            break;
                        }
                        int no = ByteConverter.byteArrayToInt(head, 4);
                        byte[] body = new byte[ByteConverter.byteArrayToInt(head, 8)];
                        in.readFully(body);
                        String text = new String(body, StandardCharsets.US_ASCII);
                        // Frame 1 is the plain session request; every other payload is decrypted
                        // with KEY as GB2312 text before it is parsed.
                        frames.add(new Frame(no, new JSONObject(no == 1 ? text : AESUtils.AESDecryptGB2312(text, KEY))));
                    }
                } catch (Exception ignored) {
                    // end of the link
                }
                // Any exception, including end of stream when the SDK closes, ends reading, and
                // CLOSED is then queued so waiting tests see the link end.
                frames.add(new Frame(CLOSED, null));
            });
            // As a daemon, a reader left blocked does not keep the JVM alive after the tests.
            reader.setDaemon(true);
            reader.start();
        }

        static byte[] frame(int no, String json) throws Exception {
            // Frame 1 goes out as plain JSON, so the session reply can be read before the SDK has
            // the key; all others are encrypted with KEY.
            byte[] payload = (no == 1 ? json : AESUtils.AESEncrypt(json, KEY)).getBytes(StandardCharsets.US_ASCII);
            return concat("FAAB".getBytes(StandardCharsets.US_ASCII), ByteConverter.intToByteArray(no),
                    ByteConverter.intToByteArray(payload.length), payload);
        }

        Frame next(long millis) throws Exception {
            // Polls the queue while idling the main looper, and fails the test if no frame comes
            // in time.
            return await(frames::poll, millis);
        }

        /** Writes each part on its own, with a pause, so the SDK reads them apart. */
        void write(byte[]... parts) throws Exception {
            for (byte[] part : parts) {
                out.write(part);
                out.flush();
                Thread.sleep(50);
            }
        }
    }
}

/*
 * Stand-in for the maker's native network stream client (NPClient: a vendor jar with its .so), which
 * no registry serves. Only the members the app and the player library call are here.
 *
 * - http:// addresses: real work. npcOpen/npcOpenEx fetch the file with HttpURLConnection on a
 *   background thread (from a byte offset with a Range request) and hand it on as the callers read
 *   it: one HEAD block (NPC_DATA_HEAD, the 40-byte media header below, not part of the file), then
 *   the stream in MULTI blocks (NPC_DATA_MULTI, at most 64 KiB each, arrays of exactly the given
 *   length): the same header first, as a packaged stream starts with it, then the file's bytes; then
 *   the stream-close message (msg 1), also when the fetch fails. The header is "IMKH" and zeros but
 *   for the file's whole size (from the HTTP answer) at Player.HEAD_SIZE_AT, 8 bytes big-endian.
 * - rtsp:// addresses: the live preview, from the host named (port 554 when none is named). No RTSP
 *   is spoken: the stand-in dashcam answers there the preview request of its private protocol
 *   (dashcam.PrivateProtocolServer): "RTP", then a 40-byte media header, then 1404-byte packets (a
 *   big-endian data length and up to 1400 bytes of data). npcOpen fails unless the header comes;
 *   then a session description of the address (NPC_DATA_SDP) and each packet's data (NPC_DATA_VIDEO)
 *   are handed on, and the stream-close message when the far end goes away.
 *
 * Calls return 0 or a handle on success and a negative number on failure. After npcClose returns no
 * more callbacks are made for that open.
 */
package org.hik.np;

import org.MediaPlayer.PlayM4.Player;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class NPClient {

    public static class NPCSignalProtocol {
        /** Let the client choose the signalling from the address. */
        public static final int NPC_PRO_AUTO = 0;
    }

    private static final int NPC_DATA_SDP = 0;
    private static final int NPC_DATA_VIDEO = 1;
    private static final int NPC_DATA_MULTI = 3;
    private static final int NPC_DATA_HEAD = 4;
    private static final int NPC_STREAM_CLOSE = 1;

    private static final int ERROR_PARAMETER = -1;
    private static final int ERROR_HANDLE = -2;
    private static final int ERROR_ORDER = -3;
    private static final int ERROR_CONNECT = -4;

    private static final int CHUNK_SIZE = 64 * 1024;
    private static final int TIMEOUT_MS = 10000;
    private static final int CLOSE_WAIT_MS = 3000;
    private static final int RTSP_PORT = 554;
    private static final byte[] PREVIEW_REQUEST = {'R', 'T', 'P'};
    private static final int PREVIEW_PACKET_SIZE = 1404;
    private static final int MEDIA_HEADER_SIZE = 40;
    private static final byte[] MEDIA_MAGIC = {'I', 'M', 'K', 'H'};

    private static NPClient sInstance;

    private final Map<Integer, Session> mSessions = new HashMap<>();
    private int mNextHandle;

    private static final class Session {
        final String url;
        NPClientCB.NPCMsgCB msgCB;
        byte[] msgUser;
        Reader reader;

        Session(String url) {
            this.url = url;
        }
    }

    public static synchronized NPClient getInstance() {
        if (sInstance == null) {
            sInstance = new NPClient();
        }
        return sInstance;
    }

    /** A handle (0 or more) for an http:// or rtsp:// address. */
    public synchronized int npcCreate(String url, int signalProtocol) {
        if (url == null || !(isHttp(url) || url.toLowerCase(Locale.US).startsWith("rtsp://"))) {
            return ERROR_PARAMETER;
        }
        int handle = mNextHandle++;
        mSessions.put(handle, new Session(url));
        return handle;
    }

    public synchronized int npcSetMsgCallBack(int handle, NPClientCB.NPCMsgCB cb, byte[] user) {
        Session session = mSessions.get(handle);
        if (session == null) {
            return ERROR_HANDLE;
        }
        session.msgCB = cb;
        session.msgUser = user;
        return 0;
    }

    public int npcOpen(int handle, NPClientCB.NPCDataCB cb, byte[] user) {
        return npcOpenEx(handle, cb, user, 0);
    }

    /** Opens again after npcClose, from a byte offset of the file. */
    public int npcOpenEx(int handle, NPClientCB.NPCDataCB cb, byte[] user, int offset) {
        Reader reader;
        synchronized (this) {
            Session session = mSessions.get(handle);
            if (session == null) {
                return ERROR_HANDLE;
            }
            if (cb == null || offset < 0) {
                return ERROR_PARAMETER;
            }
            if (session.reader != null) {
                return ERROR_ORDER;
            }
            reader = new Reader(handle, session, cb, user, offset);
            session.reader = reader;
        }
        if (!reader.connect()) {
            synchronized (this) {
                if (reader.mSession.reader == reader) {
                    reader.mSession.reader = null;
                }
            }
            return ERROR_CONNECT;
        }
        reader.start();
        return 0;
    }

    public int npcClose(int handle) {
        Reader reader;
        synchronized (this) {
            Session session = mSessions.get(handle);
            if (session == null) {
                return ERROR_HANDLE;
            }
            reader = session.reader;
            session.reader = null;
        }
        if (reader != null) {
            reader.finish();
        }
        return 0;
    }

    public int npcDestroy(int handle) {
        int result = npcClose(handle);
        synchronized (this) {
            mSessions.remove(handle);
        }
        return result;
    }

    private static boolean isHttp(String url) {
        return url.toLowerCase(Locale.US).startsWith("http://");
    }

    /** Delivers one open on its own thread. */
    private static final class Reader extends Thread {
        private final int mHandle;
        private final Session mSession;
        private final NPClientCB.NPCDataCB mDataCB;
        private final byte[] mUser;
        private final int mOffset;
        private volatile boolean mClosed;
        private volatile HttpURLConnection mConnection;
        private volatile Socket mSocket;
        private DataInputStream mPreview;

        Reader(int handle, Session session, NPClientCB.NPCDataCB dataCB, byte[] user, int offset) {
            super("NPClient-" + handle);
            setDaemon(true);
            mHandle = handle;
            mSession = session;
            mDataCB = dataCB;
            mUser = user;
            mOffset = offset;
        }

        /** For the live preview: connects and takes the media header; false when nothing answers. */
        boolean connect() {
            if (isHttp(mSession.url)) {
                return true;
            }
            try {
                URI uri = URI.create(mSession.url);
                Socket socket = new Socket();
                mSocket = socket;
                socket.connect(new InetSocketAddress(uri.getHost(), uri.getPort() < 0 ? RTSP_PORT : uri.getPort()),
                        TIMEOUT_MS);
                socket.setSoTimeout(TIMEOUT_MS);
                socket.getOutputStream().write(PREVIEW_REQUEST);
                mPreview = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
                mPreview.readFully(new byte[MEDIA_HEADER_SIZE]);
                return true;
            } catch (IOException | IllegalArgumentException e) {
                disconnect();
                return false;
            }
        }

        @Override
        public void run() {
            try {
                if (isHttp(mSession.url)) {
                    fetch();
                } else {
                    preview();
                }
            } catch (IOException e) {
                // The far end failed or went away: reported as the end of the stream below.
            } finally {
                disconnect();
            }
            NPClientCB.NPCMsgCB msgCB = mSession.msgCB;
            if (!mClosed && msgCB != null) {
                msgCB.onNPCMsg(mHandle, NPC_STREAM_CLOSE, null, 0, mSession.msgUser);
            }
        }

        private void fetch() throws IOException {
            HttpURLConnection connection = (HttpURLConnection) new URL(mSession.url).openConnection();
            mConnection = connection;
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            if (mOffset > 0) {
                connection.setRequestProperty("Range", "bytes=" + mOffset + "-");
            }
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                throw new IOException("HTTP " + code);
            }
            InputStream in = connection.getInputStream();
            // A server that ignores the range sends the whole file: skip to the offset here.
            long skip = code == HttpURLConnection.HTTP_OK ? mOffset : 0;
            while (skip > 0) {
                long skipped = in.skip(skip);
                if (skipped <= 0) {
                    throw new IOException("short file");
                }
                skip -= skipped;
            }
            // The file's whole size: a part's answer names it after the slash of its Content-Range.
            long size = connection.getContentLengthLong();
            if (code == HttpURLConnection.HTTP_PARTIAL) {
                String range = String.valueOf(connection.getHeaderField("Content-Range"));
                size = range.matches(".*/\\d+") ? Long.parseLong(range.substring(range.lastIndexOf('/') + 1)) : 0;
            }
            byte[] header = new byte[MEDIA_HEADER_SIZE];
            ByteBuffer.wrap(header).put(MEDIA_MAGIC).putLong(Player.HEAD_SIZE_AT, Math.max(size, 0));
            data(NPC_DATA_HEAD, header.clone());
            data(NPC_DATA_MULTI, header);
            byte[] buffer = new byte[CHUNK_SIZE];
            int read;
            while (!mClosed && (read = in.read(buffer)) != -1) {
                if (read > 0) {
                    data(NPC_DATA_MULTI, Arrays.copyOf(buffer, read));
                }
            }
        }

        private void preview() throws IOException {
            data(NPC_DATA_SDP, sessionDescription(mSession.url));
            byte[] packet = new byte[PREVIEW_PACKET_SIZE];
            while (!mClosed) {
                mPreview.readFully(packet);
                int length = ByteBuffer.wrap(packet).getInt();
                if (length < 0 || length > PREVIEW_PACKET_SIZE - 4) {
                    throw new IOException("not a preview packet");
                }
                data(NPC_DATA_VIDEO, Arrays.copyOfRange(packet, 4, 4 + length));
            }
        }

        private void data(int type, byte[] bytes) {
            if (!mClosed) {
                mDataCB.onNPCData(mHandle, type, bytes, bytes.length, mUser);
            }
        }

        /** Stops delivery; waits (bounded) for a callback in progress unless called from one. */
        void finish() {
            mClosed = true;
            disconnect();
            if (Thread.currentThread() != this) {
                try {
                    join(CLOSE_WAIT_MS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }

        private void disconnect() {
            HttpURLConnection connection = mConnection;
            if (connection != null) {
                connection.disconnect();
            }
            Socket socket = mSocket;
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException e) {
                    // Already closed.
                }
            }
        }
    }

    private static byte[] sessionDescription(String url) {
        String host;
        try {
            host = URI.create(url).getHost();
        } catch (IllegalArgumentException e) {
            host = null;
        }
        if (host == null) {
            host = "0.0.0.0";
        }
        String sdp = "v=0\r\n"
                + "o=- 0 0 IN IP4 " + host + "\r\n"
                + "s=Media Presentation\r\n"
                + "c=IN IP4 " + host + "\r\n"
                + "t=0 0\r\n"
                + "m=video 0 RTP/AVP 96\r\n"
                + "a=rtpmap:96 H264/90000\r\n"
                + "a=control:" + url + "\r\n";
        return sdp.getBytes(StandardCharsets.US_ASCII);
    }
}

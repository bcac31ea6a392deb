/*
 * Stand-in for the maker's native decoder/renderer (the PlayM4 player: a vendor jar with its .so),
 * which no registry serves. A plain stand-in that lets its callers run: it hands out and frees
 * ports, opens files and streams, "plays" them on a 40 ms clock without decoding or drawing, reports
 * played time and frames from that clock and from the data put in, and makes the display, file-index
 * and end callbacks (on its clock thread, as the native player calls from its own threads). It has
 * no picture, so capture calls fail. Only the members the app and the player library call are here.
 *
 * Time and bytes are tied by one nominal rate, BYTES_PER_SECOND (256 KiB/s, a 2 Mbit/s stream):
 * - a local file of N bytes lasts ceil(N / rate) whole seconds and plays on the wall clock;
 * - a file stream (open mode 1) plays its input at that rate and waits when the input runs out; its
 *   length comes from the media header (given to openStream, or else leading the data put in after
 *   openStream or resetBuffer): "IMKH", and at HEAD_SIZE_AT the media's size in bytes (8 bytes,
 *   big-endian; 0 when not known), which lasts ceil(size / rate) seconds and is reached when all
 *   of that media has been played. Without a size it is unknown (getFileTime gives 0xFFFFFFFF)
 *   until inputData(port, null, -1) marks the end;
 *   getPlayTimeOffset maps a time to a byte offset of the media at the same rate, and the next
 *   resetBuffer restarts the stream at that time;
 * - a real-time stream (open mode 0) shows what came in at each tick.
 */
package org.MediaPlayer.PlayM4;

import android.graphics.SurfaceTexture;
import android.view.SurfaceHolder;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class Player {

    /** Out-parameter for an int. */
    public static class MPInteger {
        public int value;
    }

    /** Session description handed to openStreamAdvanced. */
    public static class SESSION_INFO {
        public int nInfoType;
        public int nInfoLen;
    }

    /** Nominal stream rate that ties bytes to play time. */
    public static final int BYTES_PER_SECOND = 256 * 1024;

    private static final int SDK_VERSION = 1;
    private static final int FRAME_MS = 40;
    private static final int MAX_PORTS = 32;
    private static final long UNKNOWN_TIME = 0xFFFFFFFFL;
    private static final byte[] HEAD_MAGIC = {'I', 'M', 'K', 'H'};
    private static final int HEAD_SIZE = 40;
    /** Where the media header holds the media's size. */
    public static final int HEAD_SIZE_AT = 32;

    private static final int ERROR_NONE = 0;
    private static final int ERROR_PORT = 1;
    private static final int ERROR_ORDER = 2;
    private static final int ERROR_PARAMETER = 3;
    private static final int ERROR_OPEN_FILE = 4;
    private static final int ERROR_BUFFER_FULL = 5;
    private static final int ERROR_NOT_SUPPORTED = 6;

    private static Player sInstance;

    private final Port[] mPorts = new Port[MAX_PORTS];
    private final ScheduledExecutorService mClock;

    private static final class Port {
        final int id;
        int lastError;
        int streamMode;
        boolean streamOpen;
        boolean fileOpen;
        /** Length of the file, or of the stream when its header gave the size; -1 while not known. */
        long fileMs;
        /** The stream's media size in bytes that the header gave. */
        long mediaSize;
        int bufferSize;
        long queued;
        long consumed;
        long baseMs;
        long pendingSeekMs = -1;
        boolean endOfData;
        long positionMs;
        int frames;
        boolean playing;
        boolean paused;
        boolean ended;
        boolean preRecord;
        PlayerCallBack.PlayerDisplayCB displayCB;
        PlayerCallBack.PlayerPlayEndCB endCB;
        PlayerCallBack.PlayerFileRefCB fileRefCB;
        PlayerCallBack.PlayerPreRecordCB preRecordCB;

        Port(int id) {
            this.id = id;
        }

        void restart() {
            queued = 0;
            consumed = 0;
            baseMs = 0;
            pendingSeekMs = -1;
            endOfData = false;
            fileMs = -1;
            positionMs = 0;
            frames = 0;
            ended = false;
        }
    }

    private Player() {
        mClock = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "PlayM4-clock");
            t.setDaemon(true);
            return t;
        });
        mClock.scheduleAtFixedRate(this::tick, FRAME_MS, FRAME_MS, TimeUnit.MILLISECONDS);
    }

    public static synchronized Player getInstance() {
        if (sInstance == null) {
            sInstance = new Player();
        }
        return sInstance;
    }

    public int getSdkVersion() {
        return SDK_VERSION;
    }

    /** Lowest free port, or -1 when all are taken. */
    public synchronized int getPort() {
        for (int i = 0; i < MAX_PORTS; i++) {
            if (mPorts[i] == null) {
                mPorts[i] = new Port(i);
                return i;
            }
        }
        return -1;
    }

    public synchronized boolean freePort(int port) {
        Port p = port(port);
        if (p == null) {
            return false;
        }
        p.playing = false;
        mPorts[port] = null;
        return true;
    }

    public synchronized int getLastError(int port) {
        Port p = port(port);
        return p == null ? ERROR_PORT : p.lastError;
    }

    /** 0 = real-time stream, 1 = file stream; set before the stream is opened. */
    public synchronized boolean setStreamOpenMode(int port, int mode) {
        Port p = port(port);
        if (p == null) {
            return false;
        }
        if (p.streamOpen) {
            return fail(p, ERROR_ORDER);
        }
        if (mode != 0 && mode != 1) {
            return fail(p, ERROR_PARAMETER);
        }
        p.streamMode = mode;
        return ok(p);
    }

    /** The head may be null: it then leads the data. Only its size is read: the stand-in decodes nothing. */
    public synchronized boolean openStream(int port, byte[] head, int headLen, int bufPoolSize) {
        Port p = port(port);
        if (p == null) {
            return false;
        }
        if (p.streamOpen || p.fileOpen) {
            return fail(p, ERROR_ORDER);
        }
        if (bufPoolSize <= 0) {
            return fail(p, ERROR_PARAMETER);
        }
        p.streamOpen = true;
        p.bufferSize = bufPoolSize;
        p.restart();
        readHead(p, head, headLen);
        return ok(p);
    }

    /** True when data starts with a media header; the length it gives, if any, is taken. */
    private static boolean readHead(Port p, byte[] data, int len) {
        if (data == null || len < HEAD_SIZE || len > data.length
                || !Arrays.equals(Arrays.copyOf(data, HEAD_MAGIC.length), HEAD_MAGIC)) {
            return false;
        }
        long size = ByteBuffer.wrap(data, HEAD_SIZE_AT, 8).getLong();
        if (size > 0) {
            p.fileMs = lengthMs(size);
            p.mediaSize = size;
        }
        return true;
    }

    public boolean openStreamAdvanced(int port, int protocol, SESSION_INFO info, byte[] data, int bufPoolSize) {
        synchronized (this) {
            Port p = port(port);
            if (p == null) {
                return false;
            }
            if (info == null || data == null) {
                return fail(p, ERROR_PARAMETER);
            }
        }
        return openStream(port, data, info.nInfoLen, bufPoolSize);
    }

    public synchronized boolean closeStream(int port) {
        Port p = port(port);
        if (p == null) {
            return false;
        }
        if (!p.streamOpen) {
            return fail(p, ERROR_ORDER);
        }
        p.streamOpen = false;
        p.playing = false;
        return ok(p);
    }

    public boolean openFile(int port, String path) {
        final PlayerCallBack.PlayerFileRefCB fileRefCB;
        synchronized (this) {
            Port p = port(port);
            if (p == null) {
                return false;
            }
            if (p.streamOpen || p.fileOpen) {
                return fail(p, ERROR_ORDER);
            }
            File file = path == null ? null : new File(path);
            if (file == null || !file.isFile() || !file.canRead() || file.length() == 0) {
                return fail(p, ERROR_OPEN_FILE);
            }
            p.fileOpen = true;
            p.restart();
            p.fileMs = lengthMs(file.length());
            fileRefCB = p.fileRefCB;
            ok(p);
        }
        // The file index is "built" at once; the native player reports it from its own thread.
        if (fileRefCB != null) {
            mClock.execute(() -> fileRefCB.onFileRefDone(port));
        }
        return true;
    }

    public synchronized boolean closeFile(int port) {
        Port p = port(port);
        if (p == null) {
            return false;
        }
        if (!p.fileOpen) {
            return fail(p, ERROR_ORDER);
        }
        p.fileOpen = false;
        p.playing = false;
        return ok(p);
    }

    public synchronized boolean setDisplayBuf(int port, int frames) {
        Port p = port(port);
        if (p == null) {
            return false;
        }
        return frames > 0 ? ok(p) : fail(p, ERROR_PARAMETER);
    }

    /** Accepted; the stand-in has no hardware decoder, so getDecoderType stays software (0). */
    public synchronized boolean setHardDecode(int port, int on) {
        Port p = port(port);
        return p != null && ok(p);
    }

    public int getDecoderType(int port) {
        return 0;
    }

    public synchronized boolean setDisplayCB(int port, PlayerCallBack.PlayerDisplayCB cb) {
        Port p = port(port);
        if (p == null) {
            return false;
        }
        p.displayCB = cb;
        return ok(p);
    }

    public synchronized boolean setFileEndCB(int port, PlayerCallBack.PlayerPlayEndCB cb) {
        Port p = port(port);
        if (p == null) {
            return false;
        }
        p.endCB = cb;
        return ok(p);
    }

    public synchronized boolean setFileRefCB(int port, PlayerCallBack.PlayerFileRefCB cb) {
        Port p = port(port);
        if (p == null) {
            return false;
        }
        p.fileRefCB = cb;
        return ok(p);
    }

    /** Accepted; the stand-in has no additional data (such as GPS) to report, so it is never called. */
    public synchronized boolean setAdditionalCallback(int port, int type, PlayerCallBack.PlayerAdditionalCB cb) {
        Port p = port(port);
        return p != null && ok(p);
    }

    /** While set, every stream input is handed back through the pre-record callback. */
    public synchronized boolean setPreRecordFlag(int port, boolean on) {
        Port p = port(port);
        if (p == null) {
            return false;
        }
        p.preRecord = on;
        return ok(p);
    }

    public synchronized boolean setPreRecordCallBack(int port, PlayerCallBack.PlayerPreRecordCB cb) {
        Port p = port(port);
        if (p == null) {
            return false;
        }
        p.preRecordCB = cb;
        return ok(p);
    }

    public synchronized boolean play(int port, SurfaceHolder holder) {
        return start(port);
    }

    /** The texture may be null: nothing is drawn. */
    public synchronized boolean playEx(int port, SurfaceTexture texture) {
        return start(port);
    }

    private boolean start(int port) {
        Port p = port(port);
        if (p == null) {
            return false;
        }
        if (!p.streamOpen && !p.fileOpen) {
            return fail(p, ERROR_ORDER);
        }
        p.playing = true;
        p.paused = false;
        return ok(p);
    }

    /** pause 1 pauses, 0 resumes. */
    public synchronized boolean pause(int port, int pause) {
        Port p = port(port);
        if (p == null) {
            return false;
        }
        if (!p.playing) {
            return fail(p, ERROR_ORDER);
        }
        p.paused = pause != 0;
        return ok(p);
    }

    public synchronized boolean stop(int port) {
        Port p = port(port);
        if (p == null) {
            return false;
        }
        p.playing = false;
        p.paused = false;
        return ok(p);
    }

    public synchronized boolean playSound(int port) {
        Port p = port(port);
        return p != null && ok(p);
    }

    public synchronized boolean adjustWaveAudio(int port, int volume) {
        Port p = port(port);
        if (p == null) {
            return false;
        }
        return volume >= 0 && volume <= 100 ? ok(p) : fail(p, ERROR_PARAMETER);
    }

    /**
     * Queues stream data; false with ERROR_BUFFER_FULL when it does not fit in the pool given at
     * open. (null, -1) marks the end of the data.
     */
    public boolean inputData(int port, byte[] data, int len) {
        final PlayerCallBack.PlayerPreRecordCB preRecordCB;
        synchronized (this) {
            Port p = port(port);
            if (p == null) {
                return false;
            }
            if (!p.streamOpen) {
                return fail(p, ERROR_ORDER);
            }
            if (data == null && len == -1) {
                p.endOfData = true;
                return ok(p);
            }
            if (data == null || len < 0 || len > data.length) {
                return fail(p, ERROR_PARAMETER);
            }
            if (p.queued + len > p.bufferSize) {
                return fail(p, ERROR_BUFFER_FULL);
            }
            // A header leading the data is not media.
            boolean atStart = p.queued == 0 && p.consumed == 0;
            p.queued += atStart && readHead(p, data, len) ? len - HEAD_SIZE : len;
            preRecordCB = p.preRecord ? p.preRecordCB : null;
            ok(p);
        }
        if (preRecordCB != null && len > 0) {
            byte[] copy = new byte[len];
            System.arraycopy(data, 0, copy, 0, len);
            preRecordCB.onPreRecord(port, copy, len);
        }
        return true;
    }

    /** Bytes put in and not yet played. */
    public synchronized int getSourceBufferRemain(int port) {
        Port p = port(port);
        return p == null ? 0 : (int) p.queued;
    }

    /** Type 1 empties the source buffer; a stream restarts at the time last given to getPlayTimeOffset. */
    public synchronized boolean resetBuffer(int port, int type) {
        Port p = port(port);
        if (p == null) {
            return false;
        }
        p.queued = 0;
        p.consumed = 0;
        p.endOfData = false;
        p.ended = false;
        if (p.pendingSeekMs >= 0) {
            p.positionMs = p.pendingSeekMs;
            p.pendingSeekMs = -1;
        }
        p.baseMs = p.positionMs;
        return ok(p);
    }

    /** Total seconds; 0xFFFFFFFF while a stream's length is not known. */
    public synchronized long getFileTime(int port) {
        Port p = port(port);
        if (p == null) {
            return 0;
        }
        if (p.fileOpen || p.streamOpen && p.fileMs >= 0) {
            return p.fileMs / 1000;
        }
        if (p.streamOpen) {
            if (!p.endOfData) {
                return UNKNOWN_TIME;
            }
            long totalMs = p.baseMs + (p.consumed + p.queued) * 1000 / BYTES_PER_SECOND;
            return (totalMs + 999) / 1000;
        }
        fail(p, ERROR_ORDER);
        return 0;
    }

    public synchronized int getPlayedTime(int port) {
        Port p = port(port);
        return p == null ? 0 : (int) (p.positionMs / 1000);
    }

    public synchronized int getPlayedFrames(int port) {
        Port p = port(port);
        return p == null ? 0 : p.frames;
    }

    /** Seeks a local file. */
    public synchronized boolean setPlayedTimeEx(int port, int ms) {
        Port p = port(port);
        if (p == null) {
            return false;
        }
        if (!p.fileOpen) {
            return fail(p, ERROR_ORDER);
        }
        if (ms < 0) {
            return fail(p, ERROR_PARAMETER);
        }
        p.positionMs = Math.min(ms, p.fileMs);
        p.ended = p.positionMs >= p.fileMs;
        return ok(p);
    }

    /** Byte offset of a time in a file stream, at the nominal rate. */
    public synchronized int getPlayTimeOffset(int port, int ms) {
        Port p = port(port);
        if (p == null) {
            return -1;
        }
        if (!p.streamOpen || ms < 0) {
            fail(p, p.streamOpen ? ERROR_PARAMETER : ERROR_ORDER);
            return -1;
        }
        p.pendingSeekMs = ms;
        ok(p);
        return (int) offset(ms);
    }

    /** The byte offset of a time in the media. */
    private static long offset(long ms) {
        return ms * BYTES_PER_SECOND / 1000;
    }

    /** The length of media of that many bytes: whole seconds, the last one begun counting. */
    private static long lengthMs(long bytes) {
        return (bytes + BYTES_PER_SECOND - 1) / BYTES_PER_SECOND * 1000;
    }

    public synchronized boolean getPictureSize(int port, MPInteger width, MPInteger height) {
        return noPicture(port);
    }

    public synchronized boolean getJPEG(int port, byte[] buf, int bufSize, MPInteger outLen) {
        return noPicture(port);
    }

    public synchronized boolean getBMP(int port, byte[] buf, int bufSize, MPInteger outLen) {
        return noPicture(port);
    }

    private boolean noPicture(int port) {
        Port p = port(port);
        return p != null && fail(p, ERROR_NOT_SUPPORTED);
    }

    private Port port(int port) {
        return port >= 0 && port < MAX_PORTS ? mPorts[port] : null;
    }

    private static boolean ok(Port p) {
        p.lastError = ERROR_NONE;
        return true;
    }

    private static boolean fail(Port p, int error) {
        p.lastError = error;
        return false;
    }

    /** One clock step for every playing port; callbacks run after the lock is released. */
    private void tick() {
        List<Runnable> calls = new ArrayList<>();
        synchronized (this) {
            for (Port p : mPorts) {
                if (p != null && p.playing && !p.paused && !p.ended) {
                    advance(p, calls);
                }
            }
        }
        for (Runnable call : calls) {
            try {
                call.run();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    private void advance(Port p, List<Runnable> calls) {
        boolean shown = false;
        if (p.fileOpen) {
            p.positionMs = Math.min(p.positionMs + FRAME_MS, p.fileMs);
            p.ended = p.positionMs >= p.fileMs;
            shown = true;
        } else if (p.streamMode == 0) {
            if (p.queued > 0) {
                p.consumed += p.queued;
                p.queued = 0;
                p.positionMs += FRAME_MS;
                shown = true;
            } else {
                p.ended = p.endOfData;
            }
        } else {
            long step = Math.min(p.queued, (long) BYTES_PER_SECOND * FRAME_MS / 1000);
            if (step > 0) {
                p.queued -= step;
                p.consumed += step;
                p.positionMs = p.baseMs + p.consumed * 1000 / BYTES_PER_SECOND;
                if (p.queued == 0 && p.fileMs >= 0
                        && offset(p.baseMs) + p.consumed >= p.mediaSize) {
                    p.positionMs = p.fileMs;
                }
                shown = true;
            } else {
                p.ended = p.endOfData;
            }
        }
        final int id = p.id;
        if (shown) {
            p.frames++;
            final PlayerCallBack.PlayerDisplayCB displayCB = p.displayCB;
            final int stamp = (int) p.positionMs;
            if (displayCB != null) {
                calls.add(() -> displayCB.onDisplay(id, null, 0, 0, 0, stamp, 0, 0));
            }
        }
        final PlayerCallBack.PlayerPlayEndCB endCB = p.endCB;
        if (p.ended && endCB != null) {
            calls.add(() -> endCB.onPlayEnd(id));
        }
    }
}

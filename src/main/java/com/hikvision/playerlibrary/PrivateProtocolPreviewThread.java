/*
 * Connects to the dash cam over TCP on port 9800 plus the given offset, sends a three-byte
 * request, and reads the reply on this thread until the stream ends or the run flag is cleared.
 * The first 40 bytes form a header for onDataStarted. The rest is cut into 1404-byte records, each
 * a four-byte big-endian length followed by that many payload bytes for onDataReceived. Partial
 * headers and records are carried across reads in fields that run() alone updates. Listener calls
 * are posted to the main looper, and a run ends by posting onDataFinished or onDataFailed with a
 * code.
 */
package com.hikvision.playerlibrary;

import android.os.Handler;
import android.os.Looper;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Arrays;

/**
 * 私有协议打开预览，下载线程
 */
public class PrivateProtocolPreviewThread extends Thread {
    public final static String TAG = PrivateProtocolPreviewThread.class.getSimpleName();
    /**
     * Read once when the class loads, from the system property dashcam.address, with a fixed
     * default.
     */
    private final static String serverIp = System.getProperty("dashcam.address", "192.168.42.1");
    private InputStream in;
    private DataInputStream dis;
    private OutputStream out;

    /**
     * Each thread has its own connection, so a thread still blocked in read after close() does not
     * share a stream with the next one.
     */
    private Socket socket = null;
    /**
     * The constructor replaces this with 9800 plus the port argument, so an argument of 1 gives
     * 9801.
     */
    private int socketPort = 9801;

    private String mFileName;
    /**
     * Sum of every read result, including -1. It is -1 only when the first read after a request
     * hits end of stream.
     */
    private int mReceivedDataSize = 0;
    private int mReceivedFileSize = 0;
    /**
     * Body bytes received but not yet cut into 1404-byte records. After each read is processed, it
     * equals the length of mRestData, or zero when that is null.
     */
    private int mCurrentDataSize = 0;
    /**
     * Tail of an incomplete record, which is put in front of the next read's body.
     */
    private byte[] mRestData;

    /**
     * Stays true until 40 header bytes have been gathered in mHeadData, which may take several
     * reads. mSplitHeadSize counts the bytes gathered so far.
     */
    private boolean isFirstData = true;
    private byte[] mHeadData;
    private int mSplitHeadSize = 0;
    private int mPacketSize = 0;
    private int mFileSize = 0;
    /**
     * Allows a single reconnect when a fresh request gets end of stream at once.
     */
    private boolean isRetry = false;
    /**
     * Set when the loop has already posted its final callback, so the code after the loop posts
     * none.
     */
    private boolean isCallback = false;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Volatile, so a close() from another thread is seen at the next loop check.
     */
    private volatile boolean runFlg = true;

    private ISocketDataListener mListener;
    private int mSeekType = 0;
    private int mSeekValue = 0;
    private int mResolution;

    public PrivateProtocolPreviewThread(ISocketDataListener network, int port) {
        runFlg = true;
        this.mListener = network;
        socketPort = 9800 + port;
        HikPLayerLog.infoLog(TAG, "socketPort = " + socketPort);
    }

    /**
     * 初始化数据，写入请求数据到服务端
     *
     * @throws IOException
     */
    private void writeRequestData() throws IOException {
        // 初始化数据
        HikPLayerLog.infoLog(TAG, "init size");
        // Resets the byte counters for the new request. Header state, mRestData and isRetry are
        // left as they are.
        mReceivedDataSize = 0;
        mReceivedFileSize = 0;
        mCurrentDataSize = 0;
        HikPLayerLog.infoLog(TAG, "prepare write to server");
        in = socket.getInputStream();
        out = socket.getOutputStream();
        HikPLayerLog.infoLog(TAG, "begin write to server");

        byte[] hikpre = "RTP".getBytes("UTF-8");
        out.write(hikpre);
        out.flush();

        HikPLayerLog.infoLog(TAG, "after write to server");
    }

    /**
     * 关闭链接
     */
    public void close() {
        // Only clears the flag. A read that is already blocked keeps waiting until data or end of
        // stream arrives, and the socket is not closed here.
        runFlg = false;
    }

    @Override
    public void run() {

        try {
            // If writing to the socket fails, one new socket is opened and the request is sent
            // again.
            if (socket == null) {
                HikPLayerLog.infoLog(TAG, "new Socket");
                // On a new thread the socket is null, so a connection is opened. A failed connect
                // throws and is reported as 102 for an unknown host or 101 otherwise.
                socket = new Socket(serverIp, socketPort);
            } else {
                HikPLayerLog.infoLog(TAG, "not new Socket");
            }

            try {
                HikPLayerLog.infoLog(TAG, "writeRequestData first");
                writeRequestData();
            } catch (IOException e) {
                HikPLayerLog.infoLog(TAG, "writeRequestData second");

                HikPLayerLog.infoLog(TAG, "new Socket");
                HikPlayerUtil.closeQuietly(socket);
                // If this second connection or request also fails, the IOException leaves run and
                // is reported as 101.
                socket = new Socket(serverIp, socketPort);
                writeRequestData();
            }

            dis = new DataInputStream(in);
            int read;
            // 0xFFFF + 1 makes a 65,536-byte buffer, the most any single read can return.
            byte[] buffer = new byte[0xFFFF + 1];
            while (runFlg) {
                read = dis.read(buffer);
                HikPLayerLog.infoLog("test", "read = " + read);
                mReceivedDataSize += read;
                HikPLayerLog.infoLog(TAG, "mReceivedDataSize = " + mReceivedDataSize);
                // After a request, mReceivedDataSize is 0, so an immediate end of stream makes it
                // -1. The first time, this reconnects and resends. The second time, it breaks with
                // isCallback false, so the code after the loop reports 103 unless close() was
                // called meanwhile.
                if (read == -1 && mReceivedDataSize == -1) {
                    if (!isRetry) {
                        isRetry = true;

                        HikPLayerLog.infoLog(TAG, "writeRequestData third");
                        HikPLayerLog.infoLog(TAG, "new Socket");
                        HikPlayerUtil.closeQuietly(socket);
                        socket = new Socket(serverIp, socketPort);
                        writeRequestData();
                        dis = new DataInputStream(in);
                        Thread.sleep(500);
                        continue;
                    } else {
                        HikPLayerLog.infoLog(TAG, "writeRequestData third break");
                        break;
                    }
                }
                if (read == -1) {
                    isCallback = true;
                    // A live stream has no size to check: it is complete only when it was closed,
                    // and ending on its own is a failure.
                    if (!runFlg) {
                        HikPLayerLog.infoLog(TAG, "read == -1 file total size equal");
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mListener.onDataFinished();
                            }
                        });
                    } else {
                        HikPLayerLog.infoLog(TAG, "read == -1 file total size not equal");
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Code 99 is used only here, for end of stream after some data
                                // arrived while runFlg was still true.
                                mListener.onDataFailed(99);
                            }
                        });
                    }
                    break;
                }

                //读取数据
                int headPart = 0;
                if (isFirstData) {
                    if (mHeadData == null) {
                        mHeadData = new byte[40];
                    }
                    // Takes only what the header still lacks. With a first read of 30 bytes and a
                    // second of 100, headPart is 30 then 10, leaving 90 body bytes from the second
                    // read.
                    headPart = Math.min(40 - mSplitHeadSize, read);
                    System.arraycopy(buffer, 0, mHeadData, mSplitHeadSize, headPart);
                    mSplitHeadSize += headPart;
                }
                final byte[] bytes = Arrays.copyOfRange(buffer, headPart, read);

                mCurrentDataSize += read - headPart;
                HikPLayerLog.infoLog(TAG, "mCurrentDataSize before = " + mCurrentDataSize);
                // The first 40 bytes of the stream are collected as the header and are passed to
                // onDataStarted.
                if (isFirstData && mSplitHeadSize == 40) {
                    isFirstData = false;
                    // The array is not written again, because mHeadData is only filled while
                    // isFirstData is true, which has just ended.
                    final byte[] head = mHeadData;
                    HikPLayerLog.infoLog(TAG, "onDataStarted");
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mListener.onDataStarted(head);
                        }
                    });
                }

                byte[] allBytes;
                int index = 0;
                // Leftover bytes go first, so a record split over two reads is joined in order.
                if (mRestData != null) {
                    allBytes = new byte[mRestData.length + bytes.length];
                    System.arraycopy(mRestData, 0, allBytes, 0, mRestData.length);
                    System.arraycopy(bytes, 0, allBytes, mRestData.length, bytes.length);
                } else {
                    allBytes = bytes;
                }

                // With 500 leftover bytes plus 2,000 new ones, allBytes holds 2,500. One record is
                // cut at index 0, index moves to 1404, and 1,096 bytes remain for mRestData.
                while (mCurrentDataSize >= 1404) {
                    int length = HikPlayerUtil.byteArrayToInt(Arrays.copyOfRange(allBytes, index, index + 4), 0);
                    HikPLayerLog.infoLog(TAG, "index = " + index);
                    HikPLayerLog.infoLog(TAG, "length = " + length);
                    // The length must fit inside the record after its four-byte prefix, so 0 to
                    // 1400. Otherwise the exception ends the run with code 100.
                    if (length < 0 || length > 1404 - 4) {
                        throw new IllegalStateException("invalid packet length " + length);
                    }
                    // Only the payload bytes after the prefix are passed on; the rest of the
                    // 1404-byte record is skipped.
                    final byte[] data = Arrays.copyOfRange(allBytes, index + 4, index + 4 + length);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mListener.onDataReceived(data);
                        }
                    });
                    mCurrentDataSize -= 1404;
                    index += 1404;
                }
                if (mCurrentDataSize > 0) {
                    mRestData = Arrays.copyOfRange(allBytes, index, allBytes.length);
                    HikPLayerLog.infoLog(TAG, "mRestData = " + mRestData.length);
                } else {
                    mRestData = null;
                    HikPLayerLog.infoLog(TAG, "mRestData = null");
                }
                HikPLayerLog.infoLog(TAG, "mCurrentDataSize after = " + mCurrentDataSize);
            }
            // Reached by a break, or by runFlg being false at the loop check.
            HikPLayerLog.infoLog(TAG, "file download finish");
            if (!isCallback) {
                // If the loop stopped because runFlg was cleared before any end of stream, the run
                // counts as finished. The only other way here is the second failed retry, reported
                // as 103.
                if (!runFlg) {
                    HikPLayerLog.infoLog(TAG, "file total size equal");
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mListener.onDataFinished();
                        }
                    });
                } else {
                    HikPLayerLog.infoLog(TAG, "file total size not equal");
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mListener.onDataFailed(103);
                        }
                    });
                }
            }

            // When mFileName is null the output is closed and the socket is cleared.
            if (!runFlg || mFileName == null || mFileName.endsWith(".mp4") || mFileName.endsWith("video")) {
                // Closing a socket's output stream also closes the socket.
                out.close();
                HikPLayerLog.infoLog(TAG, "mp4 socket = null");
                socket = null;
            }
            mReceivedDataSize = 0;
            mReceivedFileSize = 0;
            mCurrentDataSize = 0;
        } catch (UnknownHostException e) {
            HikPLayerLog.infoLog(TAG, "UnknownHostException " + e.getMessage());
            HikPLayerLog.infoLog(TAG, "1 socket = null");
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mListener.onDataFailed(102);
                }
            });
            socket = null;
        } catch (IOException e) {
            HikPLayerLog.infoLog(TAG, "IOException " + e.getMessage());
            HikPLayerLog.infoLog(TAG, "2 socket = null");
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mListener.onDataFailed(101);
                }
            });
            socket = null;
        } catch (Exception e) {
            HikPLayerLog.infoLog(TAG, "Exception " + e.getMessage());
            HikPLayerLog.infoLog(TAG, "3 socket = null");
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mListener.onDataFailed(100);
                }
            });
            HikPlayerUtil.closeQuietly(socket);
            socket = null;
        } finally {
            HikPLayerLog.infoLog(TAG, "interrupt");
            // Sets this thread's own interrupt flag as run ends, whichever path was taken.
            interrupt();
        }
    }

    /**
     * Every callback is delivered on the main thread through mainHandler. onDataStarted comes at
     * most once, with the 40 header bytes, and is posted before any onDataReceived.
     */
    public interface ISocketDataListener {

        void onDataStarted(byte[] head);

        /**
         * 收到数据
         *
         * @param data 数据
         */
        void onDataReceived(byte[] data);

        /**
         * 下载异常
         *
         * @param code 错误码
         */
        void onDataFailed(int code);

        /**
         * 下载完成
         */
        void onDataFinished();
    }
}

/*
 * Streams one file from a TCP server: it connects or reuses a shared connection, sends a request
 * holding seek type, seek value, resolution and a 128-byte file name, then reads a reply made of
 * packets that each start with a 16-byte header (result code at bytes 4–8, payload length at 8–12,
 * total file size at 12–16). run() strips the headers and forwards only payload slices, in arrival
 * order, to an ISocketDataListener, with every callback posted to the main looper. Parsing state
 * is carried from one read to the next because a read may end inside a payload or inside a header.
 * The shared socket is dropped after errors, after close(), or for names ending in .mp4 or video.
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
 * Each instance serves one request and is run as a thread; seek values are read only when the
 * request is written, so they take effect only if set before that.
 */
public class PrivateProtocolThread extends Thread{

    public static final String TAG = "PrivateProtocolThread";

    /**
     * Read once when the class initializes, so the system property must be set before first use or
     * the default host applies.
     */
    private static final String serverIp = System.getProperty("dashcam.address", "192.168.42.1");
    private static final int socketPort = 7881;

    /**
     * Static, so a connection left open by one finished instance is reused by the next instance's
     * run(); it is set to null on every error path and whenever run() decides to disconnect.
     */
    private static Socket socket;
    private InputStream in;
    private OutputStream out;

    /**
     * Total raw bytes read, headers included; it is only tested for -1, which means the very first
     * read of this request hit end of stream.
     */
    private int mReceivedDataSize = 0;
    /**
     * Payload bytes handed to the listener so far, compared with mFileSize to decide completion.
     */
    private int mReceivedFileSize = 0;
    /**
     * Bytes counted from the start of the current packet's header, including header bytes carried
     * over from the previous read; once it exceeds mPacketSize + HEAD_SIZE the current packet is
     * complete.
     */
    private int mCurrentDataSize = 0;
    /**
     * True until the first read is parsed; that read begins with the first header, whose result
     * check and offsets differ from later headers.
     */
    private boolean isFirstData = true;

    /**
     * Number of header bytes missing at the end of the previous read; the next read starts with
     * them, so it is also the offset where payload begins in that read.
     */
    private int mSplitHeadSize = 0;
    /**
     * Payload length of the current packet, taken from header bytes 8–12.
     */
    private int mPacketSize = 0;
    /**
     * Total file size reported by the server; -1 means not yet known, and a later header may
     * supply it.
     */
    private int mFileSize = 0;

    /**
     * Allows one reconnect when the server closes the stream before sending anything.
     */
    private boolean isRetry = false;
    /**
     * Set once a finished or failed callback has been posted inside the loop, so the check after
     * the loop does not post another.
     */
    private boolean isCallback = false;

    private DataInputStream dis;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private ISocketDataListener mListener;
    private String mFileName;
    /**
     * Holds a header split across two reads: the first part is copied at the end of one read and
     * completed from the start of the next; null when no header is pending.
     */
    private byte[] mHeadData;

    /**
     * Volatile because close() is meant to be called from another thread; it is only checked
     * between reads, so a blocked read must return before the loop stops.
     */
    private volatile boolean runFlg = true;

    /**
     * This form leaves mResolution at 0, which is still sent in the request.
     */
    public PrivateProtocolThread(ISocketDataListener listener, String file){
        runFlg = true;
        this.mListener = listener;
        this.mFileName = file;
        HikPLayerLog.infoLog(TAG, "file name = " + file);
    }

    /**
     * Both default to 0 and are sent as they are unless readDataAfterSeek changes them first.
     */
    private int mSeekType = 0;
    private int mSeekValue = 0;

    private int mResolution;

    public PrivateProtocolThread(ISocketDataListener listener, String file, int resolution){
        runFlg = true;
        this.mListener = listener;
        this.mFileName = file;
        this.mResolution = resolution;
        HikPLayerLog.infoLog(TAG, "file name = " + file);
    }

    /**
     * Resets the counters and sends the request on the current static socket; it is called again
     * after every reconnect, so the counters restart for each attempt. The streams are fetched
     * here so that in belongs to the newest socket, which run() wraps afterwards.
     */
    private void writeRequestData() throws IOException {
        HikPLayerLog.infoLog(TAG, "init size");
        mReceivedDataSize = 0;
        mReceivedFileSize = 0;

        mCurrentDataSize = 0;

        HikPLayerLog.infoLog(TAG, "prepare write to server");

        in = socket.getInputStream();
        out = socket.getOutputStream();

        HikPLayerLog.infoLog(TAG, "begin write to server");

        // Two fixed markers built from hex strings start the request; if conversion yields null
        // the marker is skipped and only an error is logged.
        byte[] headerData = HikPlayerUtil.hexStrToBytes("AABB");
        if (headerData != null) {
            out.write(headerData);
            HikPLayerLog.infoLog(TAG, "write 1 AABB");
        } else {
            HikPLayerLog.errorLog(TAG, "write 1 null");
        }
        headerData = HikPlayerUtil.hexStrToBytes("B90B");
        if (headerData != null) {
            out.write(headerData);
            HikPLayerLog.infoLog(TAG, "write 2 B90B");
        } else {
            HikPLayerLog.errorLog(TAG, "write 2 null");
        }

        // Seek type, seek value and resolution follow in that order, each encoded by
        // HikPlayerUtil.intToByteArray.
        headerData = HikPlayerUtil.intToByteArray(mSeekType);
        out.write(headerData);
        HikPLayerLog.infoLog(TAG, "write 3 " + mSeekType);

        headerData = HikPlayerUtil.intToByteArray(mSeekValue);
        out.write(headerData);
        HikPLayerLog.infoLog(TAG, "write 4 " + mSeekValue);

        headerData = HikPlayerUtil.intToByteArray(mResolution);
        out.write(headerData);
        HikPLayerLog.infoLog(TAG, "write 5 " + mResolution);


        // The name goes into a zero-filled 128-byte field as UTF-8; a name longer than 128 bytes
        // makes arraycopy throw, which run() reports through its generic catch as error 100.
        headerData = new byte[128];
        byte[] tmp = mFileName.getBytes("UTF-8");
        System.arraycopy(tmp, 0, headerData, 0, tmp.length);
        out.write(headerData);
        HikPLayerLog.infoLog(TAG, "write 6 " + mFileName);

        // Pushes the whole request out before run() starts blocking on the reply.
        out.flush();
        HikPLayerLog.infoLog(TAG, "after write to server");
    }

    /**
     * Only requests a stop; run() sees it after its current read returns, then closes the output
     * stream and drops the shared socket.
     */
    public void close(){
        runFlg = false;
    }

    /**
     * The values are used whenever writeRequestData runs, at start or on a reconnect; a request
     * already sent is unaffected.
     */
    public void readDataAfterSeek(int seekType, int seekValue){
        HikPLayerLog.infoLog(TAG, "seekType = " + seekType + " seekValue = " + seekValue);
        mSeekType = seekType;
        mSeekValue = seekValue;
    }

    /**
     * Connects, sends the request, then reads and splits packets until the size matches, the
     * stream ends, an error header arrives or close() is called.
     */
    @Override
    public void run(){

        try {

            // A socket left by an earlier instance is reused as it is.
            if(socket == null) {
                HikPLayerLog.infoLog(TAG, "new Socket");
                socket = new Socket(serverIp, socketPort);
            } else {
                HikPLayerLog.infoLog(TAG, "not new Socket");
            }

            // A write on a reused socket may fail if the peer has closed it, so one fresh
            // connection is tried; a second failure goes to the IOException handler, error 101.
            try {
                HikPLayerLog.infoLog(TAG, "writeRequestData first");
                writeRequestData();
            }catch (IOException e){
                HikPLayerLog.infoLog(TAG, "writeRequestData second");
                HikPLayerLog.infoLog(TAG, "new Socket");
                HikPlayerUtil.closeQuietly(socket);
                socket = new Socket(serverIp, socketPort);
                writeRequestData();
            }

            // Wraps the stream of whichever socket the request finally went through.
            dis = new DataInputStream(in);
            // Reused for every read, so each slice passed to the listener is copied out before the
            // next read overwrites it.
            byte[] bufferData = new byte[65536];
            int dataSize;
            byte[] realData;

            while (runFlg) {
                // Returns up to 65536 bytes or -1 at end of stream; packet boundaries do not line
                // up with read boundaries.
                dataSize = dis.read(bufferData);
                HikPLayerLog.infoLog(TAG, "read = " + dataSize);

                // Adding -1 on end of stream is what makes the next test work: the total is -1
                // only if nothing arrived before, since 0 + -1 is -1.
                mReceivedDataSize += dataSize;

                HikPLayerLog.infoLog(TAG, "mReceivedDataSize = " + mReceivedDataSize);

                // Empty reply: reconnect and resend once; a second empty reply ends the loop and
                // the check after it reports the result.
                if (dataSize == -1 && mReceivedDataSize == -1) {
                    if (!isRetry) {
                        // 再次连接、询问服务器
                        isRetry = true;

                        HikPLayerLog.infoLog(TAG, "writeRequestData third");
                        HikPLayerLog.infoLog(TAG, "new Socket");
                        HikPlayerUtil.closeQuietly(socket);
                        socket = new Socket(serverIp, socketPort);
                        writeRequestData();

                        // Later reads must come from the new socket's stream.
                        dis = new DataInputStream(in);

                        Thread.sleep(500);

                        continue;
                    } else {
                        HikPLayerLog.infoLog(TAG, "writeRequestData third break");

                        break;
                    }
                }

                // Stream ended after some data: report finished if the payload count matches,
                // otherwise error 99.
                if (dataSize == -1) {
                    isCallback = true;

                    // Accepts an exact match or 40 bytes more than the reported size; with
                    // mFileSize 1000, both 1000 and 1040 payload bytes count as complete.
                    if (mReceivedFileSize - 40 == mFileSize || mReceivedFileSize == mFileSize) {
                        HikPLayerLog.infoLog(TAG, "read == -1 file total size equal");

                        // 接收文件数据完成
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mListener.onDataFinished();
                            }
                        });
                    } else {
                        HikPLayerLog.infoLog(TAG, "read == -1 file total size not equal");

                        // 接收文件数据完成（不完整）
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mListener.onDataFailed(99);
                            }
                        });
                    }

                    break;
                }
                // Keeps only the bytes actually read, so the offsets below can be taken against
                // dataSize.
                realData = Arrays.copyOfRange(bufferData, 0, dataSize);

                // Counting continues from any header bytes carried over, so this is the byte count
                // since the current header began.
                mCurrentDataSize += dataSize;
                HikPLayerLog.infoLog(TAG, "mCurrentDataSize = " + mCurrentDataSize);

                // 正常读取 文件数据
                if (isFirstData) {
                    // 头部数据
                    byte[] data = Arrays.copyOfRange(realData, 0, HEAD_SIZE);

                    // 读取询问结果
                    final int retVal = HikPlayerUtil.byteArrayToInt(Arrays.copyOfRange(data, 4, 8), 0);
                    // In the first header the result must be 0 or 1; anything else is passed to
                    // onDataFailed as the error code and ends the download.
                    HikPLayerLog.infoLog(TAG, "first package retVal == " + retVal);
                    if (retVal != 0 && retVal != 1) {
                        isCallback = true;
                        HikPLayerLog.infoLog(TAG, "first package retVal error");
                        // 通知应用，接收文件数据失败
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mListener.onDataFailed(retVal);
                            }
                        });

                        break;
                    }

                    // 读取文件数据分包长度
                    data = Arrays.copyOfRange(data, 4, 16);

                    // After the shift above, offsets 4–8 and 8–12 of data are header bytes 8–12
                    // (payload length) and 12–16 (file size).
                    mPacketSize = HikPlayerUtil.byteArrayToInt(Arrays.copyOfRange(data, 4, 8), 0);
                    HikPLayerLog.infoLog(TAG, "first package mPacketSize = " + mPacketSize);

                    mFileSize = HikPlayerUtil.byteArrayToInt(Arrays.copyOfRange(data, 8, 12), 0);
                    HikPLayerLog.infoLog(TAG, "first package mFileSize = " + mFileSize);

                    // A size of -1 postpones onDataStarted until a later header gives the size.
                    if (mFileSize != -1) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mListener.onDataStarted(mFileSize);
                            }
                        });
                    }
                }

                // A header cut off at the end of the previous read is completed with the first
                // mSplitHeadSize bytes of this one.
                if (mHeadData != null) {
                    // 头部被分包，组合头部数据
                    System.arraycopy(realData, 0, mHeadData, (HEAD_SIZE - mSplitHeadSize), mSplitHeadSize);

                    // 读取询问结果
                    final int retVal = HikPlayerUtil.byteArrayToInt(Arrays.copyOfRange(mHeadData, 4, 8), 0);
                    HikPLayerLog.infoLog(TAG, "split mHeadData package retVal == " + retVal);
                    // Later headers are rejected only when the result exceeds 1.
                    if (retVal > 1) {
                        isCallback = true;

                        // 通知应用，接收文件数据失败
                        HikPLayerLog.infoLog(TAG, "split mHeadData package retVal error");
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mListener.onDataFailed(retVal);
                            }
                        });

                        break;
                    }

                    mPacketSize = HikPlayerUtil.byteArrayToInt(Arrays.copyOfRange(mHeadData, 8, 12), 0);
                    HikPLayerLog.infoLog(TAG, "split mHeadData package mPacketSize = " + mPacketSize);

                    // mSplitHeadSize is kept, since it still marks where payload starts in this
                    // read.
                    mHeadData = null;
                }

                // 1 个文件数据分包长度 + 解析该分包 + 开始下一个分包
                // 1 个文件数据分包长度 + 解析该分包
                if (mCurrentDataSize > (mPacketSize + HEAD_SIZE)) {
                    // Set when an error header inside the inner loop must also end the outer read
                    // loop.
                    boolean isBreak = false;
                    // Start of payload not yet forwarded in this read: just past a completed split
                    // header, or 0.
                    int sentEnd = mSplitHeadSize;
                    while (mCurrentDataSize > (mPacketSize + HEAD_SIZE)) {

                        // Each pass retires one whole packet; what remains is how many bytes of
                        // the next packet are in this read, starting at dataSize -
                        // mCurrentDataSize. Example: a first read of 100 bytes with mPacketSize 50
                        // leaves 100 - 66 = 34, so the next header sits at 66–82, payload 16–66 is
                        // forwarded, then bytes from 82 up to that packet's length.
                        mCurrentDataSize -= mPacketSize;
                        mCurrentDataSize -= HEAD_SIZE;

                        HikPLayerLog.infoLog(TAG, "total greater than packet mCurrentDataSize = " + mCurrentDataSize);

                        // A full next header is in this read, so it can be parsed in place.
                        if (mCurrentDataSize >= HEAD_SIZE) {
                            mSplitHeadSize = 0;
                            mHeadData = null;

                            byte[] headData = Arrays.copyOfRange(realData, (dataSize - mCurrentDataSize), (dataSize - mCurrentDataSize + HEAD_SIZE));
                            // 读取询问结果
                            final int retVal = HikPlayerUtil.byteArrayToInt(Arrays.copyOfRange(headData, 4, 8), 0);
                            HikPLayerLog.infoLog(TAG, "total greater than packet retVal == " + retVal);
                            // Same rule as for a split header: results above 1 abort.
                            if (retVal > 1) {
                                isCallback = true;

                                // 通知应用，接收文件数据失败
                                HikPLayerLog.infoLog(TAG, "total greater than packet retVal error");
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        mListener.onDataFailed(retVal);
                                    }
                                });

                                isBreak = true;

                                break;
                            }
                            mPacketSize = HikPlayerUtil.byteArrayToInt(Arrays.copyOfRange(headData, 8, 12), 0);
                            HikPLayerLog.infoLog(TAG, "total greater than packet mPacketSize = " + mPacketSize);

                            // Fills in the file size only if earlier headers left it at -1.
                            if (mFileSize == -1) {
                                mFileSize = HikPlayerUtil.byteArrayToInt(Arrays.copyOfRange(headData, 12, 16), 0);
                                HikPLayerLog.infoLog(TAG, "total greater than packet mFileSize = " + mFileSize);

                                if (mFileSize != -1) {
                                    mainHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            mListener.onDataStarted(mFileSize);
                                        }
                                    });
                                }
                            }

                            int start;
                            // The first packet's payload starts after its header at offset 16;
                            // later ones start where the previous pass stopped.
                            if (isFirstData) {
                                isFirstData = false;
                                start = HEAD_SIZE;
                            } else {
                                start = sentEnd;
                            }

                            // Rest of the finished packet, up to the next header.
                            final byte[] content = Arrays.copyOfRange(realData, start, (dataSize - mCurrentDataSize));
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    mListener.onDataReceived(content);
                                }
                            });

                            // 记录文件数据实际长度
                            mReceivedFileSize += content.length;
                            HikPLayerLog.infoLog(TAG, "total greater than packet content = " + content.length);

                            // Start of the next packet, capped at dataSize when it continues into
                            // the next read.
                            final byte[] content2 = Arrays.copyOfRange(realData, (dataSize - mCurrentDataSize + HEAD_SIZE), Math.min(dataSize, (dataSize - mCurrentDataSize + HEAD_SIZE + mPacketSize)));
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    mListener.onDataReceived(content2);
                                }
                            });

                            // 记录文件数据实际长度
                            mReceivedFileSize += content2.length;
                            HikPLayerLog.infoLog(TAG, "total greater than packet content2 = " + content2.length);
                            // The next pass forwards from here; if the new packet ended inside
                            // this read, this is its end, where the next header starts.
                            sentEnd = dataSize - mCurrentDataSize + HEAD_SIZE + content2.length;
                        } else {
                            // Fewer than 16 bytes of the next header arrived: save them and record
                            // how many are missing; with 8 bytes left, mSplitHeadSize is 8 and the
                            // next read's first 8 bytes complete it.
                            mSplitHeadSize = HEAD_SIZE - mCurrentDataSize;
                            mHeadData = new byte[HEAD_SIZE];
                            System.arraycopy(realData, (dataSize - mCurrentDataSize), mHeadData, 0, mCurrentDataSize);
                            HikPLayerLog.infoLog(TAG, "total less than 16 mCurrentDataSize = " + mCurrentDataSize);

                            // Forwards the remainder of the finished packet that precedes the
                            // partial header.
                            final byte[] content = Arrays.copyOfRange(realData, sentEnd, (dataSize - mCurrentDataSize));
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    mListener.onDataReceived(content);
                                }
                            });

                            // 记录文件数据实际长度
                            mReceivedFileSize += content.length;
                            HikPLayerLog.infoLog(TAG, "total less than 16 content = " + content.length);

                            // The header cannot be parsed yet, so splitting of this read stops
                            // here.
                            break;
                        }
                    }

                    if (isBreak) {
                        break;
                    }
                } else {
                    // 本段没有接收完整一个文件数据分包
                    if (isFirstData) {
                        // The current packet continues past this read: forward everything after
                        // the first header.
                        final byte[] content = Arrays.copyOfRange(realData, HEAD_SIZE, dataSize);
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mListener.onDataReceived(content);
                            }
                        });

                        // 记录文件数据实际长度
                        mReceivedFileSize += content.length;

                        HikPLayerLog.infoLog(TAG, "first package total less than packet content = " + content.length);
                        HikPLayerLog.infoLog(TAG, "first package total less than packet mReceivedFileSize = " + mReceivedFileSize);

                        isFirstData = false;
                    } else {
                        // Skips the bytes that completed a split header; with no split pending
                        // mSplitHeadSize is 0 and the whole read is payload.
                        final byte[] content = Arrays.copyOfRange(realData, mSplitHeadSize, dataSize);
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mListener.onDataReceived(content);
                            }
                        });

                        // 记录文件数据实际长度
                        mReceivedFileSize += content.length;

                        HikPLayerLog.infoLog(TAG, "not first package total less than packet content = " + content.length);
                        HikPLayerLog.infoLog(TAG, "not first package total less than packet mReceivedFileSize = " + mReceivedFileSize);

                        // Cleared so the next read is treated as pure payload.
                        mSplitHeadSize = 0;

                    }

                    isFirstData = false;
                }

                // Completion is checked after every read, with the same 40-byte tolerance as at
                // end of stream.
                HikPLayerLog.infoLog(TAG, "mReceivedFileSize = " + mReceivedFileSize + " " + "mFileSize = " + mFileSize);

                // 文件数据实际长度等于服务器应答的文件数据长度
                if (mReceivedFileSize - 40 == mFileSize || mReceivedFileSize == mFileSize) {

                    // 成功接收文件数据完毕
                    isCallback = true;

                    HikPLayerLog.infoLog(TAG, "file total size equal mReceivedFileSize = " + mReceivedFileSize + " " + "mFileSize = " + mFileSize);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mListener.onDataFinished();
                        }
                    });

                    break;
                }
            }

            HikPLayerLog.infoLog(TAG, "file download finish");

            // Reached when the loop stopped through close() or a second empty reply: post the
            // matching callback, with 103 for a size mismatch.
            if (!isCallback) {
                if (mReceivedFileSize - 40 == mFileSize || mReceivedFileSize == mFileSize) {
                    HikPLayerLog.infoLog(TAG, "file total size equal");
                    // 回调: 接收文件数据完成（完整）
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mListener.onDataFinished();
                        }
                    });
                } else {
                    HikPLayerLog.infoLog(TAG, "file total size not equal");

                    // 回调: 接收文件数据完成（不完整）
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mListener.onDataFailed(103);
                        }
                    });
                }
            }


            // The socket is kept for the next instance unless close() was called or the name ends
            // with .mp4 or video; closing a socket's output stream also closes the socket.
            if (!runFlg || mFileName.endsWith(".mp4") || mFileName.endsWith("video")) {
                out.close();
                // 断开连接
                HikPLayerLog.infoLog(TAG, "mp4 socket = null");
                socket = null;
            }

            // 重置 总接收长度
            mReceivedDataSize = 0;
            // 重置 文件数据 接收长度
            mReceivedFileSize = 0;
            // 重置 文件数据 当前分包接收长度
            mCurrentDataSize = 0;
        } catch (UnknownHostException e) {
            // Host resolution failed: report 102; any earlier socket was already closed before the
            // failing attempt.
            HikPLayerLog.infoLog(TAG, "UnknownHostException "+e.getMessage());
            HikPLayerLog.infoLog(TAG, "1 socket = null");
            // 服务器找不到,通知应用
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mListener.onDataFailed(102);
                }
            });
            // 断开连接
            socket = null;

            return;
        } catch (IOException e) {
            // Any I/O failure, including a failed second request write, reports 101 and discards
            // the shared socket.
            HikPLayerLog.infoLog(TAG, "IOException "+e.getMessage());
            HikPLayerLog.infoLog(TAG, "2 socket = null");
            // 网路IO异常,通知应用
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mListener.onDataFailed(101);
                }
            });
            // 断开连接
            HikPlayerUtil.closeQuietly(socket);
            socket = null;

            return;
        } catch (Exception e1) {
            // Other failures, such as an interrupted sleep or an over-long file name, report 100.
            HikPLayerLog.infoLog(TAG, "Exception "+e1.getMessage());
            HikPLayerLog.infoLog(TAG, "3 socket = null");
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mListener.onDataFailed(100);
                }
            });
            HikPlayerUtil.closeQuietly(socket);
            socket = null;

            return;
        }finally {
            HikPLayerLog.infoLog(TAG, "interrupt");
            // Runs on every exit path and sets this thread's interrupt status.
            interrupt();
        }
    }

    // 分包头部长度
    private static final int HEAD_SIZE = 16;

    /**
     * All four methods are called on the main thread through mainHandler; onDataReceived gets
     * payload only, with header bytes removed, in stream order, and onDataFailed gets either the
     * server's result code or 99 to 103 from this class.
     */
    public static interface ISocketDataListener {
        public void onDataStarted(int dataSize);
        public void onDataReceived(byte[] data);
        public void onDataFinished();
        public void onDataFailed(int error);
    }
}

/*
 * Keeps one non-blocking TCP connection to a remote endpoint and exchanges framed messages over it
 * from two threads. Callers queue payloads with addSendData or addSendDataString; the inner
 * SendThread takes them one at a time, copies each into the shared sendBuf and calls write. The
 * client thread itself (run) polls the selector and dispatches connect events to connect and read
 * events to read. read drains the channel through recieve and hands the bytes to the CallBack as a
 * hex string. Socket access takes the read side of rwl and closeRtsp takes the write side, so the
 * channel is closed and nulled only when no read, write or connect holds the lock.
 */
package com.hikvision.automobile.utils;

import com.hikvision.automobile.listener.CallBack;
import com.hikvision.automobile.listener.IEvent;
import com.hikvision.automobile.model.SendDataModel;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * RTSP 消息收发线程
 */
public class RTSPClient extends Thread implements IEvent {
    private static final String TAG = RTSPClient.class.getSimpleName();
    /**
     * Size of both direct buffers, so one outgoing message and one receive pass each hold at most
     * 8192 bytes.
     */
    private static final int BUFFER_SIZE = 1024 * 8;
    private final ByteBuffer sendBuf;
    private SocketChannel socketChannel;
    private Selector selector;
    private SendThread sendThread;
    /**
     * connect returns early on up to this many successive calls while already connected; count
     * tracks those calls.
     */
    private static final int MAX_TRY_COUNT = 10;
    private final ByteBuffer receiveBuf;
    private AtomicBoolean shutdown;
    private final InetSocketAddress remoteAddress;
    private final InetSocketAddress localAddress;
    private int count = 0;
    private CallBack mCall = null;
    /**
     * The read side guards each use of socketChannel in write, recieve, isConnected and connect,
     * and the write side is taken only by closeRtsp, so closing waits for those calls to finish.
     */
    private ReadWriteLock rwl = new ReentrantReadWriteLock();

    /**
     * @param remote 远端
     * @param local  本地
     */
    public RTSPClient(InetSocketAddress remote, InetSocketAddress local) {
        this.remoteAddress = remote;
        this.localAddress = local;
        sendThread = new SendThread();
        sendBuf = ByteBuffer.allocateDirect(BUFFER_SIZE);
        receiveBuf = ByteBuffer.allocateDirect(BUFFER_SIZE);

        // The selector has to exist before startup, which registers the channel with it.
        if (selector == null) {
            try {
                selector = Selector.open();
            } catch (IOException e) {
                HikLog.errorLog(TAG, "IOException : " + e.toString());
            }
        }

        // The sender thread starts here, but the selector loop in run starts only when the caller
        // starts this thread.
        startup();
        sendThread.start();
        shutdown = new AtomicBoolean(false);
    }

    private void startup() {
        HikLog.infoLog(TAG, "startup");
        try {
            socketChannel = SocketChannel.open();
            socketChannel.socket().setSoTimeout(9000);
            socketChannel.configureBlocking(false);
            socketChannel.socket().setReuseAddress(true);
            socketChannel.socket().bind(localAddress);
            // A non-blocking connect usually returns false; the connection is then completed when
            // the selector reports OP_CONNECT and select calls connect.
            if (socketChannel.connect(remoteAddress)) {
                HikLog.infoLog(TAG, "success connect to : " + remoteAddress);
            } else {
                HikLog.infoLog(TAG, "try to connect : " + remoteAddress);
            }
            // Attaching this lets select cast the key's attachment back to IEvent and dispatch
            // connect and read to this client.
            socketChannel.register(selector, SelectionKey.OP_READ
                    | SelectionKey.OP_WRITE | SelectionKey.OP_CONNECT, this);
            HikLog.infoLog(TAG, "socket open success");
        } catch (IOException e) {
            HikLog.errorLog(TAG, "IOException : " + e.toString());
        }
    }

    /**
     * 清空所有发送队列
     */
    public void clearQueue() {
        sendThread.clearQueue();
    }

    /**
     *
     * 消息头
     * ABBC: 固定 ASCII字符ABBC
     * Type: 消息类型
     * Size: 消息负载长度,byte长度
     */
    private byte[] getMsgHeader(int msgId, int dataLength) {
        // Builds the 12-byte frame header: four marker bytes, then msgId in bytes 4–7 and
        // dataLength in bytes 8–11, each encoded by ParseUtil.intToByteArray. For a 20-byte
        // payload the whole frame is 12 + 20 = 32 bytes.
        byte[] msgHeader = new byte[12];
        byte[] type = {65, 66, 66, 67};
        System.arraycopy(type, 0, msgHeader, 0, type.length);
        System.arraycopy(ParseUtil.intToByteArray(msgId),
                0, msgHeader, 4, 4);
        System.arraycopy(ParseUtil.intToByteArray(dataLength),
                0, msgHeader, 8, 4);
        return msgHeader;
    }

    /**
     * 添加发送自定义类型的消息
     *
     * @param msgId     消息类型(Type),长度：4byte
     * @param jsonValue 消息负载
     */
    public void addSendDataString(int msgId, String jsonValue) {

        // The size in the header and the payload copied below both come from getBytes with the
        // platform default charset, so the declared size matches the bytes sent.
        byte[] msgHeader = getMsgHeader(msgId, jsonValue.getBytes().length);
        // The hex form of the header is built only for the log line below.
        String r = ParseUtil.bytesToHexString(msgHeader);
        String senderData = r + jsonValue;
        HikLog.infoLog("AmbaUtil", "send json is " + jsonValue);
        HikLog.infoLog("test111", "send data is " + senderData);

        // The frame is the header followed by the payload bytes, and it is then queued like any
        // raw message.
        byte[] msg = new byte[msgHeader.length
                + jsonValue.getBytes().length];
        System.arraycopy(msgHeader, 0, msg, 0, msgHeader.length);
        System.arraycopy(jsonValue.getBytes(), 0, msg, msgHeader.length,
                jsonValue.getBytes().length);
        addSendData(msgId, msg);
    }
    /**
     * 添加 要发送的数据
     *
     * @param data 发送的数据
     */
    public void addSendData(int msgId, final byte[] data) {
        // Null or empty data is dropped with a log line, and nothing is queued.
        if (data == null || data.length < 1) {
            HikLog.errorLog(TAG, "addSendData null");
            return;
        }
        final SendDataModel model = new SendDataModel();
        model.setMsgId(msgId);
        model.setData(data);
        // addData queues the model and wakes SendThread if it is waiting on an empty queue.
        sendThread.addData(model);
    }

    @Override
    public void write() throws IOException {
        HikLog.infoLog(TAG, "write");
        // Holding the read lock keeps closeRtsp from closing the channel mid-write. SendThread
        // must have filled and flipped sendBuf before this call.
        rwl.readLock().lock();
        try {
            if (isConnected()) {
                // A single non-blocking write may send only part of sendBuf, so writing repeats
                // until the buffer is drained.
                int ret = 0;
                while (sendBuf.hasRemaining()) {
                    ret += socketChannel.write(sendBuf);
                }
                HikLog.infoLog(TAG, "write ret : " + ret);
            } else {
                // The message in sendBuf is not sent; SendThread clears the buffer before the next
                // message.
                HikLog.errorLog(TAG, "socket is null or device not connected");
            }
        } finally {
            rwl.readLock().unlock();
        }
    }

    /**
     * 接收数据
     *
     * @return 接收的数据
     */
    public byte[] recieve() {
        HikLog.infoLog(TAG, "receive");
        if (isConnected()) {
            int readSize = 0;
            try {
                // Locking on receiveBuf keeps two callers from reading into the shared buffer at
                // once.
                synchronized (receiveBuf) {
                    receiveBuf.clear();
                    HikLog.infoLog(TAG, "receive() rwl.readLock().lock()");
                    rwl.readLock().lock();
                    try {
                        // The loop stops when read returns 0 (nothing more, or the buffer is full)
                        // or -1 (end of stream), so one call returns at most 8192 bytes and any
                        // rest waits for the next read event.
                        while (isConnected()) {
                            int count = socketChannel.read(receiveBuf);
                            if (count <= 0) {
                                //can not read any more
                                break;
                            } else {
                                readSize += count;
                            }
                        }
                        HikLog.infoLog(TAG, "read size is " + readSize);
                    } finally {
                        HikLog.infoLog(TAG, "receive() rwl.readLock().unlock()");
                        rwl.readLock().unlock();
                        // 一定需要此操作,将缓冲区从写入模式切换到读取模式
                        receiveBuf.flip();
                    }
                    // The copy holds exactly the bytes read; null means nothing arrived or the
                    // stream ended, and read then cancels the key.
                    if (readSize > 0) {
                        byte[] bytes = new byte[readSize];
                        receiveBuf.get(bytes);
                        return bytes;
                    } else {
                        HikLog.errorLog(TAG, "receiver buffer is empty");
                        return null;
                    }
                }
            } catch (IOException e) {
                HikLog.errorLog(TAG, "IOException : " + e.toString());
            }
        } else {
            HikLog.errorLog(TAG, "socket is null or device not connected");
        }
        return null;
    }

    /**
     * 是否已连接
     *
     * @return true 已连接 false 未连接
     */
    public boolean isConnected() {
        HikLog.infoLog(TAG, "isConnected() rwl.readLock().lock()");
        // Waits while closeRtsp holds the write lock; once closing is done socketChannel is null
        // and this returns false.
        rwl.readLock().lock();
        boolean ret = false;
        if (socketChannel == null) {
            HikLog.errorLog(TAG, "socket channel is null");
        }
        if (socketChannel != null && !socketChannel.isConnected()) {
            HikLog.errorLog(TAG, "socket is not connected!");
        }
        ret = (socketChannel != null && socketChannel.isConnected());
        HikLog.infoLog(TAG, "isConnected() rwl.readLock().unlock()");
        rwl.readLock().unlock();
        HikLog.infoLog(TAG, "isConnected return " + ret);
        return ret;
    }

    private void select() {
        // 返回发生事件的通道信息
        int readyChannelNum = 0;
        try {
            if (selector == null) {
                return;
            }
            // Blocks for at most 1000 ms. If the selector was closed by closeRtsp, the exception
            // is logged, the count stays 0 and nothing is dispatched.
            readyChannelNum = selector.select(1000);
        } catch (Exception e) {
            HikLog.errorLog(TAG, "Exception : " + e.toString());
        }

        if (readyChannelNum > 0) {
            // 有通道激活 获取发生事件的通道信息
            Iterator<SelectionKey> its = selector.selectedKeys().iterator();
            while (its.hasNext()) {
                SelectionKey key = its.next();
                // 从容器中移除 一个select()会加一个,一定要删除
                its.remove();
                // 如果通道不可用
                if (!key.isValid()) {
                    continue;
                }
                IEvent ievent = (IEvent) key.attachment();
                try {
                    // A connect event is handled on its own in this pass; the key is checked for
                    // readability on a later select.
                    if (key.isConnectable()) {
                        // 连接事件
                        ievent.connect(key);
                    } else if (key.isReadable()) {
                        // 读事件
                        ievent.read(key);
                    }
                } catch (Exception e) {
                    HikLog.infoLog(TAG, "select() rwl.readLock().unlock()");
                    // Releases a read lock only when the failing handler still holds one.
                    if (((ReentrantReadWriteLock) rwl).getReadHoldCount() > 0) {
                        rwl.readLock().unlock();
                    }
                    // After the error is reported, the key is cancelled so this channel gets no
                    // further events from the selector.
                    ievent.error(e);
                    key.cancel();
                }
            }
        }
    }

    public void closeRtsp() {
        HikLog.infoLog(TAG, "closeRtsp() rwl.readLock().lock()");
        // The write lock waits until no thread holds a read lock, so no write, receive or connect
        // is using the channel while it closes.
        rwl.writeLock().lock();
        HikLog.infoLog(TAG, "closeRtsp");
        // Stops SendThread and ends the run loop; run calls closeRtsp again on exit, which then
        // finds socketChannel already null.
        sendThread.interrupt();
        shutdown.set(true);
        try {
            if (selector != null) {
                selector.close();
            }
        } catch (IOException e) {
            HikLog.errorLog(TAG, "IOException : " + e.toString());
        }
        if (socketChannel == null) {
            HikLog.infoLog(TAG, "socketChannel is null");
            HikLog.infoLog(TAG, "closeRtsp() rwl.readLock().unlock()");
            rwl.writeLock().unlock();
            return;
        }
        try {
            socketChannel.close();
            HikLog.infoLog(TAG, "socket close success");
        } catch (IOException e) {
            HikLog.errorLog(TAG, "IOException : " + e.toString());
        } finally {
            // Nulling the channel makes isConnected return false from here on, even when close
            // threw.
            socketChannel = null;
            HikLog.infoLog(TAG, "finish close socket");
            HikLog.infoLog(TAG, "closeRtsp() rwl.readLock().unlock()");
            rwl.writeLock().unlock();
        }
    }

    private class SendThread extends Thread {

        /**
         * Minimum gap in milliseconds between two sends of the same message id, checked in run.
         */
        private static final long MIN_SEND_MILLIONS = 2 * 0;
        /**
         * Monitor for the wait/notify hand-off between addData and run.
         */
        private final Object syncObj = new Object();
        private DataQueue dataQueue = new DataQueue();
        private boolean isRunning = true;
        /**
         * Id and time of the last message sent. They start at -1 and 0, so the first message is
         * never skipped.
         */
        private int ambaType = -1;
        private long preSendTime = 0;

        public void addData(SendDataModel data) {
            dataQueue.queue(data);
            synchronized (syncObj) {
                syncObj.notify();
            }
        }

        public void clearQueue() {
            dataQueue.clear();
        }

        public void run() {
            while (isRunning) {
                try {
                    // Waits only while the queue is empty; a notify from addData or an interrupt
                    // ends the wait.
                    synchronized (syncObj) {
                        if (dataQueue.size() == 0) {
                            syncObj.wait();
                        }
                    }
                } catch (InterruptedException e) {
                    HikLog.errorLog(TAG, "run() " + e.toString());
                    return;
                }
                // clearQueue can empty the queue between the wake-up and this point, so the queue
                // is checked again.
                if (!dataQueue.hasRequest()) {
                    continue;
                }
                SendDataModel data = dataQueue.dequeue();
                if (data == null) {
                    continue;
                }
                HikLog.infoLog(TAG, "send msg id is " + data.getMsgId());
                //判断是ambaType
                if (ambaType == data.getMsgId()) {
                    if (System.currentTimeMillis() - preSendTime < MIN_SEND_MILLIONS) {
                        //认为是无效指令
                        continue;
                    }
                }

                ambaType = data.getMsgId();
                preSendTime = System.currentTimeMillis();
                byte[] message = data.getData();
                // sendBuf is shared with write: clear, put and flip leave position 0 and limit
                // equal to the message length. A message longer than BUFFER_SIZE (8192) makes put
                // throw.
                sendBuf.clear();
                sendBuf.put(message);
                sendBuf.flip();
                try {
                    write();
                    // The 100 ms sleep keeps successive sends at least that far apart, and an
                    // interrupt during it ends the loop.
                    sleep(100);
                } catch (IOException e) {
                    HikLog.errorLog(TAG, "write data failed IOException " + e.toString());
                    // Reports the failed message id through the callback, so mCall must already be
                    // set.
                    mCall.getMessage("amba_send_failed", ambaType);
                } catch (InterruptedException e) {
                    HikLog.errorLog(TAG, "write data failed InterruptedException " + e.toString());
                    break;
                }
            }
        }

        /**
         * Clearing isRunning before the interrupt stops the loop whether the thread is waiting,
         * sleeping or between messages.
         */
        public void interrupt() {
            isRunning = false;
            super.interrupt();
        }

    }

    @Override
    public void run() {
        // Polls the selector, pausing 50 ms between passes, until closeRtsp sets shutdown.
        while (!shutdown.get()) {
            try {
                select();
                try {
                    sleep(50);
                } catch (Exception e) {
                    HikLog.errorLog(TAG, "run() " + e.toString());
                }
            } catch (Exception e) {
                HikLog.errorLog(TAG, "run() " + e.toString());
            }
        }
        HikLog.infoLog(TAG, "close rtsp in rtsp client thread");
        closeRtsp();
    }

    public void connect(SelectionKey key) throws IOException {
        HikLog.infoLog(TAG, "connect");
        // While connected, the first 10 calls return at once (count 0 to 9). The 11th call sees
        // count 10, resets it and goes on to finishConnect. A call while not connected also resets
        // count.
        if (isConnected() && count++ < MAX_TRY_COUNT) {
            return;
        } else {
            count = 0;
        }

        HikLog.infoLog(TAG, "connect() rwl.readLock().lock()");
        rwl.readLock().lock();
        // finishConnect completes the pending connect. If the connection failed it throws, and
        // select then drops any read lock still held and cancels the key.
        socketChannel.finishConnect();
        HikLog.infoLog(TAG, "connect() rwl.readLock().unlock()");
        rwl.readLock().unlock();
        // Polls every 300 ms until the connection completes, and the selector thread waits here
        // until then.
        while (!socketChannel.isConnected()) {
            try {
                sleep(300);
            } catch (InterruptedException e) {
                HikLog.errorLog(TAG, "connect() InterruptedException : " + e.toString());
            }
            socketChannel.finishConnect();
        }
    }

    public void error(Exception e) {
        HikLog.errorLog(TAG, "error() " + e.toString());
    }

    public void read(SelectionKey key) throws IOException {
        // 读取服务器发送来的数据
        byte[] bytes = recieve();
        // Bytes go to the callback as a hex string with 0 as the second argument. A null result
        // cancels the key, so this channel is no longer read.
        if (bytes != null) {
            String hex = ParseUtil.bytesToHexString(bytes);
            mCall.getMessage(hex, 0);
        } else {
            key.cancel();
        }
    }

    /**
     * Must be set before messages arrive or a send fails, because both paths call mCall without a
     * null check.
     */
    public void setCallBackListener(CallBack mCall) {
        this.mCall = mCall;
    }

}

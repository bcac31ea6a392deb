/*
 * Keeps one Netty TCP client link to the dashcam. connect builds a bootstrap on a reused NIO event
 * loop group, and ConnectFutureListener retries a failed attempt. Once the channel is active, the
 * inner ConnectionHandler stores its context, and that context alone marks the link as connected;
 * sendBytes writes through it. Incoming bytes are copied out and passed to the BytesListener given
 * to connect. disconnect clears the context, closes the channel, shuts the group down and reports
 * to a disconnect listener.
 */
package com.hikvision.dashcamsdkpre;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.hikvision.dashcamsdkpre.listener.ConnectListener;
import com.hikvision.dashcamsdkpre.listener.DisconnectListener;
import com.hikvision.dashcamsdkpre.util.BytesListener;
import com.hikvision.dashcamsdkpre.util.DashcamLog;

import io.netty.bootstrap.Bootstrap;
import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioSocketChannel;

import java.nio.channels.ClosedChannelException;

public class DashcamConnection {
    public static final String TAG = "r";
    private EventLoopGroup eventLoopGroup;
    private DisconnectListener disconnectListener;
    ConnectListener connectListener;
    private ChannelFuture channelFuture;
    private ChannelHandlerContext context;
    private BytesListener dataCallback;
    /**
     * Counts failed attempts for ConnectFutureListener, which retries while this is below 2 and
     * resets it when it reports failure.
     */
    int retryCount = 0;

    /**
     * True from connect until the connect future completes, whether it succeeds or not.
     */
    boolean isConnecting() {
        return channelFuture != null && !channelFuture.isDone();
    }

    /**
     * Set only in channelActive and cleared by disconnect, so a pending or failed connect reads as
     * not connected.
     */
    boolean isConnected() {
        return context != null;
    }

    public void setDisconnectListener(DisconnectListener disconnectListener) {
        this.disconnectListener = disconnectListener;
    }

    public void connect(String host, int port, @Nullable ConnectListener connectListener, @NonNull BytesListener dataCallback) {
        DashcamLog.infoLog(TAG, "connectDevice "+host +" "+ port);
        this.connectListener = connectListener;
        this.dataCallback = dataCallback;
        // The group is reused across retries and replaced only after disconnect has shut it down
        // and set it to null.
        if (eventLoopGroup == null) {
            eventLoopGroup = new NioEventLoopGroup();
        }
        try {
            Bootstrap bootstrap = new Bootstrap();
            bootstrap.group(eventLoopGroup);
            bootstrap.channel(NioSocketChannel.class);

            bootstrap.option(ChannelOption.SO_KEEPALIVE, true);
            // A connect that is not complete within 5000 ms fails the future, which then takes the
            // retry path.
            bootstrap.option(ChannelOption.CONNECT_TIMEOUT_MILLIS, 5000);

            bootstrap.handler(new PipelineInitializer(this));
            channelFuture = bootstrap.connect(host, port);
            channelFuture.addListener(new ConnectFutureListener(this, host, port, connectListener, dataCallback));
        } catch (Exception e) {
            DashcamLog.errorLog(TAG, "Exception " + e.getMessage());
        }
    }

    /**
     * The listener argument, not the stored field, gets the result; hasLost chooses onConnectLost
     * with the cause over onDisconnectSuccess.
     */
    public void disconnect(@Nullable DisconnectListener disconnectListener, boolean hasLost, Throwable cause) {
        DashcamLog.infoLog(TAG, "disconnect");
        try {
            if (context != null) {
                ChannelHandlerContext closing = context;
                // Cleared before the close so sendBytes and isConnected treat the link as gone, and
                // channelInactive sees a close that disconnect started.
                context = null;
                closing.close();
            }

            if (channelFuture != null) {
                channelFuture.channel().closeFuture();
                channelFuture = null;
            }
            if (eventLoopGroup != null) {
                eventLoopGroup.shutdownGracefully();
                eventLoopGroup = null;
            }

            if (disconnectListener != null) {
                if (hasLost) {
                    disconnectListener.onConnectLost(cause);
                } else {
                    disconnectListener.onDisconnectSuccess();
                }
            }
            DashcamLog.debugLog(TAG, "disconnect success");
        } catch (Exception e) {
            DashcamLog.debugLog(TAG, "disconnect fail reason = "+e.toString());
            // The listener gets the exception's cause, which may be null.
            if (disconnectListener != null) {
                disconnectListener.onDisconnectFailed(e.getCause());
            }
        }
    }

    /**
     * Bytes are dropped when no context is stored; the buffer is sized to the array.
     */
    void sendBytes(byte[] bytes) {
        if (context != null) {
            ByteBuf buffer = context.alloc().buffer(bytes.length);
            buffer.writeBytes(bytes);
            context.writeAndFlush(buffer);
        }
    }

    class ConnectionHandler extends ChannelInboundHandlerAdapter {
        @Override
        public void channelActive(ChannelHandlerContext ctx) throws Exception {
            DashcamLog.debugLog(TAG, "connect has established");
            // This makes isConnected true and lets sendBytes write.
            context = ctx;

            if (connectListener != null) {
                connectListener.onConnectSuccess();
            }
        }

        @Override
        public void channelInactive(ChannelHandlerContext ctx) throws Exception {
            DashcamLog.debugLog(TAG, "connect has closed");
            // Only a close that disconnect did not start counts as a lost connection.
            if (context == ctx) {
                disconnect(disconnectListener, true, new ClosedChannelException());
            }
            super.channelInactive(ctx);
        }

        @Override
        public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
            DashcamLog.debugLog(TAG, "something arrived");
            // No decoder sits before this handler, so messages arrive as raw ByteBuf.
            ByteBuf byteBuf = (ByteBuf) msg;
            if (byteBuf.isReadable()) {
                byte[] bytes = new byte[byteBuf.readableBytes()];
                byteBuf.readBytes(bytes);
                if (dataCallback != null) {
                    dataCallback.onBytesReceived(bytes);
                }
            }
            // The buffer is released here because the message is not passed further down the
            // pipeline.
            byteBuf.release();
        }

        @Override
        public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
            DashcamLog.debugLog(TAG, "something unexpected happened = "+cause.toString());
            cause.printStackTrace();
            // disconnect clears the context first, so the channelInactive that follows reports no
            // second loss.
            disconnect(disconnectListener,true, cause);
        }
    }
}

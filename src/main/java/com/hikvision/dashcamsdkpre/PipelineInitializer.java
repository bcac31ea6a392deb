/*
 * Netty initializer that runs once for each new socket channel. It appends a new ConnectionHandler
 * belonging to the given DashcamConnection, so every channel reports back to that one connection.
 */
package com.hikvision.dashcamsdkpre;

import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.socket.SocketChannel;

class PipelineInitializer extends ChannelInitializer<SocketChannel> {
    final DashcamConnection connection;

    PipelineInitializer(DashcamConnection connection) {
        this.connection = connection;
    }

    @Override
    public void initChannel(SocketChannel ch) throws Exception {
        ChannelPipeline pipeline = ch.pipeline();
        pipeline.addLast(connection.new ConnectionHandler());
    }
}

/*
 * Callback interface for NIO channel events: connect and read get the ready SelectionKey, write
 * takes none, errors arrive as exceptions.
 */
package com.hikvision.automobile.listener;

import java.io.IOException;
import java.nio.channels.SelectionKey;

public interface IEvent {
    void connect(SelectionKey key) throws IOException;

    void read(SelectionKey key) throws IOException;

    void write() throws IOException;

    void error(Exception e);
}

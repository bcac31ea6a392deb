package com.hikvision.automobile.utils;

import com.hikvision.automobile.model.SendDataModel;

import java.util.LinkedList;

/**
 * First-in first-out queue of requests waiting for the socket's send thread; callers on any
 * thread may add while the send thread takes.
 */
public class DataQueue {
    private final LinkedList<SendDataModel> queue = new LinkedList<>();

    public synchronized void queue(SendDataModel data) {
        queue.addLast(data);
    }

    /** The oldest request, or null when none is waiting. */
    public synchronized SendDataModel dequeue() {
        return queue.pollFirst();
    }

    public synchronized boolean hasRequest() {
        return !queue.isEmpty();
    }

    public synchronized int size() {
        return queue.size();
    }

    public synchronized void clear() {
        queue.clear();
    }
}

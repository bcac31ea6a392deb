/*
 * Process-wide singleton keeping a list of network status listeners and fanning connect and
 * disconnect notifications out to them. Each notify call runs every registered listener's callback
 * synchronously on the caller's thread, in registration order.
 */
package com.hikvision.automobile.listener;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 网络监听类的对象
 */
public class NetStateMonitor {


    private CopyOnWriteArrayList<NetStatusListener> listeners;

    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static NetStateMonitor instance = new NetStateMonitor();

    public static NetStateMonitor getInstance() {
        return instance;
    }

    private NetStateMonitor() {
        //这里使用"写时拷贝技术"CopyOnWriteArrayList
        listeners = new CopyOnWriteArrayList<>();
    }

    /**
     * 允许外界调用该方法注册监听
     */
    public boolean register(NetStatusListener listener) {
        if (listener == null)
            return false;
        // An already-registered listener (by equals) is rejected with false, so no listener is
        // called twice per notification.
        if (!listeners.contains(listener)) {
            return listeners.add(listener);
        } else {
            return false;
        }
    }

    /**
     * 允许外界调用该方法注销监听
     */
    public boolean unregister(NetStatusListener listener) {
        if (listener == null)
            return false;
        return listeners.remove(listener);
    }

    /**
     * 注销所有监听
     */
    public void unregisterAll() {
        if (listeners.size() == 0) {
            return;
        }
        listeners.clear();
    }

    /**
     * 当网络得到网络连接后调用该方法
     */
    public void notifyConnected() {
        if (listeners.isEmpty()) {
            return;
        }
        // The loop walks a snapshot of the copy-on-write list, so a listener that unregisters
        // itself during the callback still completes this round without error.
        for (NetStatusListener listener : listeners) {
            listener.onConnected();
        }
    }

    /**
     * 当网络被切断后调用该方法
     */
    public void notifyDisConnected() {
        if (listeners.isEmpty()) {
            return;
        }
        for (NetStatusListener listener : listeners) {
            listener.onDisConnected();
        }
    }

    public interface NetStatusListener {
        /**
         * 当网络得到网络连接后回调该方法
         */
        void onConnected();

        /**
         * 当网络被切断后回调该方法
         */
        void onDisConnected();
    }
}

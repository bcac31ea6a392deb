package com.hikvision.automobile.utils;

/**
 * Results of a server discovery attempt.
 */
public interface SocketBroadcastCallback {
    /**
     * 获取服务端的相关信息
     * @param address
     */
    void getServerMessage(String address);

    /**
     * 超时
     * @param address
     */
    void getServerTimeout(String address);

    /**
     * 失败
     * @param address
     */
    void getServerFailed(String address);
}

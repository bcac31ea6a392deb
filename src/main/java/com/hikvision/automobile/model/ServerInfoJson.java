package com.hikvision.automobile.model;

/**
 * Address a device announces in answer to the discovery broadcast.
 */
public class ServerInfoJson {
    String ip;
    int port;

    public ServerInfoJson() {
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }
}

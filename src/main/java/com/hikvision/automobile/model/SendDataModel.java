package com.hikvision.automobile.model;

/**
 * One framed request waiting to be written to the device socket.
 */
public class SendDataModel {
    int msgId;
    byte[] data;

    public SendDataModel() {
    }

    public int getMsgId() {
        return msgId;
    }

    public void setMsgId(int msgId) {
        this.msgId = msgId;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }
}

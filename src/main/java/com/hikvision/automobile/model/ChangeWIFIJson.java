package com.hikvision.automobile.model;

/**
 * Reply to the Wi-Fi name and password change (msg_id 1554).
 */
public class ChangeWIFIJson {
    int rval;

    public ChangeWIFIJson() {
    }

    public int getRval() {
        return rval;
    }

    public void setRval(int rval) {
        this.rval = rval;
    }
}

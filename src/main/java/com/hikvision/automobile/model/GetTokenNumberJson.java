/*
 * Mutable data holder for integer token, msg_id, param, rval and dev_type plus a version string,
 * each exposed through a getter and setter.
 */
package com.hikvision.automobile.model;

public class GetTokenNumberJson {
    int token ;
    int msg_id ;
    int param ;
    int rval ;
    int dev_type;
    String version;
    /**
     * Leaves every int field at 0 and version null.
     */
    public GetTokenNumberJson() {
    }



    /**
     * Sets only the four given fields; dev_type stays 0 and version null.
     */
    public GetTokenNumberJson(int token , int msg_id , int param , int rval ) {
         this.token = token ;
        this.msg_id = msg_id ;
        this.param = param ;
        this.rval = rval ;
    }

    public int getToken() {
        return token;
    }

    public void setToken(int token) {
        this.token = token;
    }

    public int getMsg_id() {
        return msg_id;
    }

    public void setMsg_id(int msg_id) {
        this.msg_id = msg_id;
    }

    public int getParam() {
        return param;
    }

    public void setParam(int param) {
        this.param = param;
    }

    public int getRval() {
        return rval;
    }

    public void setRval(int rval) {
        this.rval = rval;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public int getDev_type() {
        return dev_type;
    }

    public void setDev_type(int dev_type) {
        this.dev_type = dev_type;
    }
}

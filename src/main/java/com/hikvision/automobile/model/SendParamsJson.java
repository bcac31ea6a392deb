/*
 * Carries one request's token, message number, parameter and type. An unset param or type stays
 * null and is left out. Token and msg_id are ints, never null, so an unset one goes out as 0.
 */
package com.hikvision.automobile.model;

/**
 * Request sent to the device: {"msg_id":..,"param":..,"token":..,"type":..}; null values are left
 * out.
 */
public class SendParamsJson {
    int token;
    int msg_id;
    String param;
    String type;

    public SendParamsJson() {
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

    public String getParam() {
        return param;
    }

    public void setParam(String param) {
        this.param = param;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}

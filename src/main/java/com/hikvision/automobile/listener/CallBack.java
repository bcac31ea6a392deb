/*
 * Single-method callback interface taking a string and an integer id.
 */
package com.hikvision.automobile.listener;

/**
 * 传递消息内容及msg id
 */
public interface CallBack {
    void getMessage(String jsonMessage , int msg_id);
}

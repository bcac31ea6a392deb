/*
 * Callback interface passing an integer parameter and string content.
 */
package com.hikvision.automobile.listener;

public interface AmbaListener {
    void receiverMessage(int param, String content);
}

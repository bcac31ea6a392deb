/*
 * Checks the helpers that read fields from the device's JSON text. A message without an rval, an
 * empty string or non-JSON text all read as rval 0, while a present rval such as -28 comes back as
 * is. Missing text fields come back as empty strings, never null.
 */
package com.hikvision.automobile.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class AnalysicResultTest {

    @Test
    public void notificationsAndOwnMessagesReadAsSuccess() {
        String notification = "{\"msg_id\":7,\"type\":\"file_new\",\"param\":\"/SD0/a.MP4\"}";
        assertEquals(0, AnalysicResult.getRval(notification));
        assertEquals(7, AnalysicResult.getMsgId(notification));
        assertEquals(0, AnalysicResult.getRval(""));
        assertEquals(0, AnalysicResult.getRval("amba_send_failed"));
        assertEquals(-28, AnalysicResult.getRval("{\"msg_id\":2,\"rval\":-28}"));
    }

    @Test
    public void textValuesAreNeverNull() {
        String reply = "{\"msg_id\":7,\"type\":\"move_file_status\",\"param\":{\"rval\":0,\"file\":\"a.mp4\"}}";
        assertEquals("move_file_status", AnalysicResult.getType(reply));
        // getParam returns the param object as JSON text, so it is parsed again to reach its file
        // field.
        assertEquals("a.mp4", com.alibaba.fastjson.JSON.parseObject(AnalysicResult.getParam(reply)).getString("file"));
        assertEquals("", AnalysicResult.getType("{\"msg_id\":1}"));
        assertEquals("", AnalysicResult.getParam(""));
    }
}

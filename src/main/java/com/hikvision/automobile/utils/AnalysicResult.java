package com.hikvision.automobile.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/**
 * Reads single values from a device reply or notification (a JSON object as text). A value that
 * is missing, or text that is not a JSON object, gives 0 for numbers and "" for text: notifications
 * carry no "rval", and the main screen passes "" for its own messages.
 */
public class AnalysicResult {

    public static int getRval(String json) {
        return getInt(json, "rval");
    }

    public static int getMsgId(String json) {
        return getInt(json, "msg_id");
    }

    public static String getType(String json) {
        return getText(json, "type");
    }

    /** The "param" value as text; an object or array comes back as its JSON text. */
    public static String getParam(String json) {
        return getText(json, "param");
    }

    private static int getInt(String json, String key) {
        JSONObject object = parse(json);
        try {
            return object == null ? 0 : object.getIntValue(key);
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static String getText(String json, String key) {
        JSONObject object = parse(json);
        String value = object == null ? null : object.getString(key);
        return value == null ? "" : value;
    }

    private static JSONObject parse(String json) {
        if (StringUtil.isEmpty(json)) {
            return null;
        }
        try {
            Object value = JSON.parse(json);
            return value instanceof JSONObject ? (JSONObject) value : null;
        } catch (RuntimeException e) {
            return null;
        }
    }
}

package com.hikvision.automobile.model;

import com.alibaba.fastjson.JSONArray;

/**
 * Reply to the options request (msg_id 9): the setting's name and the values it accepts.
 */
public class GetOptionsJson {
    String param;
    JSONArray options;

    public GetOptionsJson() {
    }

    public String getParam() {
        return param;
    }

    public void setParam(String param) {
        this.param = param;
    }

    public JSONArray getOptions() {
        return options;
    }

    public void setOptions(JSONArray options) {
        this.options = options;
    }
}

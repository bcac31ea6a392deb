package com.hikvision.automobile.model;

import com.alibaba.fastjson.JSONArray;

/**
 * Reply to the all-settings request (msg_id 3): param is a list of one-key objects, e.g.
 * [{"video_resolution":"1080P@30"},{"sound_switch":"on"}].
 */
public class GetAllParamsJson {
    JSONArray param;

    public GetAllParamsJson() {
    }

    public JSONArray getParam() {
        return param;
    }

    public void setParam(JSONArray param) {
        this.param = param;
    }
}

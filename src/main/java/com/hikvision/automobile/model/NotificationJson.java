package com.hikvision.automobile.model;

/**
 * Device notification (msg_id 7 and the event replies), e.g.
 * {"msg_id":7,"type":"file_new","param":"/tmp/SD0/NORMAL/a.MP4"}. A param that is a JSON object
 * arrives as its JSON text.
 */
public class NotificationJson {
    String type;
    String param;

    public NotificationJson() {
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getParam() {
        return param;
    }

    public void setParam(String param) {
        this.param = param;
    }
}

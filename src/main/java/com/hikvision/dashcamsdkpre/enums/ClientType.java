package com.hikvision.dashcamsdkpre.enums;

import java.io.Serializable;

/**
 * @description:会话客户端类型, sent as clientType in the start-session request
 */

public enum ClientType implements Serializable {
    PHONE_APP(1);

    private int mType;

    ClientType(int type) {
        mType = type;
    }

    public int getType() {
        return mType;
    }
}

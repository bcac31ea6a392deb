package com.hikvision.dashcamsdkpre.enums;

import java.io.Serializable;

/**
 * @description:摄像通道, sent as chanNo; the front camera is channel 1
 */

public enum ChannelType implements Serializable {
    FRONT(1);

    private int mType;

    ChannelType(int type) {
        mType = type;
    }

    public int getType() {
        return mType;
    }
}

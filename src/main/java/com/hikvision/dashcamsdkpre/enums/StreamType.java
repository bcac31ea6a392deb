/*
 * Names the main and sub video streams, each tied to the VideoStreamType whose wire code it
 * carries.
 */
package com.hikvision.dashcamsdkpre.enums;

import com.hikvision.dashcamsdkpre.enums.ImageCapability.VideoStreamType;

/**
 * @description:码流类型; the wire codes are those of {@link VideoStreamType}
 */

public enum StreamType {
    MAIN_STREAM(VideoStreamType.VIDEO_STREAM_MAIN),
    SUB_STREAM(VideoStreamType.VIDEO_STREAM_SUB);

    private VideoStreamType mVideoStreamType;

    StreamType(VideoStreamType videoStreamType) {
        mVideoStreamType = videoStreamType;
    }

    /**
     * Scans the constants for the one whose VideoStreamType code equals type; a code matching
     * neither gives null.
     */
    public static StreamType getValue(int type) {
        for (StreamType value : values()) {
            if (value.mVideoStreamType.getType() == type) {
                return value;
            }
        }
        return null;
    }
}

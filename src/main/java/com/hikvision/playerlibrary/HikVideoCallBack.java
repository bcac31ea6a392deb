package com.hikvision.playerlibrary;

/**
 * 播放器业务事件回调. HikPreviewPlayer and HikRecordPlayer call it on the main thread.
 * msgID: 1xx stream client (105 open), 2xx player (216 first frame, 217 each frame, 218 end,
 * 226 stopped, 228/230 paused/resumed), 3xx buffering and files, 4xx released, bad parameter,
 * file overwritten on the device; msg is its name, or a size for 305.
 */
public interface HikVideoCallBack {

    void onVideoSuccess(int msgID, String msg);

    void onVideoFailure(int msgID, String msg, int errorCode);
}

/*
 * Opens, keeps alive and closes the session with the device, and guards session start with a
 * timeout. startSession resets the header number, sends the request with a header and starts a
 * 5000 ms timer. handleStartSessionResult stops that timer, stores the returned token and AES key
 * in DashcamApi, and reports success only when a key came back. If no reply is handled first, the
 * timer reports a failure with result 4096. The timer field is read and changed only while holding
 * the SessionApi class lock.
 */
package com.hikvision.dashcamsdkpre.api;

import android.text.TextUtils;

import com.hikvision.dashcamsdkpre.BaseBO;
import com.hikvision.dashcamsdkpre.DashcamApi;
import com.hikvision.dashcamsdkpre.StartSessionBO;
import com.hikvision.dashcamsdkpre.StartSessionDTO;
import com.hikvision.dashcamsdkpre.enums.DashcamConstantsEnum;
import com.hikvision.dashcamsdkpre.listener.DashcamResponseListener;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class SessionApi extends BaseApi {

    private static final int SESSION_FAIL = 4096; // 连接设备超时错误码
    private static final int MONITOR_TIME = 5000; // 超时时间
    private static Timer mSessionMonitorTimer; // Session超时监听器

    /**
     * 开始会话
     */
    public static int startSession(StartSessionDTO dto, DashcamResponseListener<? super StartSessionBO> listener) {
        // The header number is reset to 0 first, even if the DTO then serializes to empty and -1
        // is returned.
        DashcamApi.getInstance().setMsgHeaderNo(0);
        String json = dto.toJSONString();
        if (TextUtils.isEmpty(json)) {
            return -1;
        }
        // 带消息头发送请求，返回消息号
        int requestNo = DashcamApi.getInstance().sendRequestWithHeader(json, listener);
        // The timeout starts only when the send returned a message number, so a failed send gives
        // -1 and no later failure callback.
        if (requestNo >= 0) {
            //开启session监听器
            startSessionMonitorTimer(listener);
        }
        return requestNo;

    }

    public static void handleStartSessionResult(JSONObject object, DashcamResponseListener<StartSessionBO> listener) {
        // Stopped before the listener check, so any handled reply cancels the timeout even with a
        // null listener.
        stopSessionMonitorTimer();
        StartSessionBO bo = new StartSessionBO();
        if (!initBaseBO(object, bo, DashcamConstantsEnum.HAT_START_SESSION, listener)) {
            return;
        }
        bo.resolve(object);
        // token和key由SDK保存
        DashcamApi.getInstance().initTokenAndKey(bo.getToken(), bo.getAESKey());
        // key为空时视为失败
        if (!TextUtils.isEmpty(bo.getAESKey())) {
            listener.onDashcamResponseSuccess(bo);
        } else {
            listener.onDashcamResponseFailure(bo);
        }

    }

    /**
     * 结束会话
     */
    public static int stopSession(DashcamResponseListener<BaseBO> listener) {
        // Heartbeat stops before message id 2 is sent and stays stopped even if the send returns
        // -1.
        DashcamApi.getInstance().stopHeartBeat();
        return sendRequest(2, listener);
    }

    public static void handleStopSessionResult(JSONObject object, DashcamResponseListener<BaseBO> listener) {
        BaseBO bo = new BaseBO();
        if (!initBaseBO(object, bo, DashcamConstantsEnum.HAT_STOP_SESSION, listener)) {
            return;
        }
        bo.resolve(object);
        listener.onDashcamResponseSuccess(bo);
    }

    /**
     * session 保活
     */
    public static int keepAlive(DashcamResponseListener<BaseBO> listener) {
        return sendRequest(3, listener);
    }

    public static void handleKeepAliveResult(JSONObject object, DashcamResponseListener<BaseBO> listener) {
        BaseBO bo = new BaseBO();
        if (!initBaseBO(object, bo, DashcamConstantsEnum.HAT_DVR_CTRL_KEEP_ALIVE, listener)) {
            return;
        }
        bo.resolve(object);
        listener.onDashcamResponseSuccess(bo);
    }

    /**
     * 开始会话监听timer
     */
    private static synchronized void startSessionMonitorTimer(DashcamResponseListener<? super StartSessionBO> listener) {
        // Only one timer runs at a time. A second start while one is pending keeps the first timer
        // and its listener, so only the first listener gets the timeout.
        if (mSessionMonitorTimer == null) {
            final Timer timer = new Timer();
            mSessionMonitorTimer = timer;
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    synchronized (SessionApi.class) {
                        // If this timer was stopped or replaced before firing, it exits without
                        // reporting; the callback itself runs outside the lock.
                        if (mSessionMonitorTimer != timer) {
                            return;
                        }
                        stopSessionMonitorTimer();
                    }
                    StartSessionBO responseBO = new StartSessionBO();
                    responseBO.setResult(SESSION_FAIL);
                    listener.onDashcamResponseFailure(responseBO);
                }
            }, MONITOR_TIME);
        }
    }

    /**
     * 结束会话监听timer
     */
    private static synchronized void stopSessionMonitorTimer() {
        if (mSessionMonitorTimer != null) {
            mSessionMonitorTimer.cancel();
            mSessionMonitorTimer = null;
        }
    }
}

/*
 * Shared helpers for the API classes. The three sendRequest overloads turn a DTO, a ready JSON
 * string or a bare message id into JSON. Each hands it, with the listener, to the DashcamApi
 * singleton and returns its message number or -1. initBaseBO is the common first step of reply
 * handling: it copies the reply's status fields into a result object and reports failures, so a
 * handler resolves and reports success only when it returns true.
 */
package com.hikvision.dashcamsdkpre.api;

import android.text.TextUtils;

import com.hikvision.dashcamsdkpre.BaseBO;
import com.hikvision.dashcamsdkpre.BaseDTO;
import com.hikvision.dashcamsdkpre.DashcamApi;
import com.hikvision.dashcamsdkpre.enums.DashcamConstantsEnum;
import com.hikvision.dashcamsdkpre.listener.DashcamResponseListener;
import com.hikvision.dashcamsdkpre.util.DashcamLog;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseApi {

    /**
     * Returns true only when a listener exists and rval is 0. With no listener the bo is left
     * untouched and false is returned, so callers drop the reply silently. A missing rval or msgNo
     * reads as -1; for example a reply without rval counts as failed and its whole JSON text
     * becomes the error message.
     */
    public static boolean initBaseBO(JSONObject object, BaseBO bo, DashcamConstantsEnum responseID, DashcamResponseListener listener) {
        if (listener == null) {
            return false;
        }
        int rVal = object.optInt("rval", -1);
        bo.setResult(rVal);
        bo.setResponseID(responseID);
        bo.setMsgNo(object.optInt("msgNo", -1));

        if (rVal != 0) {
            bo.setErrorMsg(object.toString());
            listener.onDashcamResponseFailure(bo);
            return false;
        }
        return true;
    }

    /**
     * 基类发送业务请求
     *
     * @param dto      请求具体参数
     * @param listener 回调
     * @return 请求消息号，失败返回-1
     */
    public static int sendRequest(BaseDTO dto, DashcamResponseListener listener) {
        String json = dto.toJSONString();
        if (TextUtils.isEmpty(json)) {
            return -1;
        }
        return DashcamApi.getInstance().sendRequest(json, listener);
    }

    /**
     * 基类发送业务请求
     *
     * @param dto      请求具体参数
     * @param listener 回调
     * @return 请求消息号，失败返回-1
     */
    public static int sendRequest(String dto, DashcamResponseListener listener) {
        if (TextUtils.isEmpty(dto)) {
            return -1;
        }
        return DashcamApi.getInstance().sendRequest(dto, listener);
    }

    /**
     * Builds the {token, msgId} body for requests without parameters; a JSONException is logged
     * and gives -1 without sending.
     */
    public static int sendRequest(int msgId, DashcamResponseListener listener) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("token", DashcamApi.getInstance().getToken());
            obj.put("msgId", msgId);

            String json = obj.toString();
            int result = DashcamApi.getInstance().sendRequest(json, listener);
            return result;
        } catch (JSONException e) {
            DashcamLog.errorLog(DashcamApi.TAG, "JSONException : " + e.getMessage());
        }
        return -1;
    }
}

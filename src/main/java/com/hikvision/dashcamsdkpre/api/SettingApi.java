/*
 * Sends a parameter change as a serialized SetSettingDTO and reports the outcome. On rval 0 the
 * listener gets a BaseBO with only result, response id and message number, since nothing else in
 * the reply is parsed.
 */
package com.hikvision.dashcamsdkpre.api;

import com.hikvision.dashcamsdkpre.BaseBO;
import com.hikvision.dashcamsdkpre.SetSettingDTO;
import com.hikvision.dashcamsdkpre.enums.DashcamConstantsEnum;
import com.hikvision.dashcamsdkpre.listener.DashcamResponseListener;

import org.json.JSONObject;

public class SettingApi extends BaseApi {

    public static int setParam(SetSettingDTO dto, DashcamResponseListener<BaseBO> listener) {
        return sendRequest(dto, listener);
    }

    public static void handleSetParam(JSONObject object, DashcamResponseListener<BaseBO> listener) {
        BaseBO bo = new BaseBO();
        if (!initBaseBO(object, bo, DashcamConstantsEnum.HAT_SET_PARAM, listener)) {
            return;
        }
        listener.onDashcamResponseSuccess(bo);
    }


}

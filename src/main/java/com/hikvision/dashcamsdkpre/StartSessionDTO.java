package com.hikvision.dashcamsdkpre;

import com.hikvision.dashcamsdkpre.enums.ClientType;
import com.hikvision.dashcamsdkpre.util.DashcamLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * start session DTO; the SDK sends it as the one plain (unencrypted) request
 */
public class StartSessionDTO extends BaseDTO {

    private ClientType mClientType;

    public void setClientType(ClientType clientType) {
        this.mClientType = clientType;
    }

    /**
     * Builds the message with msgId 1, carrying the client type code.
     */
    @Override
    public String toJSONString() {
        JSONObject json = new JSONObject();
        try {
            json.put(DashcamApi.PARAM_MSG_ID, 1);
            JSONObject params = new JSONObject();
            params.put("clientType", mClientType.getType());
            addParamObject(json, params);
        } catch (JSONException e) {
            DashcamLog.errorLog(DashcamApi.TAG, e.getMessage());
            return "";
        }
        return json.toString();
    }

    public StartSessionDTO() {
    }
}

/*
 * Builds the stop-record request, a JSON object with msgId and token only; the Parcel constructor
 * just restores the base fields.
 */
package com.hikvision.dashcamsdkpre;

import android.os.Parcel;
import android.os.Parcelable;

import com.hikvision.dashcamsdkpre.util.DashcamLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * stop record DTO
 */
public class StopRecordDTO extends BaseDTO implements Parcelable {

    /**
     * Builds the message with msgId 12294; it carries only the token.
     */
    @Override
    public String toJSONString() {
        JSONObject json = new JSONObject();
        try {
            json.put(DashcamApi.PARAM_MSG_ID, 12294);
            // The token is fetched from the DashcamApi singleton each time the string is built.
            json.put(DashcamApi.PARAM_TOKEN, DashcamApi.getInstance().getToken());
        } catch (JSONException e) {
            // On a JSON error it logs and returns an empty string instead of throwing.
            DashcamLog.errorLog(DashcamApi.TAG, e.getMessage());
            return "";
        }
        return json.toString();
    }

    public StopRecordDTO() {
    }

    protected StopRecordDTO(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<StopRecordDTO> CREATOR = new StopRecordDTOCreator();
}

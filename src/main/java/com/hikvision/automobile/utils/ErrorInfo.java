package com.hikvision.automobile.utils;

import android.content.Context;

import com.hikvision.dashcamsdkpre.enums.DashcamErrorCodesEnum;

/**
 * Looks up the text of an Amba reply's rval in two steps: its position in the device error
 * catalogue (DashcamErrorCodesEnum), then that entry's text. A code the catalogue lacks takes the
 * position of "unknown error".
 */
public class ErrorInfo {
    private final Context mContext;

    public ErrorInfo(Context context) {
        mContext = context;
    }

    public int getErrorPosition(int rval) {
        DashcamErrorCodesEnum error = DashcamErrorCodesEnum.getValue(Math.abs(rval));
        if (error == null) {
            error = DashcamErrorCodesEnum.AE_SYS_UNKNOWN_ERROR;
        }
        return error.ordinal();
    }

    public String getErrorReason(int position) {
        return ErrorCodesUtil.getDeviceErrorMsg(DashcamErrorCodesEnum.values()[position].getType(),
                mContext);
    }
}

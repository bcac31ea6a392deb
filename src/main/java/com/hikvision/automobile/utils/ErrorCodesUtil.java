package com.hikvision.automobile.utils;

import android.content.Context;

import com.hikvision.automobile.R;
import com.hikvision.dashcamsdkpre.enums.DashcamErrorCodesEnum;

import java.util.Locale;

/**
 * Text for the error codes of the device and of the upgrade platform. Device codes are the
 * DashcamErrorCodesEnum catalogue: the SDK reports them as they are, the Amba protocol negated
 * (-28 is code 28). The text is Chinese when the app (the context's locale, or the phone's when no
 * context is given) runs in Chinese, English otherwise.
 */
public class ErrorCodesUtil {

    /** Text for an SDK result code (BaseBO.getResult()). */
    public static String getPreProtocolErrorMsg(int result) {
        return getDeviceErrorMsg(result, null);
    }

    /** Text for an Amba reply's rval. */
    public static String getAmbaErrorMsg(int rval, Context context) {
        return getDeviceErrorMsg(rval, context);
    }

    /**
     * Text for an upgrade platform failure: its result code, or the request's failure message
     * (null when there is none), which says the platform was not reached.
     */
    public static String getErrorMsg(String code, Context context) {
        if (StringUtil.isEmpty(code) || !code.matches("-?\\d+")) {
            return context.getString(R.string.ae_base_platform_unreachable);
        }
        return context.getString(R.string.ae_base_platform_error, code);
    }

    static String getDeviceErrorMsg(int code, Context context) {
        int type = Math.abs(code);
        Locale locale = context != null
                ? context.getResources().getConfiguration().locale : Locale.getDefault();
        if ("zh".equals(locale.getLanguage())) {
            return DashcamErrorCodesEnum.getDescriptionByType(type);
        }
        return DashcamErrorCodesEnum.getDescriptionEnByType(type);
    }
}

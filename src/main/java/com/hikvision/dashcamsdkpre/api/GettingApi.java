/*
 * Queries the device for files, storage, device info and settings, and asks it to delete or move
 * files. File list, storage info, delete, move and single-setting requests send serialized DTOs.
 * Device info (4098) and all current settings (4097) send only token and message id, and moveAll
 * assembles its own body by hand. Handlers check status via initBaseBO, resolve the reply into the
 * matching BO where one exists, and call the listener's success callback. Delete and move report
 * only a BaseBO with status fields.
 */
package com.hikvision.dashcamsdkpre.api;

import com.hikvision.dashcamsdkpre.BaseBO;
import com.hikvision.dashcamsdkpre.DashcamApi;
import com.hikvision.dashcamsdkpre.DeleteFileListDTO;
import com.hikvision.dashcamsdkpre.GetAllCurrentSettingsBO;
import com.hikvision.dashcamsdkpre.GetDeviceInfoBO;
import com.hikvision.dashcamsdkpre.GetFileListBO;
import com.hikvision.dashcamsdkpre.GetFileListDTO;
import com.hikvision.dashcamsdkpre.GetSettingBO;
import com.hikvision.dashcamsdkpre.GetSettingDTO;
import com.hikvision.dashcamsdkpre.GetStorageInfoBO;
import com.hikvision.dashcamsdkpre.GetStorageInfoDTO;
import com.hikvision.dashcamsdkpre.MoveFileListDTO;
import com.hikvision.dashcamsdkpre.enums.DashcamConstantsEnum;
import com.hikvision.dashcamsdkpre.listener.DashcamResponseListener;

import org.json.JSONException;
import org.json.JSONObject;

public class GettingApi extends BaseApi {

    public static int getFileList(GetFileListDTO dto, DashcamResponseListener<GetFileListBO> listener) {
        return sendRequest(dto, listener);
    }

    /**
     * The file list BO is filled by resolve only after rval is 0. On failure the listener gets the
     * BO with result, response id, message number and the reply text as error message.
     */
    public static void handleGetFileList(JSONObject object, DashcamResponseListener<GetFileListBO> listener) {
        GetFileListBO bo = new GetFileListBO();
        if (!initBaseBO(object, bo, DashcamConstantsEnum.HAT_GET_FILE_LIST, listener)) {
            return;
        }
        bo.resolve(object);
        listener.onDashcamResponseSuccess(bo);
    }

    public static int getStorageInfo(GetStorageInfoDTO dto, DashcamResponseListener<GetStorageInfoBO> listener) {
        return sendRequest(dto, listener);
    }

    /**
     * A null listener or non-zero rval stops here; only a successful reply is resolved into
     * storage info.
     */
    public static void handleGetStorageInfo(JSONObject object, DashcamResponseListener<GetStorageInfoBO> listener) {
        GetStorageInfoBO bo = new GetStorageInfoBO();
        if (!initBaseBO(object, bo, DashcamConstantsEnum.HAT_GET_STORAGE_INFO, listener)) {
            return;
        }
        bo.resolve(object);
        listener.onDashcamResponseSuccess(bo);
    }

    /**
     * Returns -1 without sending when the DTO serializes to an empty string.
     */
    public static int deleteFileList(DeleteFileListDTO dto, DashcamResponseListener<BaseBO> listener) {
        return sendRequest(dto, listener);
    }

    public static void handleDeleteFileList(JSONObject object, DashcamResponseListener<BaseBO> listener) {
        BaseBO bo = new BaseBO();
        if (!initBaseBO(object, bo, DashcamConstantsEnum.HAT_DELETE_FILE_LIST, listener)) {
            return;
        }
        listener.onDashcamResponseSuccess(bo);
    }

    public static int moveFileList(MoveFileListDTO dto, DashcamResponseListener<BaseBO> listener) {
        return sendRequest(dto, listener);
    }

    /**
     * Only the status fields are reported; nothing from the reply body is parsed.
     */
    public static void handleMoveFileList(JSONObject object, DashcamResponseListener<BaseBO> listener) {
        BaseBO bo = new BaseBO();
        if (!initBaseBO(object, bo, DashcamConstantsEnum.HAT_MOVE_FILE_LIST, listener)) {
            return;
        }
        listener.onDashcamResponseSuccess(bo);
    }

    public static int getDeviceInfo(DashcamResponseListener<GetDeviceInfoBO> listener) {
        return sendRequest(4098, listener);
    }

    public static void handleGetDeviceInfoResult(JSONObject object, DashcamResponseListener<GetDeviceInfoBO> listener) {
        GetDeviceInfoBO bo = new GetDeviceInfoBO();
        if (!initBaseBO(object, bo, DashcamConstantsEnum.HAT_GET_DEVICE_INFO, listener)) {
            return;
        }
        bo.resolve(object);
        listener.onDashcamResponseSuccess(bo);
    }

    /**
     * 移动文件不是使用移动文件列表接口
     */
    public static int moveAll(int srcType, int dstDriver, int dstType) {
        // Builds {msgId: 4103, token, param: {srcType, dstDriver, dstType}} by hand rather than
        // from a DTO.
        try {
            JSONObject body = new JSONObject();
            body.put("msgId", 4103);
            body.put("token", DashcamApi.getInstance().getToken());

            JSONObject param = new JSONObject();
            param.put("srcType", srcType);
            param.put("dstDriver", dstDriver);
            param.put("dstType", dstType);

            body.put("param", param);

            String json = body.toString();
            // A null listener is passed, so the caller learns only the message number or -1 and is
            // given no success or failure callback.
            int msgId = sendRequest(json, null);

            return msgId;

        } catch (JSONException e1) {
            // On a JSONException the stack trace is printed and -1 returned; nothing is sent.
            e1.printStackTrace();
        }
        return -1;
    }

    public static int getAllCurrentSettings(DashcamResponseListener<GetAllCurrentSettingsBO> listener) {
        return sendRequest(4097, listener);
    }

    /**
     * On rval 0 the whole settings reply is resolved into the BO before success.
     */
    public static void handleGetAllCurrentSettingsResult(JSONObject object, DashcamResponseListener<GetAllCurrentSettingsBO> listener) {
        GetAllCurrentSettingsBO bo = new GetAllCurrentSettingsBO();
        if (!initBaseBO(object, bo, DashcamConstantsEnum.HAT_GET_ALL_CURRENT_SETTINGS, listener)) {
            return;
        }
        bo.resolve(object);
        listener.onDashcamResponseSuccess(bo);
    }

    public static int getSetting(GetSettingDTO dto, DashcamResponseListener<GetSettingBO> listener) {
        return sendRequest(dto, listener);
    }

    /**
     * Same shape as the all-settings handler, but tagged HAT_GET_SETTING so the BO records which
     * request it answers.
     */
    public static void handleGetSettingResult(JSONObject object, DashcamResponseListener<GetSettingBO> listener) {
        GetSettingBO bo = new GetSettingBO();
        if (!initBaseBO(object, bo, DashcamConstantsEnum.HAT_GET_SETTING, listener)) {
            return;
        }
        bo.resolve(object);
        listener.onDashcamResponseSuccess(bo);
    }

}

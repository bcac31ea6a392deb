/*
 * Sends device control commands and reports their outcome. Commands with parameters (start and
 * stop recording, taking a photo, time correction, formatting storage) go out as serialized DTOs.
 * Shutdown, reboot and factory reset send only token and a fixed message id. Each handler first
 * lets initBaseBO check rval and handle failure. Start record, stop record, take photo and time
 * correction then resolve the reply into their BO. Shutdown, reboot, factory reset and format
 * report a BaseBO carrying just result, response id and message number.
 */
package com.hikvision.dashcamsdkpre.api;

import com.hikvision.dashcamsdkpre.BaseBO;
import com.hikvision.dashcamsdkpre.CorrTimeDTO;
import com.hikvision.dashcamsdkpre.FormatStorageDeviceDTO;
import com.hikvision.dashcamsdkpre.StartRecordBO;
import com.hikvision.dashcamsdkpre.StartRecordDTO;
import com.hikvision.dashcamsdkpre.StopRecordBO;
import com.hikvision.dashcamsdkpre.StopRecordDTO;
import com.hikvision.dashcamsdkpre.TakePhotoBO;
import com.hikvision.dashcamsdkpre.TakePhotoDTO;
import com.hikvision.dashcamsdkpre.enums.DashcamConstantsEnum;
import com.hikvision.dashcamsdkpre.listener.DashcamResponseListener;

import org.json.JSONObject;

public class ControlApi extends BaseApi {

    /**
     * An empty serialization of the DTO returns -1 without sending anything.
     */
    public static int startRecord(StartRecordDTO dto, DashcamResponseListener<StartRecordBO> listener) {
        return sendRequest(dto, listener);
    }

    public static void handleStartRecord(JSONObject object, DashcamResponseListener<StartRecordBO> listener) {
        StartRecordBO bo = new StartRecordBO();
        // Returns false for a null listener too, so a reply with no listener is dropped without
        // parsing.
        if (!initBaseBO(object, bo, DashcamConstantsEnum.HAT_START_RECORD, listener)) {
            return;
        }
        bo.resolve(object);
        listener.onDashcamResponseSuccess(bo);
    }

    public static int stopRecord(StopRecordDTO dto, DashcamResponseListener<StopRecordBO> listener) {
        return sendRequest(dto, listener);
    }

    public static void handleStopRecord(JSONObject object, DashcamResponseListener<StopRecordBO> listener) {
        StopRecordBO bo = new StopRecordBO();
        if (!initBaseBO(object, bo, DashcamConstantsEnum.HAT_STOP_RECORD, listener)) {
            return;
        }
        bo.resolve(object);
        listener.onDashcamResponseSuccess(bo);
    }

    /**
     * Fixed message id 12290, next to 12291 for reboot and 12289 for factory reset.
     */
    public static int systemShutdown(DashcamResponseListener<BaseBO> listener) {
        return sendRequest(12290, listener);
    }

    public static void handleSystemShutdown(JSONObject object, DashcamResponseListener<BaseBO> listener) {
        BaseBO bo = new BaseBO();
        // No resolve step: the BaseBO reported on success holds only the status fields initBaseBO
        // set.
        if (!initBaseBO(object, bo, DashcamConstantsEnum.HAT_SYSTEM_SHUTDOWN, listener)) {
            return;
        }
        listener.onDashcamResponseSuccess(bo);
    }

    public static int systemReboot(DashcamResponseListener<BaseBO> listener) {
        return sendRequest(12291, listener);
    }

    public static void handleSystemReboot(JSONObject object, DashcamResponseListener<BaseBO> listener) {
        BaseBO bo = new BaseBO();
        if (!initBaseBO(object, bo, DashcamConstantsEnum.HAT_SYSTEM_REBOOT, listener)) {
            return;
        }
        listener.onDashcamResponseSuccess(bo);
    }

    public static int factoryReset(DashcamResponseListener<BaseBO> listener) {
        return sendRequest(12289, listener);
    }

    public static void handleFactoryReset(JSONObject object, DashcamResponseListener<BaseBO> listener) {
        BaseBO bo = new BaseBO();
        if (!initBaseBO(object, bo, DashcamConstantsEnum.HAT_FACTORY_RESET, listener)) {
            return;
        }
        listener.onDashcamResponseSuccess(bo);
    }

    /**
     * Returns the message number from DashcamApi, or -1 when the DTO serializes to an empty
     * string.
     */
    public static int takePhoto(TakePhotoDTO dto, DashcamResponseListener<TakePhotoBO> listener) {
        return sendRequest(dto, listener);
    }

    public static void handleTakePhoto(JSONObject object, DashcamResponseListener<TakePhotoBO> listener) {
        TakePhotoBO bo = new TakePhotoBO();
        if (!initBaseBO(object, bo, DashcamConstantsEnum.HAT_TAKE_PHOTO, listener)) {
            return;
        }
        bo.resolve(object);
        listener.onDashcamResponseSuccess(bo);
    }

    public static int corrTime(CorrTimeDTO dto, DashcamResponseListener<BaseBO> listener) {
        return sendRequest(dto, listener);
    }

    public static void handleCorrTime(JSONObject object, DashcamResponseListener<BaseBO> listener) {
        BaseBO bo = new BaseBO();
        if (!initBaseBO(object, bo, DashcamConstantsEnum.HAT_CORR_TIME, listener)) {
            return;
        }
        // Unlike the other BaseBO handlers in this class, this one also resolves the reply into
        // the BaseBO before success.
        bo.resolve(object);
        listener.onDashcamResponseSuccess(bo);
    }

    public static int formatStorageDevice(FormatStorageDeviceDTO dto, DashcamResponseListener<BaseBO> listener) {
        return sendRequest(dto, listener);
    }

    /**
     * Format reports success as soon as rval is 0; no other reply fields are read.
     */
    public static void handleFormatStorageDevice(JSONObject object, DashcamResponseListener<BaseBO> listener) {
        BaseBO bo = new BaseBO();
        if (!initBaseBO(object, bo, DashcamConstantsEnum.HAT_FORMAT_STORAGE_DEVICE, listener)) {
            return;
        }
        listener.onDashcamResponseSuccess(bo);
    }

}

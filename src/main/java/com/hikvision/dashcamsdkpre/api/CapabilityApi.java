/*
 * Requests the device's capability sets and turns the replies into result objects. Each of the six
 * getX methods sends a parameterless request with its own message id, 20480 through 20485, and
 * returns the message number or -1. Each matching handleX method builds its BO, lets initBaseBO
 * check the status and report failures, then resolves the JSON into the BO and passes it to the
 * listener's success callback. The get and handle halves share no state; they are tied only by the
 * reply and the listener each receives.
 */
package com.hikvision.dashcamsdkpre.api;

import com.hikvision.dashcamsdkpre.GetBasicCapabilitiesBO;
import com.hikvision.dashcamsdkpre.GetCapabilitiesBO;
import com.hikvision.dashcamsdkpre.GetImageCapabilitiesBO;
import com.hikvision.dashcamsdkpre.GetIntelligentCapabilitiesBO;
import com.hikvision.dashcamsdkpre.GetNetworkCapabilitiesBO;
import com.hikvision.dashcamsdkpre.GetStorageCapabilitiesBO;
import com.hikvision.dashcamsdkpre.enums.DashcamConstantsEnum;
import com.hikvision.dashcamsdkpre.listener.DashcamResponseListener;

import org.json.JSONObject;

public class CapabilityApi extends BaseApi {

    /**
     * Sends only token and msgId 20480; -1 means the JSON could not be built or DashcamApi
     * reported a failed send.
     */
    public static int getCapabilities(DashcamResponseListener<GetCapabilitiesBO> listener) {
        return sendRequest(20480, listener);
    }

    public static void handleGetCapabilitiesResult(JSONObject object, DashcamResponseListener<GetCapabilitiesBO> listener) {
        GetCapabilitiesBO bo = new GetCapabilitiesBO();
        // A false result covers two cases. With a null listener the reply is dropped with no
        // callback. With a non-zero rval the failure callback has already run. Either way resolve
        // is skipped.
        if (!initBaseBO(object, bo, DashcamConstantsEnum.HAT_GET_CAPABILITIES, listener)) {
            return;
        }
        // Parsing runs only for replies with rval 0, so the BO's fields are set before success
        // fires.
        bo.resolve(object);
        listener.onDashcamResponseSuccess(bo);
    }

    public static int getBasicCapabilities(DashcamResponseListener<GetBasicCapabilitiesBO> listener) {
        return sendRequest(20481, listener);
    }

    public static void handleGetBasicCapabilitiesResult(JSONObject object, DashcamResponseListener<GetBasicCapabilitiesBO> listener) {
        GetBasicCapabilitiesBO bo = new GetBasicCapabilitiesBO();
        if (!initBaseBO(object, bo, DashcamConstantsEnum.HAT_GET_DEVICE_CAPABILITIES, listener)) {
            return;
        }
        bo.resolve(object);
        listener.onDashcamResponseSuccess(bo);
    }

    public static int getImageCapabilities(DashcamResponseListener<GetImageCapabilitiesBO> listener) {
        return sendRequest(20482, listener);
    }

    public static void handleGetImageCapabilitiesResult(JSONObject object, DashcamResponseListener<GetImageCapabilitiesBO> listener) {
        GetImageCapabilitiesBO bo = new GetImageCapabilitiesBO();
        if (!initBaseBO(object, bo, DashcamConstantsEnum.HAT_GET_IMAGE_CAPABILITIES, listener)) {
            return;
        }
        bo.resolve(object);
        listener.onDashcamResponseSuccess(bo);
    }

    public static int getNetworkCapabilities(DashcamResponseListener<GetNetworkCapabilitiesBO> listener) {
        return sendRequest(20483, listener);
    }

    public static void handleGetNetworkCapabilitiesResult(JSONObject object, DashcamResponseListener<GetNetworkCapabilitiesBO> listener) {
        GetNetworkCapabilitiesBO bo = new GetNetworkCapabilitiesBO();
        if (!initBaseBO(object, bo, DashcamConstantsEnum.HAT_GET_NETWORK_CAPABILITIES, listener)) {
            return;
        }
        bo.resolve(object);
        listener.onDashcamResponseSuccess(bo);
    }

    public static int getStorageCapabilities(DashcamResponseListener<GetStorageCapabilitiesBO> listener) {
        return sendRequest(20484, listener);
    }

    public static void handleGetStorageCapabilitiesResult(JSONObject object, DashcamResponseListener<GetStorageCapabilitiesBO> listener) {
        GetStorageCapabilitiesBO bo = new GetStorageCapabilitiesBO();
        if (!initBaseBO(object, bo, DashcamConstantsEnum.HAT_GET_STORAGE_CAPABILITIES, listener)) {
            return;
        }
        bo.resolve(object);
        listener.onDashcamResponseSuccess(bo);
    }

    public static int getIntelligentCapabilities(DashcamResponseListener<GetIntelligentCapabilitiesBO> listener) {
        // Last of the consecutive ids; each getX uses its own and none is shared.
        return sendRequest(20485, listener);
    }

    public static void handleGetIntelligentCapabilitiesResult(JSONObject object, DashcamResponseListener<GetIntelligentCapabilitiesBO> listener) {
        GetIntelligentCapabilitiesBO bo = new GetIntelligentCapabilitiesBO();
        if (!initBaseBO(object, bo, DashcamConstantsEnum.HAT_GET_INTELLIGENT_CAPABILITIES, listener)) {
            return;
        }
        bo.resolve(object);
        listener.onDashcamResponseSuccess(bo);
    }

}

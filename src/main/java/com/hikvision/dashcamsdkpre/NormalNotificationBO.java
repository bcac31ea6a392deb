package com.hikvision.dashcamsdkpre;

import com.hikvision.dashcamsdkpre.enums.NormalNotificationType;
import com.hikvision.dashcamsdkpre.enums.StorageCapability.SDStatusType;

import org.json.JSONObject;

/**
 * Normal notification (msgId 16384): {"msgId":16384,"param":{"type":n,...}}, where n is the
 * position of the kind in {@link NormalNotificationType} and the other param keys are the payload.
 */
public class NormalNotificationBO extends BaseBO {

    private NormalNotificationType mNormalNotificationType;
    /**
     * StorageStatus, RecordStatus, FileNew or FileDelete by type; null for the other kinds.
     */
    private Object mNotification;

    public NormalNotificationType getNormalNotificationType() {
        return mNormalNotificationType;
    }

    public Object getNotification() {
        return mNotification;
    }

    /**
     * Takes the whole message. An unknown type leaves the kind null.
     */
    @Override
    public void resolve(JSONObject json) {
        JSONObject param = resolveParamObject(json);
        if (param == null) {
            return;
        }
        int type = param.optInt("type", -1);
        if (type < 0 || type >= NormalNotificationType.values().length) {
            return;
        }
        mNormalNotificationType = NormalNotificationType.values()[type];
        switch (mNormalNotificationType) {
            case STORAGE_STATUS:
                mNotification = new StorageStatus(param);
                break;
            case RECORD_STATUS:
                mNotification = new RecordStatus(param);
                break;
            case DEVICE_NEW_FILE:
                mNotification = new FileNew(param);
                break;
            case DEVICE_DELETE_FILE:
                mNotification = new FileDelete(param);
                break;
            default:
                break;
        }
    }

    /**
     * SD card state: status is an {@link SDStatusType} code; an unknown code gives null.
     */
    public static class StorageStatus {
        private SDStatusType mStatus;

        StorageStatus(JSONObject param) {
            mStatus = SDStatusType.getValue(param.optInt("status", -1));
        }

        public SDStatusType getStatus() {
            return mStatus;
        }
    }

    /**
     * Recording state: 0 idle, anything else recording.
     */
    public static class RecordStatus {
        private int mStatus;

        RecordStatus(JSONObject param) {
            mStatus = param.optInt("status");
        }

        public int getStatus() {
            return mStatus;
        }
    }

    /**
     * A file the device has just written; fileType 0 normal video, 1 event video, 3 photo.
     */
    public static class FileNew {
        private String mFileName;
        private String mFileThm;
        private int mFileType;
        private String mFileTime;

        FileNew(JSONObject param) {
            mFileName = param.optString("fileName");
            mFileThm = param.optString("fileThm");
            mFileType = param.optInt("fileType");
            mFileTime = param.optString("fileTime");
        }

        public String getFileName() {
            return mFileName;
        }

        public String getFileThm() {
            return mFileThm;
        }

        public int getFileType() {
            return mFileType;
        }

        public String getFileTime() {
            return mFileTime;
        }
    }

    /**
     * A file the device has removed.
     */
    public static class FileDelete {
        private String mFileName;
        private int mFileType;

        FileDelete(JSONObject param) {
            mFileName = param.optString("fileName");
            mFileType = param.optInt("fileType");
        }

        public String getFileName() {
            return mFileName;
        }

        public int getFileType() {
            return mFileType;
        }
    }
}

/*
 * Carries the firmware the upgrade platform offers: the device model it targets, its version, the
 * address to fetch it from and its MD5 code, each set through its setter.
 */
package com.hikvision.automobile.model;

/**
 * Firmware the upgrade platform offers (the data object of its reply).
 */
public class FirmwareJson {
    String deviceModel;
    String version;
    String resourceUrl;
    /**
     * FileUtil.getFileMD5 gives lower-case hex for a local file; this value is kept exactly as it
     * arrives, with no change of letter case.
     */
    String md5Code;

    public FirmwareJson() {
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getResourceUrl() {
        return resourceUrl;
    }

    public void setResourceUrl(String resourceUrl) {
        this.resourceUrl = resourceUrl;
    }

    public String getMd5Code() {
        return md5Code;
    }

    public void setMd5Code(String md5Code) {
        this.md5Code = md5Code;
    }
}

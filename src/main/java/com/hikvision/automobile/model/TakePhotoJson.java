package com.hikvision.automobile.model;

/**
 * Newest photo or video shown on the camera page. param is the device path from the notification;
 * the other values are filled in by the app.
 */
public class TakePhotoJson {
    String param;
    int fileType;
    String url;
    String thumbnailUrl;

    public TakePhotoJson() {
    }

    public String getParam() {
        return param;
    }

    public void setParam(String param) {
        this.param = param;
    }

    public int getFileType() {
        return fileType;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }
}

package com.hikvision.automobile.model;

/**
 * One file of the album grid or of the local file list. fileType is 3 for a video and 2 for a
 * photo; time is the file's time in epoch milliseconds (0 when unknown); section is the number
 * of the day group the grid shows it under.
 */
public class GridItemModel {
    String path;
    String thumbPath;
    String fileName;
    String remoteType;
    int fileType;
    long time;
    int section;
    boolean selected;

    public GridItemModel() {
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getRemoteType() {
        return remoteType;
    }

    public void setRemoteType(String remoteType) {
        this.remoteType = remoteType;
    }

    public int getFileType() {
        return fileType;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getSection() {
        return section;
    }

    public void setSection(int section) {
        this.section = section;
    }

    public boolean isSelected() {
        return selected;
    }
}

package com.hikvision.automobile.model;

import java.util.List;

/**
 * One page of the device's file list: the total number of files on the device and the files of
 * this page.
 */
public class DeviceFileModel {
    int total;
    List<GridItemModel> fileList;

    public DeviceFileModel() {
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public List<GridItemModel> getFileList() {
        return fileList;
    }

    public void setFileList(List<GridItemModel> fileList) {
        this.fileList = fileList;
    }
}

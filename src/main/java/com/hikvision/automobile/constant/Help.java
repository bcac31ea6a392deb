package com.hikvision.automobile.constant;

/**
 * Pages of the camera page's help pager, each shown as one image. The pager that reads them
 * (CameraFragment.Adapter) is never created, and the first commit names no page.
 */
public enum Help {
    ;

    private final int image;

    Help(int image) {
        this.image = image;
    }

    /** Drawable resource id of the page. */
    public int getImage() {
        return image;
    }
}

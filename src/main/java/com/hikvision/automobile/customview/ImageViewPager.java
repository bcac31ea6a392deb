package com.hikvision.automobile.customview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The photo viewer's pager: its pages (zoomable photos) are changed by the thumbnail strip and the
 * slideshow, with swiping locked through setNoScroll.
 */
public class ImageViewPager extends NoScrollViewPager {

    public ImageViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

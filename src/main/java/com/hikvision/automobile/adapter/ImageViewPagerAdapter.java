/*
 * Shows a list of image addresses as swipeable, zoomable pages. instantiateItem builds a PhotoView
 * for each page, adds it to the container and returns the view itself as the page key. That is why
 * isViewFromObject compares identity, and why destroyItem can cast the key back to a View to
 * remove it.
 */
package com.hikvision.automobile.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.hikvision.automobile.R;
import com.hikvision.automobile.utils.HikLog;
import com.hikvision.automobile.utils.StringUtil;

import java.util.List;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 图片浏览适配器
 */
public class ImageViewPagerAdapter extends PagerAdapter {
    private final String TAG = ImageViewPagerAdapter.class.getSimpleName();

    private List<String> list;//图片地址集合

    /**
     * 构造函数
     *
     * @param list 图片地址集合
     */
    public ImageViewPagerAdapter(List<String> list) {
        this.list = list;
    }

    /**
     * getCount reads this list, so when its size changes the ViewPager must be told through
     * notifyDataSetChanged.
     */
    public void setList(List<String> list) {
        this.list = list;
    }

    /**
     * 初始化条目后，第二个参数返回key,在判断item是不是我们需要的view，系统会回调，例如return view==object
     *
     * @return key view==object
     */
    @Override
    public View instantiateItem(ViewGroup container, int position) {
        String imageUrl = list.get(position);
        HikLog.infoLog(TAG, imageUrl);

        final PhotoView imageView = new PhotoView(container.getContext());
        //Context实现了缩放监听时将其设为监听者
        if (container.getContext() instanceof PhotoViewAttacher.OnScaleChangeListener) {
            imageView.setOnScaleChangeListener((PhotoViewAttacher.OnScaleChangeListener) container.getContext());
        }

        // An empty address leaves the page blank and sends no request. Otherwise Glide shows black
        // while loading and the default image when the model is null.
        if (!StringUtil.isEmpty(imageUrl)) {
            Glide.with(container.getContext())
                    .load(imageUrl)
                    .placeholder(R.color.ae_black)
                    .fallback(R.drawable.ae_img_default_image)
                    .into(imageView);
        }

        container.addView(imageView, ViewPager.LayoutParams.MATCH_PARENT, ViewPager.LayoutParams.MATCH_PARENT);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}

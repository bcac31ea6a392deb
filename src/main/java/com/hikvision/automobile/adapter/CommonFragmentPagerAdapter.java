/*
 * Supplies a fixed list of fragments to a ViewPager, with optional tab titles; each position
 * indexes both lists directly.
 */
package com.hikvision.automobile.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 通用Fragment管理器适配器
 */
public class CommonFragmentPagerAdapter extends FragmentPagerAdapter {
    /**
     * Starts empty, so the constructor without titles leaves getPageTitle returning "".
     */
    private List<String> mTitle = new ArrayList<>();
    private List<Fragment> mFragmentList = new ArrayList<>();

    /**
     * 构造函数
     *
     * @param fm           FragmentManager
     * @param fragmentList 该适配器需要显示的Fragment
     */
    public CommonFragmentPagerAdapter(FragmentManager fm, List<Fragment> fragmentList) {
        super(fm);
        // The caller's list is kept by reference, so later changes to it change what getCount and
        // getItem return.
        mFragmentList = fragmentList;
    }

    /**
     * 构造函数
     *
     * @param fm           FragmentManager
     * @param titles       Fragment对应的标题
     * @param fragmentList 该适配器需要显示的Fragment
     */
    public CommonFragmentPagerAdapter(FragmentManager fm, List<String> titles, List<Fragment> fragmentList) {
        super(fm);
        mTitle = titles;
        mFragmentList = fragmentList;
    }

    @Override
    public Fragment getItem(int position) {
        return mFragmentList.get(position);
    }

    @Override
    public int getCount() {
        return mFragmentList.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Null or empty titles give "" for every page. A non-empty list needs an entry for each
        // requested position, otherwise List.get throws.
        if (mTitle == null || mTitle.size() == 0) {
            return "";
        } else {
            return mTitle.get(position);
        }
    }
}

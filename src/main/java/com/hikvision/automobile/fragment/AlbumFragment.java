/*
 * Hosts the album screen's three child pages (normal recordings, event recordings and images) in a
 * pager tied to a tab strip, and routes user actions to whichever page is selected. initView
 * builds the children and the adapter, so findView must run first because initView uses the pager
 * and tab views. A page-change listener keeps mCurrentIndex in step, so edit clicks, edit-count
 * updates and select-all updates reach the selected child. On becoming visible or resuming, the
 * shared Constant.ALBUM_TO_DELETE flag is cleared and the pager jumps to the event page; otherwise
 * becoming visible refreshes the visible child's media. Wi-Fi, device and not-connected notices
 * are fanned out to the children, and storage permission is requested with request code 3.
 */
package com.hikvision.automobile.fragment;

import android.Manifest;
import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hikvision.automobile.R;
import com.hikvision.automobile.adapter.CommonFragmentPagerAdapter;
import com.hikvision.automobile.base.BaseFragment;
import com.hikvision.automobile.constant.Constant;
import com.hikvision.automobile.customview.NoScrollViewPager;
import com.hikvision.automobile.listener.BackHandlerHelper;
import com.hikvision.automobile.listener.FragmentBackHandler;

import easypermissions.EasyPermissions;

import java.util.ArrayList;
import java.util.List;

/**
 *  相册
 *
 */
public class AlbumFragment extends BaseFragment implements View.OnClickListener, EasyPermissions.PermissionCallbacks, FragmentBackHandler {

    public static final String TAG = "AlbumFragment";

    private TextView tvEdit;
    private TabLayout tlPlayback;
    private NoScrollViewPager mViewPager;
    /**
     * Page order is the order of this list: 0 normal, 1 event, 2 image; the tab titles and every
     * index switch below rely on it.
     */
    private List<Fragment> mFragmentList = new ArrayList<>();
    /**
     * Selected page index; it is written only by onPageSelected and starts at 0, which matches the
     * pager's first page.
     */
    private int mCurrentIndex;
    /**
     * The three children are created lazily in initView and kept, so a repeated initView re-adds
     * the same instances instead of new ones.
     */
    private AlbumNormalFragment mFragmentNormal;
    private AlbumEventFragment mFragmentEvent;
    private AlbumImageFragment mFragmentImage;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflation is delegated to the base class, which takes the layout id directly.
        View view = super.onCreateView(inflater, container, R.layout.fragment_album_ae);
        return view;
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void setUserVisibleHint(final boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The non-empty check on the child manager's fragments means nothing runs until the pager
        // has attached children, since this hint can arrive before the views exist.
        if (isVisibleToUser) {//显示的状态下获取文件
            List<Fragment> fragmentList = getChildFragmentManager().getFragments();
            if (fragmentList != null && fragmentList.size() > 0) {
                if (Constant.ALBUM_TO_DELETE) {//删除图片或视频时，让viewpager回到“事件”页
                    Constant.ALBUM_TO_DELETE = false;
                    mViewPager.setCurrentItem(1);
                } else {//否则，显示哪一页就刷新哪一页的视频列表
                    // Slots 0, 1 and 2 of the child manager's list are each checked for the
                    // expected type and visibility, so only the child the user is looking at
                    // reloads its remote media.
                    if (fragmentList.get(0) != null && fragmentList.get(0).getUserVisibleHint()
                            && fragmentList.get(0) instanceof AlbumNormalFragment) {
                        AlbumNormalFragment fragment = (AlbumNormalFragment) fragmentList.get(0);
                        fragment.initRemoteMedia();
                    }
                    if (fragmentList.get(1) != null && fragmentList.get(1).getUserVisibleHint()
                            && fragmentList.get(1) instanceof AlbumEventFragment) {
                        AlbumEventFragment fragment = (AlbumEventFragment) fragmentList.get(1);
                        fragment.initRemoteMedia();
                    }
                    if (fragmentList.get(2) != null && fragmentList.get(2).getUserVisibleHint()
                            && fragmentList.get(2) instanceof AlbumImageFragment) {
                        AlbumImageFragment fragment = (AlbumImageFragment) fragmentList.get(2);
                        fragment.initRemoteMedia();
                    }
                }
                // Storage permission is checked on every visible pass; request code 3 is the value
                // onPermissionsDenied tests for.
                String[] perms = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                if (!EasyPermissions.hasPermissions(getActivity(), perms)) {
                    EasyPermissions.requestPermissions(this, getString(R.string.ae_permission_write_storage_denied),
                            3, perms);
                }
            }
        }
    }

    @Override
    public void findView(View view) {
        tvEdit = (TextView) view.findViewById(R.id.tv_edit);
        tvEdit.setOnClickListener(this);
        mViewPager = (NoScrollViewPager) view.findViewById(R.id.view_pager_album);
        // A limit of 3 keeps all three pages alive, so the children stay attached and keep their
        // state while the user switches tabs.
        mViewPager.setOffscreenPageLimit(3);//三个子fragment一起预加载
        // Swiping starts enabled; setNoScroll toggles it later together with tab clicks.
        mViewPager.setNoScroll(false);
        tlPlayback = (TabLayout) view.findViewById(R.id.tl_playback);
    }

    @Override
    public void initView(View view) {
        if (mFragmentEvent == null) {
            mFragmentEvent = new AlbumEventFragment();//页卡1
        }
        if (mFragmentNormal == null) {
            mFragmentNormal = new AlbumNormalFragment();//页卡0
        }
        if (mFragmentImage == null) {
            mFragmentImage = new AlbumImageFragment();//页卡2
        }
        // Titles are added in the same order as mFragmentList so tab i labels page i.
        List<String> titleList = new ArrayList<>(3);
        titleList.clear();
        titleList.add(getString(R.string.ae_tab_normal));
        titleList.add(getString(R.string.ae_tab_event));
        titleList.add(getString(R.string.ae_tab_image));
        // Clearing first keeps the list at exactly three entries if initView runs again.
        mFragmentList.clear();
        mFragmentList.add(mFragmentNormal);
        mFragmentList.add(mFragmentEvent);
        mFragmentList.add(mFragmentImage);

        CommonFragmentPagerAdapter mAdapter = new CommonFragmentPagerAdapter(getChildFragmentManager(), titleList, mFragmentList);
        mViewPager.setAdapter(mAdapter);
        tlPlayback.setupWithViewPager(mViewPager);// 将TabLayout和ViewPager关联起来
        tlPlayback.setTabsFromPagerAdapter(mAdapter);// 给Tabs设置适配器   若适配器为空的话，tab中显示的是“TAB” +"数字"
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageSelected(int position) {
                // The page that becomes selected has its options hidden before mCurrentIndex moves
                // to it, so later routed calls target the new page.
                switch (position) {//切换到哪个页卡就使那个页卡的options消失
                    case 0:
                        mFragmentNormal.hideOptions();
                        break;
                    case 1:
                        mFragmentEvent.hideOptions();
                        break;
                    case 2:
                        mFragmentImage.hideOptions();
                        break;
                }
                mCurrentIndex = position;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The delete flag is cleared before jumping, so the switch to the event page happens once
        // per set.
        if (Constant.ALBUM_TO_DELETE) {//删除图片或视频时，让viewpager回到“事件”页
            Constant.ALBUM_TO_DELETE = false;
            mViewPager.setCurrentItem(1);
        }
    }

    /**
     * Forwards the selection count to the current page only; for example with the event tab
     * selected (index 1), updateEditNumber(2) reaches mFragmentEvent alone.
     */
    public void updateEditNumber(final int num) {
        switch (mCurrentIndex) {//处理edit模式时点击底部条目选中或取消时的数量改变回调
            case 0:
                mFragmentNormal.updateEditNumber(num);
                break;
            case 1:
                mFragmentEvent.updateEditNumber(num);
                break;
            case 2:
                mFragmentImage.updateEditNumber(num);
                break;
        }
    }

    public void updateTitleText(String s) {//更新标题
        tvEdit.setText(s);
    }

    /**
     * Like updateEditNumber, only the page at mCurrentIndex recomputes its select-all state.
     */
    public void updateSelectAllStatus() {//根据各子页卡的选择情况更新全选状态
        switch (mCurrentIndex) {
            case 0:
                mFragmentNormal.updateSelectAllStatus();
                break;
            case 1:
                mFragmentEvent.updateSelectAllStatus();
                break;
            case 2:
                mFragmentImage.updateSelectAllStatus();
                break;
        }
    }

    public void showEditText(boolean isShow) {//显示或隐藏编辑按钮
        if (isShow) {
            tvEdit.setVisibility(View.VISIBLE);
        } else {
            tvEdit.setVisibility(View.GONE);
        }
    }

    public void setNoScroll(boolean b) {//设置viewpager及tab是否可切换
        mViewPager.setNoScroll(b);
        // The tab strip's first child is the container holding one view per tab; toggling each tab
        // view's clickable flag blocks tab taps while setNoScroll blocks swiping, so both ways of
        // changing page are locked together.
        LinearLayout linearLayout = (LinearLayout) tlPlayback.getChildAt(0);
        if (linearLayout != null) {
            for (int i = 0; i < linearLayout.getChildCount(); i++) {
                View item = linearLayout.getChildAt(i);
                if (item != null) {
                    if (b) {
                        item.setClickable(false);
                    } else {
                        item.setClickable(true);
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Only the edit text is handled; it toggles the options of the page at mCurrentIndex.
        switch (view.getId()) {
            case R.id.tv_edit:
                switch (mCurrentIndex) {
                    case 0:
                        mFragmentNormal.showOrHideOptions();
                        break;
                    case 1:
                        mFragmentEvent.showOrHideOptions();
                        break;
                    case 2:
                        mFragmentImage.showOrHideOptions();
                        break;
                }
                break;
        }
    }

    @Override
    public void onWifiConnected() {
        // The base handler runs first, then each child in page order; the cast requires every
        // child in mFragmentList to extend BaseFragment.
        super.onWifiConnected();
        //通知三个子页卡
        for (Fragment fragment : mFragmentList) {
            ((BaseFragment) fragment).onWifiConnected();
        }
    }

    @Override
    public void onWifiDisconnected() {
        super.onWifiDisconnected();
        //通知三个子页卡
        for (Fragment fragment : mFragmentList) {
            ((BaseFragment) fragment).onWifiDisconnected();
        }
    }

    @Override
    public void onWifiDisabled() {
        // Unlike the other connection callbacks, Wi-Fi being disabled is not forwarded to the
        // children.
        super.onWifiDisabled();
    }

    @Override
    public void onDeviceDisconnected() {
        super.onDeviceDisconnected();
        //通知三个子页卡
        for (Fragment fragment : mFragmentList) {
            ((BaseFragment) fragment).onDeviceDisconnected();
        }
    }

    /**
     * 显示未连接到设备的提示布局
     */
    public void showNotConnectedLayout() {
        // This uses the child manager's list rather than mFragmentList, so only attached children
        // of type BaseAlbumFileFragment are told; a null list ends the call early.
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        if (fragments == null) {
            return;
        }
        final int N = fragments.size();
        for (int i = 0; i < N; i++) {
            Fragment fragment = fragments.get(i);
            if (fragment instanceof BaseAlbumFileFragment) {
                BaseAlbumFileFragment f = (BaseAlbumFileFragment) fragment;
                f.showNotConnectedLayout();
            }
        }
    }

    public void hideNotConnectedLayout() {
        // Mirror of showNotConnectedLayout with the same attached-child filter and null check.
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        if (fragments == null) {
            return;
        }
        final int N = fragments.size();
        for (int i = 0; i < N; i++) {
            Fragment fragment = fragments.get(i);
            if (fragment instanceof BaseAlbumFileFragment) {
                BaseAlbumFileFragment f = (BaseAlbumFileFragment) fragment;
                f.hideNotConnectedLayout();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // EasyPermissions receives the raw result and calls back onPermissionsGranted or
        // onPermissionsDenied on this fragment.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Nothing extra is needed on grant; the file lists load through setUserVisibleHint.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // The list always holds both storage permissions, whatever perms the callback passed in.
        List<String> deniedPermissions = new ArrayList<>();
        deniedPermissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        deniedPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (requestCode == 3) {
            // Only the storage request (code 3) gets the never-ask-again handling, with the
            // forever-denied message and confirm and cancel labels.
            EasyPermissions.checkDeniedPermissionsNeverAskAgain(this,
                    getString(R.string.ae_permission_write_storage_denied_forever),
                    R.string.ae_sure, R.string.ae_cancel, deniedPermissions);
        }
    }

    @Override
    public boolean onBackPressed() {
        // Back handling is delegated to BackHandlerHelper with this fragment, and its boolean
        // result tells the caller whether the press was consumed.
        return BackHandlerHelper.handleBackPress(this);
    }

}

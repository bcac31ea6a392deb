/*
 * Shows the files of one remote album category in a sticky-header grid and manages the page around
 * it: which layout is visible (list, loading, error, empty, not connected), an edit mode with
 * select-all, delete, move and download of selected items, and broadcasts that change the list.
 * Subclasses supply loading and device operations through the empty hook methods such as
 * initRemoteMedia, deleteDeviceFilesWithType and moveDeviceFilesWithType. Layout changes can be
 * queued through sendMessage to a handler that calls showLayout. Files added or deleted while edit
 * mode is open are held in mTmpFileToAdd and mTmpFileToDelete. hideOptions merges them into
 * mFileList and re-sorts it when edit mode closes. The broadcast receiver is registered in
 * onCreateView and unregistered in onDestroy.
 */
package com.hikvision.automobile.fragment;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hikvision.automobile.R;
import com.hikvision.automobile.activity.AEMainActivity;
import com.hikvision.automobile.adapter.StickyGridAdapter;
import com.hikvision.automobile.base.BaseActivity;
import com.hikvision.automobile.base.BaseFragment;
import com.hikvision.automobile.constant.Config;
import com.hikvision.automobile.listener.BackHandlerHelper;
import com.hikvision.automobile.listener.FragmentBackHandler;
import com.hikvision.automobile.model.GridItemModel;
import com.hikvision.automobile.utils.AmbaUtil;
import com.hikvision.automobile.utils.ErrorInfo;
import com.hikvision.automobile.utils.FileUtil;
import com.hikvision.automobile.utils.HikLog;
import com.hikvision.automobile.utils.YMComparator;
import com.hikvision.dashcamsdkpre.DashcamApi;
import com.tonicartos.widget.stickygridheaders.PullToRefreshLayout;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

import easypermissions.EasyPermissions;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 相册文件列表基类
 */
public class BaseAlbumFileFragment extends BaseFragment implements View.OnClickListener, FragmentBackHandler {
    private final String TAG = BaseAlbumFileFragment.class.getSimpleName();

    //布局类型
    protected final int LAYOUT_ERROR = -1;
    /**
     * LAYOUT_ERROR, LAYOUT_EMPTY and LAYOUT_NOT_CONNECTED are negative and the content states are
     * positive. All five are the values showLayout switches on, and they travel as arg1 of a
     * MSG_LAYOUT message.
     */
    protected final int LAYOUT_EMPTY = -2;
    protected final int LAYOUT_NOT_CONNECTED = -3;
    //页面显示用到的布局类型
    protected final int LAYOUT_NORMAL = 1;
    protected final int LAYOUT_LOADING = 2;

    /**
     * Bottom edit bar widgets, found in findView. They are only visible while showOptions has put
     * the page into edit mode.
     */
    private ImageButton ibBottomDelete;
    protected ImageButton ibBottomMove;
    private CheckBox cbSelectAll;
    private TextView tvCount;

    protected StickyGridHeadersGridView gvFile;
    private LinearLayout llBottomSelectAll;
    private RelativeLayout rlBottomOptions;
    protected RelativeLayout rlLoading;
    private RelativeLayout rlEmpty;
    private RelativeLayout rlStatus;
    private TextView tvEmpty = null;
    private Button btnStatus;
    protected Button btnPPT;

    protected StickyGridAdapter mFileAdapter;
    protected PullToRefreshLayout layoutFile;
    protected ErrorInfo mErrorInfo;

    /**
     * Message what code handled by MyHandler. Its arg1 carries one of the LAYOUT_* values for
     * showLayout.
     */
    protected static final int MSG_LAYOUT = 1;

    /**
     * Section numbering for the sticky headers: each new day key met in sortList takes mSection
     * and then increments it. The map is private and nothing here clears it, so a day keeps its
     * section number across later sorts.
     */
    private int mSection = 1;
    private Map<String, Integer> mSectionMap = new HashMap<>();

    /**
     * The adapter is built over this same list in initView. Selection indexes from getIsSelected
     * therefore refer to positions in mFileList, and adding, removing or sorting here shifts them.
     */
    protected List<GridItemModel> mFileList = new ArrayList<>();

    private MyReceiver mReceiver;

    /**
     * 在删除文件等操作时，为了避免发熟列表，这里做一些缓存操作，包括文件增加，删除等
     */
    protected List<GridItemModel> mTmpFileToAdd = new ArrayList<>();
    /**
     * Paths queued here are matched against GridItemModel.getPath ignoring case when hideOptions
     * applies them.
     */
    protected List<String> mTmpFileToDelete = new ArrayList<>();

    /**
     * 列表是否可编辑
     */
    protected boolean mIsEditable;
    protected int mTotal;
    /**
     * When true, the retry button on the status layout shows the connect-failed dialog instead of
     * reloading.
     */
    protected boolean mAmbaError = false;
    /**
     * Read by hideOptions to restore pull-up loading after edit mode, which turns pull-up off.
     */
    protected boolean mHasMoreFile = false;
    protected boolean mIsWifiConnected = true;
    /**
     * Reset to false by every non-normal branch of showLayout and by exitEditModeAfterFormat.
     */
    protected boolean mFilesHasLoaded = false;
    /**
     * True from showOptions until hideOptions or exitEditModeAfterFormat. onBackPressed uses it to
     * decide whether back just leaves edit mode.
     */
    protected boolean mIsEditMode = false;

    protected String mLastFileName;
    protected int mIndexFile;
    /**
     * Listener index passed to DashcamApi.removeNotificationListener in onDestroy.
     */
    protected int mNotificationIndex; // 设备通知监听

    protected boolean mIsVisible = false;

    /**
     * Holds the fragment only through a WeakReference, so a queued message does not keep a
     * destroyed fragment reachable. handleMessage simply returns once it is gone.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<Fragment> mfragment;

        MyHandler(Fragment fragment) {
            mfragment = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            // The cast holds because the only instance, at mHandler, is built with this fragment.
            BaseAlbumFileFragment fragment = (BaseAlbumFileFragment) mfragment.get();
            if (fragment == null) {
                return;
            }

            switch (msg.what) {
                case MSG_LAYOUT:
                    fragment.showLayout(msg.arg1);
                    break;
                // What code 100 re-runs the subclass's remote media loading on the handler's
                // thread.
                case 100:
                    fragment.initRemoteMedia();
                    break;
            }
        }
    }

    private final Handler mHandler = new MyHandler(this);

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, int layoutId) {
        addSubscribeList();
        if (Config.IS_BYD) {
            addNotificationListener();
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction("connect_success");
        filter.addAction("download_begin");
        filter.addAction("delete_single");
        filter.addAction("delete_multi");
        filter.addAction("sd_format");
        filter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        filter.addAction("broadcast_picture_captured");
        filter.addAction("broadcast_event_recorded");
        // One receiver object per fragment instance, reused if onCreateView runs again; onDestroy
        // unregisters it.
        if (null == mReceiver) {
            mReceiver = new MyReceiver();
        }
        getActivity().registerReceiver(mReceiver, filter);
        View view = inflater.inflate(layoutId, container, false);
        findView(view);
        initView(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // tvEmpty is looked up here, after onCreateView has returned the view.
        // showNotConnectedLayout and hideNotConnectedLayout use it.
        tvEmpty = (TextView) view.findViewById(R.id.tv_empty);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Leaving the page closes edit mode. hideOptions does nothing while rlBottomOptions is
        // still null, for example before the view exists.
        if (!isVisibleToUser) {
            hideOptions();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_bottom_select_all:
                selectAll();
                break;
            case R.id.ib_bottom_delete:
                showDeleteDeviceFileDialog();
                break;
            case R.id.ib_bottom_move:
                showMoveDeviceFileDialog();
                break;
            default:
                break;
        }
    }

    @Override
    public void findView(View view) {
        gvFile = (StickyGridHeadersGridView) view.findViewById(R.id.file_grid_view);
        rlBottomOptions = (RelativeLayout) view.findViewById(R.id.rl_bottom_options);
        llBottomSelectAll = (LinearLayout) view.findViewById(R.id.ll_bottom_select_all);
        llBottomSelectAll.setOnClickListener(this);
        cbSelectAll = (CheckBox) view.findViewById(R.id.cb_select_all);
        ibBottomDelete = (ImageButton) view.findViewById(R.id.ib_bottom_delete);
        ibBottomDelete.setOnClickListener(this);
        ibBottomMove = (ImageButton) view.findViewById(R.id.ib_bottom_move);
        ibBottomMove.setOnClickListener(this);
        // BYD builds never offer moving files, so the move button is removed from the bar.
        if (Config.IS_BYD) {
            ibBottomMove.setVisibility(View.GONE);
        }
        tvCount = (TextView) view.findViewById(R.id.tv_count);
        rlLoading = (RelativeLayout) view.findViewById(R.id.his_loading_layout);
        rlStatus = (RelativeLayout) view.findViewById(R.id.his_status_layout);
        btnStatus = (Button) rlStatus.findViewById(R.id.status_btn);
        rlEmpty = (RelativeLayout) view.findViewById(R.id.album_empty_layout);
        btnPPT = (Button) view.findViewById(R.id.btn_ppt);
    }

    @Override
    public void initView(View view) {
        // The parent fragment is cast to AlbumFragment here and throughout the class, so this
        // fragment must be hosted inside an AlbumFragment.
        mFileAdapter = new StickyGridAdapter(getContext(), mFileList, (AlbumFragment) getParentFragment());
        gvFile.setAdapter(mFileAdapter);
        mErrorInfo = new ErrorInfo(getActivity());

        btnStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry reloads only when the Amba client is enabled and no Amba error was
                // recorded. Otherwise it asks the activity to show its connect-failed dialog.
                if (AmbaUtil.getInstance().isClientEnable() && !mAmbaError) {
                    initRemoteMedia();
                } else {
                    AEMainActivity activity = (AEMainActivity) getActivity();
                    activity.showConnectFailedDialog();
                }
            }
        });

        btnPPT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                enterPPTPlayMode();
            }
        });
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void prepareDownload() {

        String[] perms = {
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };
        if (EasyPermissions.hasPermissions(getActivity(), perms)) {
            beginDownload();
        } else {
            // Do not have permissions, request them now
            EasyPermissions.requestPermissions(getParentFragment(), getString(R.string.ae_permission_write_storage_denied),
                    2, perms);
        }
    }

    /**
     * Collects the paths of selected items and rejects an empty selection or more than 5 files. It
     * then checks each file name under Config.FILE_DOWNLOAD_PATH and stops with a warning if every
     * one already exists. Example: 3 selected with 2 already on the phone sets isNeedDownload, so
     * edit mode closes and selection resets.
     */
    protected void beginDownload() {
        List<String> files = new ArrayList<>();
        // Selection indexes past the end of mFileList are skipped, as in delete and move.
        for (int i = 0; i < mFileAdapter.getIsSelected().size(); i++) {
            if (mFileAdapter.getIsSelected().get(i) && i < mFileList.size()) {
                files.add(mFileList.get(i).getPath());
            }
        }
        if (files.size() <= 0) {
            showToastWarning(getActivity(), getResources().getString(R.string.ae_select_at_least_one_file));
            return;
        }
        int totalDownloadCount = files.size();
        HikLog.debugLog(TAG, "download count = " + totalDownloadCount);
        if (totalDownloadCount > 5) {
            showToastWarning(getActivity(), getString(R.string.ae_toast_download_at_most_5));
            return;
        }

        boolean isNeedDownload = false;
        for (int i = 0; i < files.size(); i++) {
            String videoUrl = "http://" + AmbaUtil.getInstance().getServerAddress() + "/SMCAR/DOWNLOAD" + files.get(i);
            String fileName = FileUtil.getFileNameWithType(files.get(i));

            if (FileUtil.fileExists(Config.FILE_DOWNLOAD_PATH + fileName)) {
                continue;
            } else {
                isNeedDownload = true;
            }
        }
        if (!isNeedDownload) {
            showToastWarning(getActivity(), getString(R.string.ae_toast_already_downloaded));
            return;
        }

        hideOptions();
        mFileAdapter.initIsSelected();
        // The Handler is tied to the calling thread's looper. After 1000 ms the runnable checks
        // getActivity because the fragment may have been detached by then, then redraws the grid
        // on the UI thread.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                if (getActivity() == null) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        mFileAdapter.notifyDataSetChanged();
                    }
                });
            }
        }, 1000);
    }

    /**
     * Builds the names to delete from the selected positions. BYD builds use the model's file
     * name, others the name with its type taken from the path. Nothing is deleted until the user
     * confirms the dialog.
     */
    private void showDeleteDeviceFileDialog() {
        final List<String> fileUrls = new ArrayList<>();
        for (int i = 0; i < mFileAdapter.getIsSelected().size(); i++) {
            if (mFileAdapter.getIsSelected().get(i)) {
                if (i < mFileList.size()) {
                    if (Config.IS_BYD) {
                        fileUrls.add(mFileList.get(i).getFileName());
                    } else {
                        fileUrls.add(FileUtil.getFileNameWithType(mFileList.get(i).getPath()));
                    }

                }
            }
        }
        if (fileUrls.size() <= 0) {
            showToastWarning(getActivity(), getResources().getString(R.string.ae_select_at_least_one_file));
            return;
        }

        final BaseActivity mActivity = (BaseActivity) getActivity();
        View view = LayoutInflater.from(mActivity).inflate(R.layout.dialog_ok_cancel_with_title_ae, null, false);
        TextView tv_title = (TextView) view.findViewById(R.id.confirm_title);
        tv_title.setText(R.string.ae_dialog_title_alert);
        TextView tv_content = (TextView) view.findViewById(R.id.confirm_content);
        // The confirmation text includes the number of files, e.g. 3 selected gives a message
        // formatted with 3.
        tv_content.setText(getString(R.string.ae_delete_file_sure_with_number, fileUrls.size()));
        view.findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.dismissCustomDialog();
            }
        });
        view.findViewById(R.id.dialog_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.dismissCustomDialog();
                deleteDeviceFiles(fileUrls);
            }
        });
        mActivity.showCustomDialog(view, R.style.AECustomDialog, null, null, null, true);
    }

    /**
     * hideOptions runs first, so pending adds and deletes are merged and edit mode ends before the
     * progress dialog appears. The dialog gets 15000 and a failure message to show if the subclass
     * does not finish in time.
     */
    private void deleteDeviceFiles(List<String> fileUrls) {
        hideOptions();
        ((BaseActivity) getActivity()).showCustomProgressDialog(getString(R.string.ae_file_deleting),
                15000, false, getString(R.string.ae_delete_failed));
        deleteDeviceFilesWithType(fileUrls);
    }

    /**
     * Hook for the subclass to send the delete request for the given names to the device.
     */
    protected void deleteDeviceFilesWithType(List<String> fileUrls) {
    }

    /**
     * Same selection and naming rules as delete, but limited to 1 to 6 files before the
     * confirmation dialog is shown.
     */
    private void showMoveDeviceFileDialog() {
        final List<String> fileUrls = new ArrayList<>();
        for (int i = 0; i < mFileAdapter.getIsSelected().size(); i++) {
            if (mFileAdapter.getIsSelected().get(i) && i < mFileList.size()) {

                if (Config.IS_BYD) {
                    fileUrls.add(mFileList.get(i).getFileName());
                } else {
                    fileUrls.add(FileUtil.getFileNameWithType(mFileList.get(i).getPath()));
                }
            }
        }
        if (fileUrls.size() <= 0) {
            showToastWarning(getActivity(), getResources().getString(R.string.ae_select_at_least_one_file));
            return;
        }
        if (fileUrls.size() > 6) {
            showToastWarning(getActivity(), getResources().getString(R.string.ae_select_move_at_most_6));
            return;
        }
        final BaseActivity mActivity = (BaseActivity) getActivity();
        View view = LayoutInflater.from(mActivity).inflate(R.layout.dialog_ok_cancel_with_title_ae, null, false);
        TextView tv_title = (TextView) view.findViewById(R.id.confirm_title);
        tv_title.setText(R.string.ae_dialog_title_alert);
        TextView tv_content = (TextView) view.findViewById(R.id.confirm_content);
        tv_content.setText(getString(R.string.ae_move_file_sure_with_number, fileUrls.size()));
        view.findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.dismissCustomDialog();
            }
        });
        view.findViewById(R.id.dialog_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.dismissCustomDialog();
                moveDeviceFiles(fileUrls);
            }
        });
        mActivity.showCustomDialog(view, R.style.AECustomDialog, null, null, null, true);
    }

    private void moveDeviceFiles(List<String> fileUrls) {
        hideOptions();
        moveDeviceFilesWithType(fileUrls);
    }

    protected void moveDeviceFilesWithType(List<String> fileUrls) {
        //子类去实现
    }

    /**
     * Flips the checkbox, then decides from the selection map: if every index is selected, all are
     * cleared, otherwise all are set. Example: 3 items with 2 selected become 3 selected. Each
     * index below mFileList.size is read, so the map needs an entry for every position.
     */
    private void selectAll() {
        cbSelectAll.setChecked(!cbSelectAll.isChecked());
        boolean selectAll = true;
        for (int i = 0; i < mFileList.size(); i++) {
            if (!mFileAdapter.getIsSelected().get(i)) {
                selectAll = false;
                break;
            }
        }
        if (selectAll) {
            for (int i = 0; i < mFileList.size(); i++) {
                mFileAdapter.getIsSelected().put(i, false);
            }
        } else {
            for (int i = 0; i < mFileList.size(); i++) {
                mFileAdapter.getIsSelected().put(i, true);
            }
        }
        mFileAdapter.notifyDataSetChanged();
    }

    /**
     * 更新全选的状态
     */
    public void updateSelectAllStatus() {
        boolean allIsSelected = true;
        for (int i = 0; i < mFileList.size(); i++) {
            if (!mFileAdapter.getIsSelected().get(i)) {
                allIsSelected = false;
                break;
            }
        }
        cbSelectAll.setChecked(allIsSelected);
    }

    /**
     * wifi连接成功时调用
     */
    @Override
    public void onWifiConnected() {
        HikLog.debugLog(TAG, "onWifiConnected");
        mIsWifiConnected = true;
    }

    /**
     * wifi断开连接时调用
     */
    @Override
    public void onWifiDisconnected() {
        // Besides showing the not-connected layout, it restores the activity's tab layout and lets
        // the parent pager scroll again, undoing what showOptions did.
        HikLog.debugLog(TAG, "onWifiDisconnected");
        showLayout(LAYOUT_NOT_CONNECTED);
        mIsWifiConnected = false;
        ((AEMainActivity) getActivity()).showTabLayout();
        ((AlbumFragment) getParentFragment()).setNoScroll(false);
    }

    /**
     * wifi被关闭时调用
     */
    @Override
    public void onWifiDisabled() {
        // Unlike onWifiDisconnected, this leaves mIsWifiConnected unchanged.
        HikLog.debugLog(TAG, "onWifiDisabled");
        showLayout(LAYOUT_NOT_CONNECTED);
    }

    /**
     * 设备断开连接时调用
     */
    @Override
    public void onDeviceDisconnected() {
        HikLog.debugLog(TAG, "onDeviceDisconnected");
        showLayout(LAYOUT_NOT_CONNECTED);
    }

    /**
     * fragment与activity产生关联时调用
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the registrations made in onCreateView and by the notification listener.
        getActivity().unregisterReceiver(mReceiver);
        DashcamApi.getInstance().removeNotificationListener(mNotificationIndex);
    }

    /**
     * Toggles edit mode from the bar's visibility; it does nothing before findView has run.
     */
    public void showOrHideOptions() {
        if (null == rlBottomOptions) {
            return;
        }
        if (rlBottomOptions.getVisibility() == View.VISIBLE) {
            hideOptions();
        } else {
            showOptions();
        }
    }

    public void showOptions() {
        if (null != rlBottomOptions && rlBottomOptions.getVisibility() != View.VISIBLE) {
            // The count text starts at 0 selected. The colour span covers every character except
            // the first and last of the formatted string, e.g. indexes 1 to 4 of a 6-character
            // string.
            SpannableString builder = new SpannableString(getString(R.string.ae_item_total_num, 0));
            builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.ae_color_1E8FFF)), 1, builder.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvCount.setText(builder);

            ((AEMainActivity) getActivity()).hideTabLayout();
            rlBottomOptions.setVisibility(View.VISIBLE);
            // Entering edit mode switches the adapter to selection display, hides the activity
            // tabs, locks parent scrolling and turns off both pull-to-refresh and pull-up loading,
            // so the list cannot change under the selection.
            mFileAdapter.setIsEditMode(true);
            mIsEditMode = true;
            ((AlbumFragment) getParentFragment()).updateTitleText(getString(R.string.ae_cancel));
            ((AlbumFragment) getParentFragment()).setNoScroll(true);
            gvFile.setCanPullUp(false);
            gvFile.setCanPullDown(false);
            cbSelectAll.setChecked(false);
            showMoveButton();
        }
    }

    //由子类决定移动按钮的显示或隐藏
    protected void showMoveButton() {
    }

    /**
     * Runs only when the bar is not already GONE, so repeated calls are cheap and do not re-merge.
     * Pending added items are inserted at index 0 one by one, then sortList restores date order.
     */
    public void hideOptions() {
        if (null != rlBottomOptions && rlBottomOptions.getVisibility() != View.GONE) {
            ((AEMainActivity) getActivity()).showTabLayout();
            ((AlbumFragment) getParentFragment()).updateTitleText(getString(R.string.ae_edit));
            ((AlbumFragment) getParentFragment()).setNoScroll(false);
            rlBottomOptions.setVisibility(View.GONE);
            if (mTmpFileToAdd.size() > 0) {
                for (GridItemModel gridItemModel : mTmpFileToAdd) {
                    mFileList.add(0, gridItemModel);
                }
            }
            if (mTmpFileToDelete.size() > 0) {
                for (String path : mTmpFileToDelete) {
                    for (GridItemModel gridItemModel : mFileList) {
                        // The break matters: removing from mFileList inside its for-each and
                        // continuing would throw ConcurrentModificationException. It also means
                        // only the first matching item per queued path is removed.
                        if (gridItemModel.getPath().equalsIgnoreCase(path)) {
                            mFileList.remove(gridItemModel);
                            break;
                        }
                    }
                }
            }
            // The list is re-sorted and the buffers cleared only when something was pending.
            // Sorting also drops items whose time is 0.
            if (mTmpFileToAdd.size() > 0 || mTmpFileToDelete.size() > 0) {
                sortList(mFileList);
                mTmpFileToAdd.clear();
                mTmpFileToDelete.clear();
            }
            mFileAdapter.setIsEditMode(false);
            mFileAdapter.initIsSelected();
            mIsEditMode = false;
            // Pull-up loading comes back only if more files remain, while pull-down refresh is
            // always re-enabled.
            gvFile.setCanPullUp(mHasMoreFile);
            gvFile.setCanPullDown(true);
        }
    }

    /**
     * Called with the current selection count, using the same colouring rule as showOptions.
     */
    public void updateEditNumber(int fileSelected) {
        SpannableString builder = new SpannableString(getString(R.string.ae_item_total_num, fileSelected));
        builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.ae_color_1E8FFF)), 1, builder.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvCount.setText(builder);
    }

    /**
     * The actions are compared ignoring case in separate if blocks, not else-if, so every branch
     * is checked for each broadcast.
     */
    private class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            HikLog.debugLog(TAG, "MyReceiver:" + action);
            //获取列表
            if ("connect_success".equalsIgnoreCase(action)) {
                initRemoteMedia();
            }
            // 下载视频时调用
            if ("download_begin".equalsIgnoreCase(action)) {
                // The extras must carry fileName. The download marker is found by the tag
                // "img_downloaded_" plus that name among the grid's current child views, so an
                // item scrolled off screen is not updated here.
                Bundle bundle = intent.getExtras();
                String fileName = bundle.getString("fileName");
                ImageView img = (ImageView) gvFile.findViewWithTag("img_downloaded_" + fileName);
                if (img != null) {
                    img.setVisibility(View.VISIBLE);
                }
            }
            // 删除文件时调用
            if ("delete_single".equalsIgnoreCase(action)) {
                Bundle bundle = intent.getExtras();
                String fileName = bundle.getString("fileName");
                ImageView img = (ImageView) gvFile.findViewWithTag("img_downloaded_" + fileName);
                if (img != null) {
                    img.setVisibility(View.GONE);
                }
            }
            // 批量删除文件时调用
            if ("delete_multi".equalsIgnoreCase(action)) {
                // A batch delete only redraws the grid so each cell re-evaluates its state.
                mFileAdapter.notifyDataSetChanged();
            }
            // 格式化TF卡文件时调用
            if ("sd_format".equalsIgnoreCase(action)) {
                // After a card format the list is emptied and edit state reset, whatever mode the
                // page is in.
                exitEditModeAfterFormat();
            }
            //拍照成功
            if ("broadcast_picture_captured".equalsIgnoreCase(action)) {
                needLoadNewPictures();
            }
            //拍录像成功
            if ("broadcast_event_recorded".equalsIgnoreCase(action)) {
                needLoadNewEventVideos();
            }
        }
    }

    protected void needLoadNewPictures() {
        //各个子类实现
    }

    protected void needLoadNewEventVideos() {
        //各个子类实现
    }

    /**
     * 子类添加订阅
     */
    protected void addSubscribeList() {

    }

    /**
     * 子类添加订阅
     */
    protected void addNotificationListener() {

    }

    protected void initRemoteMedia() {

    }

    /**
     * Routes work through mHandler instead of calling directly, e.g. sendMessage(MSG_LAYOUT,
     * LAYOUT_EMPTY, 0) later runs showLayout(LAYOUT_EMPTY).
     */
    protected void sendMessage(int what, int arg1, int arg2) {
        Message message = Message.obtain(mHandler, what, arg1, arg2);
        mHandler.sendMessage(message);
    }

    /**
     * Sorts with YMComparator, then walks the list once. Items with time 0 are removed, and the
     * rest get a header section from their day string formatted with ae_date_format_en. Example: a
     * first sort over days A and B gives sections 1 and 2; a later sort adding day C gives it 3.
     */
    protected void sortList(List<GridItemModel> fileList) {
        Collections.sort(fileList, new YMComparator());
        // An explicit iterator is used because removing through it is allowed during iteration,
        // unlike removing from the list itself.
        Iterator<GridItemModel> iterator = fileList.iterator();
        while (iterator.hasNext()) {
            GridItemModel gridItemModel = iterator.next();
            if (gridItemModel.getTime() == 0) {
                iterator.remove();
            } else {
                String key = FileUtil.parseTimeToYMD(gridItemModel.getTime(), getString(R.string.ae_date_format_en));
                if (!mSectionMap.containsKey(key)) {
                    gridItemModel.setSection(mSection);
                    mSectionMap.put(key, mSection);
                    mSection++;
                } else {
                    gridItemModel.setSection(mSectionMap.get(key));
                }
            }
        }
    }

    /**
     * SD卡格式化后退出编辑模式并清空列表
     */
    protected void exitEditModeAfterFormat() {
        // Pending buffers are cleared along with the list so a later hideOptions cannot re-add or
        // look for files that are gone. The empty layout is then shown through the handler.
        mTmpFileToAdd.clear();
        mTmpFileToDelete.clear();
        mFileList.clear();
        mFilesHasLoaded = false;
        mIsEditMode = false;
        gvFile.setCanPullDown(true);
        gvFile.setCanPullUp(true);
        sendMessage(MSG_LAYOUT, LAYOUT_EMPTY, 0);
    }

    /**
     * 根据当前的状态，显示相关的UI
     * 只可能是普通状态、没有文件状态、正在加载状态、加载出错
     * 还可能是wifi被断开、设备断开的状态UI
     */
    protected void showLayout(int layoutType) {
        // Returns when detached from the activity or the parent. The common part closes the
        // progress dialog only if this page and its parent are both visible, ends any refresh or
        // load-more animation, and shows the tabs only in portrait. It also exits edit mode
        // through hideOptions before choosing a layout; an unknown type runs only this common
        // part.
        HikLog.debugLog(TAG, "show layout type = " + layoutType);
        if (getActivity() == null || getParentFragment() == null) {
            return;
        }
        if (getUserVisibleHint() && getParentFragment().getUserVisibleHint()) {
            ((BaseActivity) getActivity()).dismissCustomDialog();
        }
        layoutFile.refreshFinish(0);
        layoutFile.loadmoreFinish(0);
        if (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT == getActivity().getRequestedOrientation()) {
            ((AEMainActivity) getActivity()).showTabLayout();
        }
        ((AlbumFragment) getParentFragment()).updateTitleText(getString(R.string.ae_edit));
        ((AlbumFragment) getParentFragment()).setNoScroll(false);
        hideOptions();

        switch (layoutType) {
            // Normal state resets the adapter's selection and its video and image path caches for
            // the current list, allows editing, and lets the subclass decide about the slideshow
            // button.
            case LAYOUT_NORMAL:
                ((AlbumFragment) getParentFragment()).hideNotConnectedLayout();
                rlLoading.setVisibility(View.GONE);
                rlStatus.setVisibility(View.GONE);
                rlEmpty.setVisibility(View.GONE);
                mFileAdapter.setIsEditMode(false);
                mFileAdapter.initIsSelected();
                mFileAdapter.initVideoPaths();
                mFileAdapter.initImagePaths();
                layoutFile.setVisibility(View.VISIBLE);
                gvFile.setVisibility(View.VISIBLE);
                ((AlbumFragment) getParentFragment()).showEditText(true);
                mIsEditable = true;
                showBtnPPT();
                break;
            // Loading hides the whole list container. Error and empty keep the container visible
            // but make the grid INVISIBLE, so it still occupies its space.
            case LAYOUT_LOADING:
                ((AlbumFragment) getParentFragment()).hideNotConnectedLayout();
                rlLoading.setVisibility(View.VISIBLE);
                layoutFile.setVisibility(View.GONE);
                rlStatus.setVisibility(View.GONE);
                rlEmpty.setVisibility(View.GONE);
                ((AlbumFragment) getParentFragment()).showEditText(false);
                mIsEditable = false;
                mFilesHasLoaded = false;
                gvFile.setCanPullUp(false);
                btnPPT.setVisibility(View.GONE);
                break;
            case LAYOUT_ERROR:
                ((AlbumFragment) getParentFragment()).hideNotConnectedLayout();
                rlLoading.setVisibility(View.GONE);
                rlStatus.setVisibility(View.VISIBLE);
                rlEmpty.setVisibility(View.GONE);
                layoutFile.setVisibility(View.VISIBLE);
                gvFile.setVisibility(View.INVISIBLE);
                ((AlbumFragment) getParentFragment()).showEditText(false);
                mIsEditable = false;
                mFilesHasLoaded = false;
                gvFile.setCanPullUp(false);
                btnPPT.setVisibility(View.GONE);
                break;
            case LAYOUT_EMPTY:
                ((AlbumFragment) getParentFragment()).hideNotConnectedLayout();
                rlLoading.setVisibility(View.GONE);
                rlStatus.setVisibility(View.GONE);
                rlEmpty.setVisibility(View.VISIBLE);
                layoutFile.setVisibility(View.VISIBLE);
                gvFile.setVisibility(View.INVISIBLE);
                ((AlbumFragment) getParentFragment()).showEditText(false);
                mIsEditable = false;
                mFilesHasLoaded = false;
                gvFile.setCanPullUp(false);
                btnPPT.setVisibility(View.GONE);
                break;
            // Not connected hides the list container completely and asks the parent to show its
            // own not-connected layout.
            case LAYOUT_NOT_CONNECTED:
                ((AlbumFragment) getParentFragment()).updateTitleText(getString(R.string.ae_edit));
                ((AlbumFragment) getParentFragment()).showNotConnectedLayout();
                rlLoading.setVisibility(View.GONE);
                layoutFile.setVisibility(View.GONE);
                rlStatus.setVisibility(View.GONE);
                rlEmpty.setVisibility(View.GONE);
                ((AlbumFragment) getParentFragment()).showEditText(false);
                mIsEditable = false;
                mFilesHasLoaded = false;
                gvFile.setCanPullUp(false);
                btnPPT.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public boolean onBackPressed() {
        if (mIsEditMode) {
            hideOptions();
            return true;
        } else {
            return BackHandlerHelper.handleBackPress(this);
        }
    }


    /**
     * Requires onViewCreated to have set tvEmpty.
     */
    public void showNotConnectedLayout() {
        tvEmpty.setVisibility(View.VISIBLE);
    }

    public void hideNotConnectedLayout() {
        tvEmpty.setVisibility(View.GONE);
    }

    /**
     * 重写该函数，根据不同的子类显示或隐藏播放按钮
     */
    protected void showBtnPPT() {

    }

    /**
     * 重写该函数，实现不同子类PPT播放模式的进入操作
     */
    protected void enterPPTPlayMode() {

    }
}

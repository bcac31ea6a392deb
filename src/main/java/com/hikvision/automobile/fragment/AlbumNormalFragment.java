/*
 * Shows the dashcam's normal (non-event) video files in a paged grid and keeps that grid in step
 * with the device. Two transports are used: the DashcamApi/GettingApi SDK when Config.IS_BYD is
 * set, and otherwise AmbaUtil requests whose replies come back through receiverMessage. Both paths
 * fill the shared mFileList in pages of 20 using mIndexFile, and the SDK path also uses
 * mLastFileName. Device notifications add, remove or clear entries, and are queued instead while
 * edit mode is on. Deletes go out five files at a time, each part sent only after the previous
 * reply, and Amba moves are counted through per-file status notifications.
 */
package com.hikvision.automobile.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.hikvision.automobile.R;
import com.hikvision.automobile.base.BaseActivity;
import com.hikvision.automobile.constant.Config;
import com.hikvision.automobile.constant.Constant;
import com.hikvision.automobile.listener.AmbaListener;
import com.hikvision.automobile.model.DeviceFileModel;
import com.hikvision.automobile.model.GridItemModel;
import com.hikvision.automobile.model.NotificationJson;
import com.hikvision.automobile.utils.AmbaUtil;
import com.hikvision.automobile.utils.AnalysicResult;
import com.hikvision.automobile.utils.ErrorCodesUtil;
import com.hikvision.automobile.utils.FileUtil;
import com.hikvision.automobile.utils.HikLog;
import com.hikvision.automobile.utils.NetworkUtil;
import com.hikvision.automobile.utils.StringUtil;
import com.hikvision.dashcamsdkpre.BaseBO;
import com.hikvision.dashcamsdkpre.DashcamApi;
import com.hikvision.dashcamsdkpre.DeleteFileListDTO;
import com.hikvision.dashcamsdkpre.EventNotificationBO;
import com.hikvision.dashcamsdkpre.FileInfoBO;
import com.hikvision.dashcamsdkpre.GetFileListBO;
import com.hikvision.dashcamsdkpre.GetFileListDTO;
import com.hikvision.dashcamsdkpre.MoveFileListDTO;
import com.hikvision.dashcamsdkpre.NormalNotificationBO;
import com.hikvision.dashcamsdkpre.api.GettingApi;
import com.hikvision.dashcamsdkpre.enums.MediaType;
import com.hikvision.dashcamsdkpre.enums.NormalNotificationType;
import com.hikvision.dashcamsdkpre.enums.StorageCapability.SDStatusType;
import com.hikvision.dashcamsdkpre.listener.DashcamResponseListener;
import com.hikvision.dashcamsdkpre.listener.NotificationListener;
import com.tonicartos.widget.stickygridheaders.PullToRefreshLayout;
import com.tonicartos.widget.stickygridheaders.RefreshListener;

import java.util.ArrayList;
import java.util.List;

public class AlbumNormalFragment extends BaseAlbumFileFragment implements
        AmbaListener {
    /**
     * Also the key under which this fragment registers its AmbaListener in addSubscribeList.
     */
    private final String TAG = AlbumNormalFragment.class.getSimpleName();
    /**
     * Set for the whole multi-part delete run and checked by both notification paths before they
     * touch mFileList.
     */
    private boolean isDeletingFiles;
    /**
     * Full selection being deleted, kept by reference; deleteFileInMultiPart slices it by index
     * into parts of five.
     */
    private List<String> mUrlList = new ArrayList<>();
    /**
     * Number of the next part to send, counting from 1; 0 means the last part has already gone
     * out, which the reply handlers use to finish the run.
     */
    private int mDeleteCurrentPart;
    /**
     * Move counters for the Amba path: the number of files requested, the number of
     * move_file_status reports seen, and how many of those failed. All three are reset together
     * once the last report arrives.
     */
    private int mMovingTotal = 0;
    private int mMovingNum = 0;
    private int mMovingFailureNum = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        HikLog.debugLog("fragment", "AlbumNormalFragment onCreateView");
        return super.onCreateView(inflater, container, R.layout.fragment_album_file_ae);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        HikLog.debugLog("fragment", "AlbumNormalFragment setUserVisibleHint " + isVisibleToUser);
        super.setUserVisibleHint(isVisibleToUser);
        // Stored before the Wi-Fi check so that initRemoteMedia's visibility gate sees the current
        // value even when this method returns early.
        mIsVisible = isVisibleToUser;
        // mIsWifiConnected is written by initRemoteMedia, so once it has recorded no Wi-Fi,
        // becoming visible again does not retry loading from here.
        if (!mIsWifiConnected) {
            return;
        }
        if (isVisibleToUser) {
            // Loading starts only when both this page and its parent are visible, and only once;
            // mFilesHasLoaded blocks repeat loads until something clears it.
            if (getParentFragment() != null) {
                if (getParentFragment().getUserVisibleHint()) {
                    ((AlbumFragment) getParentFragment()).showEditText(mIsEditable);
                    if (!mFilesHasLoaded) {
                        initRemoteMedia();
                    }
                }
            }

        }
    }

    @Override
    protected void addSubscribeList() {
        // Message ids whose Amba replies and notifications are routed to receiverMessage for this
        // fragment.
        List<Integer> subscribeList = new ArrayList<>();
        subscribeList.add(1288);
        subscribeList.add(-10);
        subscribeList.add(7);
        subscribeList.add(1281);
        subscribeList.add(1291);
        AmbaUtil.getInstance().registerAmbaListener(TAG, subscribeList, this);
    }

    @Override
    protected void addNotificationListener() {
        super.addNotificationListener();
        // The returned index is kept in mNotificationIndex.
        mNotificationIndex = DashcamApi.getInstance().addNotificationListener(new NotificationListener() {
            @Override
            public void onEventNotificationArrive(EventNotificationBO bo) {
            }

            @Override
            public void onNormalNotificationArrive(NormalNotificationBO bo) {
                NormalNotificationType notificationType = bo.getNormalNotificationType();
                // A new-file notification is applied only for file type 0 and only when no entry
                // with the same name already exists, compared without case.
                if (NormalNotificationType.DEVICE_NEW_FILE == notificationType) {
                    if (isDeletingFiles) {
                        return;
                    }

                    NormalNotificationBO.FileNew bean = (NormalNotificationBO.FileNew) bo.getNotification();
                    if (bean != null && bean.getFileType() == 0) {
                        boolean hasAdd = false;
                        for (GridItemModel item : mFileList) {
                            if (item.getFileName().equalsIgnoreCase(bean.getFileName())) {
                                hasAdd = true;
                                break;
                            }
                        }

                        if (hasAdd) {
                            return;
                        }

                        // The path and thumbnail are built the same way as in getNormalFileList,
                        // so a later delete notification can find this entry by path.
                        GridItemModel model = new GridItemModel();
                        model.setRemoteType("");
                        model.setFileType(3);
                        model.setFileName(bean.getFileName());
                        model.setPath(Constant.FILE_DOWNLOAD_PATH + bean.getFileName());
                        model.setThumbPath(Constant.FILE_DOWNLOAD_PATH + bean.getFileThm());
                        model.setTime(FileUtil.parseYMDToTime(bean.getFileTime()));

                        // In edit mode the new file is queued in mTmpFileToAdd rather than
                        // inserted, so the grid being selected from does not shift under the user.
                        if (mIsEditMode) {
                            mTmpFileToAdd.add(model);
                        } else {
                            // The insert position does not matter, because sortList reorders the
                            // whole list right after.
                            mFileList.add(0, model);
                            sortList(mFileList);
                            sendMessage(1, 1, 0);
                        }
                    }
                } else if (NormalNotificationType.DEVICE_DELETE_FILE == notificationType) {
                    if (isDeletingFiles) {
                        return;
                    }

                    NormalNotificationBO.FileDelete bean = (NormalNotificationBO.FileDelete) bo.getNotification();
                    if (bean != null && bean.getFileType() == 0) {
                        // Matching is by the full path built with the same FILE_DOWNLOAD_PATH
                        // prefix used when entries are created.
                        String deletePath = Constant.FILE_DOWNLOAD_PATH + bean.getFileName();
                        if (!mIsEditMode) {
                            for (GridItemModel item : mFileList) {
                                HikLog.infoLog("test1", item.getPath() + " " + deletePath);
                                // Removing inside the for-each is followed at once by break, so
                                // the iterator is never advanced after the change and no
                                // ConcurrentModificationException occurs.
                                if (item.getPath().equalsIgnoreCase(deletePath)) {
                                    mFileList.remove(item);
                                    break;
                                }
                            }
                            // An empty list after the removal sends the same message that
                            // showNormalFiles uses for an empty list.
                            if (mFileList.size() > 0) {
                                sendMessage(1, 1, 0);
                            } else {
                                sendMessage(1, -2, 0);
                            }
                        } else {
                            mTmpFileToDelete.add(deletePath);
                        }
                    }
                } else if (NormalNotificationType.STORAGE_STATUS == notificationType) {
                    NormalNotificationBO.StorageStatus bean = (NormalNotificationBO.StorageStatus) bo.getNotification();
                    if (bean != null) {
                        // A missing card and a card exception are handled the same way: the list
                        // is emptied and the empty state is shown.
                        if (SDStatusType.NO_CARD == bean.getStatus()) {
                            sendMessage(1, -2, 0);
                            mFileList.clear();
                        } else if (SDStatusType.EXCEPTION == bean.getStatus()) {
                            sendMessage(1, -2, 0);
                            mFileList.clear();
                        } else if (SDStatusType.NORMAL == bean.getStatus()) {
                            // When the card is normal again, a reload message is sent only while
                            // the parent album page is visible.
                            if (getParentFragment() instanceof AlbumFragment && getParentFragment().getUserVisibleHint()) {
                                sendMessage(100, 0, 0);
                            }
                        }
                    }
                }
            }
        });
    }

    @Override
    public void findView(View rootView) {
        super.findView(rootView);
        ((TextView) rlLoading.findViewById(R.id.loading_txt)).setText(getText(R.string.ae_loading_album_video_list));
        layoutFile = (PullToRefreshLayout) rootView.findViewById(R.id.file_refresh_layout);
        layoutFile.setOnRefreshListener(new RefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout view) {
                HikLog.debugLog("PullToRefreshLayout", "Normal onRefresh");
                // A refresh restarts from offset 0. The SDK path passes an empty name, which
                // getNormalFileList treats as "first page" by not setting a last file name.
                mIndexFile = 0;
                mFileList.clear();
                if (Config.IS_BYD) {
                    getNormalFileList("");
                } else {
                    AmbaUtil.getInstance().sendRequest(1288, String.valueOf(mIndexFile), null);
                }
            }

            @Override
            public void onLoadMore(PullToRefreshLayout view) {
                HikLog.debugLog("PullToRefreshLayout", "Normal onLoadMore");
                // The offset moves by the page size of 20. The SDK path pages by the mLastFileName
                // cursor, but mIndexFile still has to advance because mHasMoreFile is computed
                // from it. For example, with 45 files: 45 > 0+20, then 45 > 20+20, then 45 > 40+20
                // is false, so pull-up is disabled after the third page.
                mIndexFile += 20;
                if (Config.IS_BYD) {
                    getNormalFileList(mLastFileName);
                } else {
                    AmbaUtil.getInstance().sendRequest(1288, String.valueOf(mIndexFile), null);
                }
            }

        });

    }

    @Override
    public void initView(View rootView) {
        super.initView(rootView);
    }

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
    }

    @Override
    protected void deleteDeviceFilesWithType(List<String> urlList) {
        super.deleteDeviceFilesWithType(urlList);
        // While this is set, new-file and delete-file notifications are ignored, so the device's
        // own echoes of this deletion do not change mFileList. It is cleared when the final part
        // reports success, or when the run ends early.
        isDeletingFiles = true;
        mUrlList = urlList;
        // Parts are numbered from 1, so the first slice covers indices 0 to 4.
        mDeleteCurrentPart = 1;
        // Cleared here and set again only if a part sent in this run contains
        // Constant.LATEST_FILE_NAME.
        Constant.LATEST_FILE_NAME_TO_DELETE = false;
        deleteFileInMultiPart();
    }

    // Deletes the selected files in parts of five; mDeleteCurrentPart is 0 once the last part was sent
    private void deleteFileInMultiPart() {
        List<String> partUrlList = new ArrayList<>();
        String normalPath = AmbaUtil.getInstance().getNormalPath();
        // The part is the last one when part*5 reaches the list size. With 12 files: part 1 covers
        // 0-4, part 2 covers 5-9, and part 3 (15 >= 12) covers 10-11 and is the last. With exactly
        // 10 files, part 2 (10 >= 10) is already the last. An empty list sends one empty part and
        // ends.
        if ((mDeleteCurrentPart * 5) >= mUrlList.size()) {
            for (int i = (mDeleteCurrentPart - 1) * 5; i < mUrlList.size(); i++) {
                partUrlList.add(mUrlList.get(i));
            }
            if (Config.IS_BYD) {
                deleteNormalList(partUrlList);
            } else {
                AmbaUtil.getInstance().sendRequestForDeleteFile(normalPath,
                        partUrlList);
            }
            // Marks that nothing is left, so the next success reply ends the run and reloads the
            // list instead of sending more.
            mDeleteCurrentPart = 0;


        } else {
            for (int i = (mDeleteCurrentPart - 1) * 5; i < mDeleteCurrentPart * 5; i++) {
                partUrlList.add(mUrlList.get(i));
            }
            if (Config.IS_BYD) {
                deleteNormalList(partUrlList);
            } else {
                AmbaUtil.getInstance().sendRequestForDeleteFile(normalPath,
                        partUrlList);
            }
            // The next success reply calls this method again with the following slice; parts never
            // overlap in flight because each one waits for the previous reply.
            mDeleteCurrentPart++;
        }

        // Checked only after the part has been handed off; the flag then stays true for the rest
        // of the run.
        if (partUrlList.contains(Constant.LATEST_FILE_NAME)) {
            Constant.LATEST_FILE_NAME_TO_DELETE = true;
        }
    }

    /**
     * This sends the current part. Completion is tracked through mDeleteCurrentPart in the
     * callback.
     */
    private void deleteNormalList(List<String> partUrlList) {
        DeleteFileListDTO dto = new DeleteFileListDTO();
        dto.setFileList(partUrlList);
        GettingApi.deleteFileList(dto, new DashcamResponseListener<BaseBO>() {
            @Override
            public void onDashcamResponseSuccess(BaseBO baseBO) {
                // When the fragment is not visible, the reply is dropped. The remaining parts are
                // then not sent, and isDeletingFiles is cleared.
                if (!getUserVisibleHint()) {
                    isDeletingFiles = false;
                    return;
                }
                ((BaseActivity) getActivity()).restartTimer();
                // After the last part, the list is rebuilt from the first page, so removed files
                // disappear without local bookkeeping.
                if (mDeleteCurrentPart == 0) {
                    showToastSuccess(getActivity(), getString(R.string.ae_delete_success));
                    isDeletingFiles = false;
                    mIndexFile = 0;
                    mFileList.clear();
                    getNormalFileList("");
                } else {
                    deleteFileInMultiPart();
                }
            }

            @Override
            public void onDashcamResponseFailure(BaseBO baseBO) {
                // A failure ends the run: no further parts are sent, and notifications are applied
                // again.
                isDeletingFiles = false;
                ((BaseActivity) getActivity()).dismissCustomDialog();
                showToastFailure(getActivity(), ErrorCodesUtil.getPreProtocolErrorMsg(baseBO.getResult()));
            }
        });
    }

    @Override
    protected void moveDeviceFilesWithType(List<String> urlList) {
        super.moveDeviceFilesWithType(urlList);
        // On the SDK path all selected files go in one request to driver 1 as event video. On the
        // Amba path they go from the normal path to the event path, and completion is counted from
        // move_file_status notifications.
        if (Config.IS_BYD) {
            moveFileList(urlList);
        } else {
            String srcPath = AmbaUtil.getInstance().getNormalPath();
            String dstPath = AmbaUtil.getInstance().getEventPath();
            mMovingTotal = urlList.size();
            mMovingNum = 0;
            AmbaUtil.getInstance().sendRequestForMoveFile(srcPath, dstPath, urlList);
        }
    }

    private void moveFileList(List<String> urlList) {
        MoveFileListDTO dto = new MoveFileListDTO();
        dto.setDstDriver(1);
        dto.setDstType(MediaType.EVENT_VIDEO);
        dto.setFileList(urlList);
        GettingApi.moveFileList(dto, new DashcamResponseListener<BaseBO>() {
            // Success does nothing here, so the list is not refreshed on this path.
            @Override
            public void onDashcamResponseSuccess(BaseBO baseBO) {

            }

            @Override
            public void onDashcamResponseFailure(BaseBO baseBO) {
                showToastFailure(getActivity(), ErrorCodesUtil.getPreProtocolErrorMsg(baseBO.getResult()));
            }
        });
    }

    @Override
    public void receiverMessage(int msgId, String msg) {
        // Empty messages are ignored; the send-failure marker sends the same failure message used
        // for a failed list request and marks the Amba error state.
        if (StringUtil.isEmpty(msg)) {
            return;
        }
        if (msg.equals("amba_send_failed")) {
            HikLog.debugLog(TAG, "amba_send_failed");
            sendMessage(1, -1, 0);
            mAmbaError = true;
            return;
        }
        // A nonzero rval is an error. For msgId 1288 it shows the load failure, and for 1281 it
        // ends the delete run so notifications resume.
        final int result = AnalysicResult.getRval(msg);
        if (result != 0) {
            if (msgId == 1288) {
                sendMessage(1, -1, 0);
            } else if (msgId == 1281) {
                isDeletingFiles = false;
            }
            mAmbaError = true;
            // The Thread object is used only as a Runnable and is never started, so run executes
            // on the UI thread.
            getActivity().runOnUiThread(new Thread() {
                @Override
                public void run() {
                    int errCode = mErrorInfo.getErrorPosition(result);
                    showToastFailure(getActivity(), mErrorInfo.getErrorReason(errCode));
                }
            });
            return;
        }
        mAmbaError = false;
        // The switch reads the id parsed from the message body, while the error branch above uses
        // the msgId argument.
        switch (AnalysicResult.getMsgId(msg)) {
            case 1288:
                DeviceFileModel model = AmbaUtil.getInstance().getDeviceFileList(msg,
                        AmbaUtil.getInstance().getNormalType());
                // Uses the same more-pages rule as the SDK path: more pages exist while the device
                // total exceeds the current offset plus 20.
                mHasMoreFile = model.getTotal() > mIndexFile + 20;
                gvFile.setCanPullUp(mHasMoreFile);
                List<GridItemModel> temp = model.getFileList();
                // Offset 0 means a first page or a refresh, so it replaces the list; later pages
                // are appended.
                if (mIndexFile == 0) {
                    mFileList.clear();
                }
                mFileList.addAll(temp);
                mFilesHasLoaded = true;
                showNormalFiles();
                break;
            case 7:
                NotificationJson json = AmbaUtil.getNotificationJSON(msg);
                if ("file_new".equalsIgnoreCase(json.getType())) {
                    if (isDeletingFiles) {
                        return;
                    }
                    HikLog.debugLog(TAG, "file_new:" + json.getParam());
                    // Only paths that AmbaUtil.isHistoryFile accepts are tracked, and a path
                    // already listed (compared without case) is skipped.
                    if (!AmbaUtil.isHistoryFile(json.getParam())) {
                        return;
                    }
                    for (GridItemModel item : mFileList) {
                        if (item.getPath().equalsIgnoreCase(json.getParam())) {
                            return;
                        }
                    }
                    GridItemModel item = getNormalItem(json.getParam());
                    if (mIsEditMode) {
                        mTmpFileToAdd.add(item);
                    } else {
                        mFileList.add(0, item);
                        sortList(mFileList);
                        sendMessage(1, 1, 0);
                    }
                } else if ("file_del".equalsIgnoreCase(json.getType()) || "auto_file_delete".equalsIgnoreCase(json.getType())) {
                    if (isDeletingFiles) {
                        return;
                    }
                    HikLog.debugLog(TAG, "file_del:" + json.getParam());
                    if (!AmbaUtil.isHistoryFile(json.getParam())) {
                        return;
                    }

                    if (!mIsEditMode) {
                        for (GridItemModel item : mFileList) {
                            if (item.getPath().equalsIgnoreCase(json.getParam())) {
                                mFileList.remove(item);
                                break;
                            }
                        }
                        if (mFileList.size() > 0) {
                            sendMessage(1, 1, 0);
                        } else {
                            sendMessage(1, -2, 0);
                        }
                    } else {
                        mTmpFileToDelete.add(json.getParam());
                    }
                } else if ("sd_not_exist".equalsIgnoreCase(json.getType())) {
                    sendMessage(1, -2, 0);
                    mFileList.clear();
                } else if ("sd_abnormal".equalsIgnoreCase(json.getType())) {
                    sendMessage(1, -2, 0);
                    mFileList.clear();
                } else if ("sd_normal".equalsIgnoreCase(json.getType())) {
                    if (getParentFragment() instanceof AlbumFragment && getParentFragment().getUserVisibleHint()) {
                        sendMessage(100, 0, 0);
                    }
                } else if ("format_success".equalsIgnoreCase(json.getType())) {
                    exitEditModeAfterFormat();
                } else if ("format_error".equalsIgnoreCase(json.getType())) {
                    // nothing to do on a format error
                } else if ("move_file_status".equalsIgnoreCase(json.getType())) {
                    // Each report counts as one file, whatever its outcome; failures are counted
                    // from the rval inside the report's param JSON.
                    mMovingNum++;

                    com.alibaba.fastjson.JSONObject object = JSON.parseObject(json.getParam());
                    int result1 = object.getInteger("rval");
                    if (result1 != 0) {
                        mMovingFailureNum++;
                    }

                    // The run ends when every requested file has reported, or at once when no
                    // total was recorded. For example, 3 files with one nonzero rval give num 2
                    // and numFailure 1.
                    if (mMovingNum == mMovingTotal || mMovingTotal == 0) {
                        // Copied into final locals because the counters are reset below before the
                        // posted toast runs.
                        final int num = mMovingNum - mMovingFailureNum;
                        final int numFailure = mMovingFailureNum;
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showToastSuccess(getActivity(), getString(R.string.ae_move_result, num, numFailure));
                            }
                        });
                        // Counters are reset and the first page is requested again, so moved files
                        // leave this list.
                        mMovingTotal = 0;
                        mMovingNum = 0;
                        mMovingFailureNum = 0;
                        mIndexFile = 0;
                        mFileList.clear();
                        AmbaUtil.getInstance().sendRequest(1288, String.valueOf(mIndexFile), null);
                    }
                }

                break;
            case 1281:
                // The Amba reply to a delete part follows the same steps as the SDK success
                // handler in deleteNormalList.
                if (!getUserVisibleHint()) {
                    isDeletingFiles = false;
                    return;
                }
                ((BaseActivity) getActivity()).restartTimer();
                if (mDeleteCurrentPart == 0) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showToastSuccess(getActivity(), getString(R.string.ae_delete_success));
                        }
                    });

                    isDeletingFiles = false;
                    mIndexFile = 0;
                    mFileList.clear();
                    AmbaUtil.getInstance().sendRequest(1288, String.valueOf(mIndexFile), null);
                } else {
                    deleteFileInMultiPart();
                }
                break;
            case 1291:
                if (!getUserVisibleHint()) {
                    return;
                }
                // The list is cleared and a progress dialog is shown with a 60 * 1000 ms (60 s)
                // timeout; the reload happens only after the move_file_status reports are
                // complete.
                mIndexFile = 0;
                mFileList.clear();
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((BaseActivity) getActivity()).showCustomProgressDialog(getString(R.string.ae_normal_moving), 60 * 1000);
                    }
                });
                break;
            default:
                break;
        }
    }

    public void showNormalFiles() {
        // An empty list shows the empty state; otherwise the list is sorted and then shown.
        if (mFileList.size() == 0) {
            sendMessage(1, -2, 0);
        } else {
            sortList(mFileList);
            sendMessage(1, 1, 0);
        }
    }

    @Override
    public void initRemoteMedia() {
        // Does nothing once files are loaded or while this page is hidden; setUserVisibleHint
        // calls it again when the page becomes visible.
        if (mFilesHasLoaded) {
            return;
        }
        if (!mIsVisible) {
            return;
        }
        mFileList.clear();
        mIndexFile = 0;
        // Both Wi-Fi checks must pass; a failure records mIsWifiConnected as false, which also
        // stops setUserVisibleHint from trying again.
        if (!NetworkUtil.isDeviceWifiAvailable(getActivity()) || !NetworkUtil.isDeviceWifiConnected(getActivity())) {
            showLayout(-3);
            mIsWifiConnected = false;
            return;
        }
        mIsWifiConnected = true;

        // Each transport has its own connection check; if it fails, a different layout is shown
        // than for the Wi-Fi failure.
        if (Config.IS_BYD) {
            if (!DashcamApi.getInstance().isConnected()) {
                showLayout(-1);
                return;
            }
        } else {
            if (!AmbaUtil.getInstance().isClientEnable()) {
                showLayout(-1);
                return;
            }
        }

        showLayout(2);
        // The first page is requested 300 ms after the loading layout is shown. new Handler()
        // binds to the calling thread's Looper, so this must be called on a thread that has one.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (Config.IS_BYD) {
                    getNormalFileList("");
                } else {
                    AmbaUtil.getInstance().sendRequest(1288, String.valueOf(mIndexFile), null);
                }
            }
        }, 300);


    }

    private void getNormalFileList(String lastFileName) {
        GetFileListDTO dto = new GetFileListDTO();
        dto.setDriver(1);
        dto.setMediaType(MediaType.NORMAL_VIDEO);
        // Requests pages of 20 normal videos from driver 1. A non-empty lastFileName asks for the
        // files after that name; an empty one asks for the first page.
        dto.setPageNumber(20);
        if (!TextUtils.isEmpty(lastFileName)) {
            dto.setLastFileName(lastFileName);
        }
        GettingApi.getFileList(dto, new DashcamResponseListener<GetFileListBO>() {
            @Override
            public void onDashcamResponseSuccess(GetFileListBO getFileListBO) {
                DeviceFileModel model = new DeviceFileModel();
                List<GridItemModel> items = new ArrayList<>();
                model.setTotal(getFileListBO.getTotalFileNumber());
                List<FileInfoBO> files = getFileListBO.getFileList();
                for (FileInfoBO bo : files) {
                    GridItemModel item = new GridItemModel();
                    item.setRemoteType("");
                    item.setFileType(3);
                    item.setFileName(bo.getFileName());
                    item.setPath(Constant.FILE_DOWNLOAD_PATH + bo.getFileName());
                    item.setThumbPath(Constant.FILE_DOWNLOAD_PATH + bo.getFileThumbnail());
                    item.setTime(FileUtil.parseYMDToTime(bo.getFileTime()));
                    items.add(item);
                }
                model.setFileList(items);
                // The cursor for the next load-more is the last name in this page, and it is left
                // unchanged when the page is empty.
                if (files.size() > 0) {
                    mLastFileName = files.get(files.size() - 1).getFileName();
                }
                mTotal = model.getTotal();
                mHasMoreFile = model.getTotal() > mIndexFile + 20;
                gvFile.setCanPullUp(mHasMoreFile);
                // As on the Amba path, only offset 0 replaces the list; load-more pages are
                // appended.
                if (mIndexFile == 0) {
                    mFileList.clear();
                }
                mFileList.addAll(model.getFileList());
                mFilesHasLoaded = true;
                showNormalFiles();
            }

            @Override
            public void onDashcamResponseFailure(BaseBO baseBO) {
                // Sends the same failure message as an Amba list error, then shows the SDK error
                // text.
                sendMessage(1, -1, 0);
                showToastFailure(getActivity(), ErrorCodesUtil.getPreProtocolErrorMsg(baseBO.getResult()));
            }
        });
    }

    /**
     * Builds an entry for an Amba notification path. The thumbnail path comes from
     * FileUtil.getThumbPath, and the time is parsed from the file name taken from the path.
     */
    private GridItemModel getNormalItem(String path) {
        GridItemModel item = new GridItemModel();
        item.setRemoteType(AmbaUtil.getInstance().getNormalType());
        item.setPath(path);
        item.setFileType(3);
        item.setThumbPath(FileUtil.getThumbPath(item.getPath()));
        item.setTime(AmbaUtil.getFileTime(FileUtil.getFileNameWithType(path)));
        return item;
    }

    @Override
    protected void showBtnPPT() {
        super.showBtnPPT();
        // The PPT button is always hidden in this album.
        btnPPT.setVisibility(View.GONE);
    }

    @Override
    protected void showMoveButton() {
        super.showMoveButton();
        // Moving is offered only on the Amba path; with Config.IS_BYD set the move button is
        // hidden.
        if (Config.IS_BYD) {
            ibBottomMove.setVisibility(View.GONE);
        } else {
            ibBottomMove.setVisibility(View.VISIBLE);
        }
    }
}

package com.hikvision.automobile.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hikvision.automobile.R;
import com.hikvision.automobile.activity.ImageViewActivity;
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

public class AlbumImageFragment extends BaseAlbumFileFragment implements AmbaListener {

    private final String TAG = AlbumImageFragment.class.getSimpleName();

    private int mDeleteCurrentPart;
    // Set while files are being deleted, so that file notifications are ignored.
    private boolean isDeletingFiles;
    private List<String> mUrlList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        HikLog.debugLog("fragment", "AlbumImageFragment onCreateView");
        return super.onCreateView(inflater, container, R.layout.fragment_album_file_ae);
    }

    @Override
    protected void enterPPTPlayMode() {
        Intent intent = new Intent(getActivity(), ImageViewActivity.class);
        // Starts the slideshow at the first item. The activity also receives the full URL list and
        // mTotal. This throws if mFileList is empty.
        intent.putExtra("mediaPath", AmbaUtil.getHTTPUrl(mFileList.get(0).getPath()));
        ArrayList<String> httpUrlList = new ArrayList<>();
        for (int i = 0; i < mFileList.size(); i++) {
            httpUrlList.add(AmbaUtil.getHTTPUrl(mFileList.get(i).getPath()));
        }
        intent.putStringArrayListExtra("mediaPaths", httpUrlList);
        intent.putExtra("param_ppt", true);
        intent.putExtra("param_total", mTotal);
        startActivity(intent);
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
        HikLog.debugLog("fragment", "AlbumImageFragment setUserVisibleHint " + isVisibleToUser);

        super.setUserVisibleHint(isVisibleToUser);
        this.mIsVisible = isVisibleToUser;
        if (!mIsWifiConnected) {
            // If wifi is disconnected, nothing need to do.
            return;
        }

        // The list loads only when both this page and its parent fragment are visible.
        if (isVisibleToUser && getParentFragment() != null
                && getParentFragment().getUserVisibleHint()) {
            ((AlbumFragment) getParentFragment()).showEditText(mIsEditable);
            if (!mFilesHasLoaded) {
                initRemoteMedia();
            }
        }
    }

    /**
     * Subscribe amba listener.
     */
    @Override
    protected void addSubscribeList() {
        // Protocols this fragment listens to. 1290 returns the list and 1281 answers a delete, and
        // receiverMessage also handles 7 and 769. Messages arrive in receiverMessage.
        List<Integer> subscribeList = new ArrayList<>();
        subscribeList.add(1290);

        subscribeList.add(-10);
        subscribeList.add(7);
        subscribeList.add(769);
        subscribeList.add(1281);

        AmbaUtil.getInstance().registerAmbaListener(TAG, subscribeList, this);
    }

    /**
     * Listen for device notifications.
     */
    @Override
    protected void addNotificationListener() {
        super.addNotificationListener();
        mNotificationIndex = DashcamApi.getInstance().addNotificationListener(new NotificationListener() {
            @Override
            public void onNormalNotificationArrive(NormalNotificationBO bo) {
                NormalNotificationType notificationType = bo.getNormalNotificationType();
                if (NormalNotificationType.DEVICE_NEW_FILE == notificationType) {
                    if (isDeletingFiles) { //If it is deleting files, ignore notification.
                        return;
                    }
                    NormalNotificationBO.FileNew fileNew = (NormalNotificationBO.FileNew)
                            bo.getNotification();
                    // Only file type 3 is handled here. Items are stored with file type 2, the
                    // value also used for images from the list request.
                    if (fileNew != null && 3 == fileNew.getFileType()) {
                        // Duplicates are detected by file name, ignoring case.
                        for (GridItemModel gridItemModel : mFileList) {
                            if (gridItemModel.getFileName()
                                    .equalsIgnoreCase(fileNew.getFileName())) {
                                return;
                            }
                        }
                        GridItemModel gridItemModel = new GridItemModel();
                        gridItemModel.setRemoteType("");
                        gridItemModel.setFileType(2);
                        gridItemModel.setFileName(fileNew.getFileName());
                        gridItemModel.setPath(Constant.FILE_DOWNLOAD_PATH + fileNew.getFileName());
                        gridItemModel.setThumbPath(
                                Constant.FILE_DOWNLOAD_PATH + fileNew.getFileThm());
                        gridItemModel.setTime(FileUtil.parseYMDToTime(fileNew.getFileTime()));
                        // Same edit-mode rule as the Amba path: additions wait in mTmpFileToAdd.
                        if (mIsEditMode) {
                            mTmpFileToAdd.add(gridItemModel);
                        } else {
                            mFileList.add(0, gridItemModel);
                            sortList(mFileList);
                            sendMessage(1, 1, 0);
                        }
                    }
                } else if (NormalNotificationType.DEVICE_DELETE_FILE == notificationType) {
                    if (isDeletingFiles) { //If it is deleting files, ignore notification.
                        return;
                    }
                    NormalNotificationBO.FileDelete fileDelete = (NormalNotificationBO.FileDelete)
                            bo.getNotification();
                    if (fileDelete != null &&
                            3 == fileDelete.getFileType()) {
                        String deletePath = Constant.FILE_DOWNLOAD_PATH + fileDelete.getFileName();
                        if (!mIsEditMode) {
                            for (GridItemModel gridItemModel : mFileList) {
                                // Items are matched on the full path built from
                                // FILE_DOWNLOAD_PATH, the same prefix used when the list was
                                // built.
                                if (gridItemModel.getPath().equalsIgnoreCase(deletePath)) {
                                    mFileList.remove(gridItemModel);
                                    break;
                                }
                            }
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
                    NormalNotificationBO.StorageStatus storageStatus =
                            (NormalNotificationBO.StorageStatus)
                                    bo.getNotification();
                    if (storageStatus != null) {
                        // A missing or faulty card shows the empty view and drops every cached
                        // entry.
                        if (SDStatusType.NO_CARD == storageStatus.getStatus()) {
                            sendMessage(1, -2, 0);
                            mFileList.clear();
                        } else if (SDStatusType.EXCEPTION == storageStatus.getStatus()) {
                            sendMessage(1, -2, 0);
                            mFileList.clear();
                        } else if (SDStatusType.NORMAL == storageStatus.getStatus()) {
                            if (getParentFragment() instanceof AlbumFragment
                                    && getParentFragment().getUserVisibleHint()) {
                                sendMessage(100, 0, 0);
                            }
                        }
                    }
                }
            }

            @Override
            public void onEventNotificationArrive(EventNotificationBO bo) {

            }
        });
    }

    @Override
    public void findView(View view) {
        super.findView(view);
        TextView loadingView = (TextView) rlLoading.findViewById(R.id.loading_txt);
        loadingView.setText(getText(R.string.ae_loading_album_image_list));
        layoutFile = (PullToRefreshLayout) view.findViewById(R.id.file_refresh_layout);
        layoutFile.setOnRefreshListener(new RefreshListener() {

            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                HikLog.debugLog("PullToRefreshLayout", "Image onRefresh");
                // Header is on
                mIndexFile = 0;
                mFileList.clear();
                if (Config.IS_BYD) {
                    getImageFileList("");
                } else {
                    AmbaUtil.getInstance().sendRequest(1290, mIndexFile + "", null);
                }
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                //Footer is on
                HikLog.debugLog("PullToRefreshLayout", "Image onLoadMore");
                // The offset moves by one page of 20, the same size checked in mHasMoreFile.
                mIndexFile += 20;
                if (Config.IS_BYD) {
                    getImageFileList(mLastFileName);
                } else {
                    AmbaUtil.getInstance().sendRequest(1290, mIndexFile + "", null);
                }
            }
        });
    }

    @Override
    public void initView(View view) {
        super.initView(view);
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
    protected void deleteDeviceFilesWithType(List<String> deleteList) {
        super.deleteDeviceFilesWithType(deleteList);
        // Raised before any request is sent so that the device's own new-file and delete
        // notifications, caused by this deletion, do not edit mFileList while it is being rebuilt.
        // It is cleared when the last chunk succeeds, or when a chunk fails or its reply is dropped.
        isDeletingFiles = true;
        // mUrlList holds a reference to the caller's list, not a copy, and the chunk indices are
        // read from it across several callbacks.
        mUrlList = deleteList;
        // Parts are numbered from 1, so the first chunk starts at index (1 - 1) * 5 = 0.
        mDeleteCurrentPart = 1;
        // Reset here so that a flag left from an earlier deletion does not carry over.
        // deleteFileInMultiPart sets it again if a chunk holds the latest file.
        Constant.LATEST_FILE_NAME_TO_DELETE = false;
        deleteFileInMultiPart();
    }

    /**
     * Deletes the files in parts of 5 per request.
     */
    private void deleteFileInMultiPart() {
        List<String> delListPart = new ArrayList<>();
        final String filePath = AmbaUtil.getInstance().getImgPath();

        // Deletes the list in chunks of 5, with mDeleteCurrentPart counting chunks from 1. If this
        // chunk reaches the end of the list, the remainder is sent and the counter is set to 0.
        // For example, with 12 paths, part 1 takes 0-4, part 2 takes 5-9, and part 3 takes 10-11
        // and ends. An empty list takes this branch too and sends an empty chunk.
        if (mDeleteCurrentPart * 5 >= mUrlList.size()) {
            for (int i = (mDeleteCurrentPart - 1) * 5; i < mUrlList.size(); i++) {
                delListPart.add(mUrlList.get(i));
            }
            if (Config.IS_BYD) {
                deleteImageList(delListPart);
            } else {
                AmbaUtil.getInstance().sendRequestForDeleteFile(filePath, delListPart);
            }
            // A value of 0 tells the success callback that the last chunk has been sent, so it
            // reloads the list instead of sending another chunk.
            mDeleteCurrentPart = 0;
        } else {
            for (int i = (mDeleteCurrentPart - 1) * 5; i < mDeleteCurrentPart * 5; i++) {
                delListPart.add(mUrlList.get(i));
            }
            if (Config.IS_BYD) {
                deleteImageList(delListPart);
            } else {
                AmbaUtil.getInstance().sendRequestForDeleteFile(filePath, delListPart);
            }
            // More paths remain, so the next success callback calls this method again for the next
            // 5.
            mDeleteCurrentPart++;
        }

        // This check runs after the request has been sent, so the flag is set for whichever chunk
        // holds the latest file name.
        if (delListPart.contains(Constant.LATEST_FILE_NAME)) {
            //The deletion list contains latest file name, which means the file is being played.
            //so stop player.
            Constant.LATEST_FILE_NAME_TO_DELETE = true;
        }
    }

    /**
     * BYD.
     * Delete file list.
     */
    private void deleteImageList(List<String> delListPart) {
        DeleteFileListDTO param = new DeleteFileListDTO();
        param.setFileList(delListPart);
        GettingApi.deleteFileList(param, new DashcamResponseListener<BaseBO>() {
            @Override
            public void onDashcamResponseSuccess(BaseBO successResult) {
                //If the fragment is not visible, nothing more to do.
                if (!getUserVisibleHint()) {
                    isDeletingFiles = false;
                    return;
                }
                ((BaseActivity) getActivity()).restartTimer();

                // A value of 0 means the final chunk succeeded. Only then is the flag cleared and
                // the list reloaded from the first page.
                if (mDeleteCurrentPart == 0) {
                    showToastSuccess(getActivity(), getString(R.string.ae_delete_success));

                    isDeletingFiles = false;
                    mIndexFile = 0;
                    mFileList.clear();
                    getImageFileList("");
                } else {
                    deleteFileInMultiPart();
                }
            }

            @Override
            public void onDashcamResponseFailure(BaseBO bo) {
                isDeletingFiles = false;
                ((BaseActivity) getActivity()).dismissCustomDialog();
                showToastFailure(getActivity(), ErrorCodesUtil.getPreProtocolErrorMsg(bo.getResult()));
            }
        });
    }

    /**
     * Receiver message callback.
     */
    @Override
    public void receiverMessage(int protocol, String message) {
        // Empty messages are dropped before any parsing.
        if (StringUtil.isEmpty(message)) {
            return;
        }
        // A send failure marks the list as failed (state -1) without parsing the message for an
        // rval.
        if (message.equals("amba_send_failed")) {
            HikLog.debugLog(TAG, "amba_send_failed");
            sendMessage(1, -1, 0);
            mAmbaError = true;
            return;
        }
        int rval = AnalysicResult.getRval(message);
        // A non-zero rval shows the error layout only for list requests (1290). Every failed
        // protocol raises mAmbaError and shows a toast on the UI thread.
        if (rval != 0) {
            if (protocol == 1290) {
                sendMessage(1, -1, 0);
            } else if (protocol == 1281) {
                isDeletingFiles = false;
            }
            mAmbaError = true;
            getActivity().runOnUiThread(new Thread() {
                @Override
                public void run() {
                    int pos = mErrorInfo.getErrorPosition(rval);
                    showToastFailure(getActivity(), mErrorInfo.getErrorReason(pos));
                }
            });
            return;
        }
        // Only a message with rval 0 clears the error flag.
        mAmbaError = false;

        int errorId = AnalysicResult.getMsgId(message);
        DeviceFileModel deviceFileModel;
        switch (errorId) {
            case 1290:
                deviceFileModel =
                        AmbaUtil.getInstance().getDeviceFileList(message,
                                AmbaUtil.getInstance().getImgType());
                mTotal = deviceFileModel.getTotal();
                // Pages are 20 files long. For example, with a total of 45 and mIndexFile 20, 45 >
                // 40, so pull-up stays enabled for the page at 40.
                mHasMoreFile = deviceFileModel.getTotal() > mIndexFile + 20;
                gvFile.setCanPullUp(mHasMoreFile);
                List<GridItemModel> itemModelList = deviceFileModel.getFileList();
                // Offset 0 is a fresh load or a refresh, so earlier entries are replaced. Later
                // pages are appended.
                if (mIndexFile == 0) {
                    mFileList.clear();
                }
                mFileList.addAll(itemModelList);
                mFilesHasLoaded = true;
                showImageFiles();
                break;

            case 1281:
                // Delete replies are handled only while visible, matching the BYD delete callback.
                if (!getUserVisibleHint()) {
                    isDeletingFiles = false;
                    return;
                }
                ((BaseActivity) getActivity()).restartTimer();
                // 0 means the last chunk of 5 has been confirmed. Any other value sends the next
                // chunk.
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
                    AmbaUtil.getInstance().sendRequest(1290, mIndexFile + "", null);
                } else {
                    deleteFileInMultiPart();
                }
                break;

            case 769:
                NotificationJson json = AmbaUtil.getNotificationJSON(message);
                if ("photo_taken".equalsIgnoreCase(json.getType())) {
                    HikLog.debugLog(TAG, "photo_taken:" + json.getParam());
                    // A notification for a path already in the list is ignored, so repeated
                    // notifications do not add duplicates.
                    for (GridItemModel gridItemModel : mFileList) {
                        if (gridItemModel.getPath().equalsIgnoreCase(json.getParam())) {
                            return;
                        }
                    }
                    GridItemModel gridItemModel = getImageItem(json.getParam());
                    // In edit mode, new items wait in mTmpFileToAdd so the list being edited keeps
                    // its positions.
                    if (mIsEditMode) {
                        mTmpFileToAdd.add(gridItemModel);
                    } else {
                        mFileList.add(0, gridItemModel);
                        sortList(mFileList);
                        sendMessage(1, 1, 0);
                    }
                }
                break;

            case 7:
                json = AmbaUtil.getNotificationJSON(message);
                // Both manual and automatic deletions are handled the same way. They are ignored
                // while this fragment is deleting.
                if ("file_del".equalsIgnoreCase(json.getType()) ||
                        "auto_file_delete".equalsIgnoreCase(json.getType())) {
                    if (isDeletingFiles) { //If it is deleting files, ignore notification.
                        return;
                    }
                    HikLog.debugLog(TAG, "file_del:" + json.getParam());
                    if (AmbaUtil.isImageFile(json.getParam())) {
                        if (!mIsEditMode) {
                            for (GridItemModel gridItemModel : mFileList) {
                                if (gridItemModel.getPath().equalsIgnoreCase(json.getParam())) {
                                    mFileList.remove(gridItemModel);
                                    break;
                                }
                            }
                            // State -2 shows the empty view when the last image is gone.
                            if (mFileList.size() > 0) {
                                sendMessage(1, 1, 0);
                            } else {
                                sendMessage(1, -2, 0);
                            }
                        } else {
                            // In edit mode, deletions are queued instead of being removed from the
                            // list being edited.
                            mTmpFileToDelete.add(json.getParam());
                        }
                    }
                } else if ("photo_taken".equalsIgnoreCase(json.getType())) {
                    if (isDeletingFiles) { //If it is deleting files, ignore notification.
                        return;
                    }
                    HikLog.debugLog(TAG, "photo_taken:" + json.getParam());
                    for (GridItemModel gridItemModel : mFileList) {
                        if (gridItemModel.getPath().equalsIgnoreCase(json.getParam())) {
                            return;
                        }
                    }
                    GridItemModel gridItemModel = getImageItem(json.getParam());
                    if (mIsEditMode) {
                        mTmpFileToAdd.add(gridItemModel);
                    } else {
                        mFileList.add(0, gridItemModel);
                        sortList(mFileList);
                        sendMessage(1, 1, 0);
                    }
                } else if ("sd_not_exist".equalsIgnoreCase(json.getType())) {
                    sendMessage(1, -2, 0);
                    mFileList.clear();
                } else if ("sd_abnormal".equalsIgnoreCase(json.getType())) {
                    sendMessage(1, -2, 0);
                    mFileList.clear();
                } else if ("sd_normal".equalsIgnoreCase(json.getType())) {
                    // After the card returns, a reload is requested only when the parent album is
                    // on screen.
                    if (getParentFragment() instanceof AlbumFragment
                            && getParentFragment().getUserVisibleHint()) {
                        sendMessage(100, 0, 0);
                    }
                } else if ("format_success".equalsIgnoreCase(json.getType())) {
                    exitEditModeAfterFormat();
                } else if ("format_error".equalsIgnoreCase(json.getType())) {

                }
                break;

            default:
                break;
        }
    }

    public void showImageFiles() {
        if (mFileList.size() == 0) {
            sendMessage(1, -2, 0);
        } else {
            sortList(mFileList);
            sendMessage(1, 1, 0);
        }
    }

    /**
     * Loads the image list from the device.
     */
    @Override
    public void initRemoteMedia() {
        // Loads at most once until needLoadNewPictures clears mFilesHasLoaded, and only while
        // visible.
        if (mFilesHasLoaded) {
            return;
        } else if (!mIsVisible) {
            return;
        }
        mFileList.clear();
        mIndexFile = 0;

        // The wifi state is recorded here, and setUserVisibleHint does nothing while it is false.
        if (NetworkUtil.isDeviceWifiAvailable(getActivity()) &&
                NetworkUtil.isDeviceWifiConnected(getActivity())) {
            mIsWifiConnected = true;
        } else {
            showLayout(-3);
            mIsWifiConnected = false;
            return;
        }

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
        // The first list request is delayed by 300 ms after the loading layout is shown.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (Config.IS_BYD) {
                    getImageFileList("");
                } else {
                    AmbaUtil.getInstance().sendRequest(1290,
                            mIndexFile + "", null);
                }
            }
        }, 300);
    }

    /**
     * BYD.
     * GetFileList from dashcam.
     *
     * @param lastFileName   filename for reference.
     */
    private void getImageFileList(final String lastFileName) {
        GetFileListDTO getFileListDTO = new GetFileListDTO();
        getFileListDTO.setDriver(1);
        getFileListDTO.setMediaType(MediaType.USER_DATA);
        getFileListDTO.setPageNumber(20);//每页的文件数
        if (!TextUtils.isEmpty(lastFileName)) {
            getFileListDTO.setLastFileName(lastFileName);
        }
        GettingApi.getFileList(getFileListDTO, new DashcamResponseListener<GetFileListBO>() {
            @Override
            public void onDashcamResponseSuccess(GetFileListBO dto) {
                DeviceFileModel deviceFileModel = new DeviceFileModel();
                List<GridItemModel> itemModelList = new ArrayList<>();
                deviceFileModel.setTotal(dto.getTotalFileNumber());

                List<FileInfoBO> fileInfoList = dto.getFileList();
                for (FileInfoBO fileInfoBO : fileInfoList) {
                    GridItemModel gridItemModel = new GridItemModel();
                    gridItemModel.setRemoteType("");
                    gridItemModel.setFileType(2);
                    gridItemModel.setFileName(fileInfoBO.getFileName());
                    gridItemModel.setPath(Constant.FILE_DOWNLOAD_PATH + fileInfoBO.getFileName());
                    gridItemModel.setThumbPath(
                            Constant.FILE_DOWNLOAD_PATH + fileInfoBO.getFileThumbnail());
                    gridItemModel.setTime(FileUtil.parseYMDToTime(fileInfoBO.getFileTime()));

                    itemModelList.add(gridItemModel);
                }
                deviceFileModel.setFileList(itemModelList);

                // The last name becomes the anchor for the next BYD page. An empty page keeps the
                // old anchor.
                if (fileInfoList.size() > 0) {
                    mLastFileName = fileInfoList.get(fileInfoList.size() - 1).getFileName();
                }

                mTotal = deviceFileModel.getTotal();
                mHasMoreFile = deviceFileModel.getTotal() > mIndexFile + 20;
                gvFile.setCanPullUp(mHasMoreFile);

                if (mIndexFile == 0) {
                    mFileList.clear();
                }
                mFileList.addAll(deviceFileModel.getFileList());
                mFilesHasLoaded = true;
                showImageFiles();
            }

            @Override
            public void onDashcamResponseFailure(BaseBO bo) {
                // A failed list request shows the error layout and a toast, and mFilesHasLoaded
                // stays false, so the list can be requested again.
                sendMessage(1, -1, 0);
                showToastFailure(getActivity(), ErrorCodesUtil.getPreProtocolErrorMsg(bo.getResult()));
            }
        });
    }

    /**
     * Builds a grid item model for a remote image.
     *
     * @param path remote image path.
     * @return grid item model for the image.
     */
    private GridItemModel getImageItem(String path) {
        GridItemModel gridItemModel = new GridItemModel();
        gridItemModel.setRemoteType(AmbaUtil.getInstance().getImgType());
        gridItemModel.setPath(path);
        gridItemModel.setFileType(2);
        gridItemModel.setThumbPath(FileUtil.getThumbPath(gridItemModel.getPath()));
        gridItemModel.setTime(AmbaUtil.getFileTime(FileUtil.getFileNameWithType(path)));
        return gridItemModel;
    }

    /**
     * Do not show ppt play button.
     */
    @Override
    protected void showBtnPPT() {
        super.showBtnPPT();
        // Hidden after the parent sets it, so the image tab never shows the slideshow button.
        btnPPT.setVisibility(View.GONE);
    }

    /**
     * Do not show move button.
     */
    @Override
    protected void showMoveButton() {
        super.showMoveButton();
        ibBottomMove.setVisibility(View.GONE);
    }

    @Override
    protected void needLoadNewPictures() {
        super.needLoadNewPictures();
        // Clearing the flag lets the next initRemoteMedia reload the list.
        mFilesHasLoaded = false;
    }
}

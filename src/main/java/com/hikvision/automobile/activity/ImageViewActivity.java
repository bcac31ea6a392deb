package com.hikvision.automobile.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.hikvision.automobile.R;
import com.hikvision.automobile.adapter.ImageViewPagerAdapter;
import com.hikvision.automobile.adapter.ThumbIndicatorAdapter;
import com.hikvision.automobile.base.BaseActivity;
import com.hikvision.automobile.constant.Config;
import com.hikvision.automobile.constant.Constant;
import com.hikvision.automobile.customview.ImageViewPager;
import com.hikvision.automobile.customview.SharePopupWindow;
import com.hikvision.automobile.listener.AmbaListener;
import com.hikvision.automobile.model.GridItemModel;
import com.hikvision.automobile.utils.AmbaUtil;
import com.hikvision.automobile.utils.AnalysicResult;
import com.hikvision.automobile.utils.ErrorCodesUtil;
import com.hikvision.automobile.utils.FileUtil;
import com.hikvision.automobile.utils.HikLog;
import com.hikvision.automobile.utils.NetworkUtil;
import com.hikvision.automobile.utils.WifiManagerHelper;
import com.hikvision.dashcamsdkpre.BaseBO;
import com.hikvision.dashcamsdkpre.DashcamApi;
import com.hikvision.dashcamsdkpre.DeleteFileListDTO;
import com.hikvision.dashcamsdkpre.EventNotificationBO;
import com.hikvision.dashcamsdkpre.NormalNotificationBO;
import com.hikvision.dashcamsdkpre.api.GettingApi;
import com.hikvision.dashcamsdkpre.enums.NormalNotificationType;
import com.hikvision.dashcamsdkpre.enums.StorageCapability.SDStatusType;
import com.hikvision.dashcamsdkpre.listener.DashcamResponseListener;
import com.hikvision.dashcamsdkpre.listener.NotificationListener;

import easypermissions.EasyPermissions;

import java.io.File;
import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.xutils.http.RequestParams;
import org.xutils.x;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 机身图片查看
 */
public class ImageViewActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener, EasyPermissions.PermissionCallbacks,
        AmbaListener, PhotoViewAttacher.OnScaleChangeListener {

    private final String TAG = ImageViewActivity.class.getSimpleName();
    private ProgressBar pbDownload;
    private ImageViewPager vpImage;
    private ImageButton ibDownload;
    /**
     * Path or URL of the image now on screen. It is the source URL for downloads and the key
     * removed from imagePathArray on delete.
     */
    private String filePath;
    /**
     * Backs the pager. It falls back to a one-element list, grows with 1290 replies in slideshow
     * mode and shrinks on delete.
     */
    private ArrayList<String> imagePathArray = new ArrayList<>();
    private ImageViewPagerAdapter mPhotoViewAdapter;
    /**
     * Handles for the image and thumbnail downloads, kept so the progress dialog's cancel button
     * can stop both.
     */
    private org.xutils.common.Callback.Cancelable mRequest, mRequest2;
    /**
     * fileDownloadPath starts out equal to filePath and is replaced by the local target path in
     * startForegroundDownload.
     */
    private String fileName, fileDownloadPath;
    /**
     * Thumbnail paths built once from imagePathArray, index for index. updateImageViewPager
     * removes the entry at the same index to keep the two lists aligned.
     */
    private List<String> mThumbs = new ArrayList<>();
    private ThumbIndicatorAdapter mAdapter;
    private MyReceiver myReceiver;
    /**
     * Lets release() run more than once, for example from onBackPressed and then onDestroy,
     * without unregistering the receiver twice.
     */
    private boolean isReceiverRegistered = false;

    private TextView tvDownloadTitle, tvDownloadValue;
    private static final int DOWNLOAD_MODE_SHARE = 1, DOWNLOAD_MODE_NORMAL = 0;
    /**
     * Remembered across the permission request so onPermissionsGranted can resume the same kind of
     * download.
     */
    private int downloadMode;
    private static final int STATUS_ONLINE_IMAGE = 1, STATUS_LOCAL_IMAGE = 2;
    private int status;

    private SharePopupWindow sharePopup;
    /**
     * Handles camera replies forwarded by receiverMessage. It holds the activity only weakly.
     */
    private final Handler myHandler = new MyHandler(this);
    private static final int UPDATE_VIEWPAGER = 0;
    /**
     * Token returned by addNotificationListener. release() needs it to remove that listener.
     */
    @SuppressWarnings("CanBeFinal")
    private int mNotificationIndex;
    private RecyclerView rvThumbs;
    public static final String PARAM_PPT = "param_ppt";
    public static final String PARAM_TOTAL = "param_total";
    /**
     * Total number of images the slideshow should reach. getMoreImagesInPPTMode keeps requesting
     * batches until imagePathArray is at least this size.
     */
    private int mTotal;

    /**
     * Index of the page on screen. The timer thread advances it, and onPageSelected resets it to
     * the page the user or code selected.
     */
    private int autoCurrIndex = 0;
    private ImageButton ibPause;
    /**
     * Pause state of the slideshow, toggled by ib_pause.
     */
    private boolean isPaused;
    private String thumbPath;
    private String fileThumbName;
    /**
     * Drives slideshow ticks on a background thread. It is null whenever the slideshow is stopped.
     */
    private Timer timer;
    private String thumbDownloadPath;

    /**
     * Timer ticks arrive on a background thread, so they are posted here and the ViewPager is only
     * moved on the main thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case UPDATE_VIEWPAGER:
                HikLog.infoLog("test1", "UPDATE_VIEWPAGER " + msg.arg1);
                // Going back to page 0 means wrapping from the last image, so it jumps without
                // animation. Forward steps animate.
                if (msg.arg1 == 0) {
                    vpImage.setCurrentItem(msg.arg1, false);
                } else {
                    vpImage.setCurrentItem(msg.arg1);
                }

            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_view_ae);
        Intent i = getIntent();
        filePath = i.getStringExtra("mediaPath");
        HikLog.infoLog(TAG, "image path = " + filePath);
        // Defaults the download path to the source until a download sets the real target.
        fileDownloadPath = filePath;
        thumbPath = FileUtil.getThumbPath(fileDownloadPath);
        fileName = FileUtil.getFileNameWithType(filePath);
        fileThumbName = FileUtil.getThumbPath(fileName);
        // With no list, or an empty one, in the intent, the viewer holds only the opened image, so
        // indexOf(filePath) later gives 0.
        imagePathArray = getIntent().getStringArrayListExtra("mediaPaths");
        if (null == imagePathArray || imagePathArray.size() <= 0) {
            imagePathArray = new ArrayList<>();
            imagePathArray.add(filePath);
        }
        initTitleBar(FileUtil.getFileDateTime(filePath));
        if (filePath.toLowerCase(Locale.US).startsWith("http://")) {
            status = STATUS_ONLINE_IMAGE;
        } else {
            status = STATUS_LOCAL_IMAGE;
        }
        initViews();
        initThumbIndicator();
        IntentFilter filter = new IntentFilter();
        filter.addAction("disconnect_shutdown");

        if (myReceiver == null)
            myReceiver = new MyReceiver();
        // The flag is set together with registration so release() knows the receiver must be
        // unregistered.
        isReceiverRegistered = true;
        registerReceiver(myReceiver, filter);
        // On BYD builds, storage notifications from the dashcam SDK are watched so the viewer
        // closes when the SD card is removed.
        if (Config.IS_BYD) {
            addNotificationListener();
        }
        // Subscribes to camera messages 1281, 1290 and 7, which MyHandler handles as delete reply,
        // file list reply and notification.
        addSubscribeList();

    }

    /**
     * Undoes everything onCreate and the slideshow set up. It can be called repeatedly because the
     * receiver is guarded by a flag and the timer is nulled after cancelling.
     */
    private void release() {
        if (isReceiverRegistered) {
            isReceiverRegistered = false;
            unregisterReceiver(myReceiver);
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (Config.IS_BYD) {
            DashcamApi.getInstance().removeNotificationListener(mNotificationIndex);
        }
        // The key must match the one used in addSubscribeList, or the listener stays registered.
        AmbaUtil.getInstance().removeAmbaListener(ImageViewActivity.class.getSimpleName());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        release();
    }

    @Override
    public void onBackPressed() {
        // Releases before finishing, and onDestroy calls release() again, which the guards allow.
        release();
        finish();
    }

    public void initViews() {
        vpImage = (ImageViewPager) findViewById(R.id.vp_image);
        // Swiping is turned off, so pages change only through thumbnail taps, the slideshow timer
        // and deletes.
        vpImage.setNoScroll(true);
        ibDownload = (ImageButton) findViewById(R.id.ib_download);
        ibDownload.setOnClickListener(this);
        findViewById(R.id.ib_delete).setOnClickListener(this);
        findViewById(R.id.ib_close).setOnClickListener(this);
        ibPause = (ImageButton) findViewById(R.id.ib_pause);
        ibPause.setOnClickListener(this);
        mPhotoViewAdapter = new ImageViewPagerAdapter(imagePathArray);
        vpImage.setAdapter(mPhotoViewAdapter);
        // Opens on the tapped image. autoCurrIndex starts at the same index so the first slideshow
        // tick moves to the next one.
        vpImage.setCurrentItem(imagePathArray.indexOf(filePath));
        autoCurrIndex = imagePathArray.indexOf(filePath);
        vpImage.addOnPageChangeListener(this);
        changeViewsByStatus();
        // Slideshow mode swaps the normal title bar for the close bar and bottom buttons, starts
        // loading the remaining images from the camera, and shows the first tick after 3 seconds.
        if (getIntent().getBooleanExtra(PARAM_PPT, false)) {
            vpImage.setNoScroll(true);
            findViewById(R.id.rl_title_bar).setVisibility(View.INVISIBLE);
            findViewById(R.id.rl_title_bar_close).setVisibility(View.VISIBLE);
            findViewById(R.id.ll_bottom_buttons).setVisibility(View.VISIBLE);
            mTotal = getIntent().getIntExtra(PARAM_TOTAL, 0);
            getMoreImagesInPPTMode();
            startPPTTimer(3000);
        }
    }

    /**
     * Builds the thumbnail strip, highlights and scrolls to the opened image, and makes a tap
     * select that page.
     */
    private void initThumbIndicator() {
        rvThumbs = (RecyclerView) findViewById(R.id.rv_thumbs);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.HORIZONTAL);
        rvThumbs.setLayoutManager(llm);
        for (String path : imagePathArray) {
            // Derives each thumbnail by replacing every case-sensitive ".jpg" with ".thm", e.g.
            // "/x/A.jpg" becomes "/x/A.thm". Paths without ".jpg" are kept unchanged.
            mThumbs.add(path.replace(".jpg", ".thm"));
        }
        mAdapter = new ThumbIndicatorAdapter(this, mThumbs, 1);
        int index = imagePathArray.indexOf(filePath);
        mAdapter.setCurrentItem(index);
        mAdapter.setOnItemClickListener(new ThumbIndicatorAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int i) {
                // Besides moving the pager, the listener refreshes the current-file fields itself,
                // the same steps onPageSelected runs.
                vpImage.setCurrentItem(i);

                filePath = imagePathArray.get(i);
                thumbPath = FileUtil.getThumbPath(filePath);
                fileName = FileUtil.getFileNameWithType(filePath);
                fileThumbName = FileUtil.getThumbPath(fileName);
                initTitleBar(FileUtil.getFileDateTime(filePath));
                changeViewsByStatus();
            }
        });
        rvThumbs.setAdapter(mAdapter);
        rvThumbs.scrollToPosition(index);
    }

    /**
     * Zoom hook from PhotoView. At a scale below 1.1 the thumbnails, title bar and bottom options
     * are shown. Zooming in further, e.g. to 1.5, hides them so the image fills the screen.
     */
    @Override
    public void onScaleChange(float scaleFactor, float focusX, float focusY) {
        if (scaleFactor < 1.1) {
            rvThumbs.setVisibility(View.VISIBLE);
            findViewById(R.id.rl_title_bar).setVisibility(View.VISIBLE);
            findViewById(R.id.ll_bottom_options).setVisibility(View.VISIBLE);
        } else {
            rvThumbs.setVisibility(View.GONE);
            findViewById(R.id.rl_title_bar).setVisibility(View.GONE);
            findViewById(R.id.ll_bottom_options).setVisibility(View.GONE);
        }
    }

    /**
     * Asks the camera for the next batch of images, starting at the current list size, e.g. with
     * 20 loaded and mTotal 50 it sends "20". The 1290 reply appends the batch and calls this
     * again, repeating until the list reaches mTotal.
     */
    private void getMoreImagesInPPTMode() {
        if (mTotal > imagePathArray.size()) {
            final AmbaUtil ambaUtil = AmbaUtil.getInstance();
            String imgFileNo = String.valueOf(imagePathArray.size());
            ambaUtil.sendRequest(1290, imgFileNo, null);
        }
    }

    /**
     * Schedules a tick every 3 seconds after delayTime. Resuming from pause passes 0 so the next
     * image appears at once.
     */
    private void startPPTTimer(int delayTime) {
        timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                Message message = new Message();
                // 0 is UPDATE_VIEWPAGER, the only case mHandler acts on.
                message.what = 0;

                // Wraps the slideshow index so it cycles through the list. With 3 images it shows
                // 1, 2, 0, 1, … The first tick shows the image after the opened one, because
                // autoCurrIndex holds the page already on screen.
                if (autoCurrIndex >= imagePathArray.size() - 1) {
                    autoCurrIndex = -1;
                }
                autoCurrIndex++;
                message.arg1 = autoCurrIndex;

                mHandler.sendMessage(message);

            }
        }, delayTime, 3000);// delayTime 后开始运行，每3秒执行一次。
    }

    /**
     * Greys out the download button when a file with the same name already exists in the download
     * folder. The check uses the file name only.
     */
    private void changeViewsByStatus() {
        if (FileUtil.fileExists(Config.FILE_DOWNLOAD_PATH + fileName)) {
            ibDownload.setEnabled(false);
            ibDownload.setImageResource(R.drawable.ae_foldernav_btn_download_d);
        } else {
            ibDownload.setEnabled(true);
            ibDownload.setImageResource(R.drawable.ae_selector_foldernav_btn_download);
        }
    }

    private void addSubscribeList() {
        List<Integer> integerList = new ArrayList<>();
        integerList.add(1281);
        integerList.add(1290);
        integerList.add(7);
        AmbaUtil.getInstance().registerAmbaListener(ImageViewActivity.class.getSimpleName(), integerList, this);
    }

    private void addNotificationListener() {
        // Keeps the returned index so release() can remove this listener.
        mNotificationIndex = DashcamApi.getInstance().addNotificationListener(new NotificationListener() {
            @Override
            public void onNormalNotificationArrive(NormalNotificationBO normalNotificationBO) {
                if (normalNotificationBO.getNormalNotificationType() == NormalNotificationType.STORAGE_STATUS) {
                    NormalNotificationBO.StorageStatus notification = (NormalNotificationBO.StorageStatus) normalNotificationBO.getNotification();
                    if (notification != null) {
                        // A report of no SD card closes the viewer, since the camera images can no
                        // longer be reached.
                        if (SDStatusType.NO_CARD == notification.getStatus()) {
                            release();
                            finish();
                        }
                    }
                }
            }

            @Override
            public void onEventNotificationArrive(EventNotificationBO eventNotificationBO) {
            }
        });
    }

    /**
     * Delete confirmation for camera images. On BYD builds it deletes through the dashcam SDK;
     * otherwise it sends an Amba delete request, whose 1281 reply updates the pager in MyHandler.
     */
    private void showDeleteDeviceFileDialog() {
        View viewDialog = LayoutInflater.from(this).inflate(R.layout.dialog_ok_cancel_with_title_ae, null);
        TextView title = (TextView) viewDialog.findViewById(R.id.confirm_title);
        title.setText(R.string.ae_dialog_title_alert);
        TextView confirmContent = (TextView) viewDialog.findViewById(R.id.confirm_content);
        confirmContent.setText(getString(R.string.ae_delete_file_sure_with_name, fileName));
        viewDialog.findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismissCustomDialog();
            }
        });
        viewDialog.findViewById(R.id.dialog_confirm).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismissCustomDialog();
                String imgPath = AmbaUtil.getInstance().getImgPath();
                List<String> filelists = new ArrayList<>();
                if (Config.IS_BYD) {
                    // Turns filePath into a camera-side path by cutting off the first
                    // FILE_DOWNLOAD_PATH.length() characters. This expects filePath to start with
                    // that prefix.
                    int index = Constant.FILE_DOWNLOAD_PATH.length();
                    filelists.add(filePath.substring(index));
                    deleteImage(filelists);
                } else {
                    // The Amba request takes the bare file name plus the camera's image folder
                    // from getImgPath().
                    filelists.add(fileName);
                    AmbaUtil.getInstance().sendRequestForDeleteFile(imgPath, filelists);
                }
            }
        });
        showCustomDialog(viewDialog, R.style.AECustomDialog, null, null, null, true);
    }

    /**
     * Deletes the given camera paths through the SDK. On success the pager drops the current
     * image; on failure the result code is mapped to a message.
     */
    private void deleteImage(List<String> path) {
        DeleteFileListDTO deleteFileListDTO = new DeleteFileListDTO();
        deleteFileListDTO.setFileList(path);
        GettingApi.deleteFileList(deleteFileListDTO, new DashcamResponseListener<BaseBO>() {
            @Override
            public void onDashcamResponseSuccess(BaseBO baseBO) {
                showToastSuccess(ImageViewActivity.this, getString(R.string.ae_delete_success));
                updateImageViewPager();

            }

            @Override
            public void onDashcamResponseFailure(BaseBO baseBO) {
                showToastFailure(ImageViewActivity.this, ErrorCodesUtil.getPreProtocolErrorMsg(baseBO.getResult()));
            }
        });

    }

    /**
     * Delete confirmation for local images. It removes the image and its thumbnail, broadcasts
     * "delete_single" with the file name so listeners can drop it, then updates the pager.
     */
    private void showDeleteDialog() {
        View viewDialog = LayoutInflater.from(this).inflate(R.layout.dialog_ok_cancel_with_title_ae, null);
        TextView title = (TextView) viewDialog.findViewById(R.id.confirm_title);
        title.setText(R.string.ae_dialog_title_alert);
        TextView confirmContent = (TextView) viewDialog.findViewById(R.id.confirm_content);
        confirmContent.setText(getString(R.string.ae_delete_file_sure_with_name, fileName));
        viewDialog.findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismissCustomDialog();
            }
        });
        viewDialog.findViewById(R.id.dialog_confirm).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismissCustomDialog();
                HikLog.debugLog("test",
                        "delete file " + FileUtil.deleteFile(new File(filePath)) + " " + FileUtil.deleteFile(new File(thumbPath)));
                showToastSuccess(ImageViewActivity.this, getString(R.string.ae_delete_success));
                Intent intent = new Intent();
                intent.setAction("delete_single");
                intent.putExtra("fileName", FileUtil.getFileNameWithType(filePath));
                sendBroadcast(intent);

                updateImageViewPager();
            }
        });
        showCustomDialog(viewDialog, R.style.AECustomDialog, null, null, null, true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.ib_delete:
            // Camera images and local files take different delete routes, chosen by the status set
            // in onCreate.
            if (STATUS_ONLINE_IMAGE == status) {
                showDeleteDeviceFileDialog();
            } else {
                showDeleteDialog();
            }
            break;
        case R.id.ib_download:
            prepareDownload(DOWNLOAD_MODE_NORMAL);
            break;
        case R.id.btn_wechat_share:
            // While the phone is on the device's Wi-Fi, sharing first shows a dialog offering to
            // leave that network.
            if (NetworkUtil.isDeviceWifiConnected(this)) {
                showDisconnectDialog();
            } else {
                shareImage();
            }
            break;
        case R.id.ib_close:
            release();
            finish();
            break;
        case R.id.ib_pause:
            // Resuming restarts the timer with no delay. Pausing cancels and nulls it, so
            // release() has nothing left to cancel.
            if (isPaused) {
                ibPause.setImageResource(R.drawable.ae_selector_folder_btn_pause);
                isPaused = false;
                startPPTTimer(0);
            } else {
                ibPause.setImageResource(R.drawable.ae_selector_folder_btn_play);
                isPaused = true;
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
            }
            break;
        default:
            break;

        }
    }

    /**
     * Confirming disables the current Wi-Fi network and then shares.
     */
    private void showDisconnectDialog() {
        View viewDialog = LayoutInflater.from(this).inflate(R.layout.dialog_ok_cancel_with_title_ae, null);
        TextView title = (TextView) viewDialog.findViewById(R.id.confirm_title);
        title.setText(R.string.ae_dialog_title_alert);
        TextView confirmContent = (TextView) viewDialog.findViewById(R.id.confirm_content);
        confirmContent.setText(getString(R.string.ae_share_to_disconnect_device));
        viewDialog.findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismissCustomDialog();
            }
        });
        viewDialog.findViewById(R.id.dialog_confirm).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                WifiManagerHelper.getInstance().disableCurrentNetwork();
                shareImage();
                dismissCustomDialog();
            }
        });
        showCustomDialog(viewDialog, R.style.AECustomDialog, null, null, null, true);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Selected pages update the shared fields and autoCurrIndex, so the slideshow continues from
     * whichever page is now shown.
     */
    @Override
    public void onPageSelected(int position) {
        filePath = imagePathArray.get(position);
        autoCurrIndex = position;
        thumbPath = FileUtil.getThumbPath(filePath);
        fileName = FileUtil.getFileNameWithType(filePath);
        fileThumbName = FileUtil.getThumbPath(fileName);
        initTitleBar(FileUtil.getFileDateTime(filePath));
        changeViewsByStatus();
    }

    /**
     * Stores the mode first because the permission result arrives later. Request code 2 is the one
     * onPermissionsGranted and onPermissionsDenied check.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void prepareDownload(int downloadMode) {
        this.downloadMode = downloadMode;
        String[] perms = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (EasyPermissions.hasPermissions(this, perms)) {
            startForegroundDownload(downloadMode);
        } else {
            EasyPermissions.requestPermissions(this, getString(R.string.ae_permission_write_storage_denied),
                    2, perms);
        }
    }

    /**
     * Starts two downloads at once: the image to Config.FILE_DOWNLOAD_PATH plus fileName, and its
     * thumbnail beside it. Only the image request reports progress and decides success or failure.
     */
    private void startForegroundDownload(final int downloadMode) {
        // The dialog is created first because it sets tvDownloadTitle and pbDownload, which
        // onLoading updates.
        showDownloadingProgressDialog();

        fileDownloadPath = Config.FILE_DOWNLOAD_PATH + fileName;
        thumbDownloadPath = FileUtil.getThumbPath(fileDownloadPath);
        RequestParams params = new RequestParams(filePath);
        params.setSaveFilePath(fileDownloadPath);
        params.setAutoResume(false);
        mRequest = x.http().get(params, new org.xutils.common.Callback.ProgressCallback<File>() {

            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException cex) {
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                HikLog.debugLog("httpUtils", "onFailure = " + ex.getMessage());

                // A failed image download removes both partial files, so a half-written file
                // cannot later disable the download button.
                clearUnCompletedFile();
                showToastFailure(ImageViewActivity.this, fileName + " " + getString(R.string.ae_download_error));
                dismissCustomDialog();
            }

            @Override
            public void onFinished() {
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                // Percentage rounded half-up to two decimals, e.g. current 1536 of total 4096
                // gives 37.50. The bar receives the integer part, 37.
                BigDecimal b = new BigDecimal(current * 100 / (double) total).setScale(2, BigDecimal.ROUND_HALF_UP);
                HikLog.debugLog("httpUtils", b + "%");
                tvDownloadTitle.setText(getString(R.string.ae_downloading_with_percent, String.valueOf(b)));
                pbDownload.setProgress(b.intValue());
            }

            @Override
            public void onSuccess(File result) {
                HikLog.debugLog("httpUtils", "onSuccess = " + result);
                // Asks the media scanner to index the new file so it appears in the gallery.
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri uri = Uri.fromFile(new File(fileDownloadPath));
                intent.setData(uri);
                sendBroadcast(intent);
                Intent i = new Intent();
                // Tells listeners that this file name is now downloaded.
                i.setAction("download_begin");
                i.putExtra("fileName", fileName);
                sendBroadcast(i);
                changeViewsByStatus();
                showToastSuccess(ImageViewActivity.this, getString(R.string.ae_download_success));
                dismissCustomDialog();
                // In share mode the viewer switches filePath to the downloaded copy and opens the
                // share popup.
                if (downloadMode == DOWNLOAD_MODE_SHARE) {
                    filePath = fileDownloadPath;
                    showSharePopup();
                }
            }

            @Override
            public void onStarted() {
            }

            @Override
            public void onWaiting() {
            }
        });

        // Thumbnail download. Its callbacks are empty, so its outcome is only affected by the
        // cancel button and clearUnCompletedFile.
        RequestParams params2 = new RequestParams(thumbPath);
        params2.setSaveFilePath(thumbDownloadPath);
        params2.setAutoResume(false);
        mRequest2 = x.http().get(params2, new org.xutils.common.Callback.ProgressCallback<File>() {

            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException cex) {
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onFinished() {
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
            }

            @Override
            public void onSuccess(File result) {
            }

            @Override
            public void onStarted() {
            }

            @Override
            public void onWaiting() {
            }
        });
    }

    /**
     * Shows download progress. Cancel stops both requests and deletes whatever was partly written.
     */
    private void showDownloadingProgressDialog() {
        View viewDialog = LayoutInflater.from(this).inflate(R.layout.dialog_download_with_cancel_ae, null);
        ((TextView) viewDialog.findViewById(R.id.tv_download_title)).setText(getString(R.string.ae_downloading));

        tvDownloadTitle = (TextView) viewDialog.findViewById(R.id.tv_download_title);
        tvDownloadTitle.setText(getString(R.string.ae_downloading_with_percent, "0"));

        tvDownloadValue = (TextView) viewDialog.findViewById(R.id.tv_download_value);
        tvDownloadValue.setVisibility(View.GONE);
        pbDownload = (ProgressBar) viewDialog.findViewById(R.id.pb_download);
        viewDialog.findViewById(R.id.tv_download_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mRequest != null) {
                    mRequest.cancel();
                }
                if (mRequest2 != null) {
                    mRequest2.cancel();
                }
                clearUnCompletedFile();
                dismissCustomDialog();
            }
        });
        showCustomDialog(viewDialog, R.style.AECustomDialog, null, null, null, false);
    }

    /**
     * Relies on fileDownloadPath and thumbDownloadPath already set by startForegroundDownload. It
     * deletes both targets and shows the download button again.
     */
    private void clearUnCompletedFile() {
        ibDownload.setVisibility(View.VISIBLE);
        FileUtil.deleteFile(new File(fileDownloadPath));
        FileUtil.deleteFile(new File(thumbDownloadPath));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // EasyPermissions turns the raw result into calls to onPermissionsGranted or
        // onPermissionsDenied.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> list) {
        switch (requestCode) {
        case 2:
            // Resumes the download that was waiting for storage permission, in the mode stored by
            // prepareDownload.
            startForegroundDownload(downloadMode);
            break;
        default:
            break;
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onPermissionsDenied(int requestCode, List<String> list) {
        List<String> perms = new ArrayList<>();
        perms.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        perms.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        switch (requestCode) {
        case 2:
            // Lets EasyPermissions handle the storage permission being denied for good, with the
            // given message and button labels.
            EasyPermissions.checkDeniedPermissionsNeverAskAgain(this, getString(R.string.ae_permission_write_storage_denied_forever),
                    R.string.ae_sure, R.string.ae_cancel, perms);
            break;
        default:
            break;
        }
    }

    @Override
    public void disconnectShutdown() {
        super.disconnectShutdown();
        // Only camera images depend on the connection. A local image stays open.
        if (status == STATUS_ONLINE_IMAGE) {
            release();
            finish();
        }
    }

    /**
     * Opens the image share popup anchored at the bottom centre of the root layout.
     */
    private void showSharePopup() {
        sharePopup = new SharePopupWindow(ImageViewActivity.this, ImageViewActivity.this);
        sharePopup.setImageShare();
        // 显示窗口
        sharePopup.showAtLocation((View) findViewById(R.id.rl_main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); // 设置layout在PopupWindow中显示的位置
    }

    /**
     * Shares the downloaded copy if it exists; otherwise it downloads in share mode, and the
     * download's success opens the popup.
     */
    private void gotoShare() {
        if (FileUtil.fileExists(Config.FILE_DOWNLOAD_PATH + fileName)) {
            showSharePopup();
        } else {
            prepareDownload(DOWNLOAD_MODE_SHARE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Forwards a subscribed camera reply to myHandler, which was created with the activity on the
     * main thread, so the reply is handled there.
     */
    @Override
    public void receiverMessage(int what, String obj) {
        Message message = Message.obtain();
        message.what = what;
        message.obj = obj;
        myHandler.sendMessage(message);
    }

    /**
     * Removes the current image after a delete and shows a neighbour. An index of -1 means the
     * path is no longer listed, so a failure toast is shown instead. An empty list closes the
     * viewer.
     */
    private void updateImageViewPager() {
        if (imagePathArray == null) {
            return;
        }
        int index = imagePathArray.indexOf(filePath);
        if (index == -1) {
            showToastFailure(this, getString(R.string.ae_delete_failed));
            return;
        }
        imagePathArray.remove(filePath);
        // A fresh adapter is installed so the pager rebuilds its pages from the shortened list.
        mPhotoViewAdapter = new ImageViewPagerAdapter(imagePathArray);
        vpImage.setAdapter(mPhotoViewAdapter);
        if (imagePathArray.size() == 0) {
            release();
            finish();
        } else {
            // Drops the matching thumbnail only if mThumbs reaches that index.
            if (mThumbs.size() > index) {
                mThumbs.remove(index);
                mAdapter.notifyDataSetChanged();
            }
            // 删除的是最后一张时显示前一张
            if (index == imagePathArray.size()) {
                index--;
            }
            // E.g. with 3 images, deleting index 2 leaves 2 and shows index 1, while deleting
            // index 0 shows the former second image, now at 0.
            vpImage.setCurrentItem(index);
            filePath = imagePathArray.get(index);
            thumbPath = FileUtil.getThumbPath(filePath);
            fileName = FileUtil.getFileNameWithType(filePath);
            fileThumbName = FileUtil.getThumbPath(fileName);
            initTitleBar(FileUtil.getFileDateTime(filePath));
            changeViewsByStatus();
        }
    }

    /**
     * Processes camera replies by message id. The weak reference lets a finished activity be
     * collected while messages are still queued.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<ImageViewActivity> mActivity;

        MyHandler(ImageViewActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            ImageViewActivity activity = mActivity.get();
            String json = msg.obj.toString();
            int what = msg.what;
            if (null == activity)
                return;
            // A non-zero rval means the camera reported an error. It is shown as a toast and the
            // reply is otherwise ignored.
            int rval = AnalysicResult.getRval(json);
            if (rval != 0) {
                activity.showToastFailure(activity, ErrorCodesUtil.getAmbaErrorMsg(rval, activity));
                return;
            }
            switch (what) {
            case 1290:
                // Each file in the batch is converted to an HTTP URL and appended, then the next
                // batch is requested.
                List<GridItemModel> items = AmbaUtil.getInstance().getDeviceFileList(json, AmbaUtil.getInstance().getImgType()).getFileList();
                for (int i = 0; i < items.size(); i++) {
                    activity.imagePathArray.add(AmbaUtil.getHTTPUrl(items.get(i).getPath()));
                }
                activity.mPhotoViewAdapter.notifyDataSetChanged();
                activity.getMoreImagesInPPTMode();
                break;
            case 1281:
                activity.showToastSuccess(activity, activity.getString(R.string.ae_delete_success));
                // Delete reply from the Amba route: the pager drops the current image.
                activity.updateImageViewPager();
                break;
            case 7:
                String type = AmbaUtil.getNotificationJSON(json).getType();
                // Notification id 7 with type "sd_not_exist", matched case-insensitively, closes
                // the viewer.
                if ("sd_not_exist".equalsIgnoreCase(type)) {
                    activity.release();
                    activity.finish();
                }
                break;

            default:
                break;
            }
        }
    }

    /**
     * Receives the "disconnect_shutdown" broadcast registered in onCreate. It always warns, and
     * closes only when showing a camera image.
     */
    private class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context paramContext, Intent paramIntent) {
            // 广播中获取Action中的字符串
            String action = paramIntent.getAction();
            HikLog.debugLog(TAG, "MyReceiver:" + action);
            if ("disconnect_shutdown".equalsIgnoreCase(action)) {
                showToastWarning(ImageViewActivity.this, getString(R.string.ae_camera_not_connected));
                if (status == STATUS_ONLINE_IMAGE) {
                    release();
                    finish();
                }
            }
        }
    }

    private void shareImage() {
    }

}

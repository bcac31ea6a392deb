/*
 * Drives firmware upgrades for the device at deviceUrl from one shared instance. It asks a
 * platform server whether newer firmware exists for the current model, version and language,
 * downloads that package into a per-model folder and checks its MD5, or offers a package already
 * in that folder and uploads it to the device. Two dialogs built once in the constructor carry the
 * UI: a confirm dialog whose title text decides which path its OK button takes, and a progress
 * dialog fed by updateDialogInfo. getFirmwareByHttp fills the remote URL, target path and expected
 * MD5 that the download needs, and checkWareToUpdate fills the local path that the upload uses;
 * outcomes go to the optional CheckUpgradeListener and DownloadListener.
 */
package com.hikvision.automobile.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.hikvision.automobile.AutoMobileApplication;
import com.hikvision.automobile.R;
import com.hikvision.automobile.constant.Config;
import com.hikvision.automobile.constant.Constant;
import com.hikvision.automobile.customview.CustomDialog;
import com.hikvision.automobile.listener.UploadFileCallBack;
import com.hikvision.automobile.model.FirmwareJson;

import easypermissions.EasyPermissions;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Implements the EasyPermissions callbacks so that a storage permission request started from the
 * confirm dialog can resume the download once it is granted.
 */
public class FirmWareUtil implements EasyPermissions.PermissionCallbacks {

    /**
     * The single shared instance; it keeps the Context passed to the first getInstance call until
     * clearInstance resets it.
     */
    private static FirmWareUtil instance;
    private Context mContext;
    /**
     * mComDialog asks the user to confirm and mUpdateDialog shows progress; both are created once
     * in the constructor with mContext.
     */
    private CustomDialog mComDialog, mUpdateDialog;
    private ProgressBar mProgressBar;
    private TextView mTvUpdateInfo, mTvUpdateState, mTvUpdateValue, mTvComTitle, mTvContent, mBtCancle,
            mBtOk;
    /**
     * Remote package URL taken from the platform response and used by the download.
     */
    private String mNewFireUrl;
    /**
     * Where the downloaded package is saved: FIRMWARE_PATH + name-language/version/digicap.dav.
     */
    private String mNewFireLocalUrl;
    /**
     * Path of a package already on disk, set by checkWareToUpdate and uploaded when the confirm
     * dialog takes the local branch.
     */
    private String mLocalUrl;
    private String mNewFireVersion;
    private String TAG = "FirmWareUtil";
    private String mFirmName = "";
    private String mFirmVersion = "";
    private String mFirmLanguage = "";
    /**
     * Upload target on the device, built once per instance from the dashcam.address system
     * property, falling back to a fixed default host.
     */
    private String deviceUrl = "http://" + System.getProperty("dashcam.address", "192.168.42.1") + "/SMCAR/UPGRADE";
    /**
     * Compared against the result.code string of the platform response.
     */
    private String CODE_OK = "200";
    /**
     * Handle of the current download returned by xUtils; each downLoadByPath call overwrites it.
     */
    private Callback.Cancelable mRequest;
    /**
     * Stops checkNewFireWare from sending a second platform request; it is set true once a request
     * is sent and reset only on that request's failure paths or through setRequested.
     */
    private boolean isRequested = false;
    /**
     * Expected MD5 from the platform response; the finished download must match it.
     */
    private String mMD5;
    private CheckUpgradeListener checkListener = null;
    private DownloadListener downloadListener = null;

    /**
     * Because updateFirmware casts mContext to Activity, the first context passed in must be an
     * Activity for uploads to report progress.
     */
    private FirmWareUtil(Context context) {
        mContext = context;
        mFirmName = AutoMobileApplication.getmFirmName();
        mFirmVersion = AutoMobileApplication.getmFirmVersion();
        mFirmLanguage = AutoMobileApplication.getmFirmLanguage();
        initComDialog();
        initUpdateDialog();
    }

    /**
     * Later calls return the existing instance and ignore their context argument.
     */
    public static FirmWareUtil getInstance(Context context) {
        if (instance == null) {
            instance = new FirmWareUtil(context);
        }
        return instance;
    }

    public static void clearInstance() {
        instance = null;
    }

    public boolean isRequested() {
        return isRequested;
    }

    public void setRequested(boolean requested) {
        isRequested = requested;
    }

    public CheckUpgradeListener getCheckListener() {
        return checkListener;
    }

    public void setCheckListener(CheckUpgradeListener checkListener) {
        this.checkListener = checkListener;
    }

    public DownloadListener getDownloadListener() {
        return downloadListener;
    }

    public void setDownloadListener(DownloadListener downloadListener) {
        this.downloadListener = downloadListener;
    }

    public String getmNewFireVersion() {
        return mNewFireVersion;
    }

    public void setmNewFireVersion(String mNewFireVersion) {
        this.mNewFireVersion = mNewFireVersion;
    }

    /**
     * Overrides the values taken from the application; the firmware folder path, the request
     * parameters and the version checks all read these fields.
     */
    public void setFirmInfo(String firmName, String firmVersion, String firmLanguage) {
        mFirmName = firmName;
        mFirmVersion = firmVersion;
        mFirmLanguage = firmLanguage;
    }

    /**
     * Example: name "A/B" and language "en" give "A-B_en"; an empty or null name gives
     * "unknown_en". Slashes become dashes.
     */
    public String getFirmInfo() {
        String firmInfo = mFirmName;
        if (TextUtils.isEmpty(mFirmName)) {
            firmInfo = "unknown";
        }
        firmInfo = firmInfo.replaceAll("/", "-");
        firmInfo = firmInfo + "_" + mFirmLanguage;
        return firmInfo;
    }

    /**
     * Returns false as soon as any argument is null or "", and returns true only when all are
     * non-empty, which includes the case of no arguments.
     */
    private boolean paramIsEmpty(String... params) {
        for (String param : params) {
            if (param == null || param.equals("")) {
                return false;
            }
        }
        return true;
    }

    /**
     * Looks for a downloaded package newer than the current firmware and, when hasUi is true,
     * offers to install it. It returns true only when that package file exists.
     */
    public boolean checkWareToUpdate(boolean hasUi) {
        String localPath = Config.FIRMWARE_PATH
                + mFirmName + "-"
                + mFirmLanguage;
        // The folder name returned here is treated as a version string and must compare greater
        // than the current version.
        String newestFwPath = FileUtil.getFolderName(localPath);
        // This is a plain case-insensitive string comparison, not compareVersion; for example
        // "v5.2" compares greater than "V5.1".
        if (!StringUtil.isEmpty(newestFwPath) && !StringUtil.isEmpty(mFirmVersion)
                && newestFwPath.compareToIgnoreCase(mFirmVersion) > 0) {
            mLocalUrl = localPath + File.separator
                    + newestFwPath + File.separator
                    + "digicap.dav";
            if (FileUtil.fileExists(mLocalUrl)) {
                mNewFireVersion = newestFwPath;
                if (hasUi) {
                    Log.d(TAG, "update : " + mLocalUrl);
                    // Setting the title to ae_firm_ware rather than ae_dialog_title_alert is what
                    // makes the OK button upload mLocalUrl instead of downloading.
                    mTvComTitle.setText(R.string.ae_firm_ware);
                    mTvContent.setText(R.string.ae_local_update);
                    mBtOk.setText(R.string.ae_sure);
                    mComDialog.show();
                }
                return true;
            }
        }
        return false;
    }

    /**
     * 检查更新，向平台请求；
     * 检查本地是否已有新固件；
     * 获取可供升级的固件时展示新固件升级界面
     */
    public void checkNewFireWare() {
        // Once a request has been sent, repeated calls do nothing until a failure clears
        // isRequested or setRequested(false) is called.
        if (isRequested) {
            return;
        }
        Log.d(TAG, "request platform upgrade");
        getFirmwareByHttp();
    }

    /**
     * Downloads the URL savePath into the file localPath with xUtils, feeding the progress dialog
     * and DownloadListener as it goes.
     */
    private void downLoadByPath(String savePath, String localPath) {
        RequestParams params = new RequestParams(savePath);
        params.setSaveFilePath(localPath);
        // Resume is off, so each download starts from the beginning; both callers also delete the
        // model folder first.
        params.setAutoResume(false);
        mRequest = (Callback.Cancelable) x.http()
                .get(params, new Callback.ProgressCallback<File>() {
                    @Override
                    public void onCancelled(CancelledException cancelledException) {
                    }

                    @Override
                    public void onError(Throwable throwable, boolean isOnCallback) {
                        // isCompleted set to true dismisses the progress dialog; the whole model
                        // folder is then deleted so the partial file is not later found by
                        // checkWareToUpdate.
                        updateDialogInfo(mContext.getString(R.string.ae_download_error), "", 0, true);
                        deleteFirmWare();
                        if (downloadListener != null) {
                            downloadListener.onDownloadFailure(throwable.getMessage());
                        }
                    }

                    @Override
                    public void onFinished() {
                    }

                    @Override
                    public void onSuccess(File result) {
                        // Shows 100% and closes the dialog before the MD5 check, so a checksum
                        // failure is reported only through DownloadListener.
                        updateDialogInfo(mContext.getString(R.string.ae_update_now),
                                mContext.getString(R.string.ae_download_firm), 100, true);
                        String md5 = FileUtil.getFileMD5(result);
                        HikLog.debugLog(TAG, md5);
                        // An empty digest, or one that differs from the platform's mMD5, discards
                        // the package by deleting the model folder; equals is case-sensitive, so
                        // both sides must use the same hex case.
                        if (StringUtil.isEmpty(md5) || !md5.equals(mMD5)) {
                            deleteFirmWare();
                            if (downloadListener != null) {
                                downloadListener.onDownloadFailure(mContext.getString(
                                        R.string.ae_firmware_md5_check_failure));
                            }
                        } else if (downloadListener != null) {
                            // The verified file stays at mNewFireLocalUrl, inside the per-version
                            // folder layout that checkWareToUpdate inspects.
                            downloadListener.onDownloadSuccess();
                        }
                    }

                    @Override
                    public void onWaiting() {
                    }

                    @Override
                    public void onStarted() {
                    }

                    @Override
                    public void onLoading(long total, long current, boolean isDownloading) {
                        // The percentage is truncated: 512 of 2048 bytes gives 25. When total and
                        // current are both 0, the float division is NaN, which casts to 0.
                        int res = (int) ((float) current / total * 100);
                        Log.d("http", "" + res + "%");
                        updateDialogInfo(mContext.getString(R.string.ae_update_now),
                                mContext.getString(R.string.ae_download_firm), res, false);
                    }
                });
    }

    /**
     * Uploads the package at path to deviceUrl on a new thread; each callback is posted back to
     * the UI thread through the Activity, because Android allows dialog views to be changed only
     * there.
     */
    private void updateFirmware(String path) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String fileName = path;
                NetworkUtil.uploadFileViaSocket(mContext, fileName, deviceUrl, new UploadFileCallBack() {
                    @Override
                    public void onUploading(long current, long total) {
                        ((Activity) mContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Same truncated percentage as the download: 3 of 4 chunks gives
                                // 75.
                                int res = (int) ((float) current / total * 100);
                                Log.d(TAG, "" + res + "%");
                                updateDialogInfo(mContext.getString(R.string.ae_update_now),
                                        mContext.getString(R.string.ae_transport_firm), res, false);
                            }
                        });
                    }

                    @Override
                    public void onSuccess(String response) {
                        ((Activity) mContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Reaching 100 with isCompleted set to true closes the progress
                                // dialog; no listener is told the result of the upload.
                                updateDialogInfo(mContext.getString(R.string.ae_update_now),
                                        mContext.getString(R.string.ae_transport_firm), 100, true);
                            }
                        });
                    }

                    @Override
                    public void onFailure(String error) {
                        ((Activity) mContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.d(TAG, "update failed");
                                updateDialogInfo(mContext.getString(R.string.ae_upload_failed), "", 0, true);
                                // updateDialogInfo has already dismissed the dialog because
                                // isCompleted is true, so this second dismiss changes nothing.
                                mUpdateDialog.dismiss();
                                Toast.makeText(mContext,
                                        R.string.ae_upgrade_fail, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                });
            }
        }).start();
    }

    /**
     * The progress dialog ignores back presses and outside touches, so it closes only through
     * updateDialogInfo with isCompleted or an explicit dismiss.
     */
    private void initUpdateDialog() {
        mUpdateDialog = new CustomDialog(mContext, R.style.AECustomDialog);
        mUpdateDialog.setCancelable(false);
        mUpdateDialog.setCanceledOnTouchOutside(false);
        mUpdateDialog.setContentView(LayoutInflater.from(mContext).inflate(R.layout.dialog_update_ae, null));
        mTvUpdateInfo = (TextView) mUpdateDialog.findViewById(R.id.tv_info);
        mTvUpdateState = (TextView) mUpdateDialog.findViewById(R.id.tv_state);
        mTvUpdateValue = (TextView) mUpdateDialog.findViewById(R.id.tv_value);
        mProgressBar = (ProgressBar) mUpdateDialog.findViewById(R.id.progress_update);
        // Progress values are percentages, which matches the 0–100 values computed in the
        // callbacks.
        mProgressBar.setMax(100);
    }

    /**
     * Builds the confirm dialog and wires its buttons. The OK handler picks its branch from the
     * current title text, which checkWareToUpdate and getFirmwareByHttp set before they show the
     * dialog.
     */
    private void initComDialog() {
        mComDialog = new CustomDialog(mContext, R.style.AECustomDialog);
        mComDialog.setCancelable(false);
        mComDialog.setCanceledOnTouchOutside(false);
        mComDialog.setContentView(LayoutInflater.from(mContext).inflate(R.layout.dialog_ok_cancel_with_title_ae, null));
        mTvComTitle = (TextView) mComDialog.findViewById(R.id.confirm_title);
        mTvContent = (TextView) mComDialog.findViewById(R.id.confirm_content);
        mBtCancle = (TextView) mComDialog.findViewById(R.id.dialog_cancel);
        mBtOk = (TextView) mComDialog.findViewById(R.id.dialog_confirm);
        // Default body text; both callers that show the dialog overwrite it first.
        mTvContent.setText(mContext.getString(R.string.ae_download_new_firm));
        mBtOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The ae_dialog_title_alert title means a platform offer: download mNewFireUrl
                // once storage permissions are held. Any other title means a local package: upload
                // mLocalUrl.
                if (mTvComTitle.getText().toString().equals(
                        mContext.getString(R.string.ae_dialog_title_alert))) {
                    String[] perms = {Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE};
                    if (EasyPermissions.hasPermissions(mContext, perms)) {
                        mComDialog.dismiss();
                        mUpdateDialog.show();
                        // Clears the whole model folder before downloading, so older packages for
                        // this model and language are removed.
                        deleteFirmWare();
                        downLoadByPath(mNewFireUrl, mNewFireLocalUrl);
                    } else {
                        // Request code 2 is matched in onPermissionsGranted, which repeats these
                        // download steps once access is granted; the confirm dialog stays open in
                        // the meantime.
                        EasyPermissions.requestPermissions(mContext, mContext.getString(
                                R.string.ae_permission_write_storage_denied), 2, perms);
                    }
                } else {
                    mComDialog.dismiss();
                    mUpdateDialog.show();
                    updateFirmware(mLocalUrl);
                }
            }
        });
        mBtCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mComDialog.dismiss();
            }
        });
    }

    /**
     * When the progress dialog is hidden, the passed values are ignored: the fields reset to
     * ae_update_now, blank text and 0, and the dialog is shown. isCompleted then dismisses it, so
     * a completing call on a hidden dialog only flashes it. Example: a value of 40 while the
     * dialog is showing sets the text to "40%" and the bar to 40.
     */
    public void updateDialogInfo(String info, String state, int value, boolean isCompleted) {
        if (mUpdateDialog.isShowing()) {
            mTvUpdateInfo.setText(info);
            mTvUpdateState.setText(state);
            mTvUpdateValue.setText(String.valueOf(value) + "%");
            mProgressBar.setProgress(value);
        } else {
            mTvUpdateInfo.setText(mContext.getString(R.string.ae_update_now));
            mTvUpdateState.setText("");
            mTvUpdateValue.setText("");
            mProgressBar.setProgress(0);
            mUpdateDialog.show();
        }
        if (isCompleted) {
            mUpdateDialog.dismiss();
        }
    }

    /**
     * Returns false until both dialogs exist, and otherwise returns true while either dialog is
     * visible.
     */
    public boolean isDialogShow() {
        if (mComDialog == null || mUpdateDialog == null) {
            return false;
        }
        return mComDialog.isShowing() || mUpdateDialog.isShowing();
    }

    /**
     * Deletes the whole name-language folder, which holds every downloaded version, not just the
     * current package.
     */
    public void deleteFirmWare() {
        FileUtil.deleteFolderFile(Config.FIRMWARE_PATH
                + mFirmName + "-" + mFirmLanguage);
    }

    /**
     * Posts the current version, model and language to the platform server. When a newer version
     * is offered, it stores the URL, target path and MD5 and shows the download confirmation. The
     * response is read as a result object holding code and data, where data carries the
     * FirmwareJson fields.
     */
    public void getFirmwareByHttp() {
        RequestParams params = new RequestParams(Constant.PLATFORM_SERVER_URL);
        params.addBodyParameter("version", mFirmVersion);
        params.addBodyParameter("deviceType", "5");
        params.addBodyParameter("model", mFirmName);
        params.addBodyParameter("ip", Constant.PLATFORM_IP);
        params.addBodyParameter("language", mFirmLanguage);
        Log.d(TAG, "request= " + mFirmVersion + " / " + mFirmName + " / " + mFirmLanguage);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onCancelled(CancelledException e) {
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                // Transport errors go to onFailure with a message mapped from the exception text,
                // and they allow a new request.
                if (checkListener != null) {
                    String errorMsg = ErrorCodesUtil.getErrorMsg(throwable.getMessage(), mContext);
                    checkListener.onFailure(errorMsg);
                }
                isRequested = false;
            }

            @Override
            public void onFinished() {
            }

            @Override
            public void onSuccess(String result) {
                Log.d(TAG, "http get platform firmware info result: " + result);
                try {
                    JSONObject object = JSON.parseObject(result);
                    JSONObject codeObject = object.getJSONObject("result");
                    // A missing result object throws here and lands in the outer catch, which
                    // reports onFailure and clears isRequested.
                    String code = codeObject.getString("code");

                    if (CODE_OK.equals(code)) {
                        try {
                            FirmwareJson content = JSON.parseObject(
                                    codeObject.getString("data"), FirmwareJson.class);
                            String model = content.getDeviceModel();
                            String version = content.getVersion();
                            String resource = content.getResourceUrl();
                            Log.d(TAG, "http get platform firmware info success: " +
                                    model + " / " + version + " / " + resource);
                            // Stored before the version check, so it reflects the latest response
                            // even when no download is offered.
                            mMD5 = content.getMd5Code();
                            // The version check and the dialog work are handed to ThreadExecutor's
                            // runOnUiThread because they change dialog views. Example: platform
                            // "V5.10.2" against current "V5.9.0" counts as newer under
                            // compareVersion, so the offer goes ahead; an equal or older version
                            // does nothing.
                            ThreadExecutor.getIns().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // 返回结果与当前版本号比较
                                    if (compareVersion(version, mFirmVersion) > 0) {
                                        String firmwareFolder = Config.FIRMWARE_PATH
                                                + mFirmName + "-"
                                                + mFirmLanguage;
                                        String localUrl = firmwareFolder + File.separator
                                                + version + File.separator
                                                + "digicap.dav";
                                        // The version from the response becomes a path segment; if
                                        // the resolved path falls outside the model folder, for
                                        // example through .. segments, the offer is dropped
                                        // without any callback.
                                        if (!isInFolder(firmwareFolder, localUrl)) {
                                            return;
                                        }
                                        mNewFireLocalUrl = localUrl;
                                        // A package already downloaded for that version is
                                        // reported through onSuccessException instead of offering
                                        // the download again.
                                        if (FileUtil.fileExists(mNewFireLocalUrl)) {
                                            if (checkListener != null) {
                                                String errorMsg = mContext.getString(R.string.ae_has_local_upgrade_package);
                                                checkListener.onSuccessException(errorMsg);
                                            }
                                        } else {
                                            mNewFireUrl = resource;
                                            mNewFireVersion = version;
                                            // This title is what sends the confirm dialog's OK to
                                            // the download branch.
                                            mTvComTitle.setText(R.string.ae_dialog_title_alert);
                                            mTvContent.setText(R.string.ae_download_new_firm);
                                            mBtOk.setText(R.string.ae_sure);
                                            mComDialog.show();
                                        }
                                    }
                                }
                            });
                        } catch (Exception e) {
                            // A malformed data payload is only printed: no listener is told, and
                            // isRequested stays true.
                            e.printStackTrace();
                        }
                    } else {
                        // Codes other than 200 are mapped to a message and reported through
                        // onSuccessException, leaving isRequested set.
                        if (checkListener != null) {
                            String errorMsg = ErrorCodesUtil.getErrorMsg(code, mContext);
                            checkListener.onSuccessException(errorMsg);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (checkListener != null) {
                        checkListener.onFailure(ErrorCodesUtil.getErrorMsg(e.getMessage(), mContext));
                    }
                    isRequested = false;
                }
            }
        });
        // Set after the asynchronous post is queued; only the error callback and the outer catch
        // reset it, so after a successful response a later check needs setRequested(false) or a
        // fresh instance.
        isRequested = true;
    }

    /**
     * Compares versions by their digit runs, numerically: runs of non-digits split the string,
     * leading zeros are stripped, and a longer run is larger. Example: "V5.10.2" vs "V5.9.0" gives
     * runs ["",5,10,2] and ["",5,9,0]; 10 is longer than 9, so the result is positive. A missing
     * run counts as empty, which equals a zero run, so "5.1.0" vs "5.1" ties on runs and falls
     * back to string comparison, which ranks the longer string higher.
     */
    private static int compareVersion(String a, String b) {
        String[] pa = a.split("\\D+");
        String[] pb = b.split("\\D+");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            String x = i < pa.length ? pa[i].replaceFirst("^0+", "") : "";
            String y = i < pb.length ? pb[i].replaceFirst("^0+", "") : "";
            int c = x.length() != y.length() ? x.length() - y.length() : x.compareTo(y);
            if (c != 0) {
                return c;
            }
        }
        return a.compareTo(b);
    }

    /**
     * Resolves both paths canonically and requires the target to lie strictly below folder;
     * appending the separator keeps a sibling such as "fw-en2" from matching "fw-en". Any
     * IOException counts as outside.
     */
    private boolean isInFolder(String folder, String path) {
        try {
            String base = new File(folder).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * onFailure reports request or parse errors. onSuccessException reports a server answer that
     * leads to no download offer, such as an error code or a package already on disk.
     */
    public interface CheckUpgradeListener {
        void onFailure(String msg);

        void onSuccessException(String msg);
    }

    /**
     * Outcome of a platform download after the MD5 check.
     */
    public interface DownloadListener {
        void onDownloadSuccess();

        void onDownloadFailure(String msg);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Hands the system result to EasyPermissions, which calls onPermissionsGranted or
        // onPermissionsDenied on this object.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        switch (requestCode) {
            // Repeats the granted branch of the confirm dialog's OK handler for request code 2.
            case 2:
                mComDialog.dismiss();
                mUpdateDialog.show();
                deleteFirmWare();
                downLoadByPath(mNewFireUrl, mNewFireLocalUrl);
                break;
            default:
                break;
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {

    }
}

/*
 * Scans media on a background thread and delivers the result back through a Handler: scanImages
 * merges the MediaStore image and video queries into one cursor, and scanMedia lists the files
 * under the download folder. Each call creates its own Handler with the no-argument constructor,
 * which binds to the calling thread's Looper. Callers must therefore call from a thread that has a
 * Looper, and the callback runs on that thread.
 */
package com.hikvision.automobile.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.MergeCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;

import com.hikvision.automobile.constant.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 图片扫描类
 *
 */
public class ImageScanner {

    private Context mContext;
    public ImageScanner(Context context) {
        this.mContext = context;
    }


    /**
     * 扫描图片/视频
     *
     * @param callBack
     */
    public void scanImages(final ScanCompleteCallBack callBack) {
        // Created before the worker thread starts so that it binds to the caller's looper; the
        // worker only posts the result to it.
        final Handler mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                callBack.scanComplete((Cursor) msg.obj);
            }
        };
        new Thread(new Runnable() {
            @Override
            public void run() {
                Uri imageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                Uri videoUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                ContentResolver contentResolver = mContext.getContentResolver();
                // Both queries pass null projection, selection and order, so every column of every
                // row comes back; the MergeCursor yields the image rows first, then the video
                // rows. Nothing here closes the cursor once it is handed to the callback.
                Cursor[] cursors = {contentResolver.query(imageUri, null, null, null, null),
                        contentResolver.query(videoUri, null, null, null, null)};
                MergeCursor mergeCursor = new MergeCursor(cursors);
                Message msg = mHandler.obtainMessage();
                msg.obj = mergeCursor;
                mHandler.sendMessage(msg);
            }
        }).start();
    }

    public interface ScanCompleteCallBack {
        void scanComplete(Cursor cursor);
    }


    /**
     * 扫描本地媒体文件（照片和视频）
     *
     * @param callBack
     */
    public void scanMedia(final ScanMediaCompleteCallBack callBack) {
        final Handler mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // The cast is unchecked; it holds because the worker below always stores a
                // List<File>.
                callBack.scanComplete((List<File>) msg.obj);
            }
        };
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<File> list = new ArrayList<>();
                // When external storage is not mounted, the list stays empty and the callback
                // still fires with it.
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    String filePath =  Config.FILE_DOWNLOAD_PATH;
                    list.addAll(FileUtil.getAllFiles(new File(filePath)));
                }
                Message msg = mHandler.obtainMessage();
                msg.obj = list;
                mHandler.sendMessage(msg);
            }
        }).start();
    }

    public interface ScanMediaCompleteCallBack {
        void scanComplete(List<File> list);
    }
}

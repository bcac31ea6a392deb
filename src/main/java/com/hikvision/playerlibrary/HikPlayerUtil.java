/*
 * Static helpers for storage checks, file creation and writing, byte conversion and socket
 * closing. PrivateProtocolPreviewThread uses byteArrayToInt to read record lengths and
 * closeQuietly to drop sockets. bytesToFile relies on createNewFile, which relies on deleteFile.
 */
package com.hikvision.playerlibrary;

import android.os.Environment;
import android.os.StatFs;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.Socket;

public class HikPlayerUtil {
    public final static String TAG = HikPlayerUtil.class.getSimpleName();

    /**
     * Returns true only if the first read of the storage state is mounted and none of the later
     * reads report checking, no file system, removed, unmounted or shared. The state is read again
     * for each check.
     */
    public static boolean isSDCardAvailable() {
        boolean result;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            result = true;
        } else {
            return false;
        }

        if (Environment.getExternalStorageState().equals(Environment.MEDIA_CHECKING) ||
                Environment.getExternalStorageState().equals(Environment.MEDIA_NOFS)) {
            result = false;
        }

        if (Environment.getExternalStorageState().equals(Environment.MEDIA_REMOVED) ||
                Environment.getExternalStorageState().equals(Environment.MEDIA_UNMOUNTED)) {
            result = false;
        }

        if (Environment.getExternalStorageState().equals(Environment.MEDIA_SHARED)) {
            result = false;
        }
        return result;
    }

    public static long getSDCardRemainSize() {
        // Free space in bytes is block size times available blocks, both held as long. So 4096
        // times 1,000,000 blocks gives 4,096,000,000 without int overflow.
        StatFs sf = new StatFs(Environment.getExternalStorageDirectory().getPath());
        long blockSize = sf.getBlockSize();
        long blockCount = sf.getAvailableBlocks();
        return blockSize * blockCount;
    }

    /**
     * Leaves an empty file at filePath. It creates missing parent directories, deletes an existing
     * file through deleteFile, then creates the file. Any failed step or IOException returns
     * false.
     */
    public static boolean createNewFile(String filePath) {
        try {
            File file = new File(filePath);
            // A path with no parent directory makes getParent return null. The File constructor
            // then throws NullPointerException, which this method does not catch.
            File parentFile = new File(file.getParent());

            if (!parentFile.exists()) {
                if (!parentFile.mkdirs()) {
                    HikPLayerLog.errorLog(TAG, "mkdirs() return false " + parentFile.getPath());
                    return false;
                }
            }

            if (file.exists()) {
                if (!deleteFile(file)) {
                    HikPLayerLog.errorLog(TAG, "deleteFile return false " + filePath);
                    return false;
                }
            }

            if (!file.exists()) {
                if (!file.createNewFile()) {
                    HikPLayerLog.errorLog(TAG, "createNewFile() return false " + filePath);
                    return false;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * 删除文件
     *
     * @param file 文件
     * @return 是否删除成功
     */
    public static boolean deleteFile(File file) {
        // Renames the file by appending the current millisecond time to its path, then deletes the
        // renamed file. Returns false if either step fails. The original name is free once the
        // rename succeeds.
        File to = new File(file.getAbsolutePath() + System.currentTimeMillis());
        if (file.renameTo(to)) {
            if (to.delete()) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * 字节数组转文件
     *
     * @param buffer   字节数组
     * @param fileName 文件名
     */
    public static void bytesToFile(byte[] buffer, final String fileName) {
        BufferedOutputStream bos = null;
        FileOutputStream fos = null;
        try {
            // Whatever createNewFile returns, the path is then opened for writing. Any exception
            // is printed and the method returns normally.
            createNewFile(fileName);
            fos = new FileOutputStream(fileName);
            bos = new BufferedOutputStream(fos);
            bos.write(buffer);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Both streams are closed in finally, so a failed write still releases the file.
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }

    }

    /**
     * Same big-endian decoding as ByteConverter.byteArrayToInt: bytes 0x00 0x00 0x05 0x7C starting
     * at s give 1404.
     */
    public static int byteArrayToInt(byte[] res, int s) throws Exception {
        int targets = 0;
        for (int i = 0; i < 4; i++) {
            int shift = (4 - 1 - i) * 8;
            targets += (res[i + s] & 0x000000FF) << shift;
        }
        return targets;
    }

    public static byte[] intToByteArray(int i) {
        byte[] result = new byte[4];
        result[0] = (byte) ((i >> 24) & 0xFF);
        result[1] = (byte) ((i >> 16) & 0xFF);
        result[2] = (byte) ((i >> 8) & 0xFF);
        result[3] = (byte) (i & 0xFF);
        return result;
    }

    /**
     * Like ByteConverter.hexStringToBytes, but a non-hex digit throws NumberFormatException to the
     * caller instead of returning null. Empty input still returns null.
     */
    public static byte[] hexStrToBytes(String hexStr) {
        if (hexStr.length() < 1)
            return null;
        byte[] result = new byte[hexStr.length() / 2];
        for (int i = 0; i < hexStr.length() / 2; i++) {
            int high = Integer
                    .parseInt(hexStr.substring(i * 2, i * 2 + 1), 16);
            int low = Integer.parseInt(
                    hexStr.substring(i * 2 + 1, i * 2 + 2), 16);
            result[i] = (byte) (high * 16 + low);
        }
        return result;
    }

    /**
     * Closes the socket if there is one; a failure to close is ignored.
     */
    public static void closeQuietly(Socket socket) {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }
}

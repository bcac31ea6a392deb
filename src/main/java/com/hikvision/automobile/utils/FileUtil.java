package com.hikvision.automobile.utils;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import com.hikvision.automobile.constant.Constant;
import com.hikvision.dashcamsdkpre.util.ByteConverter;
import com.hikvision.playerlibrary.HikPlayerUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * File helpers for local paths, device URLs and bare names alike.
 * <p>
 * Name rules: the file name is the part after the last '/', its type the part after the last '.'
 * of the name. A media file's thumbnail and GPS files are the same path with the type "thm" and
 * "gps". The recording time is read from the name's last "yyyyMMdd_HHmmss" (or "yyyyMMdd_HHmm")
 * group, e.g. "ch1_20190403_125604.mp4" was recorded at 2019-04-03 12:56:04.
 */
public class FileUtil {
    private static final Pattern NAME_TIME = Pattern.compile("(?<!\\d)(\\d{4})(\\d{2})(\\d{2})_(\\d{2})(\\d{2})(\\d{2})?(?!\\d)");

    /** Deletes one file; false when it does not exist or cannot be deleted. */
    public static boolean deleteFile(File file) {
        return HikPlayerUtil.deleteFile(file);
    }

    /** Deletes everything under the folder; the folder itself stays. */
    public static void deleteFolderFile(String dirPath) {
        File[] children = new File(dirPath).listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                deleteFolderFile(child.getPath());
            }
            child.delete();
        }
    }

    /** Size in bytes of a file, or of all files under a folder. */
    public static long getFolderSize(File file) {
        File[] children = file.listFiles();
        if (children == null) {
            return file.isFile() ? file.length() : 0;
        }
        long size = 0;
        for (File child : children) {
            size += getFolderSize(child);
        }
        return size;
    }

    public static boolean fileExists(String path) {
        return !StringUtil.isEmpty(path) && new File(path).exists();
    }

    /** The files directly inside a folder (not its sub-folders); empty when it does not exist. */
    public static List<File> getAllFiles(File dir) {
        List<File> files = new ArrayList<>();
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isFile()) {
                    files.add(child);
                }
            }
        }
        return files;
    }

    /**
     * Name of the sub-folder that sorts last (firmware versions are folder names), or null when
     * the folder has none.
     */
    public static String getFolderName(String dirPath) {
        File[] children = new File(dirPath).listFiles();
        String newest = null;
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()
                        && (newest == null || child.getName().compareToIgnoreCase(newest) > 0)) {
                    newest = child.getName();
                }
            }
        }
        return newest;
    }

    public static boolean renameFile(String dirPath, String oldName, String newName) {
        return new File(dirPath, oldName).renameTo(new File(dirPath, newName));
    }

    /** The file's bytes, or null when it cannot be read. */
    public static byte[] file2byte(String path) {
        File file = new File(path);
        if (!file.isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int length;
            while ((length = in.read(buffer)) != -1) {
                out.write(buffer, 0, length);
            }
            return out.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }

    /** Writes the bytes to dirPath/fileName, making the folder when needed. */
    public static void byte2File(byte[] data, String dirPath, String fileName) {
        HikPlayerUtil.bytesToFile(data, new File(dirPath, fileName).getPath());
    }

    /** Saves the picture as JPEG (format 1) or PNG (any other format); false when not saved. */
    public static boolean saveBitmap(Bitmap bitmap, String dirPath, String filePath, int format) {
        if (bitmap == null) {
            return false;
        }
        new File(dirPath).mkdirs();
        try (OutputStream out = new FileOutputStream(filePath)) {
            return bitmap.compress(format == 1 ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG,
                    100, out);
        } catch (IOException e) {
            return false;
        }
    }

    /** Lower-case hex MD5 of the file's content, or null when it cannot be read. */
    public static String getFileMD5(File file) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int length;
            while ((length = in.read(buffer)) != -1) {
                digest.update(buffer, 0, length);
            }
            return ByteConverter.bytesToHexString(digest.digest());
        } catch (Exception e) {
            return null;
        }
    }

    /** Length of a local or remote video in whole seconds; 0 when it cannot be read. */
    public static int getVideoSeconds(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            if (path.startsWith("http://") || path.startsWith("https://")) {
                retriever.setDataSource(path, new HashMap<String, String>());
            } else {
                retriever.setDataSource(path);
            }
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return duration == null ? 0 : (int) (Long.parseLong(duration) / 1000);
        } catch (Exception e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                HikLog.errorLog("FileUtil", "release: " + e.getMessage());
            }
        }
    }

    /** "a/b/name.mp4" gives "name.mp4". */
    public static String getFileNameWithType(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /** "a/b/name.mp4" gives "name". */
    public static String getFileName(String path) {
        String name = getFileNameWithType(path);
        int dot = name.lastIndexOf('.');
        return dot < 0 ? name : name.substring(0, dot);
    }

    public static String getThumbPath(String path) {
        return withType(path, "thm");
    }

    public static String getGPSPath(String path) {
        return withType(path, "gps");
    }

    /** Device URL of the GPS file that goes with the media file of this name (no type). */
    public static String getGPSUrl(String fileName) {
        return Constant.FILE_DOWNLOAD_PATH + fileName + ".gps";
    }

    /** "yyyy-MM-dd HH:mm:ss" (or "yyyy-MM-dd HH:mm") from the name; the bare name if it has none. */
    public static String getFileDateTime(String path) {
        MatchResult m = nameTime(path);
        return m == null ? getFileName(path) : date(m) + " " + time(m);
    }

    /** "yyyy-MM-dd" from the name; "" if it has none. */
    public static String getFileDate(String path) {
        MatchResult m = nameTime(path);
        return m == null ? "" : date(m);
    }

    /** "HH:mm:ss" (or "HH:mm") from the name; the bare name if it has none. */
    public static String getFileTime(String path) {
        MatchResult m = nameTime(path);
        return m == null ? getFileName(path) : time(m);
    }

    /** Formats epoch milliseconds in the phone's time zone. */
    public static String parseTimeToYMD(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    /**
     * Epoch milliseconds (phone's time zone) of a device time such as "2019-04-03 12:56:04": its
     * digits are read as yyyyMMddHHmmss, or yyyyMMddHHmm when there are 12. Any other text gives 0.
     */
    public static long parseYMDToTime(String text) {
        if (text == null) {
            return 0;
        }
        String digits = text.replaceAll("[^0-9]", "");
        String pattern = digits.length() == 14 ? "yyyyMMddHHmmss"
                : digits.length() == 12 ? "yyyyMMddHHmm" : null;
        if (pattern == null) {
            return 0;
        }
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setLenient(false);
        try {
            return format.parse(digits).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    private static String withType(String path, String type) {
        int dot = path.lastIndexOf('.');
        return (dot > path.lastIndexOf('/') ? path.substring(0, dot) : path) + "." + type;
    }

    private static MatchResult nameTime(String path) {
        Matcher m = NAME_TIME.matcher(getFileName(path));
        MatchResult last = null;
        while (m.find()) {
            last = m.toMatchResult();
        }
        return last;
    }

    private static String date(MatchResult m) {
        return m.group(1) + "-" + m.group(2) + "-" + m.group(3);
    }

    private static String time(MatchResult m) {
        return m.group(4) + ":" + m.group(5) + (m.group(6) == null ? "" : ":" + m.group(6));
    }
}

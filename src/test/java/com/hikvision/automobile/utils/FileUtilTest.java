/*
 * Exercises the file helpers: deriving names and sidecar paths, reading the recording time from
 * date groups in a name, turning device time text into epoch millis, and scanning, sizing, hashing
 * and clearing folders. The TemporaryFolder rule gives each test a fresh directory that JUnit
 * deletes afterwards.
 */
package com.hikvision.automobile.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Calendar;

public class FileUtilTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void namesAndSidecarsOfUrlsPathsAndBareNames() {
        String url = "http://127.0.0.1:8080/DCIM/ch1_20190403_125604.mp4";
        // The name is what follows the last slash, so a URL and a path are handled alike;
        // getFileName also drops the extension.
        assertEquals("ch1_20190403_125604.mp4", FileUtil.getFileNameWithType(url));
        assertEquals("ch1_20190403_125604", FileUtil.getFileName(url));
        // Only the extension after the last dot is replaced, so the host and path of a URL stay
        // unchanged.
        assertEquals("http://127.0.0.1:8080/DCIM/ch1_20190403_125604.thm", FileUtil.getThumbPath(url));
        // The dot in the directory a.b is not taken for an extension; only the file's own .mp4 is
        // swapped.
        assertEquals("/sd/a.b/clip.gps", FileUtil.getGPSPath("/sd/a.b/clip.mp4"));
        // A name with no extension gets .thm appended rather than having anything cut off.
        assertEquals("/sd/a.b/clip.thm", FileUtil.getThumbPath("/sd/a.b/clip"));
        assertEquals("pic.thm", FileUtil.getThumbPath("pic.jpg"));
    }

    @Test
    public void recordingTimeComesFromTheNamesLastDateGroup() {
        assertEquals("2019-04-03 12:56:04", FileUtil.getFileDateTime("/x/ch1_20190403_125604.mp4"));
        // With two date groups in the name, the later one, 20190403_1256, supplies the date; its
        // time has only hours and minutes, so getFileTime gives 12:56.
        assertEquals("2019-04-03", FileUtil.getFileDate("20180101_000000_20190403_1256.jpg"));
        assertEquals("12:56", FileUtil.getFileTime("20180101_000000_20190403_1256.jpg"));
        // A name with no date group is returned unchanged by getFileDateTime.
        assertEquals("clip7", FileUtil.getFileDateTime("/x/clip7.mp4"));
        // Here ten digits come before the underscore, and getFileDate gives an empty string
        // instead of reading a date from them.
        assertEquals("", FileUtil.getFileDate("/x/1220190403_125604.mp4"));
    }

    @Test
    public void deviceTimesParseToLocalMillisAndBadOnesToZero() {
        Calendar c = Calendar.getInstance();
        // clear() resets every field, including milliseconds, so the expected value is exactly
        // 2019-04-03 12:56:04 in the default time zone.
        c.clear();
        c.set(2019, Calendar.APRIL, 3, 12, 56, 4);
        assertEquals(c.getTimeInMillis(), FileUtil.parseYMDToTime("2019-04-03 12:56:04"));
        // The compact form without separators gives the same millis as the dashed form.
        assertEquals(c.getTimeInMillis(), FileUtil.parseYMDToTime("20190403125604"));
        assertEquals("2019-04-03", FileUtil.parseTimeToYMD(c.getTimeInMillis(), "yyyy-MM-dd"));
        // Month 13 yields 0 instead of rolling into the next year; unparseable text and null also
        // give 0.
        assertEquals(0, FileUtil.parseYMDToTime("2019-13-03 12:56:04"));
        assertEquals(0, FileUtil.parseYMDToTime("yesterday"));
        assertEquals(0, FileUtil.parseYMDToTime(null));
    }

    @Test
    public void foldersNewestVersionSizeMd5AndClearing() throws Exception {
        File root = tmp.newFolder("fw");
        new File(root, "V1.0.9").mkdirs();
        new File(root, "V1.1.0").mkdirs();
        File dav = new File(root, "V1.1.0/digicap.dav");
        Files.write(dav.toPath(), "abc".getBytes(StandardCharsets.US_ASCII));
        // note.txt holds five zero bytes, so the expected folder size of 8 is these 5 plus the 3
        // bytes in the subfolder's file.
        Files.write(new File(root, "note.txt").toPath(), new byte[5]);

        // V1.1.0 is expected over V1.0.9, the newer version among the subfolders; a folder that
        // does not exist gives null.
        assertEquals("V1.1.0", FileUtil.getFolderName(root.getPath()));
        assertNull(FileUtil.getFolderName(new File(root, "missing").getPath()));
        assertEquals(8, FileUtil.getFolderSize(root));
        // The expected value is the hex MD5 digest of the three bytes abc written into the file.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", FileUtil.getFileMD5(dav));
        // Of the two files in the tree, getAllFiles is expected to return only one.
        assertEquals(1, FileUtil.getAllFiles(root).size());

        FileUtil.deleteFolderFile(root.getPath());
        // Clearing removes everything inside, but root itself remains as an empty directory.
        assertTrue(root.isDirectory());
        assertEquals(0, root.list().length);
    }
}

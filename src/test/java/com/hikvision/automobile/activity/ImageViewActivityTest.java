package com.hikvision.automobile.activity;

import static com.hikvision.automobile.activity.DashcamRig.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.hikvision.automobile.R;
import com.hikvision.automobile.constant.Config;
import com.hikvision.automobile.utils.FileUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The photo viewer opened as the album opens it, on the stand-in dashcam's photos. */
@RunWith(RobolectricTestRunner.class)
public class ImageViewActivityTest {
    @Rule
    public DashcamRig rig = new DashcamRig();

    private String[] photos;
    private ActivityController<ImageViewActivity> controller;

    @After
    public void close() {
        // Only open sets controller, so every test must call it.
        controller.pause().stop().destroy();
    }

    private ImageViewActivity open(int index, boolean slideshow) {
        photos = rig.names("PHOTO");
        ArrayList<String> urls = new ArrayList<>();
        for (String name : photos) {
            urls.add(rig.url(name));
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageViewActivity.class);
        // index picks the photo shown first, by its position in the newest-first list.
        intent.putExtra("mediaPath", urls.get(index));
        intent.putStringArrayListExtra("mediaPaths", urls);
        if (slideshow) {
            intent.putExtra(ImageViewActivity.PARAM_PPT, true);
            // In slideshow mode the total passed is the full list size.
            intent.putExtra(ImageViewActivity.PARAM_TOTAL, urls.size());
        }
        controller = Robolectric.buildActivity(ImageViewActivity.class, intent).setup();
        return controller.get();
    }

    private static ViewPager pager(ImageViewActivity activity) {
        return (ViewPager) activity.findViewById(R.id.vp_image);
    }

    private static String title(ImageViewActivity activity) {
        return ((TextView) activity.findViewById(R.id.tv_title_bar)).getText().toString();
    }

    @Test
    public void opensTheTappedPhotoAndTheStripMovesToAnother() {
        ImageViewActivity activity = open(1, false);
        // The pager opens on the tapped photo, and the title shows that file's date and time as
        // FileUtil gives them.
        assertEquals(1, pager(activity).getCurrentItem());
        assertEquals(FileUtil.getFileDateTime(photos[1]), title(activity));

        RecyclerView strip = (RecyclerView) activity.findViewById(R.id.rv_thumbs);
        strip.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(0, pager(activity).getCurrentItem());
        assertEquals(FileUtil.getFileDateTime(photos[0]), title(activity));
    }

    @Test
    public void deleteRemovesThePhotoOnTheDashcam() {
        ImageViewActivity activity = open(0, false);
        activity.findViewById(R.id.ib_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm).performClick();
        // The pager count falling from 2 to 1 marks the delete as done.
        waitFor(() -> pager(activity).getAdapter().getCount() == 1, 5000);

        assertFalse(rig.file(photos[0]).exists());
        assertEquals(activity.getString(R.string.ae_delete_success), ShadowToast.getTextOfLatestToast());
        assertEquals(FileUtil.getFileDateTime(photos[1]), title(activity));
    }

    @Test
    public void downloadWritesThePhotoToTheDownloadFolderAndMarksItDownloaded() throws Exception {
        ImageViewActivity activity = open(0, false);
        View download = activity.findViewById(R.id.ib_download);
        assertTrue(download.isEnabled());
        download.performClick();
        File local = new File(Config.FILE_DOWNLOAD_PATH + FileUtil.getFileNameWithType(photos[0]));
        // The download button turning disabled is taken as the end of the download.
        waitFor(() -> !download.isEnabled(), 5000);

        assertArrayEquals(Files.readAllBytes(rig.file(photos[0]).toPath()), Files.readAllBytes(local.toPath()));
        assertEquals(activity.getString(R.string.ae_download_success), ShadowToast.getTextOfLatestToast());
        Intent told = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(i -> "download_begin".equals(i.getAction())).findFirst().get();
        // The broadcast names the local file, which is the extra the Me page's red dots are driven
        // by.
        assertEquals(local.getName(), told.getStringExtra("fileName"));
    }

    @Test
    public void downloadAnsweredWithAnErrorLeavesNoFile() {
        ImageViewActivity activity = open(0, false);
        assertTrue(rig.file(photos[0]).delete());
        activity.findViewById(R.id.ib_download).performClick();
        String name = FileUtil.getFileNameWithType(photos[0]);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null, 5000);

        assertEquals(name + " " + activity.getString(R.string.ae_download_error), ShadowToast.getTextOfLatestToast());
        assertFalse(new File(Config.FILE_DOWNLOAD_PATH + name).exists());
        // The button stays enabled, so the download can be tried again.
        assertTrue(activity.findViewById(R.id.ib_download).isEnabled());
    }

    @Test
    public void slideshowShowsTheNextPhotoOnItsClock() {
        ImageViewActivity activity = open(0, true);
        // Slideshow mode hides the title bar (INVISIBLE, so it still takes space) and shows the
        // bottom buttons.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.rl_title_bar).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_bottom_buttons).getVisibility());
        View pause = activity.findViewById(R.id.ib_pause);
        // After two pause clicks, the pager must advance to item 1 within the 2 s wait.
        pause.performClick();
        pause.performClick();
        waitFor(() -> pager(activity).getCurrentItem() == 1, 2000);
    }

    @Test
    public void slideshowGoesOnFromThePhotoItOpensOn() {
        ImageViewActivity activity = open(1, true);
        View pause = activity.findViewById(R.id.ib_pause);
        pause.performClick();
        pause.performClick();
        // With two photos, going on from item 1, the last one, lands on item 0.
        waitFor(() -> pager(activity).getCurrentItem() == 0, 2000);
    }
}

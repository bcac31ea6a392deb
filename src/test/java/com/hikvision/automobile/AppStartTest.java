/*
 * Boots the app against the StandIn dashcam that the rule starts, connects through
 * AppStart.startConnected, and checks and records what the main screen then shows. The single test
 * prints the tabs, the link state, the SD status and the camera page texts before it asserts
 * anything, and it saves target/main-screen.png before asserting too. A failing run therefore
 * still leaves that report and the picture behind. The assertions cover the tab titles, the
 * connected camera page, the download base address and the camera page's visible words.
 */
package com.hikvision.automobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import com.hikvision.automobile.activity.AEMainActivity;
import com.hikvision.automobile.constant.Constant;
import com.hikvision.dashcamsdkpre.DashcamApi;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: the app from its manifest against the stand-in dashcam, through the splash to the
 * main screen, the phone joining the dashcam's Wi-Fi and the connect chain. Prints what the main
 * screen shows and saves it as target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStartTest {

    @Rule
    public AppStart.StandIn dashcam = new AppStart.StandIn();

    @Test
    public void startShowsTheMainScreenConnectedToTheDashcam() throws Exception {
        // Started first so that the connect chain in startConnected finds the dashcam listening.
        dashcam.start();
        AEMainActivity main = AppStart.startConnected();

        View camera = main.findViewById(R.id.rl_main);
        TextView card = (TextView) main.findViewById(R.id.tv_portrait_card);
        System.out.println("main screen tabs: " + AppStart.tabTitles(main));
        System.out.println("dashcam link: " + (DashcamApi.getInstance().isConnected() ? "connected to "
                + System.getProperty("dashcam.address") + ":" + AppStart.CONTROL_PORT : "not connected")
                + "; camera page: " + (main.findViewById(R.id.rl_connected).isShown() ? "connected" : "not connected"));
        System.out.println("SD status: " + (card.isShown() ? card.getText() : "no warning shown")
                + " (reported status \"" + Constant.SD_STATUS + "\")");
        System.out.println("camera page texts: " + AppStart.texts(camera));
        File png = save(main.getWindow().getDecorView(), new File("target/main-screen.png"));
        System.out.println("main screen saved as " + png.getPath());

        // The asterisk marks the selected tab, and at start that is Camera; MainScreenTest shows
        // it moving with the selection.
        assertEquals(Arrays.asList("Camera*", "Album", "Me"), AppStart.tabTitles(main));
        assertTrue(main.findViewById(R.id.rl_connected).isShown());
        assertTrue(main.findViewById(R.id.ib_setting).isShown());
        // The connect chain points file downloads at the dashcam's HTTP service on the loopback
        // address, on the port the rule picked; CameraPageTest builds media addresses on this
        // base.
        assertEquals("http://127.0.0.1:" + dashcam.httpPort() + "/", Constant.FILE_DOWNLOAD_PATH);
        assertTrue(AppStart.texts(camera).contains("1080P"));
        // the image buttons' words, the hidden guide-line button's with it
        assertTrue(AppStart.texts(camera).containsAll(Arrays.asList("Settings", "Sound", "Full screen")));
        assertFalse(AppStart.texts(camera).contains("Guide line"));
    }

    /**
     * Draws the view into a bitmap the size of its current layout. With the qualifiers above, 360
     * by 640 dp at xhdpi's factor of two, the screen is 720 by 1280 pixels. NATIVE graphics mode
     * is what makes draw put real pixels into the bitmap.
     */
    private static File save(View view, File file) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // The target folder may not exist yet.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}

/*
 * Robolectric tests that drive the main screen's album tab against a local dashcam server whose
 * media sits in the rule's temporary folder. Each test seeds files with seed(), whose names and
 * modification times come from FileNames, and then calls start(). page() selects an album tab,
 * finds that page's fragment inside AlbumFragment and waits for it to finish loading. Actions go
 * through real views (clicks, synthetic drags) or direct SDK calls, and results are read back from
 * the grid's adapter (items) or its on-screen children (shown, cells). Every wait goes through
 * runUntil, which advances the main looper 20 ms a round until the condition holds or AppStart's
 * 20 s timeout fails the test.
 */
package com.hikvision.automobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import com.hikvision.automobile.activity.AEMainActivity;
import com.hikvision.automobile.activity.HikPlayActivity;
import com.hikvision.automobile.activity.ImageViewActivity;
import com.hikvision.automobile.constant.Constant;
import com.hikvision.automobile.fragment.AlbumEventFragment;
import com.hikvision.automobile.fragment.AlbumFragment;
import com.hikvision.automobile.fragment.AlbumImageFragment;
import com.hikvision.automobile.fragment.AlbumNormalFragment;
import com.hikvision.automobile.model.GridItemModel;
import com.hikvision.dashcamsdkpre.BaseBO;
import com.hikvision.dashcamsdkpre.DashcamApi;
import com.hikvision.dashcamsdkpre.DeleteFileListDTO;
import com.hikvision.dashcamsdkpre.EventNotificationBO;
import com.hikvision.dashcamsdkpre.NormalNotificationBO;
import com.hikvision.dashcamsdkpre.TakePhotoDTO;
import com.hikvision.dashcamsdkpre.api.ControlApi;
import com.hikvision.dashcamsdkpre.api.GettingApi;
import com.hikvision.dashcamsdkpre.enums.ChannelType;
import com.hikvision.dashcamsdkpre.listener.DashcamResponseListener;
import com.hikvision.dashcamsdkpre.listener.NotificationListener;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The album's three pages on the main screen, against the stand-in dashcam: listing by day,
 * refresh, load more, select, delete, a new photo, opening a file, and the empty, error and
 * not-connected layouts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AlbumPagesTest {
    /** Two days of the stand-in's media: 2024-05-01 and 2024-05-02. */
    private static final long DAY1 = time("20240501_090000");
    /**
     * DAY2 is 33 hours after DAY1, so the two fall under separate day headers, and with newest
     * first DAY2's files come first.
     */
    private static final long DAY2 = time("20240502_180000");

    /**
     * Its temporary folder is the media root that seed() writes into; its after() disconnects the
     * SDK and stops the server at the end of each test.
     */
    @Rule
    public AppStart.StandIn dashcam = new AppStart.StandIn();

    /**
     * Set by start(); every screen helper reads it, so start() must run before page(), cells() or
     * any click.
     */
    private AEMainActivity main;

    @Test
    public void eachPageListsTheFilesByDay() throws Exception {
        seed("DCIM", DAY1, DAY1 + 60_000, DAY2);
        seed("EVENT", DAY2);
        seed("PHOTO", DAY1, DAY2);
        // Seeding comes before start() so the first listing already sees these files.
        start(true);

        // Day headers and captions interleave in one list: each day's header is followed by its
        // files' times, newest first, so DAY1 + 60 s (09:01:00) comes before 09:00:00.
        assertEquals(Arrays.asList("2024-05-02", "18:00:00", "2024-05-01", "09:01:00", "09:00:00"),
                shown(page(AlbumNormalFragment.class, 0)));
        // The EVENT and PHOTO files seeded above show only on their own pages, not on the normal
        // page.
        assertEquals(Arrays.asList("2024-05-02", "18:00:00"), shown(page(AlbumEventFragment.class, 1)));
        assertEquals(Arrays.asList("2024-05-02", "18:00:00", "2024-05-01", "09:00:00"),
                shown(page(AlbumImageFragment.class, 2)));
    }

    @Test
    public void pullDownRefreshesTheList() throws Exception {
        seed("DCIM", DAY1);
        start(true);
        View page = page(AlbumNormalFragment.class, 0);
        seed("DCIM", DAY2); // recorded meanwhile

        // Moving the finger down from y=50 to y=450 is the pull-down gesture; the DAY2 file only
        // appears through this refresh.
        drag(page.findViewById(R.id.file_refresh_layout), 100, 50, 100, 450);
        // 4 entries means two headers plus two captions.
        runUntil("the refreshed list", () -> shown(page).size() == 4);
        assertEquals(Arrays.asList("2024-05-02", "18:00:00", "2024-05-01", "09:00:00"), shown(page));
    }

    @Test
    public void pullUpLoadsTheNextPage() throws Exception {
        // 25 files one minute apart, 09:00:00 to 09:24:00, all on DAY1.
        long[] times = minutes(25);
        seed("DCIM", times);
        start(true);
        View page = page(AlbumNormalFragment.class, 0);
        GridView grid = (GridView) page.findViewById(R.id.file_grid_view);
        // The first load holds 20 of the 25, so 5 are left for the next page.
        assertEquals(20, items(grid).size());

        // Puts the grid at its last item, so the upward drag from y=500 to y=50 starts from the
        // bottom of the list.
        grid.setSelection(grid.getCount() - 1);
        idle(100);
        drag(page.findViewById(R.id.file_refresh_layout), 100, 500, 100, 50);
        runUntil("the next page", () -> items(grid).size() == 25);
        // Newest first puts the oldest file, times[0], at index 24, the last of the 25.
        assertEquals(FileNames.of("DCIM", times[0]), items(grid).get(24).getFileName());
    }

    @Test
    public void editModeSelectsOneThenAll() throws Exception {
        seed("DCIM", DAY1, DAY1 + 60_000, DAY2);
        start(true);
        View page = page(AlbumNormalFragment.class, 0);
        main.findViewById(R.id.tv_edit).performClick();
        assertTrue(page.findViewById(R.id.rl_bottom_options).isShown());

        // cells() skips headers, so index 1 is the second file; one of three selected leaves
        // select-all unchecked.
        cells(page).get(1).performClick();
        assertEquals("(1)", text(page, R.id.tv_count));
        assertFalse(((CheckBox) page.findViewById(R.id.cb_select_all)).isChecked());

        page.findViewById(R.id.ll_bottom_select_all).performClick();
        idle(100);
        // The count covers the three files only, not the two day headers.
        assertEquals("(3)", text(page, R.id.tv_count));
        assertTrue(((CheckBox) page.findViewById(R.id.cb_select_all)).isChecked());
        for (View cell : cells(page)) {
            assertTrue(((CheckBox) cell.findViewById(R.id.cb_chosen)).isChecked());
        }
    }

    @Test
    public void deleteOfSeveralFilesRemovesThemOnTheDashcamAndFromTheGrid() throws Exception {
        long[] times = minutes(7);
        seed("DCIM", times);
        // The EVENT file lies outside this page, so select-all picks only the seven DCIM files.
        seed("EVENT", DAY2);
        start(true);
        View page = page(AlbumNormalFragment.class, 0);
        main.findViewById(R.id.tv_edit).performClick();
        page.findViewById(R.id.ll_bottom_select_all).performClick();
        idle(100);
        page.findViewById(R.id.ib_bottom_delete).performClick();
        View confirm = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm);
        assertEquals("Delete 7 files?", ((TextView) ShadowDialog.getLatestDialog()
                .findViewById(R.id.confirm_content)).getText().toString());
        confirm.performClick();

        // The empty layout shows once all seven are gone; the next line checks the device's folder
        // itself.
        runUntil("the emptied page", () -> page.findViewById(R.id.album_empty_layout).isShown());
        assertEquals(0, new File(dashcam.getRoot(), "DCIM").list((d, n) -> n.endsWith(".mp4")).length);
        assertFalse(page.findViewById(R.id.file_grid_view).isShown());
    }

    @Test
    public void aRefusedDeleteLeavesThePageFollowingTheDashcam() throws Exception {
        seed("PHOTO", DAY1);
        start(true);
        View page = page(AlbumImageFragment.class, 2);
        main.findViewById(R.id.tv_edit).performClick();
        cells(page).get(0).performClick();
        // Removing the file on the device side makes the delete that follows fail there.
        assertTrue(new File(dashcam.getRoot(), FileNames.of("PHOTO", DAY1)).delete());
        page.findViewById(R.id.ib_bottom_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm).performClick();
        // The confirm dialog is the latest one; its closing marks the end of the failed delete.
        runUntil("the refusal", () -> !ShadowDialog.getLatestDialog().isShowing());

        TakePhotoDTO dto = new TakePhotoDTO();
        dto.setChannelType(ChannelType.FRONT);
        dto.setNumber(1);
        ControlApi.takePhoto(dto, ignore());
        // 2 items: the entry still listed from before the failed delete plus the new photo, so
        // notifications still reach the page.
        runUntil("the new photo", () -> items((GridView) page.findViewById(R.id.file_grid_view)).size() == 2);
    }

    @Test
    public void aPhotoTakenOnTheCameraPageAppearsOnThePhotoPage() throws Exception {
        seed("PHOTO", DAY1);
        start(true);
        View page = page(AlbumImageFragment.class, 2);
        assertEquals(1, items((GridView) page.findViewById(R.id.file_grid_view)).size());

        // Tab 0 of the main tab row is the camera page; start() left it on tab 1, the album.
        tabs(main, R.id.tab_layout).getTabAt(0).select();
        idle(100);
        main.findViewById(R.id.btn_capture).performClick();
        // The photo page stays loaded: only the device's new-file notification adds the photo.
        runUntil("the new photo", () -> items((GridView) page.findViewById(R.id.file_grid_view)).size() == 2);
        // The new photo is the one .jpg not dated 0501, the date of the seeded DAY1 photo.
        String name = new File(dashcam.getRoot(), "PHOTO").list((d, n) -> n.endsWith(".jpg") && !n.contains("0501"))[0];
        // Newest first, so the new photo is at index 0.
        assertEquals("PHOTO/" + name, items((GridView) page.findViewById(R.id.file_grid_view)).get(0).getFileName());
    }

    @Test
    public void aLinkLostWhileEditingEndsEditing() throws Exception {
        seed("DCIM", DAY1);
        start(true);
        View page = page(AlbumNormalFragment.class, 0);
        main.findViewById(R.id.tv_edit).performClick();
        cells(page).get(0).performClick();

        // A Wi-Fi NetworkInfo in the DISCONNECTED state, sent as the phone's network-state
        // broadcast.
        NetworkInfo lost = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED);
        main.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, lost));
        runUntil("the not-connected page", () -> !page.findViewById(R.id.file_grid_view).isShown());
        AppStart.joinDashcamWifi();
        // Covers the app's 2 s wait for a new network before it connects.
        idle(2000);
        runUntil("the list again", () -> page.findViewById(R.id.file_grid_view).isShown());
        // Once the link is back, edit mode has ended: the bottom bar stays hidden.
        assertFalse(page.findViewById(R.id.rl_bottom_options).isShown());

        seed("DCIM", DAY2);
        drag(page.findViewById(R.id.file_refresh_layout), 100, 50, 100, 450);
        runUntil("the refreshed list", () -> shown(page).size() == 4);
    }

    @Test
    public void aNewPhotoWaitsWhileEditingAndShowsWhenEditingEnds() throws Exception {
        seed("PHOTO", DAY1);
        start(true);
        View page = page(AlbumImageFragment.class, 2);
        GridView grid = (GridView) page.findViewById(R.id.file_grid_view);
        main.findViewById(R.id.tv_edit).performClick();

        TakePhotoDTO dto = new TakePhotoDTO();
        dto.setChannelType(ChannelType.FRONT);
        dto.setNumber(1);
        // A holder the anonymous listener can fill, since captured locals must be effectively
        // final.
        final AtomicReference<Object> notified = new AtomicReference<>();
        DashcamApi.getInstance().addNotificationListener(new NotificationListener() {
            @Override
            public void onNormalNotificationArrive(NormalNotificationBO bo) {
                notified.set(bo); // after the page's own listener
            }

            @Override
            public void onEventNotificationArrive(EventNotificationBO bo) {
            }
        });
        ControlApi.takePhoto(dto, ignore());
        runUntil("the new-file notification", () -> notified.get() != null);
        // Still 1: while editing, the page does not add the new photo.
        assertEquals(1, items(grid).size());

        // The second click on tv_edit ends edit mode.
        main.findViewById(R.id.tv_edit).performClick();
        idle(100);
        // The held photo is added once editing ends, giving 2.
        assertEquals(2, items(grid).size());
    }

    @Test
    public void aPhotoDeletedFromTheViewerLeavesThePhotoPage() throws Exception {
        seed("PHOTO", DAY1, DAY2);
        start(true);
        GridView grid = (GridView) page(AlbumImageFragment.class, 2).findViewById(R.id.file_grid_view);
        assertEquals(2, items(grid).size());

        // The viewer's delete: the album hears of it only through the device's delete notification.
        DeleteFileListDTO dto = new DeleteFileListDTO();
        dto.setFileList(Arrays.asList(FileNames.of("PHOTO", DAY2)));
        // The delete goes straight through the SDK, with no album view involved.
        GettingApi.deleteFileList(dto, ignore());
        runUntil("the photo gone", () -> items(grid).size() == 1);
        assertEquals(FileNames.of("PHOTO", DAY1), items(grid).get(0).getFileName());
    }

    @Test
    public void aTapOpensThePlayerForAVideoAndTheViewerForAPhoto() throws Exception {
        seed("DCIM", DAY1, DAY2);
        seed("PHOTO", DAY1, DAY2);
        start(true);
        // Newest first, cell 0 is DAY2, so cell 1 is the DAY1 video.
        cells(page(AlbumNormalFragment.class, 0)).get(1).performClick();
        assertOpened(HikPlayActivity.class, "DCIM", DAY1);
        // On the photo page, cell 0 is the newer DAY2 photo.
        cells(page(AlbumImageFragment.class, 2)).get(0).performClick();
        assertOpened(ImageViewActivity.class, "PHOTO", DAY2);
    }

    /** The screen started shows the tapped file, with the page's files (DAY2, DAY1) to move through. */
    private void assertOpened(Class<?> screen, String type, long tapped) {
        String prefix = Constant.FILE_DOWNLOAD_PATH;
        // getNextStartedActivity takes the recorded starts in order, so each call checks the next
        // screen started.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertEquals(prefix + FileNames.of(type, tapped), intent.getStringExtra("mediaPath"));
        assertEquals(Arrays.asList(prefix + FileNames.of(type, DAY2), prefix + FileNames.of(type, DAY1)),
                intent.getStringArrayListExtra("mediaPaths"));
    }

    @Test
    public void notConnectedEmptyAndErrorLayouts() throws Exception {
        seed("EVENT", DAY1);
        // Not on the dashcam's Wi-Fi: tv_empty is the layout shown when there is no connection.
        start(false);
        View normal = page(AlbumNormalFragment.class, 0);
        assertTrue(normal.findViewById(R.id.tv_empty).isShown());
        assertFalse(normal.findViewById(R.id.file_grid_view).isShown());

        AppStart.joinDashcamWifi();
        // Connected with no DCIM files (only an EVENT one), the normal page shows its empty
        // layout.
        runUntil("the empty page", () -> normal.findViewById(R.id.album_empty_layout).isShown());
        assertFalse(normal.findViewById(R.id.tv_empty).isShown());

        // With the link dropped, the event page opened next shows his_status_layout instead of its
        // grid.
        DashcamApi.getInstance().disconnect(null);
        View event = page(AlbumEventFragment.class, 1);
        assertTrue(event.findViewById(R.id.his_status_layout).isShown());
        assertFalse(event.findViewById(R.id.file_grid_view).isShown());
    }

    // ------------------------------------------------------------------ the app and the dashcam

    /**
     * The stand-in with its media, the app started (connected when the phone is on the dashcam's
     * Wi-Fi), the main screen on its album tab.
     */
    private void start(boolean onDashcamWifi) throws Exception {
        // The server starts before the app, so the app's connect chain finds it listening.
        dashcam.start();
        main = onDashcamWifi ? AppStart.startConnected() : AppStart.launch();
        // Tab 1 of the main tab row is the album.
        tabs(main, R.id.tab_layout).getTabAt(1).select();
        idle(100);
    }

    /**
     * Drops both replies, for calls whose effect the tests read from the screen instead.
     */
    private static <T extends BaseBO> DashcamResponseListener<T> ignore() {
        return new DashcamResponseListener<T>() {
            @Override
            public void onDashcamResponseSuccess(T bo) {
            }

            @Override
            public void onDashcamResponseFailure(BaseBO bo) {
            }
        };
    }

    /** Files of a folder of the stand-in's media, named and dated as the dashcam names them. */
    private void seed(String type, long... times) throws IOException {
        File dir = new File(dashcam.getRoot(), type);
        // Creates the folder before any file is written into it.
        dir.mkdirs();
        for (long t : times) {
            File f = new File(dashcam.getRoot(), FileNames.of(type, t));
            Files.write(f.toPath(), new byte[]{1});
            // The modification time matches the instant encoded in the name.
            f.setLastModified(t);
        }
    }

    private static final class FileNames {
        static String of(String type, long time) {
            // For example, ("DCIM", DAY1) gives DCIM/ch1_20240501_090000.mp4; PHOTO files get
            // .jpg. The format uses the default time zone, the same as time(), so names reproduce
            // the seeded text.
            return type + "/ch1_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date(time))
                    + ("PHOTO".equals(type) ? ".jpg" : ".mp4");
        }
    }

    /** n times a minute apart from DAY1 on. */
    private static long[] minutes(int n) {
        long[] times = new long[n];
        for (int i = 0; i < n; i++) {
            // Long arithmetic; i = 24 gives 09:24:00.
            times[i] = DAY1 + i * 60_000L;
        }
        return times;
    }

    private static long time(String text) {
        try {
            // Parsed in the default time zone, matching FileNames.of, so DAY1 formats back to
            // 20240501_090000.
            return new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).parse(text).getTime();
        } catch (java.text.ParseException e) {
            // A checked exception cannot leave a static initializer, so it is rethrown unchecked
            // and class loading fails.
            throw new AssertionError(e);
        }
    }

    // ------------------------------------------------------------------ the screen

    /** Shows the album page of that class (its tab) and returns its view once it has loaded. */
    private View page(Class<? extends Fragment> type, int tab) {
        // tl_playback is the album's own tab row, inside the main screen.
        tabs(main, R.id.tl_playback).getTabAt(tab).select();
        // Gives the pager time to switch pages and create the page's view.
        idle(400);
        // AlbumFragment is in the activity's fragment manager; the pages are in its child fragment
        // manager.
        for (Fragment album : main.getSupportFragmentManager().getFragments()) {
            if (!(album instanceof AlbumFragment)) {
                continue;
            }
            for (Fragment child : album.getChildFragmentManager().getFragments()) {
                if (type.isInstance(child)) {
                    final View page = child.getView();
                    // The loading layout hides once the page's first listing has arrived.
                    runUntil("the page loaded", () -> !page.findViewById(R.id.his_loading_layout).isShown());
                    return page;
                }
            }
        }
        throw new AssertionError("no page " + type.getSimpleName());
    }

    private static TabLayout tabs(AEMainActivity main, int id) {
        return (TabLayout) main.findViewById(id);
    }

    /** The day headers and file captions the page's grid shows, in order. */
    private static List<String> shown(View page) {
        List<String> texts = new ArrayList<>();
        ViewGroup grid = (ViewGroup) page.findViewById(R.id.file_grid_view);
        // Only the grid's laid-out children, so the result lists what is on screen, not every
        // adapter entry.
        for (int i = 0; i < grid.getChildCount(); i++) {
            View cell = grid.getChildAt(i);
            // A header cell has a header view and a file cell has tv_name; whichever is present is
            // read.
            for (int id : new int[]{R.id.header, R.id.tv_name}) {
                View v = cell.findViewById(id);
                if (v != null) {
                    texts.add(((TextView) v).getText().toString());
                }
            }
        }
        return texts;
    }

    /** The grid's file cells on screen. */
    private static List<View> cells(View page) {
        List<View> cells = new ArrayList<>();
        ViewGroup grid = (ViewGroup) page.findViewById(R.id.file_grid_view);
        for (int i = 0; i < grid.getChildCount(); i++) {
            // grid_item marks file cells; header cells lack it.
            if (grid.getChildAt(i).findViewById(R.id.grid_item) != null) {
                cells.add(grid.getChildAt(i));
            }
        }
        return cells;
    }

    /** The files the grid holds, headers and fillers left out. */
    private static List<GridItemModel> items(GridView grid) {
        List<GridItemModel> items = new ArrayList<>();
        // Reads the adapter, so files scrolled off screen count too, unlike shown() and cells().
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (grid.getAdapter().getItem(i) != null) {
                items.add((GridItemModel) grid.getAdapter().getItem(i));
            }
        }
        return items;
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /** A finger put down at (x0, y0), moved in steps to (x1, y1) and lifted. */
    private static void drag(View view, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        // 12 events 20 ms apart: DOWN at i=0, MOVEs at tenths of the way for i=1..10, and UP at
        // i=11 at the end point, since f is capped at 1. For 50 to 450, i=5 is at y=250.
        for (int i = 0; i <= 11; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 11 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            float f = Math.min(i, 10) / 10f;
            MotionEvent event = MotionEvent.obtain(t, t + i * 20, action, x0 + (x1 - x0) * f, y0 + (y1 - y0) * f, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    private static void idle(long ms) {
        // Advances the paused main looper's clock by ms and runs the tasks that fall due, such as
        // the app's posted delays.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Runs the app (the dashcam's replies and its own delays) until done holds. */
    private static void runUntil(String what, AppStart.Condition done) {
        AppStart.runUntil(what, () -> {
            // AppStart.runUntil only runs tasks already due, so each round also moves the clock 20
            // ms to let the app's delayed steps come due.
            idle(20);
            return done.holds();
        });
    }
}

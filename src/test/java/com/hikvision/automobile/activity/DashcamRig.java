package com.hikvision.automobile.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;

import com.hikvision.automobile.constant.Constant;
import com.hikvision.dashcamsdkpre.BaseBO;
import com.hikvision.dashcamsdkpre.DashcamApi;
import com.hikvision.dashcamsdkpre.GetBasicCapabilitiesBO;
import com.hikvision.dashcamsdkpre.StartSessionDTO;
import com.hikvision.dashcamsdkpre.api.CapabilityApi;
import com.hikvision.dashcamsdkpre.api.SessionApi;
import com.hikvision.dashcamsdkpre.enums.ClientType;
import com.hikvision.dashcamsdkpre.listener.ConnectListener;
import com.hikvision.dashcamsdkpre.listener.DashcamResponseListener;

import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;

import dashcam.StandInDashcam;

/**
 * The stand-in dashcam on free loopback ports with the app linked to it as its start does: SDK
 * connected, session started, the device's file prefix taken from the basic capabilities, and the
 * storage permissions the screens ask for granted.
 */
class DashcamRig extends ExternalResource {
    final TemporaryFolder media = new TemporaryFolder();
    StandInDashcam dashcam;
    private final int httpPort;

    DashcamRig() {
        this(0);
    }

    /** With its HTTP service on httpPort (0: a free one). */
    DashcamRig(int httpPort) {
        this.httpPort = httpPort;
    }

    @Override
    protected void before() throws Throwable {
        media.create();
        dashcam = new StandInDashcam(media.getRoot(), 0, httpPort);
        dashcam.start();
        DashcamApi api = DashcamApi.getInstance();
        api.setDeviceAddress(System.getProperty("dashcam.address"));
        api.setPort(dashcam.getControlPort());
        final AtomicReference<Boolean> connected = new AtomicReference<>();
        api.connect(new ConnectListener() {
            @Override
            public void onConnectSuccess() {
                connected.set(true);
            }

            @Override
            public void onConnectFailed() {
                connected.set(false);
            }
        });
        assertTrue(await(connected));
        StartSessionDTO session = new StartSessionDTO();
        session.setClientType(ClientType.PHONE_APP);
        final AtomicReference<BaseBO> started = new AtomicReference<>();
        SessionApi.startSession(session, keep(started));
        await(started);
        final AtomicReference<BaseBO> caps = new AtomicReference<>();
        CapabilityApi.getBasicCapabilities(keep(caps));
        Constant.FILE_DOWNLOAD_PATH = ((GetBasicCapabilitiesBO) await(caps)).getDownloadPath();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Override
    protected void after() {
        DashcamApi.getInstance().disconnect(null);
        dashcam.stop();
        media.delete();
    }

    /** A file of the dashcam's media folder, by the name its file list gives. */
    File file(String name) {
        return new File(media.getRoot(), name);
    }

    /** Its address as the album hands it on: the device's file prefix and the listed name. */
    String url(String name) {
        return Constant.FILE_DOWNLOAD_PATH + name;
    }

    /** The names the stand-in holds in one of its folders, newest first (as its file list). */
    String[] names(String folder) {
        String[] names = new File(media.getRoot(), folder).list((dir, n) -> !n.endsWith(".thm"));
        java.util.Arrays.sort(names, java.util.Collections.reverseOrder());
        for (int i = 0; i < names.length; i++) {
            names[i] = folder + "/" + names[i];
        }
        return names;
    }

    static <T extends BaseBO> DashcamResponseListener<T> keep(final AtomicReference<BaseBO> reply) {
        return new DashcamResponseListener<T>() {
            @Override
            public void onDashcamResponseSuccess(T bo) {
                reply.set(bo);
            }

            @Override
            public void onDashcamResponseFailure(BaseBO bo) {
                reply.set(bo);
            }
        };
    }

    static <T> T await(final AtomicReference<T> ref) {
        waitFor(() -> ref.get() != null, 5000);
        return ref.get();
    }

    /** Runs the main looper until the condition holds; fails after timeoutMs of real time. */
    static void waitFor(Callable<Boolean> condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                assertTrue("condition not met within " + timeoutMs + " ms", System.currentTimeMillis() < end);
                Thread.sleep(10);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}

package dashcam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.hikvision.dashcamsdkpre.BaseBO;
import com.hikvision.dashcamsdkpre.DeleteFileListDTO;
import com.hikvision.dashcamsdkpre.EventNotificationBO;
import com.hikvision.dashcamsdkpre.FormatStorageDeviceDTO;
import com.hikvision.dashcamsdkpre.GetAllCurrentSettingsBO;
import com.hikvision.dashcamsdkpre.GetFileListBO;
import com.hikvision.dashcamsdkpre.GetFileListDTO;
import com.hikvision.dashcamsdkpre.DashcamApi;
import com.hikvision.dashcamsdkpre.NormalNotificationBO;
import com.hikvision.dashcamsdkpre.SetSettingDTO;
import com.hikvision.dashcamsdkpre.StartSessionBO;
import com.hikvision.dashcamsdkpre.StartSessionDTO;
import com.hikvision.dashcamsdkpre.TakePhotoBO;
import com.hikvision.dashcamsdkpre.TakePhotoDTO;
import com.hikvision.dashcamsdkpre.api.ControlApi;
import com.hikvision.dashcamsdkpre.api.GettingApi;
import com.hikvision.dashcamsdkpre.api.SessionApi;
import com.hikvision.dashcamsdkpre.api.SettingApi;
import com.hikvision.dashcamsdkpre.enums.ChannelType;
import com.hikvision.dashcamsdkpre.enums.ClientType;
import com.hikvision.dashcamsdkpre.enums.MediaType;
import com.hikvision.dashcamsdkpre.enums.NormalNotificationType;
import com.hikvision.dashcamsdkpre.listener.ConnectListener;
import com.hikvision.dashcamsdkpre.listener.DashcamResponseListener;
import com.hikvision.dashcamsdkpre.listener.NotificationListener;

import java.io.File;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** Each SDK job through the SDK's public calls, against the stand-in dashcam on free ports. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StandInDashcamTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private StandInDashcam dashcam;
    private StartSessionBO session;

    @Before
    public void connectAndStartSession() throws Exception {
        dashcam = new StandInDashcam(folder.getRoot(), 0, 0);
        dashcam.start();
        DashcamApi api = DashcamApi.getInstance();
        api.setDeviceAddress("127.0.0.1");
        api.setPort(dashcam.getControlPort());
        AtomicReference<Boolean> connected = new AtomicReference<>();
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
        assertEquals(true, await(connected));
        StartSessionDTO dto = new StartSessionDTO();
        dto.setClientType(ClientType.PHONE_APP);
        AtomicReference<BaseBO> reply = new AtomicReference<>();
        SessionApi.startSession(dto, listener(reply));
        session = (StartSessionBO) await(reply);
    }

    @After
    public void disconnect() {
        DashcamApi.getInstance().disconnect(null);
        dashcam.stop();
    }

    @Test
    public void sessionHandsOverTokenAndKey() {
        assertEquals(0, session.getResult());
        assertEquals(16, session.getAESKey().length());
        assertEquals("v1.0.0", session.getVersion());
        assertTrue(DashcamApi.getInstance().isConnected());
    }

    @Test
    public void settingIsReadBackAsSet() {
        SetSettingDTO set = new SetSettingDTO();
        set.setSoundSwitch(false);
        AtomicReference<BaseBO> done = new AtomicReference<>();
        SettingApi.setParam(set, listener(done));
        assertEquals(0, await(done).getResult());

        AtomicReference<BaseBO> all = new AtomicReference<>();
        GettingApi.getAllCurrentSettings(listener(all));
        GetAllCurrentSettingsBO settings = (GetAllCurrentSettingsBO) await(all);
        assertFalse(settings.getAllParamWithChanBOList().get(0).isSoundSwitch());
    }

    @Test
    public void fileListPagesAfterTheLastName() {
        GetFileListBO first = fileList(MediaType.NORMAL_VIDEO, 2, null);
        assertEquals(3, first.getTotalFileNumber());
        assertEquals(2, first.getFileList().size());
        GetFileListBO second = fileList(MediaType.NORMAL_VIDEO, 2, first.getFileList().get(1).getFileName());
        assertEquals(1, second.getFileList().size());
        assertTrue(second.getFileList().get(0).getFileName().compareTo(first.getFileList().get(1).getFileName()) < 0);
    }

    @Test
    public void deleteRemovesTheFile() {
        String name = fileList(MediaType.EVENT_VIDEO, 20, null).getFileList().get(0).getFileName();
        DeleteFileListDTO dto = new DeleteFileListDTO();
        dto.setFileList(Collections.singletonList(name));
        AtomicReference<BaseBO> done = new AtomicReference<>();
        GettingApi.deleteFileList(dto, listener(done));
        assertEquals(0, await(done).getResult());
        assertFalse(new File(folder.getRoot(), name).exists());
        assertEquals(1, fileList(MediaType.EVENT_VIDEO, 20, null).getTotalFileNumber());
    }

    @Test
    public void takePhotoAddsAFileAndNotifies() {
        AtomicReference<NormalNotificationBO> notified = new AtomicReference<>();
        int id = DashcamApi.getInstance().addNotificationListener(new NotificationListener() {
            @Override
            public void onNormalNotificationArrive(NormalNotificationBO bo) {
                if (bo.getNormalNotificationType() != NormalNotificationType.RECORD_STATUS) {
                    notified.set(bo); // the recording state follows the session's first request
                }
            }

            @Override
            public void onEventNotificationArrive(EventNotificationBO bo) {
            }
        });
        TakePhotoDTO dto = new TakePhotoDTO();
        dto.setChannelType(ChannelType.FRONT);
        dto.setNumber(1);
        AtomicReference<BaseBO> reply = new AtomicReference<>();
        ControlApi.takePhoto(dto, listener(reply));
        TakePhotoBO photo = (TakePhotoBO) await(reply);
        NormalNotificationBO notification = await(notified);
        DashcamApi.getInstance().removeNotificationListener(id);

        assertTrue(new File(folder.getRoot(), photo.getFilePath()).isFile());
        assertTrue(new File(folder.getRoot(), photo.getThmPath()).isFile());
        assertEquals(NormalNotificationType.DEVICE_NEW_FILE, notification.getNormalNotificationType());
        NormalNotificationBO.FileNew fileNew = (NormalNotificationBO.FileNew) notification.getNotification();
        assertEquals(photo.getFilePath(), fileNew.getFileName());
        assertEquals(3, fileNew.getFileType());
        assertEquals(3, fileList(MediaType.USER_DATA, 20, null).getTotalFileNumber());
    }

    @Test
    public void formatEmptiesTheCard() {
        FormatStorageDeviceDTO dto = new FormatStorageDeviceDTO();
        dto.setDriver(1);
        AtomicReference<BaseBO> done = new AtomicReference<>();
        ControlApi.formatStorageDevice(dto, listener(done));
        assertEquals(0, await(done).getResult());
        assertEquals(0, fileList(MediaType.NORMAL_VIDEO, 20, null).getTotalFileNumber());
        assertEquals(0, fileList(MediaType.USER_DATA, 20, null).getTotalFileNumber());
    }

    private GetFileListBO fileList(MediaType type, int pageSize, String lastFileName) {
        GetFileListDTO dto = new GetFileListDTO();
        dto.setDriver(1);
        dto.setMediaType(type);
        dto.setPageNumber(pageSize);
        dto.setLastFileName(lastFileName);
        AtomicReference<BaseBO> reply = new AtomicReference<>();
        GettingApi.getFileList(dto, listener(reply));
        return (GetFileListBO) await(reply);
    }

    /** A listener that keeps the reply, success or failure. */
    private static <T extends BaseBO> DashcamResponseListener<T> listener(AtomicReference<BaseBO> reply) {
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

    /** Runs the main looper (where the SDK delivers) until the value is there, for at most 5 s. */
    private static <T> T await(AtomicReference<T> ref) {
        long end = System.currentTimeMillis() + 5000;
        while (ref.get() == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }
        assertNotNull("no answer within 5 s", ref.get());
        return ref.get();
    }
}

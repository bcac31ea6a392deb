package easypermissions;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.v4.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class EasyPermissionsTest {

    private static final String FINE = Manifest.permission.ACCESS_FINE_LOCATION;
    private static final String COARSE = Manifest.permission.ACCESS_COARSE_LOCATION;

    @Test
    public void checksGrantsAndRequestsMissingOnesFromTheActivity() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        assertFalse(EasyPermissions.hasPermissions(activity, FINE, COARSE));

        EasyPermissions.requestPermissions(activity, "why", 1, FINE, COARSE);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        assertArrayEquals(new String[]{FINE, COARSE}, request.requestedPermissions);

        shadowOf(activity.getApplication()).grantPermissions(FINE, COARSE);
        assertTrue(EasyPermissions.hasPermissions(activity, FINE, COARSE));
    }

    @Test
    public void resultGoesToGrantedAndDeniedWithTheRequestCode() {
        final List<String> calls = new ArrayList<>();
        EasyPermissions.PermissionCallbacks callbacks = new EasyPermissions.PermissionCallbacks() {
            @Override
            public void onPermissionsGranted(int requestCode, List<String> perms) {
                calls.add("granted " + requestCode + " " + perms);
            }

            @Override
            public void onPermissionsDenied(int requestCode, List<String> perms) {
                calls.add("denied " + requestCode + " " + perms);
            }

            @Override
            public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            }
        };
        EasyPermissions.onRequestPermissionsResult(3, new String[]{FINE, COARSE},
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED}, callbacks);
        assertEquals("[granted 3 [" + FINE + "], denied 3 [" + COARSE + "]]", calls.toString());

        calls.clear();
        EasyPermissions.onRequestPermissionsResult(2, new String[]{FINE},
                new int[]{PackageManager.PERMISSION_GRANTED}, callbacks);
        assertEquals(Collections.singletonList("granted 2 [" + FINE + "]"), calls);
    }
}

/*
 * Exercises PermissionManager's request flow for the camera permission, using a PermissionActivity
 * subclass that records the code passed to onPermissionGranted. A permission already granted is
 * reported at once. A denial the system may still ask about leads to a second request with the
 * same code. A denial it may not ask about shows a PermissionDialog whose confirm button starts
 * the app details settings screen for a result. The last test runs the denial path with both an
 * activity and a fragment as the BaseContext.
 */
package com.soldevel.common.permission;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.TextView;

import com.soldevel.common.PermissionActivity;
import com.soldevel.common.PermissionFragment;
import com.soldevel.common.R;
import com.soldevel.common.dialog.PermissionDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PermissionManagerTest {

    public static class CameraActivity extends PermissionActivity {
        /**
         * -1 is a value no request code here takes, so an unchanged field means
         * onPermissionGranted was never called.
         */
        int granted = -1;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // The theme must be set before super.onCreate to take effect for the window the
            // activity builds.
            setTheme(R.style.Theme_AppCompat_Light_NoActionBar);
            super.onCreate(savedInstanceState);
        }

        @Override
        public void onPermissionGranted(int requestCode) {
            super.onPermissionGranted(requestCode);
            granted = requestCode;
        }
    }

    public static class CameraFragment extends PermissionFragment {
    }

    private CameraActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.setupActivity(CameraActivity.class);
    }

    /**
     * Simulates the user denying camera request 101. canAskAgain sets what
     * shouldShowRequestPermissionRationale returns. The tests rely on it to choose between asking
     * again (true) and the settings dialog (false).
     */
    private void answer(boolean canAskAgain) {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, canAskAgain);
        activity.onRequestPermissionsResult(101, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});
    }

    @Test
    public void alreadyGrantedIsReportedAtOnce() {
        // With the permission already granted, the callback is expected synchronously with code
        // 101, without a system request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        PermissionManager.requestPermission(activity, 101, Manifest.permission.CAMERA);
        assertEquals(101, activity.granted);
    }

    @Test
    public void deniedIsAskedAgain() {
        PermissionManager.requestPermission(activity, 101, Manifest.permission.CAMERA);
        // Each request is recorded as a new PermissionsRequest object, so assertNotSame proves a
        // second request was made rather than the first being read again.
        ShadowActivity.PermissionsRequest first = shadowOf(activity).getLastRequestedPermission();
        assertEquals(101, first.requestCode);
        answer(true);
        ShadowActivity.PermissionsRequest second = shadowOf(activity).getLastRequestedPermission();
        assertNotSame(first, second);
        assertEquals(101, second.requestCode);
    }

    @Test
    public void permanentlyDeniedOpensSettingsFromItsDialog() {
        PermissionManager.requestPermission(activity, 101, Manifest.permission.CAMERA);
        answer(false);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PermissionDialog && dialog.isShowing());
        assertEquals(activity.getString(R.string.common_text_tips),
                ((TextView) dialog.findViewById(R.id.titleView)).getText().toString());
        // Confirming is expected to open the app details settings screen through
        // startActivityForResult, carrying the original request code 101.
        dialog.findViewById(R.id.confirmView).performClick();
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        assertEquals(101, settings.requestCode);
    }

    @Test
    public void aLaterPermanentDenialOpensSettingsForItsOwnPermission() {
        CameraFragment fragment = new CameraFragment();
        // commitNow attaches the fragment synchronously, so it can serve as a BaseContext right
        // away.
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "camera").commitNow();
        // Each context gets a camera denial with code 101 and then a storage denial with code 106.
        // Confirming the latest dialog is expected to open settings with 106, the code of the
        // later denial, not 101.
        for (BaseContext context : new BaseContext[]{activity, fragment}) {
            PermissionManager.handleRequestPermissionResult(context, 101, new String[]{Manifest.permission.CAMERA},
                    new int[]{PackageManager.PERMISSION_DENIED});
            PermissionManager.handleRequestPermissionResult(context, 106, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    new int[]{PackageManager.PERMISSION_DENIED});
            ShadowDialog.getLatestDialog().findViewById(R.id.confirmView).performClick();
            // A fragment's own code is the low 16 bits of the activity's.
            assertEquals(106, shadowOf(activity).getNextStartedActivityForResult().requestCode & 0xffff);
        }
    }
}

/*
 * Follows the full-screen scanning path. scanCode on the bridge starts ScannerActivity for a
 * result with request code 79. The test builds that activity from the same intent, types a code
 * into its manual-entry field and confirms it. The activity must finish with RESULT_OK, and
 * handing its result intent back to the page must become a getBarcode call that carries the typed
 * code.
 */
package com.elnora.ydp.scan;

import android.Manifest;
import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.elnora.ydp.R;
import com.elnora.ydp.web.WebActivity;
import com.elnora.ydp.web.interaction.HybridPlugin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import static com.elnora.ydp.web.WebTestSupport.bridge;
import static com.elnora.ydp.web.WebTestSupport.idle;
import static com.elnora.ydp.web.WebTestSupport.lastCall;
import static com.elnora.ydp.web.WebTestSupport.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScannerActivityTest {

    @Test
    public void theFullScreenScannerReturnsItsCodeToThePage() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        WebActivity page = open(WebActivity.class, "https://shop.example/stock.html");
        assertTrue(((HybridPlugin) bridge(page, "suite")).scanCode());
        ShadowActivity.IntentForResult started = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(ScannerActivity.class.getName(), started.intent.getComponent().getClassName());
        // receiveResult below passes the same started intent, so Robolectric delivers the result
        // under this request code, 79.
        assertEquals(79, started.requestCode);

        // Robolectric does not launch the scanner by itself, so it is built from the captured
        // intent and run through setup.
        ScannerActivity scanner = Robolectric.buildActivity(ScannerActivity.class, started.intent).setup().get();
        idle();
        View fragment = scanner.getSupportFragmentManager().findFragmentById(R.id.scannerFragment).getView();
        // The manual-entry field only appears after a frame, so the click is followed by an idle
        // before the field is used.
        fragment.findViewById(R.id.ivWrite).performClick();
        idle();
        ((EditText) fragment.findViewById(R.id.etBarcode)).setText("6901234567892");
        fragment.findViewById(R.id.btnOK).performClick();
        // Confirming finishes the activity at once, so no idle is needed before checking the
        // finish and the result code.
        assertTrue(scanner.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());

        shadowOf(page).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(scanner).getResultIntent());
        assertEquals("6901234567892", lastCall(page, "getBarcode").getString("barcode"));
    }
}

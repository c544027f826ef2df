/*
 * Drives the embedded scanner that a web page opens through the "suite" bridge. showCamera must
 * report a positive camera height and, after a frame, show the camera container at the requested
 * top margin. A decoded result and a code typed by hand must both reach the page as getBarcode
 * calls; the typed value is trimmed, and an empty entry is refused with a toast. hideCamera then
 * hides the container again.
 */
package com.elnora.ydp.scan;

import android.Manifest;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.elnora.ydp.R;
import com.elnora.ydp.web.WebActivity;
import com.elnora.ydp.web.interaction.HybridPlugin;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.elnora.ydp.web.WebTestSupport.bridge;
import static com.elnora.ydp.web.WebTestSupport.idle;
import static com.elnora.ydp.web.WebTestSupport.lastCall;
import static com.elnora.ydp.web.WebTestSupport.lastToast;
import static com.elnora.ydp.web.WebTestSupport.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BarcodeFragmentTest {

    @Test
    public void theCameraOverThePageSendsItScannedAndTypedCodes() throws Exception {
        // Camera permission is granted before the page opens, so the scanner runs as it would for
        // a user who has already allowed it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        WebActivity activity = open(WebActivity.class, "https://shop.example/stock.html");
        HybridPlugin suite = (HybridPlugin) bridge(activity, "suite");

        assertTrue(new JSONObject(suite.showCamera("{\"type\":0,\"marginTop\":120}")).getInt("cameraHeight") > 0);
        // The camera view is laid out on a later frame, so its visibility and margin are read only
        // after idling.
        idle();
        View camera = activity.findViewById(R.id.camera_container);
        assertEquals(View.VISIBLE, camera.getVisibility());
        assertEquals(120, ((ViewGroup.MarginLayoutParams) camera.getLayoutParams()).topMargin);
        // The scanner fragment is looked up by the tag "BarcodeFragment", under which the
        // showCamera path adds it.
        BarcodeFragment scanner = (BarcodeFragment) activity.getSupportFragmentManager().findFragmentByTag("BarcodeFragment");

        // handleResult is called directly, as if the camera had decoded an EAN-13 code. Only the
        // code's text is expected in the page's call.
        scanner.handleResult(new Result("6901234567892", null, null, BarcodeFormat.EAN_13));
        assertEquals("6901234567892", lastCall(activity, "getBarcode").getString("barcode"));

        View view = scanner.getView();
        // ButterKnife takes one click a frame: each click is followed by a frame.
        view.findViewById(R.id.ivWrite).performClick();
        idle();
        assertEquals(View.VISIBLE, view.findViewById(R.id.editContainer).getVisibility());
        // OK on a still-empty field has to stop at the toast instead of calling the page.
        view.findViewById(R.id.btnOK).performClick();
        assertEquals("请输入条码", lastToast());
        ((EditText) view.findViewById(R.id.etBarcode)).setText(" A-100 ");
        // The surrounding spaces are trimmed before sending, so " A-100 " reaches the page as
        // "A-100".
        view.findViewById(R.id.btnOK).performClick();
        assertEquals("A-100", lastCall(activity, "getBarcode").getString("barcode"));

        assertTrue(suite.hideCamera());
        idle();
        assertEquals(View.GONE, camera.getVisibility());
    }
}

/*
 * Tests the bank payment path of PayActivity through the "suite" bridge. CMBPay is called from a
 * separate thread, as a page would call it. With no bank app installed, the call shows
 * CMBTipsDialog once the main looper runs, and confirming closes the dialog and opens the market
 * page for the bank app. The builder's setContent text is checked as well. A response passed to
 * onResp must reach the page as a CMBPayCallback call whose code is the response code as a string.
 */
package com.elnora.ydp.web;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.elnora.ydp.R;
import com.elnora.ydp.web.interaction.HybridPlugin;
import com.elnora.ydp.widget.CMBTipsDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import cmbapi.CMBResponse;

import static com.elnora.ydp.web.WebTestSupport.bridge;
import static com.elnora.ydp.web.WebTestSupport.idle;
import static com.elnora.ydp.web.WebTestSupport.lastCall;
import static com.elnora.ydp.web.WebTestSupport.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PayActivityTest {

    @Test
    public void cmbPayWithoutTheBankAppOffersItsInstallAndThePageHearsTheBanksAnswer() throws Exception {
        PayActivity activity = open(PayActivity.class, "https://pay.example/cashier.html");
        HybridPlugin suite = (HybridPlugin) bridge(activity, "suite");

        // A page calls the bridge on the web view's own thread, not the main one.
        boolean[] handled = new boolean[1];
        // The info field is itself a JSON string, so its inner quotes are escaped twice: once for
        // the outer JSON and once more for the Java literal.
        Thread pageThread = new Thread(() -> handled[0] = suite.CMBPay("{\"info\":\"{\\\"orderNo\\\":\\\"SO-1\\\",\\\"amount\\\":\\\"12.50\\\"}\"}"));
        pageThread.start();
        // join ensures the call has returned, and that handled[0] written on the page thread is
        // visible here, before it is checked.
        pageThread.join();
        assertTrue(handled[0]);
        // The dialog is shown through the main looper, so the looper is idled before the latest
        // dialog is looked up.
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof CMBTipsDialog && dialog.isShowing());
        dialog.findViewById(R.id.confirmView).performClick();
        assertFalse(dialog.isShowing());
        // The install offer starts a market view intent for the bank app's package.
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals(Uri.parse("market://details?id=cmb.pb"), market.getData());
        // A content set on its builder replaces the dialog's own text.
        CMBTipsDialog custom = new CMBTipsDialog.Builder(activity).setContent("请使用网页版支付").build();
        assertEquals("请使用网页版支付", ((TextView) custom.findViewById(R.id.msgView)).getText().toString());

        // The bank SDK answers through onResp.
        CMBResponse response = new CMBResponse();
        // A respCode of 0 must reach the page as the string "0".
        response.respCode = 0;
        activity.onResp(response);
        assertEquals("0", lastCall(activity, "CMBPayCallback").getString("code"));
    }
}

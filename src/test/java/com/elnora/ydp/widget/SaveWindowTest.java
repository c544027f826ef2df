/*
 * Drives the poster share popup of a web page under Robolectric. The page's "suite" bridge object
 * is handed a JSON poster whose image is a PNG data URI. The popup that appears is waited on until
 * its bitmap is set, and then its save and WeChat buttons are clicked. Saving is tried twice. With
 * no DCIM folder it fails. With one present it writes a single non-empty .jpg into the gallery
 * folder and closes the popup.
 */
package com.elnora.ydp.widget;

import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Base64;
import android.widget.PopupWindow;

import com.elnora.ydp.AppTestSupport;
import com.elnora.ydp.R;
import com.elnora.ydp.util.DownloadHelper;
import com.elnora.ydp.web.WebActivity;
import com.elnora.ydp.web.interaction.HybridPlugin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;

import static com.elnora.ydp.web.WebTestSupport.bridge;
import static com.elnora.ydp.web.WebTestSupport.idle;
import static com.elnora.ydp.web.WebTestSupport.lastToast;
import static com.elnora.ydp.web.WebTestSupport.open;
import static com.elnora.ydp.web.WebTestSupport.weChatSdkTookARequest;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SaveWindowTest {

    @Test
    public void savesThePosterToTheGalleryOrHandsItToWeChat() throws Exception {
        WebActivity activity = open(WebActivity.class, "https://shop.example/poster.html");
        HybridPlugin suite = (HybridPlugin) bridge(activity, "suite");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 60x90 bitmap compressed at quality 100 gives real PNG bytes for the data URI. NO_WRAP
        // keeps the Base64 free of line breaks, which would not be allowed inside the JSON string
        // literal.
        Bitmap.createBitmap(60, 90, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        String poster = "{\"image\":\"data:image/png;base64," + Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP) + "\"}";

        // Without a DCIM folder the gallery folder can't be made, and nothing is saved.
        share(suite, poster).getContentView().findViewById(R.id.saveView).performClick();
        assertEquals("图片保存失败", lastToast());
        // A device's shared storage has its DCIM folder.
        new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DCIM).mkdirs();
        SaveWindow window = share(suite, poster);
        window.getContentView().findViewById(R.id.saveView).performClick();
        // The gallery folder is listed only after the successful click. Exactly one file is
        // expected, so the failed attempt before it must have left nothing there.
        File[] saved = new File(DownloadHelper.getGalleryPath()).listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".jpg") && saved[0].length() > 0);
        assertEquals("图片已保存到相册", lastToast());
        // window is the popup whose save button was clicked, so this shows that a successful save
        // dismisses it.
        assertFalse(window.isShowing());

        // A fresh popup is shared for the WeChat button, and the WeChat SDK is then expected to
        // have received a request.
        share(suite, poster).getContentView().findViewById(R.id.wechatView).performClick();
        assertFalse(window.isShowing());
        assertTrue(weChatSdkTookARequest());
    }

    /**
     * Shares the poster and returns the popup it opens. shareContent must report true. The main
     * looper is idled so the popup gets shown, and Robolectric's latest popup window is cast to
     * SaveWindow. It then waits until the popup's bitmap field is set, so callers click only once
     * the image is in place.
     */
    private static SaveWindow share(HybridPlugin suite, String poster) throws Exception {
        assertTrue(suite.shareContent(poster));
        idle();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        SaveWindow window = (SaveWindow) popup;
        AppTestSupport.waitUntil(() -> window.bitmap != null);
        return window;
    }
}

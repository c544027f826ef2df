/*
 * Tests saving images to the gallery from ImageDisplayActivity, which show builds from url and
 * fileName extras. The image comes either from the local backend or from a data URI holding a 40
 * by 30 PNG made in the test. The cases run in order: the first save of the data-URI image fails,
 * the backend image is then saved and checked byte for byte together with its media-scan
 * broadcast, and the same data-URI image then saves. A name starting with "../" and an image that
 * never decoded both end in the failure toast.
 */
package com.elnora.ydp.web;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Base64;

import com.elnora.ydp.AppTestSupport;
import com.elnora.ydp.R;
import com.elnora.ydp.util.DownloadHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import backend.BackendServer;

import static com.elnora.ydp.web.WebTestSupport.lastToast;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ImageDisplayActivityTest {

    @After
    public void tearDown() throws Exception {
        AppTestSupport.stopBackend();
    }

    @Test
    public void savesAnImageFromItsUrlOrItsBase64IntoTheGallery() throws Exception {
        AppTestSupport.startBackend();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // The PNG is made with Android's Bitmap and Base64 under Robolectric. NO_WRAP keeps the
        // encoded text on a single line, ready for the data URI.
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        String poster = "data:image/png;base64," + Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP);
        // Without a DCIM folder the gallery folder can't be made, and nothing is saved.
        ImageDisplayActivity unsaved = show(poster, "poster.png");
        // The image is decoded off the main thread, so the test waits for the activity's bitmap
        // field before pressing save.
        AppTestSupport.waitUntil(() -> unsaved.bitmap != null);
        unsaved.findViewById(R.id.iv_save).performClick();
        assertEquals("图片保存失败", lastToast());

        // Here save is triggered through tv_save. The cases below use either iv_save or tv_save,
        // since both start a save.
        show(BackendServer.getBaseUrl() + "files/goods/dairy.png", "dairy.png").findViewById(R.id.tv_save).performClick();
        File saved = new File(DownloadHelper.getGalleryPath(), "dairy.png");
        // The success toast marks the end of the background download and save, so the file is read
        // only after it appears.
        AppTestSupport.waitUntil(() -> "图片已保存到相册".equals(lastToast()));
        assertArrayEquals(Files.readAllBytes(Paths.get(BackendServer.class.getResource("files/goods/dairy.png").toURI())),
                Files.readAllBytes(saved.toPath()));
        // The first broadcast must be a media-scan request for the saved file's file URI.
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, shadowOf(app).getBroadcastIntents().get(0).getAction());
        assertEquals(Uri.fromFile(saved), shadowOf(app).getBroadcastIntents().get(0).getData());

        ImageDisplayActivity viewer = show(poster, "poster.png");
        AppTestSupport.waitUntil(() -> viewer.bitmap != null);
        viewer.findViewById(R.id.iv_save).performClick();
        // The same poster that failed to save at the start is now written into the gallery path
        // with a non-zero length.
        assertTrue(new File(DownloadHelper.getGalleryPath(), "poster.png").length() > 0);
        assertEquals("图片已保存到相册", lastToast());

        // A name containing "../" is refused with the failure toast.
        show("data:image/png;base64,AAAA", "../poster.png").findViewById(R.id.tv_save).performClick();
        assertEquals("图片保存失败", lastToast());
        // Nor is an image saved that has not loaded.
        show("data:image/png;base64,AAAA", "broken.png").findViewById(R.id.tv_save).performClick();
        assertEquals("图片保存失败", lastToast());
    }

    /**
     * Builds the activity from url and fileName extras and runs it through setup, which starts
     * loading the image.
     */
    private static ImageDisplayActivity show(String url, String name) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageDisplayActivity.class)
                .putExtra("url", url).putExtra("fileName", name);
        return Robolectric.buildActivity(ImageDisplayActivity.class, intent).setup().get();
    }
}

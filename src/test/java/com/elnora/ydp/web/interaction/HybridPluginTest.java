/*
 * Robolectric tests of the HybridPlugin that WebActivity registers as the page's "suite" bridge.
 * Each test opens a page through WebTestSupport, calls the plugin directly as the page's
 * JavaScript would, and checks the JSON it returns, its toasts, the activities it starts, and the
 * scripts evaluated back into the page. The calls cover account, organization, version and voice
 * settings, clipboard and navigation, refused arguments, image upload with one or several picks,
 * file download, and the WeChat mini-program launch. The backend is stopped after every test, so
 * tests that start it need no finally block of their own.
 */
package com.elnora.ydp.web.interaction;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.elnora.ydp.AppTestSupport;
import com.elnora.ydp.MainActivity;
import com.elnora.ydp.util.BitmapUtil;
import com.elnora.ydp.util.DownloadHelper;
import com.elnora.ydp.web.ImageDisplayActivity;
import com.elnora.ydp.web.PayActivity;
import com.elnora.ydp.web.WebActivity;
import com.soldevel.network.entity.LoginResult;
import com.soldevel.network.network.RetrofitFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import backend.BackendServer;
import okhttp3.ConnectionPool;

import static com.elnora.ydp.web.WebTestSupport.bridge;
import static com.elnora.ydp.web.WebTestSupport.idle;
import static com.elnora.ydp.web.WebTestSupport.lastCall;
import static com.elnora.ydp.web.WebTestSupport.lastToast;
import static com.elnora.ydp.web.WebTestSupport.open;
import static com.elnora.ydp.web.WebTestSupport.page;
import static com.elnora.ydp.web.WebTestSupport.weChatSdkTookARequest;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HybridPluginTest {

    @After
    public void tearDown() throws Exception {
        AppTestSupport.stopBackend();
    }

    @Test
    public void pageCommandsAnswerFromTheAppAndActOnIt() throws Exception {
        AppTestSupport.startBackend();
        // The returned LoginResult is kept so the account data can be compared with its token and
        // dbid.
        LoginResult login = AppTestSupport.logIn();
        WebActivity activity = open(WebActivity.class, "http://shop.example/index.html");
        HybridPlugin suite = (HybridPlugin) bridge(activity, "suite");
        Application app = RuntimeEnvironment.getApplication();

        // Every query returns a JSON string, which is parsed here to read its fields.
        JSONObject account = new JSONObject(suite.getAccountData());
        assertEquals(AppTestSupport.USER_NAME, account.getString("userName"));
        assertEquals(login.getJwtToken(), account.getString("jwtToken"));
        assertEquals(login.getDbid(), account.getInt("dbid"));
        assertTrue(new JSONObject(suite.getOrganization()).length() > 0);

        JSONObject version = new JSONObject(suite.getVersion());
        assertEquals("Android", version.getString("platform"));
        // versionCode is read with getString, so "100" matches whether the JSON holds it as a
        // number or as a string.
        assertEquals("100", version.getString("versionCode"));
        assertEquals("1.0.0", version.getString("versionName"));
        assertTrue(new JSONObject(suite.isBrandApp()).getBoolean("isBrand"));

        assertTrue(suite.copyText("{\"text\":\"SO-20240101\"}"));
        // Flushing the main looper first, so the clip is read after the command's work on the main
        // thread has run.
        idle();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("SO-20240101", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // type 1 with turnOn true switches on only the customer-order voice; the member-order
        // voice stays off, as the two assertions below show.
        assertTrue(suite.saveVoiceSetting("{\"type\":1,\"turnOn\":true}"));
        JSONObject voice = new JSONObject(suite.getVoiceSetting());
        assertTrue(voice.getBoolean("customerOrderVoice"));
        assertFalse(voice.getBoolean("memberOrderVoice"));

        assertTrue(suite.openPage("{\"url\":\"http://shop.example/order.html\",\"title\":\"order\"}"));
        idle();
        // Each navigation command starts its activity from the application context, so the shadow
        // application records the intents one after another.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("http://shop.example/order.html", next.getStringExtra(WebActivity.KEY_URL));
        assertTrue(suite.openPayPage("{\"url\":\"http://shop.example/pay.html\"}"));
        idle();
        assertEquals(PayActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(suite.goHome());
        idle();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // Bad JSON and an empty required field are refused with their toasts.
        assertFalse(suite.copyText("not json"));
        // Unparseable JSON makes the command return false with this toast.
        assertEquals("参数错误", lastToast());
        assertFalse(suite.openPage("{\"title\":\"order\"}"));
        // A missing url fails the same way, with a toast naming the field.
        assertEquals("url不能为空", lastToast());

        // hierarchy 1 closes only the current page.
        assertTrue(suite.goBack("{\"hierarchy\":1}"));
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void uploadsTheImagesPickedForThePageAndTellsThePage() throws Exception {
        AppTestSupport.startBackend();
        AppTestSupport.logIn();
        WebActivity activity = open(WebActivity.class, "https://shop.example/goods.html");
        HybridPlugin suite = (HybridPlugin) bridge(activity, "suite");
        // The JSON prefix ends at "max":, so each call adds its own limit and the closing brace.
        String upload = "{\"uid\":\"3\",\"code\":\"product_image\",\"multiple\":true,\"uploadUrl\":\"" + BackendServer.getBaseUrl()
                + "\",\"signatureUrl\":\"/file-resource/resources/signature/product_image\",\"max\":";
        // max 0 is refused before any picker opens.
        assertFalse(suite.uploadImage(upload + "0}"));
        assertEquals("已达到可上传图片数量上限", lastToast());

        // Storage permissions are granted only after the refused call, so that refusal cannot
        // depend on them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // One picked image is scaled and compressed in place, drawing real pixels; several go
        // through Luban.
        for (String[] names : new String[][]{{"front.png"}, {"front.png", "back.png"}}) {
            assertTrue(suite.uploadImage(upload + "3}"));
            idle();
            Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
            // newRawUri holds the first image and addItem appends the rest, so the ClipData has
            // one item per name.
            ClipData images = ClipData.newRawUri("images", image(activity, names[0]));
            for (int i = 1; i < names.length; i++) {
                images.addItem(new ClipData.Item(image(activity, names[i])));
            }
            Intent picked = new Intent();
            picked.setClipData(images);
            // The last script before the result is saved, so the wait below ends on any newly
            // evaluated script.
            String before = String.valueOf(page(activity).getLastEvaluatedJavascript());
            shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, picked);
            AppTestSupport.waitUntil(() -> !before.equals(String.valueOf(page(activity).getLastEvaluatedJavascript())));

            JSONArray imageInfo = lastCall(activity, "uploadImageCallback").getJSONArray("imageInfo");
            // One imageInfo entry per picked image: one in the first round and two in the second.
            assertEquals(names.length, imageInfo.length());
            assertTrue(imageInfo.getJSONObject(0).getString("url").startsWith(BackendServer.getBaseUrl() + "files/product_image/"));
            // Waiting for the progress dialog to close stops the next round from seeing this
            // round's dialog.
            AppTestSupport.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        }

        // An upload the server refuses gives its connection back.
        assertTrue(suite.uploadImage(upload.replace(BackendServer.getBaseUrl(), BackendServer.getBaseUrl() + "files/none") + "3}"));
        idle();
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        Intent picked = new Intent();
        picked.setClipData(ClipData.newRawUri("images", image(activity, "side.png")));
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, picked);
        AppTestSupport.waitUntil(() -> "图片选择上传异常".equals(lastToast()));
        ConnectionPool pool = RetrofitFactory.getHttpClient().connectionPool();
        assertEquals(pool.connectionCount(), pool.idleConnectionCount());
        // A compressed image that can't be written gives no file to upload.
        File blocked = new File(activity.getExternalCacheDir(), "blocked.png");
        assertTrue(blocked.mkdirs());
        assertNull(BitmapUtil.compressBmpToFile(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), blocked));
    }

    @Test
    public void downloadFileSavesADocumentWithoutTheReaderAndShowsAGif() throws Exception {
        AppTestSupport.startBackend();
        WebActivity activity = open(WebActivity.class, "https://shop.example/goods.html");
        HybridPlugin suite = (HybridPlugin) bridge(activity, "suite");
        String url = BackendServer.getBaseUrl() + "files/goods/dairy.png";

        // No X5 reader here: the document is saved in the download folder.
        assertTrue(suite.downloadFile("{\"url\":\"" + url + "\",\"name\":\"dairy.png\"}"));
        // The toast shows the folder path, so the text is built from the same getDownloadDir() the
        // app uses.
        assertEquals("文件下载成功,路径:" + DownloadHelper.getDownloadDir(), lastToast());
        assertArrayEquals(Files.readAllBytes(Paths.get(BackendServer.class.getResource("files/goods/dairy.png").toURI())),
                Files.readAllBytes(new File(DownloadHelper.getDownloadDir(), "dairy.png").toPath()));
        // A file the server doesn't have is a failed download, and its error page is not kept.
        assertFalse(suite.downloadFile("{\"url\":\"" + url + "-gone\",\"name\":\"gone.png\"}"));
        assertEquals("文件下载失败", lastToast());
        assertFalse(new File(DownloadHelper.getDownloadDir(), "gone.png").exists());

        // It is the name, not the content, that decides: the same PNG URL saved as promo.gif opens
        // ImageDisplayActivity with the name as its fileName extra.
        assertTrue(suite.downloadFile("{\"url\":\"" + url + "\",\"name\":\"promo.gif\"}"));
        idle();
        Intent viewer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ImageDisplayActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals("promo.gif", viewer.getStringExtra("fileName"));
    }

    @Test
    public void launchMiniProgramSendsTheRequestThroughTheWeChatSdk() {
        WebActivity activity = open(WebActivity.class, "https://shop.example/member.html");
        HybridPlugin suite = (HybridPlugin) bridge(activity, "suite");

        assertTrue(suite.launchMiniProgram("{\"userName\":\"gh_member\",\"path\":\"pages/card\",\"miniprogramType\":0}"));
        // The SDK's own log shows that it took the request, because no WeChat app is installed to
        // receive it.
        assertTrue(weChatSdkTookARequest());
    }

    /**
     * Writes a 40x30 ARGB bitmap as a PNG at quality 100 into the cache and returns its file Uri
     * for use as a picked image.
     */
    private static Uri image(Activity activity, String name) throws Exception {
        File file = new File(activity.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }
}

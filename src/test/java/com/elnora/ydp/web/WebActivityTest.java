/*
 * Robolectric tests that open the hybrid web screens, WebActivity and PayActivity, through
 * WebTestSupport and drive them the way the page and the user would. They cover the loaded URL,
 * the bridges and login cookie, back handling that first asks the page's goBack(), the one-time
 * refresh of the page below, saving a long-pressed image, and file upload through the chooser.
 * Tests that use the network start the local BackendServer and stop it in a finally block, so a
 * failed assertion still stops it. Work on other threads is awaited with AppTestSupport.waitUntil
 * on a toast, broadcast or evaluated script, and main-thread posts are flushed with idle().
 */
package com.elnora.ydp.web;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;

import com.elnora.ydp.AppActivity;
import com.elnora.ydp.AppTestSupport;
import com.elnora.ydp.util.Constant;
import com.elnora.ydp.util.DownloadHelper;
import com.elnora.ydp.web.interaction.HybridPlugin;
import com.elnora.ydp.web.interaction.StoragePlugin;
import com.elnora.ydp.widget.ProgressDialog;
import com.soldevel.common.util.MMKVHelper;
import com.soldevel.network.network.RetrofitFactory;
import com.tencent.smtt.sdk.CookieManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import backend.BackendServer;
import okhttp3.ConnectionPool;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import static com.elnora.ydp.web.WebTestSupport.bridge;
import static com.elnora.ydp.web.WebTestSupport.idle;
import static com.elnora.ydp.web.WebTestSupport.lastCall;
import static com.elnora.ydp.web.WebTestSupport.lastToast;
import static com.elnora.ydp.web.WebTestSupport.open;
import static com.elnora.ydp.web.WebTestSupport.page;
import static com.elnora.ydp.web.WebTestSupport.webView;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

    /**
     * The unchecked warning comes from casting the callback the shadow stored for the last
     * evaluated script to ValueCallback<String>.
     */
    @SuppressWarnings("unchecked")
    @Test
    public void opensThePageWithItsBridgesAndLeavesWhenThePageLetsBackThrough() {
        // The login JSON is stored before the activity opens, and its jwtToken "token-1" is the
        // value the cookie assertion below looks for.
        MMKVHelper.putString(Constant.KEY_LOGIN_RESULT, "{\"jwtToken\":\"token-1\",\"userName\":\"demo\"}");
        String url = "https://m.77ircloud.com/order/list.html";
        // open() builds, sets up and idles the activity, so the URL load and the bridge
        // registration have already run when the assertions read the shadow web view.
        WebActivity activity = open(WebActivity.class, url);

        ShadowWebView page = page(activity);
        assertEquals(url, page.getLastLoadedUrl());
        assertTrue(bridge(activity, "suite") instanceof HybridPlugin);
        assertTrue(bridge(activity, "irStorage") instanceof StoragePlugin);
        // String.valueOf turns a missing cookie into "null", so the check fails as an assertion
        // instead of a NullPointerException.
        assertTrue(String.valueOf(CookieManager.getInstance().getCookie(".77ircloud.com")).contains("jwt=token-1"));

        // Back asks the page first: it keeps back for itself, then lets it through.
        activity.onBackPressed();
        // The evaluation is posted to the main looper, so the shadow only records goBack() after
        // idling.
        idle();
        assertEquals("goBack()", page.getLastEvaluatedJavascript());
        ((ValueCallback<String>) page.getLastEvaluatedJavascriptCallback()).onReceiveValue("true");
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        idle();
        ((ValueCallback<String>) page.getLastEvaluatedJavascriptCallback()).onReceiveValue("false");
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void aPageLeftWithRefreshRefreshesThePageBelowOnce() throws Exception {
        // The lower page is built with Robolectric directly instead of open(), so its controller
        // is kept and can be paused and resumed like a screen under a new one.
        ActivityController<WebActivity> below = Robolectric.buildActivity(WebActivity.class,
                new Intent().putExtra(WebActivity.KEY_URL, "https://shop.example/orders.html")).setup();
        below.pause();
        WebActivity above = open(WebActivity.class, "https://shop.example/order.html");

        ((HybridPlugin) bridge(above, "suite")).goBack("{\"hierarchy\":1,\"isRefresh\":true,\"pageName\":\"order\"}");
        idle();
        assertTrue(above.isFinishing());
        below.resume();
        // lastCall reads the last script evaluated on the lower page, refreshPage({...}), and
        // parses its argument.
        assertEquals("order", lastCall(below.get(), "refreshPage").getString("pageName"));
        // The next resume calls nothing more.
        below.get().onBackPressed();
        below.pause().resume();
        idle();
        assertEquals("goBack()", page(below.get()).getLastEvaluatedJavascript());
    }

    @Test
    public void longPressOnAnImageOfThePageSavesItIntoTheGallery() throws Exception {
        // The backend serves the images under files/goods/ that the long press downloads.
        AppTestSupport.startBackend();
        try {
            // The save writes into the gallery directory, which the app only does with storage
            // permission granted on the shadow application.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            longPressSave(open(WebActivity.class, "https://shop.example/goods.html"), "snacks.png");
            // The pay page hosts the same page fragment.
            longPressSave(open(PayActivity.class, "https://shop.example/goods.html"), "dairy.png");
        } finally {
            AppTestSupport.stopBackend();
        }
    }

    /**
     * Points the hit test at a backend image, runs the long-click listener, taps the save entry of
     * the dialog, then waits for the toast and the media-scan broadcast for the saved file and
     * compares its bytes with the served resource.
     */
    private static void longPressSave(AppActivity activity, String name) throws Exception {
        page(activity).setHitTestResult(ShadowWebView.createHitTestResult(android.webkit.WebView.HitTestResult.IMAGE_TYPE,
                BackendServer.getBaseUrl() + "files/goods/" + name));
        // The system web view hands long presses to its provider, which Robolectric lacks: the
        // listener is called as the view calls it.
        YdpWebFragment fragment = (YdpWebFragment) activity.getSupportFragmentManager().findFragmentByTag(YdpWebFragment.class.getName());
        // true means the listener took the long press because the hit was an image.
        assertTrue(fragment.onLongClick(webView(activity)));
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The save button's id comes from the common library's resources, so the dialog uses that
        // library's layout.
        dialog.findViewById(com.soldevel.common.R.id.saveImage).performClick();

        // The toast comes before the media scan, on the download's thread.
        File saved = new File(DownloadHelper.getGalleryPath(), name);
        // Both conditions are polled together because the scan broadcast carrying the saved file's
        // Uri comes after the toast.
        AppTestSupport.waitUntil(() -> "图片已保存到相册".equals(lastToast()) && shadowOf(RuntimeEnvironment.getApplication())
                .getBroadcastIntents().stream().anyMatch(intent -> Uri.fromFile(saved).equals(intent.getData())));
        assertArrayEquals(Files.readAllBytes(Paths.get(BackendServer.class.getResource("files/goods/" + name).toURI())),
                Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void uploadsTheFilePickedForThePageAndTellsThePage() throws Exception {
        AppTestSupport.startBackend();
        try {
            // Logging in gives the upload a token; the refusal test below shows that without one
            // the upload stops.
            AppTestSupport.logIn();
            // The pay page hosts the same upload.
            uploadFrom(WebActivity.class);
            uploadFrom(PayActivity.class);
        } finally {
            AppTestSupport.stopBackend();
        }
    }

    @Test
    public void refusesPickedFilesOfOtherTypesAndDocumentsOver4M() throws Exception {
        WebActivity activity = open(WebActivity.class, "https://shop.example/order.html");
        ((HybridPlugin) bridge(activity, "suite")).uploadFile("{\"uid\":\"1\"}");
        activity.onSelectFileResult(Activity.RESULT_OK, pick(activity, "setup.exe", 10));
        assertEquals("文件类型不对", lastToast());
        // 4 * 1024 * 1024 + 1 = 4,194,305 bytes, one byte over the limit for a document type such
        // as .xlsx.
        activity.onSelectFileResult(Activity.RESULT_OK, pick(activity, "prices.xlsx", 4 * 1024 * 1024 + 1));
        assertEquals("文件大小不能超过4M", lastToast());
        // Images of any size go up.
        activity.onSelectFileResult(Activity.RESULT_OK, pick(activity, "shelf.PNG", 4 * 1024 * 1024 + 1));
        // The progress dialog is the sign that the upload began.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        // With nobody logged in the upload then stops.
        AppTestSupport.waitUntil(() -> "图片选择上传异常".equals(lastToast()) && !ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Writes a file of zero bytes with the given name and size into the cache and returns it the
     * way a chooser result carries it, as the Intent's data Uri.
     */
    private static Intent pick(Activity activity, String name, int size) throws Exception {
        File file = new File(activity.getCacheDir(), name);
        Files.write(file.toPath(), new byte[size]);
        return new Intent().setData(Uri.fromFile(file));
    }

    private static void uploadFrom(Class<? extends AppActivity> host) throws Exception {
        AppActivity activity = open(host, "https://shop.example/order.html");
        HybridPlugin suite = (HybridPlugin) bridge(activity, "suite");
        assertTrue(suite.uploadFile("{\"uid\":\"7\",\"code\":\"order_attachment\",\"uploadUrl\":\"" + BackendServer.getBaseUrl()
                + "\",\"signatureUrl\":\"/file-resource/resources/signature/order_attachment\"}"));
        // The recorded chooser intent is needed later, because receiveResult routes the result by
        // matching that intent.
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());

        // A name with a space checks that fileInfo.name comes back unchanged.
        File picked = new File(activity.getCacheDir(), "delivery note.txt");
        Files.write(picked.toPath(), "3 boxes".getBytes(StandardCharsets.UTF_8));
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // The callback comes after the upload finishes on another thread, so the test polls for
        // it; String.valueOf covers a page that has not evaluated anything yet.
        AppTestSupport.waitUntil(() -> String.valueOf(page(activity).getLastEvaluatedJavascript()).startsWith("uploadFileCallback"));

        JSONObject result = lastCall(activity, "uploadFileCallback");
        // getInt would also read the uid "7" sent as a string, so this checks the value only, not
        // its JSON type.
        assertEquals(7, result.getInt("uid"));
        JSONObject fileInfo = result.getJSONObject("fileInfo");
        assertEquals("delivery note.txt", fileInfo.getString("name"));
        // A separate client fetches the stored file, so this request adds nothing to the app's
        // pool that is counted at the end.
        Response stored = new OkHttpClient().newCall(new Request.Builder().url(fileInfo.getString("url")).build()).execute();
        assertEquals("3 boxes", stored.body().string());
        assertEquals("上传成功", lastToast());
        AppTestSupport.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());

        // An upload the server refuses gives its connection back.
        assertTrue(suite.uploadFile("{\"uid\":\"8\",\"code\":\"order_attachment\",\"uploadUrl\":\"" + BackendServer.getBaseUrl()
                + "files/none\",\"signatureUrl\":\"/file-resource/resources/signature/order_attachment\"}"));
        chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        AppTestSupport.waitUntil(() -> "文件上传异常".equals(lastToast()));
        ConnectionPool pool = RetrofitFactory.getHttpClient().connectionPool();
        // Equal counts mean every pooled connection is idle: no response from the refused upload
        // was left open.
        assertEquals(pool.connectionCount(), pool.idleConnectionCount());
    }
}
